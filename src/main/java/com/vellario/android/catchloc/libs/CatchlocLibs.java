package com.vellario.android.catchloc.libs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.google.android.gms.maps.model.BitmapDescriptor;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lint's API-level check is off for the whole class; beacon calls guard themselves with
 * checkDeviceApi18 instead.
 */
@SuppressLint("NewApi")
public class CatchlocLibs {
	/**
	 * Static state shared by every caller in the process and lost when the process restarts.
	 * Failure paths null the two keys so the getters below reload them from "mypref".
	 */
	private static ManageBeaconService mManageBeaconService = null;
	/**
	 * Held only in memory: after a process restart getLocationInterval reports 10 again, whatever
	 * was set before.
	 */
	private static int mLocationInterval = 10;
	private static String mPartnerKey;
	private static String mMemberKey;
	private static String mGroupKey;
    private static LicenseInfo mLicenseInfo;
	//BLE Scan Mode
	public final static int BLE_SCAN_MOD_LOW 	 = 0;
	public final static int BLE_SCAN_MOD_MIDIUM  = 1;
	public final static int BLE_SCAN_MOD_HIGH 	 = 2;	

	/**
	 * Partner Key 값으로 CatchLoc LBS를 계약자 정보 System을 초기화 합니다.<br>
	 * CatchLoc에 유저 정보를 전달하며, CatchLoc으로 부터 이동통신, 무선, 위치 정보를 수집하여 전송합니다.<br>
	 * 정상적으로 완료되면 고유의 Usn 정보를 획득합니다. 이 정보는 CatchLoc System 정보를 조회하기 위한 정보입니다.<br>
	 * <pre>
	 * 주의사항 : Partner Key 값은 CatchLoc에서 제공됩니다.
	 * 일별 위치 수집 횟수는 설정되어있습니다. 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
CatchLocResult = CatchlocLibs.startCatchLoc(getApplicationContext(), "YOUR_PARTNER_KEY", "Member1", true);
		if(CatchLocResult.IsOk == true)
			Toast.makeText(getApplicationContext(), "[OK] " + CatchLocResult.Message+ "["+CatchLocResult.CodeSn +"]" , Toast.LENGTH_LONG).show();
		else
			Toast.makeText(getApplicationContext(), "[NG] " + CatchLocResult.Message + "["+CatchLocResult.CodeSn +"]"  , Toast.LENGTH_LONG).show();</pre>
	 * @param context Application Context
	 * @param partner_key String Partner Key 값
	 * @param group_key String Group Key 값
	 * @param location_service boolean true : 위치수집시작 / false : 위치수집 시작 안함
	 * @return CatchLocResult 결과값을 리턴
	 */	
	public static CatchLocResult startCatchLoc(Context context, String partner_key, String group_key, boolean location_service)	{
		// "mypref" is the store that every getter in this class reads back from.
		SharedPreferences pref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		// The member key is never taken from the caller; it is always derived from the device by
		// getMemberKeyDefault.
		mPartnerKey = partner_key;
        mMemberKey = getMemberKeyDefault(context);
        // Cleared so that getLicenseInfo fetches again rather than reusing a previous partner's
        // license.
        mLicenseInfo = null;
        mGroupKey = group_key;
		CatchLocResult result = new CatchLocResult();
		CommonUtil.setLocationEnable(context, location_service);
		// Partner fields are blanked before any check runs, so a failed start leaves
		// PARTNER_API_KEY, PARTNER_ID and PARTNER_NAME empty until a licensed start rewrites them.
		edit.putString("PARTNER_API_KEY", "");
		edit.putString("PARTNER_ID", "");
		edit.putString("PARTNER_NAME", "");
		// String concatenation stores a null group key as the text "null", not as an empty value.
		edit.putString("GROUP_KEY", ""+mGroupKey);
		edit.putString("PARTNER_MEMBER_KEY", mMemberKey);
		edit.commit(); 
		
    	// Sends an interval of 0 for whatever usn is stored before login has run.
    	ApiComm.setLocationInterval(context, Auth.getUsn(context), 0);
    	// Empty happens when SHA1 is unavailable, because getMemberKeyDefault then returns "".
    	if(mMemberKey == null || mMemberKey.equals("")){ 
    		result.IsOk = false;
    		result.Code = "NOT_SET_MEMBER_KEY";
    		result.Message = "User identification key [MEMBER_KEY] has not been set.";
    		mPartnerKey = null;
    		mMemberKey = null;
    		return result;
    	}
    	//PartnerKey 정보를 받아서 Server 정보를 변경한다.
    	if(mPartnerKey != null && !mPartnerKey.equals("")){ 
    		// Fetched early because member creation below reads PartnerSn from this license.
    		mLicenseInfo = ApiComm.getLicenseInfo(context, mPartnerKey);
    	}

    	// After login, usn < 0 means login failed, 0 means no member exists yet, and > 0 means a
    	// known member.
    	Auth.LoginProcess(context, false);
    	if(Auth.getUsn(context) < 0){ 
    		result.IsOk = false;
    		result.Code = "COMMON_ERROR_SYSTEM";
    		result.Message = "[1] This is a system error. After a while, please try again.";
    		mPartnerKey = null;
    		mMemberKey = null;
    		return result;
    	}    	
    	
    	if(Auth.getUsn(context) == 0){
    		// The member key is passed as both of the last two arguments; a second login must then
    		// yield a positive usn.
    		ApiComm.createMember(context, getLicenseInfo(context).PartnerSn, mMemberKey, mMemberKey);
    		Auth.LoginProcess(context, false); 
           	if(Auth.getUsn(context) <= 0){ 
        		result.IsOk = false;
        		result.Code = "COMMON_ERROR_SYSTEM";
        		result.Message = "[2] This is a system error. After a while, please try again.";
        		mPartnerKey = null;
        		mMemberKey = null;
        		return result;
        	}    		
           	// location_service = false holds for an existing member too: the enable stored after
           	// the license check keeps it, and the background service is then not started.
           	if(!location_service){
           		CommonUtil.setLocationEnable(context, false);
           	}
    	}
    	
    	// With no partner key given, the result is pre-filled as a failure and the key is
    	// recovered from the member's server record. If that works, the start continues and the
    	// result is overwritten with SUCCESS below.
    	if(mPartnerKey == null || mPartnerKey.equals("")){ 
    		result.IsOk = false;
    		result.Code = "NOT_SET_API_KEY";
    		result.Message = "[3] Partner identification key [API_KEY] has not been set.";
    		mPartnerKey = Auth.getMyInfo(context).PartnerKey;
        	if(mPartnerKey == null || mPartnerKey.equals(""))   return result;
        	mLicenseInfo = ApiComm.getLicenseInfo(context, mPartnerKey);
    	}
    	
       	ApiComm.resetServerSettings(context);
    	// A LicenseSn of 0 means the partner key has no license.
    	if(mLicenseInfo.LicenseSn == 0){
    		result.IsOk = false;
    		result.Code = "NO_CATHCLOC_LICENSE";
    		result.Message = "Here is no CatchLoc license. Please check the API KEY.";
    		mPartnerKey = null;
    		mMemberKey = null;
    		return result;    		
    	}
    	
    	long location_interval = Auth.getMyInfo(context).LocationInterval;
    	boolean location_enable = Auth.getMyInfo(context).LocationEnable;
    	// The server value is in minutes; 0 falls back to 10 seconds. Example: 0 -> 10 * 1 * 1000
    	// = 10000 ms; 5 -> 5 * 60 * 1000 = 300000 ms.
    	if(location_interval == 0)	location_interval = 10 * 1 * 1000;
    	else						location_interval = location_interval * 60 * 1000;
    	edit.putBoolean("SETTING_LOCATION_ENABLE", location_enable && location_service);
    	edit.putLong("SETTING_LOCATION_INTERVAL", location_interval);
    	edit.commit();
    	
    	// Partner identity is written only after the license check, so these keys are non-empty
    	// only after a licensed start.
    	edit.putString("PARTNER_API_KEY", mPartnerKey);
    	edit.putString("PARTNER_ID", mLicenseInfo.PartnerID);
    	edit.putString("PARTNER_NAME", mLicenseInfo.PartnerName);
    	edit.putString("PARTNER_MEMBER_KEY", mMemberKey);
    	edit.commit();
    	// The schedule is stored before the background service starts, so the service starts with
    	// the new settings.
    	CommonUtil.setLocationOptionSchedule(context);
    	if(location_service)	CommonUtil.startBackgroundService(context);
		
    	//GCM PUSH Message Register Service Start
    	if(GcmService.isGcmPushEnable(context)){
    		GcmService.setStartGcmRegister(context);
    	}
		result.IsOk = true;
		result.Code = "SUCCESS";
		result.Message = "CatchLoc will begin collecting location.";		
		
		return result;
	}
	
