/*
 * Background service that, on every start, reloads the member numbers and resets the server
 * settings. It also creates the beacon manager once on API 18 and above, asks the chosen location
 * engine for a fix, and registers repeating alarms that fire MyLocationReceiver. The static fields
 * are shared state: beacon scans fill the two lists, and setMyLocation uses the cached member
 * numbers. setMyLocation stores each fix in the local database and then hands it to ApiComm for
 * upload. onDestroy cancels the alarms by rebuilding equal PendingIntents and then stops both
 * location engines.
 */
package com.vellario.android.catchloc.libs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import java.util.Date;
import java.util.HashMap;

/**
 * 백그라운드 위치 수집 서비스
 * - 회원 정보와 서버 설정을 읽고, 위치 엔진(CLIENT: MyLocationUpdater, MANAGER: MyLocation)을 기동
 * - 주기 체크(LOCATION_CHECK), BLE 지오펜스 체크 알람 등록
 * - 요청한 위치, 또는 수신 위치를 로컬 DB에 저장하고 서버에 업로드 (브로드캐스트는 수신측 MyLocationReceiver)
 */
public class MyLocationService extends Service {
	static PowerManager.WakeLock mWakeLock;
	static ManageBeaconService mManageBeaconService;
	/**
	 * Keyed by the beacon serial as text, for example "300". Static beacons and user beacons are
	 * kept in separate maps.
	 */
	static HashMap<String, BeaconInfo> mBeaconStaticList = new HashMap<String, BeaconInfo>();
	static HashMap<String, BeaconInfo> mBeaconUserList = new HashMap<String, BeaconInfo>();
	/**
	 * A value of 0 means no member is loaded, and setMyLocation reloads from preferences while the
	 * value is 0 or less.
	 */
	static int mUsn = 0;
	static int mPartnerSn = 0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CommonUtil.setStrictMode();
		loadMember(this);
		ApiComm.resetServerSettings(this);

		// The null check keeps a single ManageBeaconService across repeated starts.
		if (mManageBeaconService == null && CommonUtil.checkDeviceApi18(this)) {
			mManageBeaconService = new ManageBeaconService(this);
		}

