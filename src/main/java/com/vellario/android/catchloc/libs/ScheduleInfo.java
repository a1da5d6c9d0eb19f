package com.vellario.android.catchloc.libs;

/**
 * 스케줄정보 구조체
 *
 */
public class ScheduleInfo {
	public int Usn = 0; 					// 사용자 일련번호
	public int GroupSn = 0; 				// 그룹 일련번호
	public long TimeStart = 0; 				// 스케줄 시작 시간 (밀리초 타임스탬프)
	public long TimeEnd = 0; 				// 스케줄 종료 시간 (밀리초 타임스탬프)
	public boolean ScheduleEnable = false; 	// 스케줄 사용 여부
	/**
	 * This bit order is the reverse of RealtimeLocationInfo: Sunday is B0 and Monday B6. For
	 * example, Saturday plus Sunday is 0b11 = 3.
	 */
	public int ScheduleWeekday = 0; 		// 스케줄 요일 정보 (Reserved: B7~B31, Mon: B6, Tue: B5, Wed: B4, Thu: B3, Fri: B2, Sat: B1, Sun: B0)
	public int ScheduleInterval = 0; 		// 스케줄 위치정보 요청 간격(분 단위)
	/**
	 * This is a minute of the day from 0 to 1440, for example 9:30 is 570.
	 */
	public int ScheduleStart = 0; 			// 스케줄 위치정보 공유 시작 시간(분 단위, 1440분 = 24*60)
	public int ScheduleEnd = 0; 			// 스케줄 위치정보 공유 종료 시간(분 단위, 1440분 = 24*60)
	public long ScheduleExpire = 0; 		// 스케줄 만기 일시(밀리초 타임스탬프)
}