	/**
	 * CatchLoc LBS LIB를 통한 Location 수집을 사용시 실행합니다.<br>
	 * <pre>
	 * 주의사항 : startCatchLoc이 성공되어야 합니다. 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
CatchLocResult = CatchlocLibs.startLocationService(getApplicationContext(), 1000, "User 1");
		if(CatchLocResult.IsOk == true)
			Toast.makeText(getApplicationContext(), "[OK] " + CatchLocResult.Message, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(getApplicationContext(), "[NG] " + CatchLocResult.Message, Toast.LENGTH_LONG).show();</pre>
	 * @param context Application Context
	 * @param interval int 위치수집 간격시간
	 * @param group_key String Group Key 값
	 * @return CatchLocResult 결과값을 리턴
	 */
	public static CatchLocResult startLocationService(Context context, int interval, String group_key){
		CatchLocResult result = new CatchLocResult();
		mGroupKey = group_key;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Either provider enabled is enough.
		boolean isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	    boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    
	    if(!isNetworkEnabled && !isGPSEnabled) {
	        result.IsOk = false;
	        result.Code = "NO_LOCATION_AGREE";
	        result.Message = "No location provider set. Please turn on location service";	
	        return result;
	    }
	    
		// The getters fall back to "mypref", so this can pass in a later process even though
		// startCatchLoc has not run there.
		if(getMemberKey(context) == null || getMemberKey(context).equals("")){ 
    		result.IsOk = false;
    		result.Code = "NOT_SET_MEMBER_KEY";
    		result.Message = "User identification key [MEMBER_KEY] has not been set.";
    		mPartnerKey = null;
    		mMemberKey = null;
    		return result;
    	}    	

    	if(getPartnerKey(context) == null || getPartnerKey(context).equals("")){ 
    		result.IsOk = false;
    		result.Code = "NOT_SET_API_KEY";
    		result.Message = "Partner identification key [API_KEY] has not been set.";
    		mPartnerKey = null;
    		mMemberKey = null;
    		return result;
    	}    		    	
    	
		// getLicenseInfo may contact the server here when no license is cached.
		if(getLicenseInfo(context) == null || getLicenseInfo(context).LicenseSn == 0){ 
    		result.IsOk = false;
    		result.Code = "NO_CATHCLOC_LICENSE";
    		result.Message = "Here is no CatchLoc license. Please check the API KEY.";
    		mPartnerKey = null;
    		mMemberKey = null;
    		return result;
    	}
		
		// SUCCESS is reported before the enable flag is set and the service is started.
		result.IsOk = true;
		result.Code = "SUCCESS";
		result.Message = "CatchLoc will begin collecting location.";
		//CatchLoc LBS 서비스 설정을 사용으로 변경함
		//CatchLoc Location Collection Flag Set Enable
		CommonUtil.setLocationEnable(context, true);
		CommonUtil.startBackgroundService(context);
		return result;
	}
	
