/*
 * Plain holder pairing a scale value with a latitude and longitude.
 */
package com.vellario.android.catchloc.libs;

public class CatchLocScaledLocation {
	public int Scale;
	public double Latitude;
	public double Longitude;
}
