/*
 * Record for one beacon seen in a scan, plus server-side fields such as group, owner and beacon
 * serial. Signal data (RSSI, power, accuracy, distance) sits beside display fields.
 */
package com.vellario.android.catchloc.libs;

import java.util.Date;

public class BeaconInfo
{
	public String UUID = "";
	public String MacAddress = "";
	public String DeviceName = "";
	public int Major = 0;
	public int Minor = 0;
	
	// UUID
	public int GroupSn = 0;
	public String Type = "";
	public int Usn = 0;
	public int PartnerSn = 0;
	public int BeaconSn = 0;
	public String BeaconName = "";
	public int Action = 0;
	public int Battery = 0;
	
	public int IsSOS = 0;
	public int Rssi = 0;
	public int Power = 0;
	public double Accuracy = 0;
	/**
	 * Starts at 1 because the record is created on the first sighting.
	 */
	public int ReceiveCount = 1;
	
	public String Password = "";
	public String ImageName = "";
	public String ImagePath = "";
	
	public int GroupCount = 0;
	
	// Beacon users.
	public int OwnUsn = 0;
	
	// POIBLE
	public String BinaryMap = "";
	
	public int Distance = 0;
	
	// Date
	public long SOSDate = 0;
	/**
	 * Both timestamps default to creation time in epoch milliseconds, so a new record counts as
	 * found and last seen now.
	 */
	public long FindDate = (new Date()).getTime();
	public long LastDate = (new Date()).getTime();

	// iBEACON
	public String AdData = "";

	// Date
	public Date LastReceive = new Date();
}