	/**
	 * CatchLoc LBS LIB를 통한 Location 수집을 중지합니다.<br>
	 * <pre>
	 * 주의사항 : startCatchLoc과 startLocationService가 성공되어야 합니다. 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
CatchlocLibs.stopLocationService(getApplicationContext()); 	</pre>
	 * @param context Application Context
	 */		
	public static void stopLocationService(Context context) {
		// The flag is cleared before the service stops.
		CommonUtil.setLocationEnable(context, false);
		CommonUtil.stopService(context);
		try {
			MyLocationReceiver receiver = new MyLocationReceiver();
			context.unregisterReceiver(receiver);		
		} catch (Exception e) {
		}
	}
	
	/**
	 * 사용자 인증 Pin Code를 수신합니다.<br>
	 * <pre>
	 * 주의사항 : startCatchLoc과 startLocationService가 성공되어야 합니다. 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
String result = CatchlocLibs.getMemberPincode(getApplicationContext());
		Toast.makeText(getApplicationContext(), "PINCODE [" + result + "]", Toast.LENGTH_LONG).show();	</pre>
	 * @param context Application Context
	 * @return String Pin Code
	 */	
	public static String getMemberPincode(Context context){
		String result = "";
		// An unverified session logs in first, so this call can block on the server.
		if(Auth.getIsVerify(context))	result = Auth.getMyInfo(context).PinCode;
    	else{
    		Auth.LoginProcess(context, false);
    		result = Auth.getMyInfo(context).PinCode;
    	}
		return result;
	}
	
	/**
	 * Beacon Scan 결과값 패킷을 리턴합니다.<br>
	 * <pre>
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
CatchLocBeaconInfo result = CatchlocLibs.getCatchLocBeaconInfo(intent.getExtras());
		if(result.Power == ManageBeacon.BEACON_RESULT_FOUND)			Toast.makeText(getApplicationContext(), result.BeaconName + "[FOUND]", Toast.LENGTH_LONG).show();
		else if(result.Power == ManageBeacon.BEACON_RESULT_LOST)			Toast.makeText(getApplicationContext(), result.BeaconName + "[LOST]", Toast.LENGTH_LONG).show();
		else if(result.Power == ManageBeacon.BEACON_RESULT_NOTFOUND)		Toast.makeText(getApplicationContext(), result.BeaconName + "[LOST]", Toast.LENGTH_LONG).show();		</pre>
	 * @param bundle Beacon Scan Result Packet
	 * @return CatchLocBeaconInfo CatchLoc Beacon Scan 결과
	 */	
	public static CatchLocBeaconInfo getCatchLocBeaconInfo(Bundle bundle){
		// A missing key leaves the string fields null and the numeric fields 0, so keys must match
		// the ones the sender put in the Bundle.
		CatchLocBeaconInfo catchloc_beacon = new CatchLocBeaconInfo();
		catchloc_beacon.UUID = bundle.getString("UUID");
		catchloc_beacon.MacAddress = bundle.getString("MacAddress");
		catchloc_beacon.BeaconSn = bundle.getInt("BeaconSn");
		catchloc_beacon.BeaconName = bundle.getString("BeaconName");
		catchloc_beacon.Battery = bundle.getInt("Battery");
		catchloc_beacon.IsSOS = bundle.getInt("IsSOS");
		catchloc_beacon.Rssi = bundle.getInt("Rssi");		
		catchloc_beacon.Power = bundle.getInt("Power");
		catchloc_beacon.Accuracy = bundle.getDouble("Accuracy");
		catchloc_beacon.Distance = bundle.getInt("Distance");
		catchloc_beacon.ReceiveCount = bundle.getInt("ReceiveCount");
		catchloc_beacon.SOSDate = bundle.getLong("SOSDate");
		catchloc_beacon.FindDate = bundle.getLong("FindDate");
		catchloc_beacon.LastDate = bundle.getLong("LastDate");
		return catchloc_beacon;
	}
	
	/**
	 * 멤버가 전달한 메시지 정보를 리턴합니다.<br>
	 * <pre>
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
CatchLocMessageInfo result = getCatchLocMessageInfo(intent.getExtras());
		if(result.MessageType == 1)		Toast.makeText(getApplicationContext(), result.Name + "/" + result.MessageNotify + "/" + result.Message  + "[SOS]", Toast.LENGTH_LONG).show();		
		else							Toast.makeText(getApplicationContext(), result.Name + "/" + result.MessageNotify + "/" + result.Message, Toast.LENGTH_LONG).show();	</pre>
	 * @param bundle 메시지 정보
	 * @return  CatchLocMessageInfo CatchLoc Message info
	 */	
	public static CatchLocMessageInfo getCatchLocMessageInfo(Bundle bundle){
		// Same key contract as getCatchLocBeaconInfo: absent keys give null strings and zero
		// numbers.
		CatchLocMessageInfo catchloc_message = new CatchLocMessageInfo();
		catchloc_message.Message = bundle.getString("Message");
		catchloc_message.MessageType = bundle.getInt("MessageType");
		catchloc_message.MessageNotify = bundle.getString("MessageNotify");		
		catchloc_message.Name = bundle.getString("Name");
		catchloc_message.Accuracy = bundle.getFloat("Accuracy");
		catchloc_message.Provider = bundle.getString("Provider");
		catchloc_message.Speed = bundle.getFloat("Speed");
		catchloc_message.Latitude = bundle.getDouble("Latitude");
		catchloc_message.Longitude = bundle.getDouble("Longitude");
		catchloc_message.RegDate = bundle.getLong("RegDate");
		return catchloc_message;
	}
	
