/*
 * Ties a MAC address to a latitude, longitude, accuracy and expiry date, each starting empty or
 * zero.
 */
package com.vellario.android.catchloc.libs;

// LocationMatch
class LocationMatch {
	String MacAddress = "";
	double Latitude   = 0.0;
	double Longitude  = 0.0;
	double Accuracy   = 0.0;
	long   ExpireDate = 0L;
} // end LocationMatch
