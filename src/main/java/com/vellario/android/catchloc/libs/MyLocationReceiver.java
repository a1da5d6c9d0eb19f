package com.vellario.android.catchloc.libs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.os.PowerManager;

import java.util.Date;

public class MyLocationReceiver extends BroadcastReceiver 
{
	static SharedPreferences mPref;
	static final String GCM_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String GCM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String LOCATION_UPDATE = "LOCATION_UPDATE";
	static final String LOCATION_UPDATE_CELL = "LOCATION_UPDATE_CELL";
	static final String LOCATION_CLIENT = "LOCATION_CLIENT";
	static final String LOCATION_CHECK = "LOCATION_CHECK";
	static final String LOCATION_CHECK_SCHEDULE = "LOCATION_CHECK_SCHEDULE";
	static final String LOCATION_SET = "LOCATION_SET";
	static final String MSG_LOCATION = "MSG_LOCATION";
	static final String LOCATION_GEOFENCE = "LOCATION_GEOFENCE";
	static final String RESTART_SERVICE = "RESTART_SERVICE";
	static final String KEY_LOCATION_CHANGED = "KEY_LOCATION_CHANGED";
	static final String NOTIFY_LOCATION = "NOTIFY_LOCATION";
	static final String BLE_GEOFENCE_CHECK = "BLE_GEOFENCE_CHECK"; // BLE 지오펜스 벗어났는지 체크
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		CommonUtil.setStrictMode();

		mPref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = mPref.edit(); 
	