	/**
	 * Background 이동 중 위치데이터를 수신.<br>
	 * <pre>
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
CatchLocLocation result = getCatchLocLocation(intent.getExtras());
		Toast.makeText(getApplicationContext(), result.Provider + "/" + result.Latitude + "/" + result.Longitude, Toast.LENGTH_LONG).show();		</pre>
     * @param bundle 위치정보 데이터
     * @return CatchLocLocation Location info
	 */	
	public static CatchLocLocation getCatchLocLocation(Bundle bundle){
		// Only six of the location fields are read; any other CatchLocLocation fields keep their
		// defaults.
		CatchLocLocation catchloc_location = new CatchLocLocation();
		catchloc_location.Provider = bundle.getString("Provider");
		catchloc_location.Latitude = bundle.getDouble("Latitude");
		catchloc_location.Longitude = bundle.getDouble("Longitude");
		catchloc_location.Accuracy = bundle.getFloat("Accuracy");
		catchloc_location.Speed = bundle.getFloat("Speed");
		catchloc_location.RegDate = bundle.getLong("RegDate");
		return catchloc_location;		
	}
	
	/**
	 * BLE(blustooth) Device의 Geofence 등록/해제 기능
	 * @param context Application Context
	 * @param ble_sn int BLE 고유번호
	 * @param check_in boolean 입실(Scan) 체크 확인
	 * @param check_out boolean 퇴실(Lost) 체크 확인
	 * @param check_duration long 검색 간격 시간 (1000 이하이면 3000)
	 * @param sensitivity int 민감도
	 */	
	public static void addBleGeofence(Context context, int ble_sn, boolean check_in, boolean check_out, long check_duration, int sensitivity){
		SharedPreferences pref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		// Group, user and policy numbers are fixed at 0, and "CXB" is the same type string the
		// remove calls use.
		BleGeofenceInfo geofence = new BleGeofenceInfo();
		geofence.GroupSn = 0;
		geofence.Usn = 0;
		geofence.PolicySn = 0;
		geofence.Bsn = ble_sn;
		geofence.Type = "CXB";
		geofence.Step = 0;
		geofence.BleName = "TestLink";
		geofence.MemberName = "TestLink";
		geofence.CheckIn = check_in;
		geofence.CheckOut = check_out;
		geofence.CheckAlertMax = true;
		// The geofence expires 6 hours from now: 1000 * (60 * 60 * 6) = 21,600,000 ms.
		geofence.EndDate = new Date().getTime() + (1000 * (60 * 60 * 6)); 
		// A duration up to 1000 is raised to 3000: 1000 becomes 3000, while 1001 is kept.
		if(check_duration <= 1000)  check_duration = 3000;
		
		//SETTING_BLE_GEOFENCE
		edit.putInt("SETTING_BLE_GEOFENCE_SENSITIVITY", sensitivity);
		edit.putLong("SETTING_BLE_GEOFENCE_DURATION", check_duration);
		edit.putInt("SETTING_BLE_GEOFENCE_END_OPTION", 3);
		edit.commit();			
		
		// Removing before adding means repeated calls with the same ble_sn replace the entry
		// rather than add a duplicate.
		ApiComm.removeGeofenceInfo(context, geofence.PolicySn, geofence.Bsn, geofence.Type);		
		ApiComm.addGeofenceInfo(context, geofence);
	}
	
	/**
	 * BLE(blustooth) Device의 Geofence 해제 기능
	 */
	public static void removeBleGeofence(Context context, int ble_sn){
		ApiComm.removeGeofenceInfo(context, 0, ble_sn, "CXB");
	}
	
	/**
	 * BLE(blustooth) Device의 Geofence 해제 기능 [전체해제]
	 */
	public static void removeBleGeofence(Context context){
		// A ble_sn of 0 removes every "CXB" geofence.
		ApiComm.removeGeofenceInfo(context, 0, 0, "CXB");
	}	
	
	/**
	 * 스캔 초기화 (Beacon + Geofence)
	 */
	public static void resetBleGeofence(Context context){
		// All BLE geofences are removed first, then the geofence state is reset.
		ApiComm.removeGeofenceInfo(context, 0, 0, "CXB");
		ApiComm.resetGeofenceInfo(context);
	}	
		
