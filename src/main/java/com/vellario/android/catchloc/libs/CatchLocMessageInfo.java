package com.vellario.android.catchloc.libs;

/**
 * 사용자가 PUSH Message를 보내기위한 정보
 * user PUSH message info
 *
 */
public class CatchLocMessageInfo {
	/**
	 * 사용자가 입력하는 message
	 * user input message
	 */
	public String Message = "";
	/**
	 * Message 타입
	 * user message type
	 * 18002 전달메세지
	 */
	public int MessageType = 0;
	/**
	 * PUSH 시 알림창에 표시되는 Message
	 * PUSH Message
	 */
	public String MessageNotify = "";
	/**
	 * 사용자 식별을 위한 이름
	 * user name
	 */
	public String Name = "";
	/**
	 * 위치정보 등록일
	 * CatchLoc&trade;에서 수집되는 것이 아니며 SDK 사용자가 설정
	 * Location Information Registration Date
	 * No is collected in CatchLoc&trade; and it is set by user
	 */
	public long RegDate = 0l;
	
	/**
	 * 위치정보 공급자 (GPS, Network ...)
	 * Location Information Provider (GPS, Network ...)
	 */
	public String Provider = "";
	
	/**
	 * 측위 정확도 반경 [미터/m 단위]
	 * provide location accuracy [meter]
	 */
	public float Accuracy = 0;
	/**
	 * 이동속도 [미터/m per Second 단위]
	 * provide location speed [meter per Second]
	 */	
	public float Speed = 0;
	/**
	 * 위도 (Latitude)
	 */
	public double Latitude = 0.0;
	/**
	 * 경도 (Longitude)
	 */
	public double Longitude = 0.0;
}
