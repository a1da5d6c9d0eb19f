/*
 * Public beacon record with identity, battery, SOS and signal values; both timestamps default to
 * creation time in milliseconds.
 */
package com.vellario.android.catchloc.libs;

import java.util.Date;

public class CatchLocBeaconInfo
{
	public String UUID = "";
	public String MacAddress = "";
	public int BeaconSn = 0;
	public String BeaconName = "";
	public int Battery = 0;
	
	public int IsSOS = 0;
	public int Rssi = 0;
	public int Power = 0;
	public double Accuracy = 0;
	public int Distance = 0;

	public int ReceiveCount = 1;
	
	// Date
	public long SOSDate = 0;
	public long FindDate = (new Date()).getTime();
	public long LastDate = (new Date()).getTime();
}