	/**
	 * CatchLoc에 등록된 Beacon을 Scan하여 위치를 파악하는 기능의 LIB를 시작합니다.<br>
	 * LIB를 통한 Scan 된 정보는 CatchLocBeaconReceiverIntent로 전송됩니다.<br>
	 * 본 LIB를 사용하기 위해서는 CatchLoc과 Partner사의 라이센스 계약이 있어야 하며 계약된 Beacon만이 서비스로서 편입니다.<br>
	 * 본 LIB는 API 18(Android 4.3) 이상에서만 동작합니다.<br>
	 * 하위 API에서는 아무런 동작도 하지 않습니다.<br>
	 * <pre>
	 * 주의사항 : startCatchLoc함수가 성공되어야 합니다. 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
CatchlocLibs.startBeaconService(getApplicationContext(), CatchlocLibs.BLE_SCAN_MOD_LOW); 	</pre>
     * @param context Application Context
     * @param scan_mod int BLE Scan Mode
	 */		
	public static void startBeaconService(Context context, int scan_mod)	 {
        // Below API 18 this method does nothing and reports nothing.
        if(CommonUtil.checkDeviceApi18(context))
        {
        	ApiComm.resetServerSettings(context);
        	boolean is_bluetooth_force = true;
        	// One ManageBeaconService instance is created lazily and reused by later start and
        	// stop calls.
        	if(mManageBeaconService == null)		mManageBeaconService = new ManageBeaconService(context);
        	if(mManageBeaconService != null)		
        		mManageBeaconService.restartBeacon(is_bluetooth_force, scan_mod);
        }
	}
	
	/**
	 * CatchLoc LBS LIB를 통한 Beacon을 중지합니다.<br>
	 * <pre>
	 * 주의사항 : startCatchLoc과 startLocationService가 성공되어야 합니다. 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
CatchlocLibs.stopBeaconService(getApplicationContext()); 	</pre>
	 * @param context Application Context
	 */		
	public static void stopBeaconService(Context context)
	{
        if(CommonUtil.checkDeviceApi18(context))
        {
        	// An instance is created here if none exists yet, so stop can be called before start.
        	if(mManageBeaconService == null)		mManageBeaconService = new ManageBeaconService(context);
        	if(mManageBeaconService != null)		mManageBeaconService.stopBeacon(true);
        }
	}
	
	/**
	 * 위치수집이 가능한 상태인지 체크 가능한지 체크합니다.<br>
	 * 리턴값 Millisecond (1000 * 60 * 60) 1시간 = 3600000
	 * <pre>
	 * 주의사항 : startCatchLoc과 startLocationService가 성공되어야 합니다. 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
long result = CatchlocLibs.getLocationEnableTime(getApplicationContext());
		Toast.makeText(getApplicationContext(), "Location Time [" + result + "]", Toast.LENGTH_LONG).show();		</pre>
     * @param context Application Context
     * @return  long time millisecond
	 */		
	public static long getLocationEnableTime(Context context){
		return CommonUtil.getLocationEnableTime(context);
	}

	/**
	 * 위치수집이 가능한 상태인지 설정합니다.<br>
	 * <pre>
	 * 주의사항 : startCatchLoc과 startLocationService가 성공되어야 합니다. 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
CatchlocLibs.setLocationEnableTime(getApplicationContext(), 1); 	</pre>
     * @param context Application Context
     * @param time Millisecond 0 이면 즉시 시작, 이외는 millisecond (1000 * 60 * 60) 1시간 = 3600000
	 */		
	public static void setLocationEnableTime(Context context, long time){
		CommonUtil.setLocationEnableTime(context, time);
	}
	
	/**
	 * 위치수집 간격을 설정합니다.<br>
	 * <pre>
	 * 주의사항 : startCatchLoc과 startLocationService가 성공되어야 합니다. 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
CatchlocLibs.setLocationInterval(getApplicationContext(), 1000); 	</pre>
     * @param context Application Context
     * @param location_interval  int 위치수집 갱신 간격
	 */			
	public static void setLocationInterval(Context context, int location_interval){
		mLocationInterval = location_interval;		
    	// getLocationInterval returns the value just stored, so the server receives the caller's
    	// number unchanged.
    	ApiComm.setLocationInterval(context, Auth.getUsn(context), getLocationInterval(context));
    	CommonUtil.startBackgroundService(context);	
	}
	
	/**
	 * 위치수집 간격을 리턴합니다.<br>
	 * <pre>
	 * 주의사항 : startCatchLoc과 startLocationService가 성공되어야 합니다. 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
int interval = CatchlocLibs.getLocationInterval(getApplicationContext()); 	</pre>
     * @param context Application Context
     * @return int 위치수집 갱신 간격
	 */			
	public static int getLocationInterval(Context context){
		return mLocationInterval;
	}
	
	/**
	 * SKT Wifi Network를 사용할지의 여부 설정 [SKT에서만 사용유효]<br>
	 * 0 : 사용금지 / 1 : 사용 / 2 : 자동 설정 [ipconfig ServerTension Value Setting]<br>
	 * <pre>
	 * 주의사항 : startCatchLoc과 startLocationService가 성공되어야 합니다. 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
CatchlocLibs.setWifiEnableOption(getApplicationContext(), 1); 	</pre>
     * @param context Application Context
     * @param option 0 : 사용금지 / 1 : 사용 / 2 : 자동 설정
 	 */			
	public static void setWifiEnableOption(Context context, int option){
		CommonUtil.setWifiEnableOption(context, option);
	}	
	
	/**
	 * Gcm Push Message 사용 여부를 확인합니다.<br>
	 * <pre>
	 * 주의사항 : startCatchLoc과 startLocationService가 성공되어야 합니다. 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
boolean result = CatchlocLibs.isGcmPushService(getApplicationContext());
		if(result)
			Toast.makeText(getApplicationContext(), "Gcm Push Message is [ON]", Toast.LENGTH_LONG).show();
		else
			Toast.makeText(getApplicationContext(), "Gcm Push Message is [OFF]", Toast.LENGTH_LONG).show();	</pre>
     * @param context Application Context
     * @return true : 사용 / false : 사용 안함  
     */			
	public static boolean isGcmPushService(Context context){
		return GcmService.isGcmPushEnable(context);
	}
	
