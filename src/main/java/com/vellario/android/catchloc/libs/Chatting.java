package com.vellario.android.catchloc.libs;

/**
 * 채팅 메시지 항목 클래스 
 * - 그룹 ID, 발신, 수신 그룹ID, 수신 사용번호, 메시지 구분값, 메시지, 수신일 같은 변수 
 */

public class Chatting {
	/**
	 * Plain data holder with public mutable fields. The constructor sets every field once, taking
	 * the parameters in the same order as the fields.
	 */
	public int MessageType;            // MessageType : 메시지 타입
	public String Type; 			   // Type : 채팅 타입
	public String MemberType;		   // MemberType : 멤버 타입
	public String BgColor;             // BgColor : 채팅풍선 배경색
	public String LineColor;           // LineColor : 채팅풍선 라인색
	public String FontColor;           // FontColor : 채팅글자 색
	public int ChatBg;                 // ChatBg : 배경이미지 번호
	public String Divider;             // Divider : 날짜 구분선
	public int GroupSn;                // GroupSn : 그룹번호
	public int Usn;                    // Usn : 위치정보 사용자 번호
	public int ToUsn;                  // ToUsn : 수신자 번호
	public String Name;                // Name : 위치정보 사용자 명
	public String ImgName;             // ImgName : 그룹멤버 이미지명
	public String AttachName;          // AttachName : 첨부파일명
	public String Path;                // Path : 이미지 첨부파일 경로
	public String Message;             // Message : 채팅메시지
	public long RegDate;               // RegDate : 수신날짜
	public boolean OnSending;		   // 센딩 메시지 여부 확인
	
	public float Accuracy;             // Accuracy : GPS 정확성
	public double Latitude;            // Latitude : 위도
	public double Longitude;           // Longitude : 경도
	public String Address;             // Address : 위치 주소
	public long LocationDate;          // LocationDate : 위치정보 등록날짜
	public String Status;          	   // Status : 위치측위정보 코드:수신값
	
	
	
	// 생성자 함수
	public Chatting( 
			int message_type,
			String type, String member_type, String bgcolor, String linecolor, String fontcolor, int chat_bg, String divider, 
			int group_sn, int usn, int to_usn, String name, String img_name, String attach_name, String path, 
			String message, long reg_date, boolean on_sending,
			float accuracy, double latitude, double longitude, 
			String address,  long location_date, String status ) {
				
		// Arguments are copied straight into fields. Only ImgName, AttachName and Path have the
		// text "null" turned into an empty string.
		MessageType = message_type;
		Type = type;
		MemberType = member_type;
		BgColor = bgcolor;
		LineColor = linecolor;
		FontColor = fontcolor;
		ChatBg = chat_bg;
		Divider = divider;
		GroupSn = group_sn;
		Usn = usn;
		ToUsn = to_usn;
		Name = name;
		
		// "null" 문자열은 빈 값으로 처리
		if ( "null".equals( img_name ) ) {
			ImgName = "";
		}
		else {
			ImgName = img_name;	
		}
		
		// Same rule as ImgName. The literal is the receiver of equals, so an actual Java null gets
		// false here and passes through to the field unchanged instead of throwing.
		if ( "null".equals( attach_name ) ) {
			AttachName = "";
		}
		else {
			AttachName = attach_name;	
		}

		if ( "null".equals( path ) ) {
			Path = "";
		}
		else {
			Path = path;	
		}

		// Message, Name and Address are stored as given, so the text "null" can still reach them.
		Message =  message;	
		
		RegDate = reg_date;
		OnSending = on_sending;
		
		Accuracy = accuracy;
		Latitude = latitude;
		Longitude = longitude;
		Address = address;
		LocationDate = location_date;
		Status = status;		
	}
}
