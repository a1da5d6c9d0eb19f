/*
 * Public location record: coordinates, accuracy, provider, speed statistics, distance,
 * in/out/reg/log times and battery.
 */
package com.vellario.android.catchloc.libs;

public class CatchLocLocation
{
	public int ID = 0;
	public int Number = 0;
	/**
	 * The float literal widens to 0.0, so the double fields start at zero.
	 */
	public double Latitude = 0.0F;
	public double Longitude = 0.0F;
	public float Accuracy = 0.0F;
	public String Provider = "";
	public String PoiInfo = "";
	public float Speed = 0.0F;
	public float SpeedLast = 0.0F;
	public float SpeedAverage = 0.0F;
	public float SpeedMax = 0.0F;
	public float SpeedMin = 0.0F;
	public float Distance = 0.0F;
	public long InDate = 0;
	public long OutDate = 0;
	public long RegDate = 0;
	public long LogDate = 0;
	public String Action = "";
	public String POIInfo = "";
	public int Battery = 0;
}
