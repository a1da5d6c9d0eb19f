/*
 * Static helpers shared by the library: a StrictMode switch, settings kept in the
 * Common.PREFERENCE_SETTINGS preferences file, starting and stopping MyLocationService, app-local
 * broadcasts, date text, and map marker and zoom math. MyLocationService reads the interval, the
 * enable flag and the member numbers from that same file each time it starts. A setter must
 * therefore run before the service is started or restarted for its change to reach the alarms.
 * Every broadcast carries an "Action" extra that tells receivers of one intent action which
 * payload they hold. Nothing here keeps state of its own beyond the preferences.
 */
package com.vellario.android.catchloc.libs;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 공통 유틸리티 클래스
 * - 리소스, 환경설정, 백그라운드 서비스, 브로드캐스트, 날짜, 지도 도우미
 */
final class CommonUtil {
	/**
	 * Both patterns use Locale.US. parseDate tries this one first, then the server pattern without
	 * milliseconds.
	 */
	private static final String DATE_FORMAT_JSON = "yyyy-MM-dd HH:mm:ss.SSS";
	private static final String DATE_FORMAT_SERVER = "yyyy-MM-dd HH:mm:ss";

	static void init() {
		setStrictMode();
	}

	static void setLog(String message) {
		if (Common.IS_DEBUG) Log.d("CatchLoc", message);
	}