		if (CommonUtil.getLocationEnable(this)) {
			updateMyLocation(this);
		}

		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The check alarm fires at most once a minute, even when the stored interval is the 10000
		// ms kept for 0 minutes. setRepeating with an equal PendingIntent replaces the earlier
		// alarm, so repeated starts do not stack alarms.
		long interval = Math.max(CommonUtil.getLocationInterval(this), 60000L);
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, new Date().getTime() + interval, interval,
				getReceiverIntent(this, MyLocationReceiver.LOCATION_CHECK, Common.PENDING_REQUEST_CODE_CHECK));

		PendingIntent geofenceCheck = getReceiverIntent(this, MyLocationReceiver.BLE_GEOFENCE_CHECK, Common.PENDING_REQUEST_CODE_BLE_GEOFENCE);
		// The geofence alarm exists only while geofencing is on. Otherwise any earlier alarm is
		// cancelled, so the checks stop.
		if (ManageBeaconService.mBleGeofenceEnable) {
			long duration = getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE).getLong("SETTING_BLE_GEOFENCE_DURATION", Common.BLE_GEOFENCE_DURATION_DEFAULT);
			alarm.setRepeating(AlarmManager.RTC_WAKEUP, new Date().getTime() + duration, duration, geofenceCheck);
		} else {
			alarm.cancel(geofenceCheck);
		}
		// START_STICKY lets the system restart the service after it is killed. The intent is not
		// used, and every value is re-read from preferences.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The cancel matches the registered alarm because the action, receiver class and request
		// code are the same.
		alarm.cancel(getReceiverIntent(this, MyLocationReceiver.LOCATION_CHECK, Common.PENDING_REQUEST_CODE_CHECK));
		alarm.cancel(getReceiverIntent(this, MyLocationReceiver.BLE_GEOFENCE_CHECK, Common.PENDING_REQUEST_CODE_BLE_GEOFENCE));
		// Only a connected client has updates to remove.
		if (MyLocationUpdater.mGoogleApiClient != null && MyLocationUpdater.mGoogleApiClient.isConnected()) {
			MyLocationUpdater.removeLocationUpdates(this);
			MyLocationUpdater.stopLocationUpdate(this);
		}
		stopService(new Intent(this, MyLocationUpdater.class));
		if (MyLocation.mLocationManager != null) {
			MyLocation.stopLocationUpdate(this);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private static PendingIntent getReceiverIntent(Context context, String action, int requestCode) {
		Intent intent = new Intent(context, MyLocationReceiver.class);
		intent.setAction(action);
		// FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and action and updates it
		// in place.
		return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static void loadMember(Context context) {
		SharedPreferences pref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
		// Missing keys read as 0, which setMyLocation treats as no member.
		mUsn = pref.getInt("MEMBER_USN", 0);
		mPartnerSn = pref.getInt("PARTNER_SN", 0);
	}

	// 위치 엔진에 새 위치를 요청하고, 요청 시간(LOCATION_UPDATE_TIME)이 지나면 그 엔진의 위치를 저장
	static void updateMyLocation(final Context context) {
		// Common.LOCATION_MANAGER selects MyLocation, and any other LOCATION_ENGINE_1ST value
		// selects MyLocationUpdater.
		final boolean manager = Common.SERVER_SETTINGS.LOCATION_ENGINE_1ST.equals(Common.LOCATION_MANAGER);
		if (manager) {
			MyLocation.startLocationUpdate(context, MyLocation.LOCATION_MODE_NORMAL);
		} else {
			// 시작마다 MyLocationUpdater에 넘긴다: 연결된 클라이언트면 현재 주기로 스케줄을 다시 만든다
			context.startService(new Intent(context, MyLocationUpdater.class));
			if (MyLocationUpdater.mGoogleApiClient != null) {
				MyLocationUpdater.startLocationUpdate(context, MyLocationUpdater.mLocationMode, Common.SERVER_SETTINGS.LOCATION_UPDATE_TIME);
			}
		}
		// The delayed read runs on the main looper, so it also works when called from a thread
		// without a looper. The engine gets LOCATION_UPDATE_TIME ms to produce a fix, and a null
		// fix is skipped.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// 5분 미만 주기의 CLIENT 위치는 MyLocationReceiver가 이미 저장했다
				Location location = manager ? MyLocation.getMyLocation(context) : MyLocationUpdater.getMyLocation(context);
				if (location != null && (manager || CommonUtil.getLocationInterval(context) >= 300000)) {
					setMyLocation(context, location, false);
				}
			}
		}, Common.SERVER_SETTINGS.LOCATION_UPDATE_TIME);
	}

	// 위치를 저장(reg_date 0: 미전송)하고 대기 중인 위치를 업로드
	static void setMyLocation(Context context, Location location, boolean force) {
		// Reloads once in case the statics are unset. Without a member number, nothing is stored
		// or uploaded.
		if (mUsn <= 0) loadMember(context);
		if (mUsn <= 0) return;

		// Fetched before the insert below, so it cannot be the row this call adds.
		LocationInfo lastLocation = ApiComm.getMyLocation(context, mUsn);
		// A fix without a time uses the current time.
		long time = location.getTime() > 0 ? location.getTime() : new Date().getTime();

		SQLiteDatabase db = new InnerDBHelper(context).getWritableDatabase();
		// in_date and out_date both get the fix time, and log_date is the time the row was
		// written.
		db.execSQL("INSERT INTO location (_id, group_sn, usn, latitude, longitude, in_date, out_date, reg_date, accuracy, provider, speed, log_date, poi_info, address, battery) " +
				"VALUES (null, 0, ?, ?, ?, ?, ?, 0, ?, ?, ?, ?, '', '', 0)",
				new Object[] { mUsn, location.getLatitude(), location.getLongitude(), time, time, location.getAccuracy(),
						location.getProvider(), location.getSpeed(), new Date().getTime() });
		db.close();

		// The "Y"/"N" flag reports whether collection is enabled. The mock-provider flag and the
		// user beacon list travel with the fix.
		ApiComm.uploadLocation(context, mUsn, mPartnerSn, 0, CommonUtil.getLocationEnable(context) ? "Y" : "N",
				location, lastLocation, force, location.isFromMockProvider(), mBeaconUserList, 0, 0, 0, 0, 0, false);

		// Stamped after the upload call returns, as the time a location was last stored.
		context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE).edit()
				.putLong("SETTING_LAST_LOCATION_RECEIVE", new Date().getTime()).commit();
	}
}
