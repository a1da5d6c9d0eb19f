package com.vellario.android.catchloc.libs;

import java.util.ArrayList;

/**
 * 각종 설정
 * 
 */
class ServerSettings {

	boolean IS_RESET = false; 					// 초기화 여부
	String LOCATION_ENGINE_1ST = "CLIENT"; 		// 위치정보 제공자(MANAGER: 안드로이드 위치관리자, CLIENT: 구글 플레이서비스)
	String LOCATION_ENGINE_2ND = "MANAGER"; 	// 위치정보 제공자(MANAGER: 안드로이드 위치관리자, CLIENT: 구글 플레이서비스)
	/**
	 * 25000 ms. MyLocationUpdater uses it as the default expiration of client updates and in
	 * onConnected.
	 */
	long LOCATION_UPDATE_TIME = 25 * 1000; 		// 위치 업데이트 시간
	long BLE_SCAN_TIME = 25 * 1000; 			// 블루투스 스캔 시간
	/**
	 * 10000 ms. After this wait, 1 or fewer satellites used in the fix drops high accuracy to
	 * balanced.
	 */
	long GPS_FIND_TIME = 10 * 1000; 			// 하이정확도 위치정보 업데이트 후 GPS 위성개수 검색시간
	float LOCATION_MIN_DISTANCE = 50; 			// 위치정보 업데이트 거리
	float LOCATION_MIN_DISTANCE_REALTIME = 20; 	// 실시간 위치정보 업데이트 거리
	float LOCATION_MIN_DISTANCE_DEVICE = 5; 	// 장치 업데이트 거리
	float LOCATION_MIN_DISTANCE_CELLTOWER = 0; 	// 셀타워 위치정보 업데이트 거리(미터)
	float LOCATION_RETRY_DISTANCE = 500; 		// 위치업데이트 1차 재시도 거리
	float LOCATION_MAX_SPEED = 30; 				// 위치정보 업데이트시, 기준 속도
	float LOCATION_MIN_ACCURACY = 50; 			// 위치정보 업데이트시, 기준 정확도(미터)
	boolean LOCATION_MIN_ACCURACY_CUT = false; 	// 위치정보 업데이트시, 기준 정확도 아닌 것은 버림.
	/**
	 * 10 × 60 × 1000 = 600000 ms.
	 */
	long LOCATION_MIN_TIME = 10 * 60 * 1000; 	// 위치정보 필요 최소시간(리시버 이용하지 않는 경우)
	long LOCATION_MIN_REALTIME = 1 * 60 * 1000; // 유료서비스 사용시 위치 필요 최소시간
	
	long STATUS_MIN_TIME = 15 * 60 * 1000; 		// 배터리 잔량 리포트 최소필요시간
	/**
	 * 120 × 60 × 1000 = 7200000 ms, which is 2 hours.
	 */
	long LOCATION_UPDATE_ALERT_MIN_TIME = 120 * 60 * 1000; // 새로운 위치정보 알림 최소시간
	long LOCATION_UPDATE_ERROR_MIN_TIME = 30 * 60 * 1000; // 위치정보 업데이트 실패 반복알림(가족/그룹-내 위치, 실시간 위치공유서비스) 최소 설정 시간
	long LOCATION_FAMLIY_REQUEST_MIN_TIME = 30 * 60 * 1000; // 위치정보 업데이트 요청 최소필요시간
	/**
	 * This is evaluated in int: 5 days = 432000000 ms. Past 24 days the product would exceed
	 * Integer.MAX_VALUE before widening to long.
	 */
	long ITEM_REBUY_ALERT_TIME = 5 * 24 * 60 * 60 * 1000; // 아이템 재구입 알림 기준설정 시간
	long MEMBER_INFO_REFRESH_MIN_TIME = 10 * 60 * 1000; // 서버 멤버정보 재업데이트 경과시간 기준시간

	int DEFAULT_FAMILY_SIZE = 1; 					// 초기 패밀리 기본 제공 그룹 수
	int DEFAULT_FAMILY_MEMBER_SIZE = 3; 			// 초기 패밀리 그룹 기본 멤버 수
	int MAX_FAMILY_SIZE = 10; 						// 패밀리 그룹 최대 수
	int MAX_FAMILY_MEMBER_SIZE = 10; 				// 패밀리 그룹 멤버 최대 수
	
	int LOCATION_DAYS_DEFAULT = 1; 				// 이동경로 상세확인 기능의 초기 일자
	int LOCATION_DAYS_MIN = 3; 					// 이동경로 상세확인 기능의 최소 일자
	int LOCATION_DAYS_MAX = 10; 				// 이동경로 상세확인 기능의 최대 일자
	
