package com.vellario.android.catchloc.libs;

/**
 * 위치정보 송수신 클래스 
 * - 위도, 경도, 전송날짜 같은 Minimum 정보를 지닌다.
 */

class CryptoLocation {
	/**
	 * All three fields default to 0, so an unset instance reads as point 0,0 at time 0.
	 */
	double Latitude = 0;	// 위도
	double Longitude = 0;	// 경도
	
	long RegDate = 0;		// 전송날짜	
}
