package com.vellario.android.catchloc.libs;

/**
 * 실시간 위치정보 구조체
 * 
 */
class RealtimeLocationInfo {
	long RealtimeStart = 0; // 실시간 위치서비스 시작시간(밀리초 타임스탬프)
	long RealtimeEnd = 0; 	// 실시간 위치서비스 종료시간(밀리초 타임스탬프)
	boolean RealtimeSchedule = false; // 실시간 위치서비스 스케줄 활성화 여부	
	/**
	 * Sunday is Bit6 and Saturday Bit0, so Monday alone is 1 << 5 = 32.
	 */
	int RealtimeScheduleWeekday = 0; // 실시간 위치서비스 요일스케줄 비트위치 정의
										// (Bit31~1: Reserved, Bit0: 토, Bit1: 금, Bit2: 목, Bit3: 수, Bit4: 화, Bit5: 월, Bit6: 일)
	int RealtimeScheduleStart = 0; // 실시간 위치서비스 정보 공유 시작 시간(분 단위, 1440분=24*60)
	int RealtimeScheduleEnd = 0; // 실시간 위치서비스 정보 공유 종료 시간(분 단위, 1440분=24*60)
	long RealtimeValidDate = 0;	// 실시간 이용권 유효기간(밀리초 타임스탬프)

	RealtimeLocationInfo() {}
}
