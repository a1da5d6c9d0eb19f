package com.vellario.android.catchloc.libs;

/**
 * 새 메시지정보 구조체
 * 
 */
class NewMessageInfo {
	public int MessageType; // 메시지 타입(FAMILY: 패밀리, GROUP: 그룹)
	public int GroupSn; // 그룹 일련번호
	public int Usn; // 사용자 일련번호
	public int Count; // 새 메시지 개수
	public long LastDate; // 새 메시지 최종일

	/**
	 * 새 메시지정보 구조체 정의
	 */
	NewMessageInfo(int msg_type, int group_sn, int usn, int count, long last_date) {
		// Values are stored exactly as passed, with no range or null checks.
		MessageType	= msg_type;
		GroupSn 	= group_sn;
		Usn 		= usn;
		Count 		= count;
		LastDate 	= last_date;
	}
}