	int SHOP_FAMY_ADD_ITEM = 1; 							// 모바일 아이템: 패밀리 그룹 추가제공
	int SHOP_FAMY_MEMBER_ADD_ITEM = 2; 						// 모바일 아이템: 패밀리 멤버 추가제공
	int SHOP_NOTIFY_LOCATION_ITEM = 3; 						// 모바일 아이템: 실시간 위치정보 서비스 하루 이용권
	int SHOP_PROTECT_DEVICE_LOST_ITEM = 4; 					// 모바일 아이템: 분실방지 서비스 이용권
	int SHOP_EXPAND_LOCATION_HISTORY_ITEM = 5; 				// 모바일 아이템: 이동경로 상세확인 기능 추가이용권
	int SHOP_REALTIME_LOCATION_ITEM = 6; 					// 모바일 아이템: 실시간 위치공유서비스
	int SHOP_PACKAGE_ITEM = 13; 							// 모바일 아이템: 블루투스 비콘 일정 개수
	int SHOP_BLE_DEVICE = 14; 								// 모바일 아이템: 블루투스 비콘
	int SHOP_REMOVE_AD = 15; 								// 모바일 아이템: 광고제거 이용권
	int SHOP_REMOVE_AD_30 = 16; 							// 모바일 아이템: 광고제거 이용권(30일)
	int SHOP_LOCATION_SAVE = 17; 							// 모바일 아이템: 위치정보 서버보관 이용권
	int SHOP_LOCATION_SAVE_30 = 18; 						// 모바일 아이템: 위치정보 서버보관 이용권(30일)
	int SHOP_LOCATION_FAKE_DETECT = 19; 					// 모바일 아이템: 가짜위치 감지 이용권
	int SHOP_LOCATION_FAKE_DETECT_30 = 20; 					// 모바일 아이템: 가짜위치 감지 이용권(30일)

	int MINIMAL_VERSION = 101; 						// 실행가능 최소 버전
	String GEOCODE_ADDRESS = "KOSTAT"; 				// 지오코드 주소제공자(VWORLD: 브이월드, KOSTAT: 통계청)
	
	boolean IS_APP_INFO= false; 							// 외부 App 삭제시 내부정보 삭제여부 (true: App 삭제하면 App내 설정정보, 신분정보 삭제, false: App 삭제해도 App내 설정정보, 신분정보 잔존)
	
	/**
	 * An empty string means no popup is shown.
	 */
	String MAIN_EVENT_POPUP = ""; 									// 이벤트 발표 팝업(빈문자열: 팝업 띄우지 않음, 문자열: 팝업 띄움)

	/**
	 * These are the package names looked for when checking for installed fake-location apps.
	 */
	String[] FAKE_LOCATION_APP_INFO = {"kr.woot0pia.gps",
										"com.tistory.maxxgreen.app.virtuallocation",
										"com.lexa.fakegps",
										"com.incorporateapps.fakegps.fre",
										"com.gpslocation.prankapp",
										"com.ocd.dev.gpsforger",
										"in.andro.locationforgerfornoroot",
										"com.fakegps.mock",
										"com.my.fake.location"}; // 가짜위치 조사용 App 설치여부 정보

	int DEFAULT_SELECTED_CHARGE = 100;				// 하한 배터리 기준 설정

	/**
	 * The default status reports the server as up, with no work window.
	 */
	ServerStatus SERVER_STATUS = new ServerStatus();

	ArrayList<BeaconUUID> BEACON_UUID = new ArrayList<>(); // 비콘 UUID, 이름

	boolean DAUM_MAP_ENABLE = true;

	int AD_RATE_CAULY = 50; // 카울리 광고 노출율
	int SETTING_BLUETOOTH_DEFAULT = 0; // 초기 블루투스 접근 상태(0: 접근 취에서부터 허용활성화, 1: 접근 최초에서 활성화 거절)

	boolean IS_SHOW_POI_INFO = false;

	long BLE_SOS_SEND_SKIP = 60 * 1000; // BLE SOS 보내기위한 텀 시간 (디바이스에서 보내는 경우)
	long BLE_SOS_RECEIVE_SKIP = 60 * 1000; // BLE SOS 받았을 때, 메시지 보임
	String[] BACKGROUND_RECOVER_MODE = {"LG-F600K"}; // 메모리 청소 기타 문제에 걸려있는 디바이스 정보
	
	ServerSettings() {}
}