	/**
	 * Only two values of Common.STRICT_MODE change the thread policy. PERMIT allows everything,
	 * and PENALTY detects every violation and kills the process on the first one. Any other value
	 * leaves the current policy in place, and MyLocationService calls this on every start.
	 */
	static void setStrictMode() {
		if (Common.STRICT_MODE.equals(Common.STRICT_MODE_PERMIT)) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		} else if (Common.STRICT_MODE.equals(Common.STRICT_MODE_PENALTY)) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyDeath().build());
		}
	}

	// 리소스 이름으로 ID 조회 (앱 패키지 기준)
	static int getResourceId(Context context, String type, String name) {
		// getIdentifier returns 0 when the app package has no resource of that type and name, so
		// callers must check for 0.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * Invalidating the decor view only asks for a redraw of the whole window; the activity is not
	 * recreated.
	 */
	static void refresh(Activity activity) {
		activity.getWindow().getDecorView().invalidate();
	}

	// ---- 환경설정 (mypref) ----
	private static SharedPreferences getPref(Context context) {
		// Every settings helper here, and MyLocationService too, uses this one private file, so
		// keys such as "MEMBER_USN" are shared between them.
		return context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
	}

	static boolean getLocationEnable(Context context) {
		// Defaults to true, so locations are collected until this is switched off.
		return getPref(context).getBoolean("SETTING_LOCATION_ENABLE", true);
	}

	static void setLocationEnable(Context context, boolean enable) {
		getPref(context).edit().putBoolean("SETTING_LOCATION_ENABLE", enable).commit();
	}

	// 위치 수신 주기 (ms)
	static long getLocationInterval(Context context) {
		// The value is in milliseconds, and the default is 10 minutes (600000). MyLocationService
		// raises anything below 60000 to 60000 for its check alarm.
		return getPref(context).getLong("SETTING_LOCATION_INTERVAL", 10 * 60 * 1000L);
	}

	// 서버 적용 후 호출: 분 단위, 0이면 10초
	static void setLocationInterval(Context context, int minutes) {
		// For example, 0 becomes 10000 ms and 5 becomes 5 * 60 * 1000 = 300000 ms. The 1000L makes
		// the last multiplication a long one.
		long interval = (minutes == 0) ? 10000L : minutes * 60 * 1000L;
		getPref(context).edit().putLong("SETTING_LOCATION_INTERVAL", interval).commit();
	}

	static long getLocationEnableTime(Context context) {
		return getPref(context).getLong("SETTING_LOCATION_ENABLE_TIME", 0);
	}

	static void setLocationEnableTime(Context context, long time) {
		getPref(context).edit().putLong("SETTING_LOCATION_ENABLE_TIME", time).commit();
	}

	static void setWifiEnableOption(Context context, int option) {
		getPref(context).edit().putInt("SETTING_WIFI_ENABLE_OPTION", option).commit();
	}

	// 서버의 위치 수신 스케줄 옵션을 받아 저장
	static void setLocationOptionSchedule(Context context) {
		// Asks ApiComm for the options for the locally stored partner and member numbers and keeps
		// only the schedule text, which getLocationOptionSchedule parses later.
		LocationOption option = ApiComm.getLocationOption(context, Auth.getPartnerSnLocal(context), Auth.getUsnLocal(context));
		getPref(context).edit().putString("SETTING_LOCATION_OPTION_SCHEDULE", option.LocationOptionSchedule).commit();
	}

	// 0: 기본, 1: 실시간(1분 미만), 2: 위치 수신 중지
	static int getLocationOptionSchedule(Context context) {
		// A missing or empty value fails parseInt and maps to 0, and so does any number other than
		// 1 or 2. Spaces are trimmed first, so " 2 " yields 2.
		String schedule = getPref(context).getString("SETTING_LOCATION_OPTION_SCHEDULE", "");
		try {
			int value = Integer.parseInt(schedule.trim());
			return (value == 1 || value == 2) ? value : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---- 백그라운드 서비스 ----
	static boolean checkDeviceApi18(Context context) {
		// API 18 is the first level with Bluetooth LE support. The context is not used.
		return Build.VERSION.SDK_INT >= 18;
	}

	static void startBackgroundService(Context context) {
		// Calling startService on a service that is already running only delivers another
		// onStartCommand, which re-reads the settings and re-registers the alarms.
		context.startService(new Intent(context, MyLocationService.class));
	}

	// MyLocationService.onDestroy stops the location engine and alarms it started.
	static void stopService(Context context) {
		context.stopService(new Intent(context, MyLocationService.class));
	}

	@SuppressWarnings("deprecation")
	static boolean isServiceRunning(Context context, String className) {
		// getRunningServices is deprecated, and newer releases return only the caller's own
		// services, which is enough to look up this app's service by class name.
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(service.service.getClassName())) return true;
		}
		return false;
	}

	static boolean isApplyRecoverMode(Context context) {
		// Compares Build.MODEL with the server-provided model list, ignoring case. An empty list
		// always gives false.
		for (String model : Common.SERVER_SETTINGS.BACKGROUND_RECOVER_MODE) {
			if (model.equalsIgnoreCase(Build.MODEL)) return true;
		}
		return false;
	}

	// 회원 탈퇴 후 로컬 데이터 삭제
	static void setRemoveClientData(Context context) {
		// First the local database is truncated and the whole SYSTEM_CACHE file is cleared. Then
		// only the member keys are removed from the settings file, so the enable flag, the
		// interval and the schedule survive.
		SQLiteDatabase db = new InnerDBHelper(context).getWritableDatabase();
		InnerDBHelper.truncateDB(db);
		db.close();
		context.getSharedPreferences(CommonCache.SYSTEM_CACHE, Context.MODE_PRIVATE).edit().clear().commit();
		getPref(context).edit().remove("MEMBER_USN").remove("PARTNER_SN").remove("MEMBER_SN")
				.remove("PARTNER_MEMBER_KEY").remove("PARTNER_GCM_REG_ID").commit();
	}

	static void makeDirectory(String path) {
		File dir = new File(path);
		// mkdirs also creates missing parents. Its result is ignored, so a failure only shows when
		// the directory is used.
		if (!dir.exists()) dir.mkdirs();
	}

	// ---- 환경 정보 ----
	static String getLanguageCode() {
		return Locale.getDefault().getLanguage();
	}

	static String getHashSHA1(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			// Each digest byte becomes two lowercase hex digits, giving 40 characters. Any failure
			// returns an empty string instead of throwing.
			for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	static String getClientEnv(Context context, String type) {
		// The fields are joined with "|" in this order: type, manufacturer, model, SDK level,
		// version code.
		return type + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.SDK_INT + "|" + Auth.getVersionCode(context);
	}

	// ---- 브로드캐스트 ----
	private static Intent newBroadcast(Context context, String action, String type) {
		// setPackage limits delivery to this app's own receivers. The "Action" extra names the
		// payload kind ("MSG_NOTIFY", "MSG_LOCATION" or "MSG_BLE_SCAN") because several kinds
		// share one intent action.
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra("Action", type);
		return intent;
	}

	static void sendBroadcastMessage(Context context, MessageInfo message) {
		// Each MessageInfo field is copied into an extra of the same name. BeaconTest.types reads
		// "MessageType" from these.
		Intent intent = newBroadcast(context, Common.MESSAGE_ACTION, "MSG_NOTIFY");
		intent.putExtra("Message", message.Message);
		intent.putExtra("MessageType", message.MessageType);
		intent.putExtra("MessageNotify", message.MessageNotify);
		intent.putExtra("GroupSn", message.GroupSn);
		intent.putExtra("GroupName", message.GroupName);
		intent.putExtra("Usn", message.Usn);
		intent.putExtra("Name", message.Name);
		intent.putExtra("AttachName", message.AttachName);
		intent.putExtra("AttachPath", message.AttachPath);
		intent.putExtra("Accuracy", message.Accuracy);
		intent.putExtra("Provider", message.Provider);
		intent.putExtra("Speed", message.Speed);
		intent.putExtra("Latitude", message.Latitude);
		intent.putExtra("Longitude", message.Longitude);
		intent.putExtra("RegDate", message.RegDate);
		intent.putExtra("Link", message.Link);
		intent.putExtra("LinkName", message.LinkName);
		context.sendBroadcast(intent);
	}

	static void sendBroadcastLocationInfo(Context context, Location location) {
		Intent intent = newBroadcast(context, Common.MESSAGE_ACTION, "MSG_LOCATION");
		intent.putExtra("Provider", location.getProvider());
		// RegDate is the fix time in epoch milliseconds from Location.getTime, not the time the
		// broadcast is sent.
		intent.putExtra("Latitude", location.getLatitude());
		intent.putExtra("Longitude", location.getLongitude());
		intent.putExtra("Accuracy", location.getAccuracy());
		intent.putExtra("Speed", location.getSpeed());
		intent.putExtra("RegDate", location.getTime());
		context.sendBroadcast(intent);
	}

	static void sendBroadcastBleScan(Context context, BeaconInfo beacon) {
		// A null beacon sends nothing. Scans go out on MESSAGE_ACTION_BLE rather than
		// MESSAGE_ACTION, so a listener needs both filters to see both scans and notifications.
		// The beacon type goes under "BeaconType".
		if (beacon == null) return;
		Intent intent = newBroadcast(context, Common.MESSAGE_ACTION_BLE, "MSG_BLE_SCAN");
		intent.putExtra("UUID", beacon.UUID);
		intent.putExtra("MacAddress", beacon.MacAddress);
		intent.putExtra("BeaconSn", beacon.BeaconSn);
		intent.putExtra("BeaconName", beacon.BeaconName);
		intent.putExtra("BeaconType", beacon.Type);
		intent.putExtra("Battery", beacon.Battery);
		intent.putExtra("IsSOS", beacon.IsSOS);
		intent.putExtra("Rssi", beacon.Rssi);
		intent.putExtra("Power", beacon.Power);
		intent.putExtra("Accuracy", beacon.Accuracy);
		intent.putExtra("Distance", beacon.Distance);
		intent.putExtra("ReceiveCount", beacon.ReceiveCount);
		intent.putExtra("SOSDate", beacon.SOSDate);
		intent.putExtra("FindDate", beacon.FindDate);
		intent.putExtra("LastDate", beacon.LastDate);
		context.sendBroadcast(intent);
	}

	static void sendBroadcastBleGeofencing(Context context, MessageInfo message) {
		// Geofence events reuse the message path, so they arrive as "MSG_NOTIFY" on MESSAGE_ACTION
		// with the event kind in "MessageType".
		sendBroadcastMessage(context, message);
	}

	// ---- 날짜 ----
	static String formatDate(long time) {
		// SimpleDateFormat is not thread-safe, so each call builds its own.
		return new SimpleDateFormat(DATE_FORMAT_JSON, Locale.US).format(new Date(time));
	}

	static long parseDate(String text) {
		// Text without the ".SSS" part fails the first pattern and is read by the server pattern.
		// Text that fits neither, or null, makes both attempts throw and returns 0.
		for (String pattern : new String[] { DATE_FORMAT_JSON, DATE_FORMAT_SERVER }) {
			try {
				return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
			} catch (Exception e) {
				// 다음 형식 시도
			}
		}
		return 0;
	}

	// 화면 표시용 날짜: 15 = 초까지, 16 = 분까지, 그 외 = 날짜만
	static String setDateToDisp(Context context, long time, int type) {
		// Unlike formatDate, this uses the device locale. The context is not used.
		String pattern = (type == 15) ? "yyyy-MM-dd HH:mm:ss" : (type == 16) ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	// ---- 지도 ----
	static BitmapDescriptor getMyMarker(Context context, String imgPath) {
		// A null or empty path, or a file BitmapFactory cannot decode, falls back to the default
		// pin. Otherwise a corner radius of half the width turns a square image into a circle.
		Bitmap bitmap = (imgPath == null || imgPath.equals("")) ? null : BitmapFactory.decodeFile(imgPath);
		if (bitmap == null) return BitmapDescriptorFactory.defaultMarker();
		return BitmapDescriptorFactory.fromBitmap(getRoundedCornerBitmap(bitmap, bitmap.getWidth() / 2));
	}

	// 주어진 지점들의 중심과 모두 보이는 확대 레벨
	static CatchLocScaledLocation getScaledLocation(ArrayList<LatLng> points, LatLng myLocation) {
		// Works on a copy, so adding myLocation leaves the caller's list unchanged.
		ArrayList<LatLng> all = new ArrayList<LatLng>(points);
		if (myLocation != null) all.add(myLocation);
		CatchLocScaledLocation scaled = new CatchLocScaledLocation();
		scaled.Scale = 17;
		// With no points at all, Scale stays 17 and the coordinates keep the values the new object
		// was created with.
		if (all.isEmpty()) return scaled;
		// Each bound starts at the opposite end of its valid range, so the first point sets all
		// four.
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (LatLng p : all) {
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLng = Math.min(minLng, p.longitude);
			maxLng = Math.max(maxLng, p.longitude);
		}
		scaled.Latitude = (minLat + maxLat) / 2;
		scaled.Longitude = (minLng + maxLng) / 2;
		// The larger of the two spans, in degrees, decides the zoom. A single point, or identical
		// points, give span 0 and keep zoom 17.
		double span = Math.max(maxLat - minLat, maxLng - minLng);
		if (span > 0) {
			// 화면 폭 약 360도/2^zoom, 여백 두 배
			int zoom = (int) Math.floor(Math.log(360.0 / (span * 2)) / Math.log(2));
			scaled.Scale = Math.max(2, Math.min(17, zoom));
		}
		return scaled;
	}

	static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		// ARGB_8888 keeps an alpha channel, so the area outside the rounded shape stays
		// transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// The rounded rectangle is drawn first as a mask. Only its alpha matters, so the grey
		// never shows.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// SRC_IN keeps the bitmap only where the mask is opaque, which clips it to the rounded
		// shape. This works only because the mask is drawn before the bitmap.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
