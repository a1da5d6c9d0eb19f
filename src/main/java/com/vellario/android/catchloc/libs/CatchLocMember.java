package com.vellario.android.catchloc.libs;

/**
 * CatchLoc 사용자 맴버 정보
 * CatchLoc user member info
 *
 */
public class CatchLocMember {
	//사용자 키
	//user key
	public String MemberKey = "";
	//사용자 고유번호
	//user usn
	public int MemberSn = 0;
	//사용자 아이디 [전화번호등]
	//user id [phone number ...]
	public String MemberID = "";
	//사용자 닉네임
	//user nick name
	public String MemberName = "";
	//사용자 상태
	//user status
	public int MemberStatus = 0;
	//사용자 상태 스트링
	//user status string
	public String MemberStatusStr = "";	
	//사용자 PinCode
	//user PinCode
	public String PinCode = "";	
	//사용자 최종 위치 수집 일시
	//user last location updatetime
	public long LastLocationDate = 0l;
	//사용자 최종 위도
	//user last latitude
	public double LastLatitude = 0.0;
	//사용자 최종 경도
	//user last longitude
	public double LastLongitude = 0.0;
	//사용자 Battery Info
	//user last Battery
	public int Battery = 0;
}
