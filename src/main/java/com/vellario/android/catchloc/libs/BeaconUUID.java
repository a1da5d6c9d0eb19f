/*
 * Default beacon UUID, type and URL entry.
 */
package com.vellario.android.catchloc.libs;

class BeaconUUID
{
	// MEMBERS.
	String UUID = "7FE50C68-6698-4406-A533-0964848892A3";
	String Type = "CXB";
	String Url = "";
}
