package com.vellario.android.catchloc.libs;

/**
 * 공통 변수 클래스 
 * - 서버 실제 연동시 아래의 서버, API 경로를 설정해야 하므로, 설정 확인 필요
 */

final class Common {
	final static boolean IS_DEBUG = true; // 디버깅 모드 활성화

	final static String CRYPTO_SEED = "YOUR_CRYPTO_SEED"; // 암호화 KEY
	
	final static String STRICT_MODE_NONE = "NONE";		// StrictMode 사용 금지	
	final static String STRICT_MODE_PERMIT = "PERMIT";	// StrictMode 사용 경고
	final static String STRICT_MODE_PENALTY = "PENALTY";// StrictMode 사용 Crash 처리
	
	/**
	 * Must be one of the three STRICT_MODE_ values above. PERMIT is the active choice.
	 */
	final static String STRICT_MODE = STRICT_MODE_PERMIT; // StrictMode 사용 방식
	
	final static String PLATFORM = "CATCHLOC"; // 프로그램 플랫폼명
	final static String APP_INFO_DEFAULT = "DEFAULT";	// APP 정보: 기본모드
	final static String APP_INFO_ADMIN = "ADMIN";	// APP 정보: 관리자
	
	/**
	 * Box 1 spans latitudes 34.851127 to 38.643809 and longitudes 124.247812 to 131.301034.
	 */
	final static double LOCATION_KOREA_1_LATITUDE_START = 34.851127;	// 한국 육지 영역1: 시작 위도 
	final static double LOCATION_KOREA_1_LONGITUDE_START = 124.247812;	// 한국 육지 영역1: 시작 경도 
	final static double LOCATION_KOREA_1_LATITUDE_END = 38.643809;		// 한국 육지 영역1: 끝 위도 
	final static double LOCATION_KOREA_1_LONGITUDE_END = 131.301034;	// 한국 육지 영역1: 끝 경도 
	
	/**
	 * Box 2 spans latitudes 32.936209 to 34.851127 and stops further west, at 128.477548. Its end
	 * latitude equals box 1's start latitude, so the boxes touch along 34.851127 with no gap.
	 */
	final static double LOCATION_KOREA_2_LATITUDE_START = 32.936209;	// 한국 육지 영역2: 시작 위도 
	final static double LOCATION_KOREA_2_LONGITUDE_START = 124.247812;	// 한국 육지 영역2: 시작 경도 
	final static double LOCATION_KOREA_2_LATITUDE_END = 34.851127;		// 한국 육지 영역2: 끝 위도 
	final static double LOCATION_KOREA_2_LONGITUDE_END = 128.477548;	// 한국 육지 영역2: 끝 경도
	
	/**
	 * System property "catchloc.host" (for example http://127.0.0.1:8080) points the API, attachment, invite and
	 * reverse geocode addresses at that host; without it they are the addresses below.
	 */
	final static String LOCAL_HOST = System.getProperty("catchloc.host");
	
	final static String HOME_URL = "http://api.host.example";
	final static String API_SERVER_ADDR = LOCAL_HOST == null ? "https://cms.host.example/apis" : LOCAL_HOST + "/apis";	// API 데이터 업로드 서버 주소
	final static String LOCATION_SERVER_ADDR = "http://api.host.example";	// 위치서버 주소
	final static String ATTACH_SERVER_ADDR = LOCAL_HOST == null ? "http://api.host.example" : LOCAL_HOST;		// 대화 첨부파일 서버 주소
	final static String ATTACH_SERVER_ADDR_FAMY = "http://attach.partner.example";	// 연동 패밀리 파트너 대화 첨부파일 서버 주소

	final static String URL_INVITE_SNS = (LOCAL_HOST == null ? "http://api.host.example" : LOCAL_HOST) + "/sns_invite.php";// SNS 초대
	final static String GEOCODER_ADDRESS = (LOCAL_HOST == null ? "http://maps.googleapis.com" : LOCAL_HOST) + "/maps/api/geocode/json"; // 역지오코딩
	
	final static String API_SERVER_PATH = "";				// API 데이터 업로드 서버 경로
	final static String LOCATION_SERVER_PATH = "";	// 위치서버 경로	
	final static String ATTACH_SERVER_PATH = "";				// 대화 첨부파일 서버 경로
	final static String ATTACH_SERVER_PATH_FAMY = "";	// 연동 패밀리 대화 첨부파일 서버 경로
	
	final static String KOSTAT_API_KEY = "YOUR_KOSTAT_API_KEY";	// KOSTAT 국가통계포털 KEY
	final static String KOSTAT_GEOCODER_ADDRESS = "http://sgis.kostat.go.kr/OpenAPI2/";	// 국가통계포털
	
