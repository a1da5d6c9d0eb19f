package com.vellario.android.catchloc.libs;

/**
* Holder for scaled coordinates and the scale they belong to.
**/
class ScaledLocation
{
	/**
	 * Fields are package-private, so any class here may change them.
	 */
	double latitude;
	double longitude;
	/**
	 * Stays 0 until assigned, like both coordinates.
	 */
	int scale;
}
