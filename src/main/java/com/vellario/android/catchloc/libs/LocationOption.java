package com.vellario.android.catchloc.libs;

// LocationOption
class LocationOption {
	/**
	 * Starts as an empty string, not null, until a schedule is set.
	 */
	String  LocationOptionSchedule = "";
} // end LocationOption
