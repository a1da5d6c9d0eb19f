package com.vellario.android.catchloc.libs;

/**
 * 공유기 정보 구조체
 * 
 */
class WifiConnInfo {
	String MacAddress = "";		// BSSID MAC주소
	/**
	 * Wi-Fi RSSI is normally negative, so the default of 0 marks an entry that was never filled.
	 */
	int Rssi = 0;				// 수신 신호 세기(dBm)
	int Level = 0;				// 공유기 아이콘 표시용 상대적인 신호 수준
	String WifiName = "";		// 공유기명
	
	WifiConnInfo() {}
}
