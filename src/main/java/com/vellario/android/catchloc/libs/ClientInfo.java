package com.vellario.android.catchloc.libs;

/**
 * 파트너/연계 운영 클라이언트 정보 클래스 
 */

class ClientInfo
{
	// 파트너 정보
	public int ClientSn = 0;		// 클라이언트 일련번호
	/**
	 * Every field starts at 0 or an empty string, except SettingPush ("Y") and Agreement ("NA"),
	 * so a fresh instance holds no nulls.
	 */
	public int PartnerSn = 0;		// 파트너 ID
	public String PartnerName = "";	// 파트너 명
	public String PartnerType = ""; // 파트너 타입
	public String PartnerApiKey = ""; // 파트너 API KEY
	public int AlertLongStop = 0;	// 알림 장시간 정지
	
	// 로컬 정보
	public int MemberSn = 0;		// 회원 번호
	public String MemberName = "";	// 회원명
	public String MemberType = "";	// 멤버 타입
	public String GcmRegID = "";	// GCM 등록 ID
	public String ClientID = "";	// 클라이언트 ID
	public String ClientType = "";	// 클라이언트 타입
	public String ClientName = "";	// 클라이언트 명
	
	public int FamyUsn = 0;			// 가입 사용자 번호
	public String SettingPush = "Y";// 알림 Push 허용 유무
	public String Agreement = "NA";	// 서비스 이용동의
	
	public String Dept = "";		// 부서
	
	// 연동으로 전달받은 메시지 정보	
	public String ObjectAction = ""; // 연동 메시지 타입: 액션명칭
	public String ObjectType = "";	// 연동 메시지 타입: 메시지 타입
	public String ObjectNo = "";	// 연동 메시지 타입: 메시지 번호
	
	public int DeviceSn = 0;		// 디바이스 번호
	public String DeviceType = "";	// 디바이스 타입
}
