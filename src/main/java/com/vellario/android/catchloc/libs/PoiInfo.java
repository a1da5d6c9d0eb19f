package com.vellario.android.catchloc.libs;

/**
 * 위치 정보 구조체
 * 
 */
class PoiInfo {
	/**
	 * Strings default to empty and coordinates to 0, so an unfilled entry is never null.
	 */
	int PoiSn = 0;
	String PoiType = ""; 		// 위치종류(TRAIN: 기차역, AIRPORT: 공항, HOSPITAL: 병원, BUILDING/OTHER: 기타)
	String PoiName = ""; 		// 위치명
	String PoiInfo = ""; 		// 위치소개
	double Latitude = 0; 		// 위도
	double Longitude = 0; 		// 경도

	PoiInfo() {}
}