	final static String LOCATION_MANAGER = "MANAGER";
	final static String LOCATION_CLIENT = "CLIENT";
	
	final static String PREFERENCE_SETTINGS = "mypref"; // 앱 환경설정 자동 저장 Preference명
	final static String PREFERENCE_LOCAL_DATA = "LOCAL_DATA"; // 앱 로컬데이터 자동 저장 Preference명	
	
	/**
	 * Milliseconds: 1000 * 60 * 5 = 300000, five minutes.
	 */
	final static long AUTO_REFRESH_TIME = 1000 * 60 * 5;// 자동 데이터 갱신 주기: 5분 기본
	
	final static int BLE_SCAN_MODE_LOW = 0; // 블루투스 스캔 모드: 저성능
	final static int BLE_SCAN_MODE_MIDIUM = 1; // 블루투스 스캔 모드: 중간성능
	final static int BLE_SCAN_MODE_HIGH = 2; // 블루투스 스캔 모드: 고성능
	/**
	 * Parallel to BLE_TYPE: entry i here belongs to BLE_TYPE[i], so both arrays must keep the same
	 * length and order. The last two entries hold the same UUID, so the UUID alone cannot tell
	 * GPER from KEYCO.
	 */
	final static String[] BLE_UUID = {	// BLE 발신기 별 발신자 UUID 정보
			"7FE50C68-6698-4406-A533-0964848892A3", // CXB
			"2E7713C8-209E-11E6-BBA7-40F2E9CC23A2", // GPER
			"2E7713C8-209E-11E6-BBA7-40F2E9CC23A2", // KEYCO
		};	
	final static String[] BLE_TYPE = {	// BLE 발신기 별 타입 분류
			"CXB",
			"GPER",
			"KEYCO"
		};
	
	final static int LOCATION_MODE_PROTECTION = 0;	// 위치정보 측정 방법: 배려설정
	final static int LOCATION_MODE_OPEN = 1;		// 위치정보 측정 방법: 공개설정
	final static int LOCATION_MODE_STANDARD = 2;	// 위치정보 측정 방법: 범용설정
	final static int LOCATION_MODE_SECURE = 3;	// 위치정보 측정 방법: 보안설정

	/**
	 * All three timeouts are in milliseconds: 20000, 5000 and 60000.
	 */
	final static int HTTP_TIMEOUT = 1000 * 20; // HTTP REQUEST 시 Timeout 설정(20sec)
	final static int HTTP_TIMEOUT_SHORT = 1000 * 5; // HTTP REQUEST 시 Timeout 설정(5sec)
	final static int HTTP_TIMEOUT_LONG = 1000 * 60; // HTTP REQUEST 시 Timeout 설정(1min)
	
	final static int BLE_TYPE_NORMAL = 0; // 일반 BLE 수신
	final static int BLE_TYPE_STATIC = 1; // 고정 BLE 수신
	final static int BLE_TYPE_STATIC_IN = 2; // 고정 BLE 수신 IN
	final static int BLE_TYPE_STATIC_OUT = 3; // 고정 BLE 수신 OUT
	final static int BLE_GEOFENCE_SENSITIVITY_RANGE = 100; // 고정 BLE Geofence 민감도 설정 범위
	final static int BLE_GEOFENCE_SENSITIVITY_DEFAULT = 0; // 고정 BLE Geofence 기본 민감도 설정값
	final static int BLE_GEOFENCE_DURATION_RANGE = 20; // 고정 BLE Geofence 발동 지속 시간 설정 범위
	final static long BLE_GEOFENCE_DURATION_DEFAULT = 5000; // 고정 BLE Geofence 발동 지속 시간 기본값 (ms)
	