	/**
	 * CatchLoc에 사용자 로그인 되었는지 확인합니다.<br>
	 * <pre>
	 * 주의사항 : startCatchLoc과 startLocationService가 성공되어야 합니다. 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
boolean result = CatchlocLibs.isCatchLocLogin(getApplicationContext());
		if(result)
			Toast.makeText(getApplicationContext(), "Status Manager is [ON]", Toast.LENGTH_LONG).show();
		else
			Toast.makeText(getApplicationContext(), "Status Manager is [OFF]", Toast.LENGTH_LONG).show();	</pre>
     * @param context Application Context
     * @return true : 사용 / false : 사용 안함  
     */			
	public static boolean isCatchLocLogin(Context context){
		return Auth.getIsSession(context);
	}
	
	/**
	 * Gcm Message Push Service를 사용할지 여부를 설정합니다.<br>
	 * <pre>
	 * 주의사항 : startCatchLoc과 startLocationService가 성공되어야 합니다. 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
CatchlocLibs.setGcmPushService(getApplicationContext(), true, sender_id); 	</pre>
     * @param context Application Context
     * @param enable false : 사용금지 / true : 사용
     * @param sender_id GCM API사용자 Key
	 */			
	public static void setGcmPushService(Context context, boolean enable, String sender_id){
		GcmService.setGcmPushEnable(context, enable);
		GcmService.setGcmSenderID(context, sender_id);
	}
	
	/**
	 * Partner키와 멤버키가 설정되어 있으면 인증되지 않은 경우 로그인합니다.<br>
	 * <pre>
	 * 주의사항 : startCatchLoc과 startLocationService가 성공되어야 합니다. 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
CatchlocLibs.openStatusManager(getApplicationContext()); 	</pre>
     * @param context Application Context
	 */	
	public static void openStatusManager(Context context){
    	String partner_key = getPartnerKey(context);
    	String member_key = getMemberKey(context);
    	// Returns silently without logging in if either key is empty.
    	if(partner_key == null || partner_key.equals("")) 	return; 
    	if(member_key == null || member_key.equals(""))  	return; 
    	if(!Auth.getIsVerify(context))  Auth.LoginProcess(context, false);
	}
	
	/**
	 * 사용자 그룹키를 가져옵니다.<br>
	 * <pre>
	 * 주의사항 : startCatchLoc과 startLocationService가 성공되어야 합니다. 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
String group_key = CatchlocLibs.getGroupKey(getApplicationContext());	</pre>
     * @param context Application Context
	 * @return String 그룹키
	 */	
	public static String getGroupKey(Context context){
		return mGroupKey;   
	}
	
	/**
	 * 사용자 멤버키를 가져옵니다.<br>
	 * <pre>
	 * 주의사항 : startCatchLoc과 startLocationService가 성공되어야 합니다. 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
String member_key = CatchlocLibs.getMemberKey(getApplicationContext());	</pre>
     * @param context Application Context
	 * @return String 사용자키
	 */	
	public static String getMemberKey(Context context){
		// Falls back to the stored key; it returns "" rather than null once "mypref" has been
		// read.
		if (mMemberKey == null || mMemberKey.equals(""))
		{
			SharedPreferences pref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
			mMemberKey = pref.getString("PARTNER_MEMBER_KEY", "");
		}
		
		return mMemberKey;   
	}
	
	/**
	 * 로그인한 사용자의 이름을 가져옵니다.
	 * @param context Application Context
	 * @return String 사용자명
	 */
	public static String getMemberName(Context context){
		return Auth.getName(context);
	}

	/**
	 * 사용자 Partner키를 가져옵니다.<br>
	 * <pre>
	 * 주의사항 : startCatchLoc과 startLocationService가 성공되어야 합니다. 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
String partner_key = CatchlocLibs.getPartnerKey(getApplicationContext());
	 </pre>
     * @param context Application Context
	 * @return String 파트너키
	 */	
	public static String getPartnerKey(Context context){
		// Same fallback as getMemberKey, but this stored key is blank after a failed
		// startCatchLoc.
		if (mPartnerKey == null || mPartnerKey.equals(""))
		{
			SharedPreferences pref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
			mPartnerKey = pref.getString("PARTNER_API_KEY", "");
		}
		
		return mPartnerKey;   
	}
	
	/**
	 * 사용자 Partner 이름을 가져옵니다.<br>
	 * <pre>
	 * 주의사항 : startCatchLoc과 startLocationService가 성공되어야 합니다. 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
String partner_name = CatchlocLibs.getPartnerName(getApplicationContext());
	</pre>
     * @param context Application Context
	 * @return String 파트너 이름
	 */	
	public static String getPartnerName(Context context){
		// Read from storage only, so this is "" until a startCatchLoc has passed the license
		// check.
		SharedPreferences pref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
		return pref.getString("PARTNER_NAME", "");
	}
	
	/**
	 * 사용자 고유 Partner ID를 가져옵니다.<br>
	 * <pre>
	 * 주의사항 : startCatchLoc과 startLocationService가 성공되어야 합니다. 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
String partner_id = CatchlocLibs.getPartnerID(getApplicationContext()); 	</pre>
     * @param context Application Context
	 * @return String 파트너 ID
	 */		
	public static String getPartnerID(Context context){
		SharedPreferences pref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
		return pref.getString("PARTNER_ID", "");   
	}	

	/**
	 * CatchLoc에 등록되어있는 고유 Beacon 링크 리스트입니다.<br>
	 * <pre>
	 * 주의사항 : 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
ArrayList<CatchLocBeaconInfo> beacon_list = CatchlocLibs.getMyLinkList(getApplicationContext());
	</pre>
     * @param context Application Context
     * @return CatchLocBeaconInfo
	 */		
	public static ArrayList<CatchLocBeaconInfo> getMyLinkList(Context context){
		return ApiComm.getPartnerBleList(context, Auth.getMyInfo(context).PartnerSn, Auth.getUsn(context));
	}
	
