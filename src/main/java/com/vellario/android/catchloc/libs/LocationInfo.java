/*
 * Holds one location record tagged with an action, filled only through its constructor.
 */
package com.vellario.android.catchloc.libs;

// LocationInfo
class LocationInfo {
	String Action;
	int    ID;
	int    Number;
	double Latitude;
	double Longtitude;
	float  Accuracy;
	String Provider;
	long   InDate;
	long   OutDate;
	long   RegDate;
	long   LogDate;
	String POIInfo;
	
	/**
	 * group_sn is stored in ID and usn in Number, and longitude goes into the field named
	 * Longtitude.
	 */
	LocationInfo(String action, int group_sn, int usn, double latitude, double longitude, float accuracy, String provider, long in_date, long out_date, long reg_date, long log_date, String poi_info) {
		Action     = action;
		ID         = group_sn;
		Number     = usn;
		Latitude   = latitude;
		Longtitude = longitude;
		Accuracy   = accuracy;
		Provider   = provider;
		InDate     = in_date;
		OutDate    = out_date;
		RegDate    = reg_date;
		LogDate    = log_date;
		POIInfo    = poi_info;
	} // end LocationInfo
} // end LocationInfo