	/**
	 * Request codes must stay distinct. Android treats PendingIntents with an equal request code
	 * and an equal intent as the same one, so a shared code lets one scheduled job replace
	 * another. SCHEDULE takes 8, out of sequence.
	 */
	final static int PENDING_REQUEST_CODE_CHECK = 0; // 체크 작업에 따른 인텐트 코드
	final static int PENDING_REQUEST_CODE_LOCATION_MANAGER = 1; // 배치 작업에 따른 인텐트 코드: 그룹매니저 위치 측정
	final static int PENDING_REQUEST_CODE_LOCATION_CLIENT = 2; // 배치 작업에 따른 인텐트 코드: 그룹원 위치 측정
	final static int PENDING_REQUEST_CODE_LOCATION_SET = 3; 	// 배치 작업에 따른 인텐트 코드: 그룹원 위치 측정 옵션 세팅
	final static int PENDING_REQUEST_CODE_LOCATION_SCHEDULE = 8;// 배치 작업에 따른 인텐트 코드: 그룹원 위치 측정 스케줄 동작
	final static int PENDING_REQUEST_CODE_WIFI_SCAN = 4; 		// 배치 작업에 따른 인텐트 코드: 와이파이 스캔
	final static int PENDING_REQUEST_CODE_NOTIFY_LOACTION = 5; 	// 배치 작업에 따른 인텐트 코드: 위치 알림
	final static int PENDING_REQUEST_CODE_RESTART = 6; 			// 배치 작업에 따른 인텐트 코드: 서비스 재가동
	final static int PENDING_REQUEST_CODE_BLE_GEOFENCE = 7; 	// 배치 작업에 따른 인텐트 코드: BLE Geofence 설정
	
	protected final static String CERT_API_KEY = "YOUR_CERT_API_KEY";	// CERT API KEY
	final static String SERVER_URL =  "https://cms.host.example/apis";
	final static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * Not final: one shared, mutable instance created when the class loads and visible to all code
	 * in the package.
	 */
	static ServerSettings SERVER_SETTINGS = new ServerSettings();
	
	/**
	 * LEFT colors are for the other party's bubbles, RIGHT for the user's own.
	 */
	final static String COLOR_CHAT_BG_LEFT = "#e7e7e7";		// 채팅 상대방 배경색
	final static String COLOR_CHAT_LINE_LEFT = "#8c8c8c";	// 채팅 상대방 라인색
	final static String COLOR_CHAT_BG_RIGHT = "#bfe47a";	// 채팅 나 배경색
	final static String COLOR_CHAT_LINE_RIGHT = "#4eb70e";	// 채팅 나 라인색
	final static String COLOR_CHAT_FONT = "#313131";		// 채팅 폰트 색
	
	final static int PAGE_SIZE_LOCATION = 60;			 	// 위치정보 페이지 사이즈
	final static int PAGE_SIZE_POI = 100;			 		// 위치정보 POI 페이지 사이즈
	final static int PAGE_SIZE_CHATTING_LIST = 50;			// 체팅 목록 페이지 사이즈
	final static int PAGE_SIZE_CHATTING_DETAIL = 50;		// 체팅 상세 페이지 사이즈
	final static int PAGE_SIZE_SHOP = 50;					// 마켓 페이지 사이즈
	
	/**
	 * Senders and receivers must use exactly this action text. Changing it stops delivery to
	 * receivers registered for the old value.
	 */
	final static String MESSAGE_ACTION = "com.vellario.android.catchloc.libs.DISPLAY_MESSAGE"; 	// 알림 메시지 Broadcast Action
	final static String MESSAGE_ACTION_BLE = "com.vellario.android.catchloc.libs.MESSAGE_ACTION_BLE"; 	// 알림 메시지 Broadcast Action
	final static String MESSAGE_EXTRA = "message";												// 알림 메시지 Broadcast Extra Value Key
	final static String MESSAGE_EXTRA_BEACON = "beacon";										// 알림 메시지 Broadcast Extra Value Key
	
	// 메시지 타입 정의 
	final static int MSG = 10001;			// 일반 메시지 전달
	final static int MSG_REQEUST_FAMILY = 11001;	// 패밀리 등록요청 메시지 전달
	final static int MSG_RESPONSE_FAMILY = 12001;	// 패밀리 등록응답 메시지 전달
	final static int MSG_REQUEST_LOCATION = 13001;	// 위치정보 요청 메시지 전달	
	final static int MSG_ACTION_SEND = 20001; // 메시지 타입: 발신 메시지
	final static int MSG_ACTION_RECEIVE = 20002; // 메시지 타입: 수신 메시지
	/**
	 * Same value as MSG (10001), so a type check against either constant matches both.
	 */
	final static int MSG_GROUP_MESSAGE = 10001; // 메시지 타입: 그룹원 채팅광장 메시지
	final static int MSG_NOTICE = 30001; // 메시지 타입: 공지 메시지
	final static int MSG_UPDATE_PROFILE = 17001; // 메시지 타입: 그룹 메시지를 통한 그룹원 프로필 정보 업데이트
	final static int MSG_UPDATE_MEMBER_LOCATION_DATA = 18001; // 메시지 타입: 그룹 메시지를 통한 그룹원 위치데이터 업데이트
	/**
	 * Same value as MSG_UPDATE_MEMBER_LOCATION_DATA (18001). GcmService.onMessage stores any 18001
	 * message as a group chat row.
	 */
	final static int MSG_GROUP = 18001; // 메시지 타입: 그룹 마크 
	final static int MSG_SOS = 18002; // 메시지 타입: SOS 푸시
	final static int MSG_RESTART_SERVICE = 30010; // 서비스 재시작 요청 메시지 
	final static int MSG_NOTIFY_LOCATION = 50002; // 위치요청 메시지 
	
