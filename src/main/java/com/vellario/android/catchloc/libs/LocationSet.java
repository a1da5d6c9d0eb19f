/*
 * Groups the options for one location request: a Context, a location type, a wait time, and force
 * and retry flags.
 */
package com.vellario.android.catchloc.libs;

import android.content.Context;

// LocationSet
class LocationSet {
	Context MainCon;
    String  LocationType;
    long    WaitTime;
    boolean LocationForce;
    boolean LocationRetry;
} // end LocationSet
