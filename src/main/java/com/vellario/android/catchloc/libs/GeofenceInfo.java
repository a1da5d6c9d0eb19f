package com.vellario.android.catchloc.libs;

/**
 * 지정 Geofence 위치정보 항목 클래스 
 */

public class GeofenceInfo {
	/**
	 * Defaults: Radius 0, with CheckIn and CheckOut both true, so entry and exit alerts are on
	 * until cleared.
	 */
	public int GeofenceSn = 0;  	// Geofence 번호
	public int GroupSn = 0;	    	// 그룹 번호
	public int GroupUsn = 0; 	   	// 그룹장 사용 번호
	public String GeofenceName = "";// Geofence명
	public double Latitude = 0;	    // Geofence 위도
	public double Longitude = 0;    // Geofence 경도
	public int Radius = 0; 		    // Geofence 반경
	public boolean CheckIn = true;  // Geofence 진입시 알림 true: 알림 false: 알림 없음
	public boolean CheckOut = true; // Geofence 해제시 알림 true: 알림 false: 알림 없음	
}