	final static int MSG_LOCATION_INTERVAL_SET = 50017; // 위치 수신 설정값 업데이트 메시지 
	final static int MSG_BLE_GEOFENCE_IN = 60014; // 위치 수신 GEOFENCE IN 메시지 
	final static int MSG_BLE_GEOFENCE_OUT = 60015; // 위치 수신 GEOFENCE OUT 메시지 
	
	final static int MSG_REALTIME_LOCATION_UPDATE = 60002; // Realtime 위치 요청 메시지 : 업데이트
	final static int MSG_REQUEST_CATCHLOC_MEMBER = 60003; // Catchloc 사용자 여부확인 요청 메시지 : 업데이트
	final static int MSG_REALTIME_LOCATION_SET = 50012; // Realtime 위치 세팅 메시지 : 로그인/로그아웃 설정
	final static int MSG_LOCATION_ENABLE_SET = 50021; // Realtime 위치 세팅 메시지 : enable 설정
	final static int MSG_LOCATION_MEMBER_STATUS_SET = 50022; // Realtime 위치 세팅 메시지 : 멤버상태 설정
	
	final static int MSG_BLE_SCAN_DATA = 50018; // 지정 UUID BLE 데이터 Broadcast 전송
	
	final static int MSG_GATT_STATE_CHANGE = 70001; 			// 블루투스 GATT 상태 변화 확인
	final static int MSG_GATT_CONNECTED = 70002; 				// 블루투스 GATT 연결 메시지
	final static int MSG_GATT_DISCONNECTED = 70003; 			// 블루투스 GATT 분리 메시지
	final static int MSG_GATT_SERVICES_DISCOVERED = 70004; 		// 블루투스 GATT 서비스 검색 완료
	final static int MSG_DATA_AVAILABLE = 70005;				// 블루투스 GATT 데이터 조회
	final static int MSG_GATT_COMPLETE = 70006; 				// 블루투스 GATT 작동 완료
	final static int MSG_GATT_ERROR = 70007; 					// 블루투스 GATT 에러
	
	/**
	 * Device codes written in hex range from 0x00 to 0xFF and fit in one byte.
	 */
	final static int MSG_NOTIFY_DEVICE_WRITE_ACK = 0x00; 		// 디바이스 쓰기 ACK
	final static int MSG_NOTIFY_DEVICE_MAJOR_MINOR = 0x11; 		// 메이저 및 마이너 번호를 설정합니다.
	final static int MSG_NOTIFY_DEVICE_EUI = 0x18; 				// MAC 주소
	final static int MSG_NOTIFY_DEVICE_SCHEDULE = 0x12; 		// 일정과 디바이스 스케줄링을 설정
	final static int MSG_NOTIFY_DEVICE_HEARTBEAT_INTEVAL = 0x1C; 	// 심장박동 신호 간의 시간 간격
	final static int MSG_NOTIFY_DEVICE_INTEVAL = 0x13; 				// beacon 사이의 간격을 설정
	final static int MSG_NOTIFY_DEVICE_NETWORK_MODE = 0x14; 		// 네트워크 모드를 설정
	final static int MSG_NOTIFY_DEVICE_FIRMWARE_VERSION = 0x1A; 		// 펌웨어 버전
	/**
	 * BATTERY_LEVEL, DATA and DEBUG_MESSAGE do not fit in a byte. The first two reuse 70006 and
	 * 70007 from MSG_GATT_COMPLETE and MSG_GATT_ERROR.
	 */
	final static int MSG_NOTIFY_DEVICE_BATTERY_LEVEL = 70006; 					// 배터리 레벨
    final static int MSG_NOTIFY_DEVICE_DATA = 70007; 							// 디바이스 데이터를 전송합니다.
	final static int MSG_NOTIFY_DEBUG_MESSAGE = 70008; 							// 디버깅 ON OFF 설정합니다.
	final static int MSG_NOTIFY_FACTORY_SETTINGS = 0xFF; 		// 디바이스 공장 초기화
	final static int MSG_NOTIFY_GYRO_OPTION = 0x1D; 			// 자이로 사용 여부 설정
	
	
}
