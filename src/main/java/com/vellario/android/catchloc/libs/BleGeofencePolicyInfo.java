/*
 * Geofence policy naming three BLE serials: in, center and out.
 */
package com.vellario.android.catchloc.libs;

class BleGeofencePolicyInfo
{
	// MEMBERS.
	int PolicySn = 0;

	String PolicyName = "";

	int BleSnIn = 0;
	int BleSnCenter = 0;
	int BleSnOut = 0;
}