	/**
	 * 사용자 현재 위치를 업데이트합니다.<br>
	 * <pre>
	 * 주의사항 : 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
	 CatchlocLibs.startLocationUpdate(getParent());
	</pre>
     * @param context Application Context
	 */
	public static void startLocationUpdate (Context context)
	{
		//우선 순위, 갱신 시간으로 설정
		MyLocationUpdater.startLocationUpdate(context, 5,20000);		
	}
	
	/**
	 * 사용자 마지막 현재 위치 정보를 얻어옵니다.<br>
	 * <pre>
	 * 주의사항 : 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
		Location tLocationData = CatchlocLibs.getMyLastLocation(getParent());
	</pre>
     * @param context Application Context
     * @return Location Data
	 */
	public static Location getMyLastLocation (Context context){
		return MyLocationUpdater.getMyLocation(context);
	}
	
	/**
	 * 사용자 현재 위치 업데이트를 종료합니다.<br>
	 * <pre>
	 * 주의사항 : 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
		CatchlocLibs.stopLocationUpdate(getParent());
	</pre>
     * @param context Application Context
	 */
	public static void stopLocationUpdate (Context context){
		MyLocationUpdater.stopLocationUpdate(context);
	}
	
	/**
	 * CatchLoc이 정보를 수신한 후 마지막 위치를 반환합니다.<br>
	 * <pre>
	 * 주의사항 : 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
	 CatchLocLocation tLocationData = CatchlocLibs.getLastLocation(getParent());
	</pre>
     * @param context Application Context
	 */
	public static CatchLocLocation getLastLocation (Context context)
	{
		// The device's own last fix is preferred; the server copy is used only when there is none.
		Location tLocation = MyLocationUpdater.getMyLocation(context);
		CatchLocLocation tResultLocation = null;
		
		if (tLocation == null)
		{
			tResultLocation = new CatchLocLocation();
	        LocationInfo tInfo = ApiComm.getMyLocation(context,Auth.getUsn(context));
	        // When the server has no record either, an empty CatchLocLocation is returned, never
	        // null.
	        if(tInfo != null)
	        {
	        	tResultLocation.Provider = tInfo.Provider;
	        	tResultLocation.Accuracy = tInfo.Accuracy;
	        	tResultLocation.Latitude = tInfo.Latitude;
	        	tResultLocation.Longitude = tInfo.Longtitude;
	        }		
		}
		else
		{
			tResultLocation = new CatchLocLocation();
			tResultLocation.Provider = tLocation.getProvider();
			tResultLocation.Accuracy = tLocation.getAccuracy();
			tResultLocation.Latitude = tLocation.getLatitude();
			tResultLocation.Longitude = tLocation.getLongitude();
		}
 
		return tResultLocation;
	}		

	
	/**
	 * CatchLoc 고유 그룹 멤버들에게 메시지 전송 [해당 서비스 계약이 필요]<br>
	 * <pre>
	 * 주의사항 : 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
	 	CatchLocMessageInfo tMessage = new CatchLocMessageInfo();
	 	tMessage.Message = "SendMessageGroup";
		CatchLocResult tResult = CatchlocLibs.sendMessageGroup(getParent(), tMessage);
	</pre>
     * @param context Application Context
     * @param message CatchLocMessageInfo 전송메시지
	 */
	public static CatchLocResult sendMessageGroup (Context context, CatchLocMessageInfo message)
	{
		CatchLocResult tResult;
		
		// This overwrites the caller's MessageType on the object that was passed in.
		message.MessageType = 18002;
		ApiResult r = ApiComm.sendMessageGroup(context, Auth.getMyInfo(context).PartnerSn, Auth.getUsn(context), message);
        tResult = new CatchLocResult();
        tResult.IsOk = r.IsOk;
        tResult.Code = r.Code;
        tResult.CodeSn = r.CodeSn;
        tResult.Message = r.Message;
        tResult.ExtMessage = r.ExtMessage;			

        return tResult;
	}
	
	/**
	 * Geocode 위치정보를 수신합니다.<br>
	 * <pre>
	 * 주의사항 : 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
	 * String tAddress = CatchlocLibs.getGeoCodeAddress(context, latitude, longitude);
	</pre>
     * @param context Application Context
     * @param latitude double	입장장소 위도
     * @param longitude double	입장장소 경도
      * @return String 주소
	 */	
	public static String getGeoCodeAddress(Context context, double latitude, double longitude){
		return ApiComm.getGeoCodeAddressGoogle(context, latitude, longitude);
	}
	
