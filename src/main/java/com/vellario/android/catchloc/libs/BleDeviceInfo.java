/*
 * Holds one BLE device's name, provider, position, floor and POI details.
 */
package com.vellario.android.catchloc.libs;

class BleDeviceInfo
{
	// MEMBERS.
	int DeviceSn;
	String DeviceName;
	String Provider;
	float Accuracy;
	double Latitude;
	double Longitude;
	String FloorInfo;
	String PoiName;
	String PoiType;
	String Desc;
}