		if (intent.getAction() != null) {
		
			if (intent.getAction().equals(GCM_REGISTRATION)) {
				
				String gcm_reg_id = intent.getStringExtra("registration_id");
				
				GcmService.setGcmRegister(context, gcm_reg_id, Auth.getUsn(context));
				
			} else if (intent.getAction().equals(GCM_RECEIVE)) {
				
				String msg_data = "";
				Bundle extras = intent.getExtras();
				
				msg_data = extras.getString("msg");
				
				MessageInfo msg_org = ApiComm.getMessageInfo(context, msg_data);
				GcmService.onMessage(context, msg_org);
				
				CommonUtil.sendBroadcastMessage(context, msg_org);
			
			} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {		

				// 서비스 시작
				CommonUtil.startBackgroundService(context);
				
				// 다시 재시작
				CommonUtil.startBackgroundService(context);
				
			} else if (intent.getAction().equals(LOCATION_GEOFENCE)) {

				// 서비스 시작
				if (CommonUtil.isServiceRunning(context, "com.vellario.android.catchloc.libs.MyLocationService") == false) { 
					CommonUtil.startBackgroundService(context);
				} 
				
			} else if (intent.getAction().equals(LOCATION_CHECK_SCHEDULE)) {
				long latest_location_request_interval = CommonUtil.getLocationInterval(context);
				long latest_location_receive_time = mPref.getLong("SETTING_LAST_LOCATION_RECEIVE_REALTIME", 0);
				boolean ok = true;
				
				// 요청주기가 1분을 넘으면 처리하지 않는다
				if (latest_location_request_interval > 60000) {
					ok = false;
				}
				
				// 마지막 수신 후 3초 이내의 반복 호출은 무시한다
				if (new Date().getTime() - latest_location_receive_time < 3000) {
					ok = false;
				}
				
				if (ok) {
					// 위치수신에 의해 실행될 경우는 Extras를 가지고 있다. 없을 경우 제대로 된 수신이 아니다
					Bundle extras = intent.getExtras();
					
					if (extras != null) {
						Location location_log = (Location)extras.get("com.google.android.location.LOCATION");
						
						if (location_log != null) {
							// 위도, 경도 0이면 오류라 판단
							if (location_log.getLatitude() == 0 && location_log.getLongitude() == 0) {
								location_log = null;
							} else {
								// 정확도가 200미터를 넘으면 버린다
								if (location_log.getAccuracy() > 200) {
									location_log = null;
								}
							}
						}
						
						if (location_log != null) {
													
								if (CommonUtil.isApplyRecoverMode(context) == true) {
									// 웨이크락 오브젝트 생성
									if (MyLocationService.mWakeLock == null) {
							        	PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
							        	MyLocationService.mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakelock");
									}		
									
									// 3초 동안 슬립모드 해제
									MyLocationService.mWakeLock.acquire(3000); // 3초
								}
								
								// 위치정보 사용자 처리
								if (CommonUtil.getLocationEnable(context) == true) {
									
									// 서비스로 자동 전송
									if (latest_location_request_interval < 300000) { // 5분											
										 if (new Date().getTime() - latest_location_receive_time > 8000) { // 8초
											// 위치정보를 서비스에 반영한다
											MyLocationService.setMyLocation(context, location_log, false);
																							
											// 마지막 온위치 싱크 시간을 기록한다.
											ed.putLong("SETTING_LAST_LOCATION_RECEIVE_REALTIME", new Date().getTime());
											ed.commit();
										 }
									}
				
									MessageInfo msg_info = new MessageInfo();
									msg_info.MessageType = Common.MSG_REALTIME_LOCATION_UPDATE;
									msg_info.Latitude = location_log.getLatitude();
									msg_info.Longitude = location_log.getLongitude();
									
									// 위치정보를 브로드캐스트한다
									CommonUtil.sendBroadcastMessage(context, msg_info);
								}
							}
					}
				}
			} else if (intent.getAction().equals(LOCATION_CHECK)) {
			
				mPref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
				long latest_location_request_interval = CommonUtil.getLocationInterval(context);
				long latest_location_receive_time = mPref.getLong("SETTING_LAST_LOCATION_RECEIVE", 0);
				int interval = CommonUtil.getLocationOptionSchedule(context);
				
				if (interval == 0) {
					boolean reset_service = false;
					
					// 위치요청 주기 1분 미만 예외처리
					// Raised to one minute, the shortest interval that this normal mode takes.
					if (latest_location_request_interval < 60000) {
						
						CatchLocResult ret = ApiComm.setLocationInterval(context, Auth.getUsnLocal(context), 1);
						if (ret.IsOk == false) { // 서버에 적용실패
							ed.putLong("SETTING_LOCATION_INTERVAL", 60000L);
							ed.commit();
						}				
						
						reset_service = true;
					}
					
					// 위치자동수신 설정 예외처리
					if (CommonUtil.getLocationEnable(context) == false) {
						
						ApiResult result = ApiComm.setLocationEnable(context, Auth.getUsnLocal(context), true);
						if (result.IsOk == false) {
							ed.putBoolean("SETTING_LOCATION_ENABLE", true);
							ed.commit();
						}
						
						reset_service = true;
					}
							
					// 재시작이 필요하면 재시작 실행
					if (reset_service == true) {
						CommonUtil.startBackgroundService(context);
						return;
					}
					
				} else if (interval == 1) {
					boolean reset_service = false;
					
					// 위치요청 주기 1분 이상 예외처리
					if (latest_location_request_interval >= 60000) {
						
						CatchLocResult ret = ApiComm.setLocationInterval(context, Auth.getUsnLocal(context), 0);
						if (ret.IsOk == false) { // 서버에 적용실패
							ed.putLong("SETTING_LOCATION_INTERVAL", 10000L);
							ed.commit();
						}	
						
						reset_service = true;
					}
					
					// 위치자동수신 설정 예외처리
					if (CommonUtil.getLocationEnable(context) == false) {
						
						ApiResult result = ApiComm.setLocationEnable(context, Auth.getUsnLocal(context), true);
						if (result.IsOk == false) {
							ed.putBoolean("SETTING_LOCATION_ENABLE", true);
							ed.commit();
						}
						
						reset_service = true;
					}
							
					// 재시작이 필요하면 재시작 실행
					if (reset_service == true) {
						CommonUtil.startBackgroundService(context);
						return;
					}
				} else if (interval == 2) {
					// 위치자동수신 설정 예외처리
					if (CommonUtil.getLocationEnable(context) == true) {
						
						ApiResult result = ApiComm.setLocationEnable(context, Auth.getUsnLocal(context), false);
						if (result.IsOk == false) {
							ed.putBoolean("SETTING_LOCATION_ENABLE", false);
							ed.commit();
							
							CommonUtil.startBackgroundService(context);
						}
				
						return;
					}
				}
							
				if (latest_location_request_interval < 300000/*5분*/) {
					latest_location_request_interval = 300000; // 보통전송의 경우 5분으로 예외처리한다.
				}
				
				// 정기전송 시간의 절반으로 위치 갱신 판정하고 업데이트 실행
				if (new Date().getTime() - latest_location_receive_time >= latest_location_request_interval/2) {
					// 위치자동수신 설정이 TRUE 일 경우에만 실행한다.
					if (CommonUtil.getLocationEnable(context) == true) {
						boolean sleep_recover_by_alarm_mode = CommonUtil.isApplyRecoverMode(context);
					
						if (sleep_recover_by_alarm_mode == true) {			
							// 웨이크락 오브젝트 생성
							if (MyLocationService.mWakeLock == null) {
					        	PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
					        	MyLocationService.mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakelock");
							}
							
							// 2분 동안 슬립모드 해제
							MyLocationService.mWakeLock.acquire(1000*60*2); // 2분
						}
											
						// 스케줄 실행 로그를 기록한다
						InnerDBHelper db_helper = new InnerDBHelper(context);
						SQLiteDatabase db = db_helper.getWritableDatabase();
						db.execSQL("INSERT INTO location_log (_id, group_sn, usn, latitude, longitude, in_date, out_date, reg_date, accuracy, provider, client_env) VALUES (null, 0, 10000001, 0, 0, 0, 0, " + new Date().getTime() + ", 0, 'scheduler', 'LOCATION_CHECK');");
						db.close();
							
						// 서비스가 실행중이 아니면 시작한다
						if (CommonUtil.isServiceRunning(context, "com.vellario.android.catchloc.libs.MyLocationService") == false) { 
							// 서비스 시작
							CommonUtil.startBackgroundService(context);
						} else {
							// 정기전송을 위해 수신시간을 업데이트한다
							ed.putLong("SETTING_LAST_LOCATION_RECEIVE", new Date().getTime());
							ed.commit(); 
							
							// 서비스가 실행되는 경우 위치정보 요청
							MyLocationService.updateMyLocation(context);
						}	
					}
				}
				
			} else if (intent.getAction().equals(LOCATION_UPDATE)) {
				
				Bundle extras = intent.getExtras();
				
				if (extras == null) {
					MyLocation.stopLocationUpdate(context);
				} else {
					Location location_log = (Location)extras.get("location");
					
					if (location_log != null) {
						// 위도, 경도 0이면 오류라 판단
						if (location_log.getLatitude() == 0 && location_log.getLongitude() == 0) {
							location_log = null;
							return;
						}
					
						MyLocation.mLastLocation = location_log;
						
						// 수신정확도가 설정값 이하면 위치 업데이트를 중지한다
						if (Common.SERVER_SETTINGS.LOCATION_MIN_ACCURACY_CUT == true) {
							if (MyLocation.mLastLocation.getAccuracy() <= Common.SERVER_SETTINGS.LOCATION_MIN_DISTANCE) {
								MyLocation.stopLocationUpdate(context);
							}
						}
					}
				}
			
			} else if (intent.getAction().equals(LOCATION_CLIENT)) {
				
				Bundle extras = intent.getExtras(); 
			
				if (extras == null) {
					MyLocationUpdater.stopLocationUpdate(context);
				} else {
					Location location_log = (Location)extras.get("com.google.android.location.LOCATION");
					
					if (location_log != null) {
						// 위도, 경도 0이면 오류라 판단
						if (location_log.getLatitude() == 0 && location_log.getLongitude() == 0) {
							location_log = null;
							return;
						}
						
						MyLocationUpdater.mLastLocation = location_log;
						
						if (MyLocationUpdater.mGpsCount < 0) {
							MyLocationUpdater.mLastLocation.setProvider(MyLocationUpdater.mLastLocation.getProvider() + "/net");
						} else if (MyLocationUpdater.mGpsCount == 0) {
							MyLocationUpdater.mLastLocation.setProvider(MyLocationUpdater.mLastLocation.getProvider() + "/in");
						} else if (MyLocationUpdater.mGpsCount > 0) {
							MyLocationUpdater.mLastLocation.setProvider(MyLocationUpdater.mLastLocation.getProvider() + "/out");
						}
						
						long latest_location_request_interval = CommonUtil.getLocationInterval(context);
						
						// 위치정보 사용자 처리
						if (CommonUtil.getLocationEnable(context) == true) {
						
							// 서비스로 자동 전송
							if (latest_location_request_interval < 300000) { // 5분
								long latest_location_receive_time = mPref.getLong("SETTING_LAST_LOCATION_RECEIVE_REALTIME", 0);
								
								if (new Date().getTime() - latest_location_receive_time > 8000) { // 8초
									// 위치정보를 서비스에 반영한다
									MyLocationService.setMyLocation(context, location_log, false);
																					
									// 마지막 온위치 싱크 시간을 기록한다.
									ed.putLong("SETTING_LAST_LOCATION_RECEIVE_REALTIME", new Date().getTime());
									ed.commit();
								}
							}
			
							// 위치정보를 브로드캐스트한다
							CommonUtil.sendBroadcastLocationInfo(context, location_log);
						
							// 수신정확도가 설정값 이하면 위치 업데이트를 중지한다
							if (Common.SERVER_SETTINGS.LOCATION_MIN_ACCURACY_CUT == true) {
								if (MyLocationUpdater.mLastLocation.getAccuracy() <= Common.SERVER_SETTINGS.LOCATION_MIN_DISTANCE) {
									MyLocationUpdater.stopLocationUpdate(context);
								}								
							}
						}
					}
				}
			} else if (intent.getAction().equals(LOCATION_UPDATE_CELL)) {
					
					Bundle extras = intent.getExtras();
					
					if (extras == null) {
						MyLocation.stopLocationUpdate(context);
					} else {
						Location location_log = (Location)extras.get("location");
						
						if (location_log != null) {
							// 위도, 경도 0이면 오류라 판단
							if (location_log.getLatitude() == 0 && location_log.getLongitude() == 0) {
								location_log = null;
								return;
							}
						}
					}
					
			} else if (intent.getAction().equals(BLE_GEOFENCE_CHECK)) {
				
				// BLE 지오펜스 이탈 여부를 확인한다
				ManageBeaconService.checkBleGeofenceOut(context);
			}
		}
	}
}
