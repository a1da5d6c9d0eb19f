package com.vellario.android.catchloc.libs;

class ServerStatus {
	/**
	 * With these defaults the server is on and has no work window. An empty Type matches neither
	 * RESERVE nor FOR_UPDATE.
	 */
	boolean Status = true; // 서버 상태(ON: true, OFF: false)
	String Type = ""; // 상태 타입(RESERVE: 점검중(자동갱신 disable), FOR_UPDATE: 업그레이드 필요(업그레이드 창 출력))
	long FromDate = 0; // 서버 작업 시작 시간(밀리초 타임스탬프)
	long ToDate = 0; // 서버 작업 종료 시간(밀리초 타임스탬프)
	String Message = ""; // 상태별 메시지

	ServerStatus() {}
}