	public static String getMemberKeyDefault(Context context){
		String result = "";
		TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		String basekey = "";
		String package_name = context.getApplicationInfo().packageName;
		// Concatenating with "" turns a null from TelephonyManager into the text "null", so the
		// hash input is never null.
		String device_id = "" + tManager.getDeviceId();
		String line_number = "" + tManager.getLine1Number();
		String sim_serial = "" + tManager.getSimSerialNumber();
		// The package name keeps the key distinct per app on the same device.
		basekey = package_name + "|" + device_id + "|" + line_number + "|" + sim_serial;
        byte[] data = basekey.getBytes();
        MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA1");
			md.update(data, 0, data.length);
	        // Signum 1 keeps the digest positive. toString(16) drops leading zeros, so the key can
	        // be shorter than 40 hex digits.
	        BigInteger i = new BigInteger(1,md.digest()); 
	        result = i.toString(16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	static LicenseInfo getLicenseInfo(Context context){
    	// Lazy fetch using the partner key, which may come from "mypref"; startCatchLoc resets
    	// this cache.
    	if(mLicenseInfo == null)	mLicenseInfo = ApiComm.getLicenseInfo(context, getPartnerKey(context));
    	return mLicenseInfo;
	}   
	
	/**
	 * 사용자 Withdraw를 탈퇴합니다.<br>
	 * <pre>
	 * 주의사항 : 해당 기능을 수행 시 CatchLoc시스템에서 탈퇴하게 되며 다시 사용하기 위해서는 재가입 과정을 거쳐야 합니다..
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
	 CatchLocResult result = CatchlocLibs.setWithdrawClientMember(getApplicationContext());
	 </pre>
     * @param context Application Context
     * @return CatchLocResult 결과리턴
	 */	
	public static CatchLocResult setWithdrawClientMember (Context context)
	{
		CatchLocResult tResult = ApiComm.setWithdrawClientMember(context,Auth.getMyInfo(context).PartnerSn, Auth.getUsn(context));
		return tResult;
	}
	
	/**
	 * 멤버 마커 정보를 가져옵니다.<br>
	 * <pre>
	 * 주의사항 : 
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
	 * BitmapDescriptor tResultMarker = CatchlocLibs.getMemberMarker(context, img_path);
	 </pre>
     * @param context Application Context
     * @param img_path 선택된 이미지 패스
     * @return BitmapDescriptor 결과리턴
	 */	
	public static BitmapDescriptor getMemberMarker(Context context, String img_path) {
		return CommonUtil.getMyMarker(context, img_path);
	}
	
	/**
	 * CatchLoc 그룹을 생성합니다.<br>
	 * <pre>
	 * 주의사항 : controlgroup_type : I-개인, U-사용자그룹, C-강의그룹, B-사업자그룹
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
		String controlgroup_type = "U"; 		
		String controlgroup_name = "그룹 만들기";
		long controlgroup_build_timel = 3600 * 1000 * 24 * 30;
		int controlgroup_max_member = 20;
		float controlgroup_tp_location_accuracy = 50;
		double controlgroup_tp_location_latitude = latitude;
		double controlgroup_tp_location_longitude = longitude;
		
		CatchLocResult tResult = CatchlocLibs.setCreateGroup(
			getApplicationContext(),
			controlgroup_type, 
			controlgroup_name, 
			controlgroup_build_timel, 
			controlgroup_max_member, 
			controlgroup_tp_location_accuracy, 
			controlgroup_tp_location_latitude, 
			controlgroup_tp_location_longitude);
		Toast.makeText(getApplicationContext(), tResult.Message, Toast.LENGTH_LONG).show();
	</pre>
     * @param context Application Context
	 * @return CatchLocResult 결과값을 리턴
	 */
	public static CatchLocResult setCreateGroup(Context context, String group_type, String group_name, long valid_date, int max_member, float location_accuracy, double location_latitude, double location_longitude){
		CatchLocResult tResult = ApiComm.setCreateGroup(
				context,
				Auth.getMyInfo(context).PartnerSn,
				Auth.getUsn(context), 
				group_type, 
				group_name, 
				valid_date, 
				max_member, 
				location_accuracy, 
				location_latitude, 
				location_longitude);
		return tResult;
	}
	
	public static String setCrypto(Context context, GroupInfo tGroup, MemberInfo tMyInfo)
	{
		//암호화 코드 생성		
		String code = "ENCRYPTION_KEY_PLACEHOLDER";
		String type = "H";
		// Mode > 0 selects "W"; every other mode, including negative ones, selects "H".
		if(tGroup.Mode > 0) {
			type = "W";
		}
		
		// The plaintext is GroupSn/Usn/type/current millis, so two calls in different milliseconds
		// encrypt different text.
		String cleartext = tGroup.GroupSn + "/" + tMyInfo.Usn + "/" + type + "/" + (new Date().getTime());
		
		String result = SimpleCrypto.encrypt(code, cleartext);
		return result;
	}
	

	/**
	 * CatchLoc LBS LIB 상품 정보 LIST.<br>
	 * <pre>
	 * 주의사항 : goodsType [W : 고위험, B : 강의그룹, business : 사업자그룹]
	 * </pre>
	 * <br>
	 * <b>This is Test Sample Code</b>
	 * <pre>
		ArrayList<CatchLocShopInfo> shop_list = getGoodsList(getApplicationContext(), 0, "W");
	</pre>
     * @param context Application Context
	 * @return ArrayList<CatchLocShopInfo> 결과값을 리턴
	 */
	public static ArrayList<CatchLocShopInfo> getGoodsList(Context context, int goods_sn, String goods_type){
		ArrayList<CatchLocShopInfo> shop_list = ApiComm.getShopList(context, goods_type);
		ArrayList<CatchLocShopInfo> arr_goods = new ArrayList<CatchLocShopInfo>();
		
		// The server list is filtered again by type. A goods_sn of 0 or less keeps every item of
		// that type; a positive goods_sn keeps only the matching item.
		for(int i=0; i<shop_list.size(); i++)
   		{
			if(goods_sn > 0)
			{
				if(shop_list.get(i).GoodsSn == goods_sn && shop_list.get(i).GoodsType.equals(goods_type))
					arr_goods.add(shop_list.get(i));
			}
			else
			{
				if(shop_list.get(i).GoodsType.equals(goods_type))
					arr_goods.add(shop_list.get(i));
			}
   		}
   		return arr_goods;
	}
}
