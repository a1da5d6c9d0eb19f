/*
 * Holds one fix's dates, accuracy, speed and provider, plus the LocationCrypto and ClientEnv
 * strings; no field is given a starting value.
 */
package com.vellario.android.catchloc.libs;

// LocationReady
class LocationReady {
	long   InDate;
	long   OutDate;
	long   RegDate;
	float  Accuracy;
	float  Speed;
	String Provider;
	long   LogDate;
	String LocationCrypto;
	String ClientEnv;
} // end LocationReady
