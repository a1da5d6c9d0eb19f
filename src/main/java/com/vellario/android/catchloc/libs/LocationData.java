/*
 * Bundles the result of a location query: a success flag with a message, the mode and date range,
 * one position with its accuracy and time, and a list of LocationInfo entries.
 */
package com.vellario.android.catchloc.libs;

import java.util.ArrayList;

// LocationData
class LocationData {
	boolean Result;
	String  Message;
	int     Mode;
	long    FromDate;
	long    ToDate;
	double  Latitude;
	double  Longitude;
	float   Accuracy;
	long    LocationDate;
	ArrayList<LocationInfo> LocationList;
	
	/**
	 * The reg_date argument is stored in LocationDate, and the list is kept by reference.
	 */
	LocationData(boolean result, String message, int mode, long from_date, long to_date, double latitude, double longitude, float accuracy, long reg_date, ArrayList<LocationInfo> location_list) {
		Result       = result;
		Message      = message;
		Mode         = mode;
		FromDate     = from_date;
		ToDate       = to_date;
		Latitude     = latitude;
		Longitude    = longitude;
		Accuracy     = accuracy;
		LocationDate = reg_date;
		LocationList = location_list;
	} // end LocationData
} // end LocationData
