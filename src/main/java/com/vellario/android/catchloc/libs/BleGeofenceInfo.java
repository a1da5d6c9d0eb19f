/*
 * Tracks one member's geofence state for one beacon: step, check-in, check-out and end time.
 */
package com.vellario.android.catchloc.libs;

class BleGeofenceInfo
{
	// MEMBERS.
	int GroupSn = 0;
	int Usn = 0;

	int PolicySn = 0;
	int Bsn = 0;
	String Type = "";

	int Step = 0;
	String BleName = "";
	String MemberName = "";

	boolean CheckIn = false;
	boolean CheckOut = false;
	boolean CheckAlertMax = false;
	
	long EndDate = 0;
}
