/*
 * Gives app code one static entry point to the location-sharing server and its local stores. Many
 * methods read the partner number from CatchlocLibs.getLicenseInfo and the signed-in user from
 * Auth, forward to ApiComm, and copy its ApiResult into a CatchLocResult. Others post straight to
 * the server's api.php with the session key and an "api" operation name, then parse the JSON
 * reply. Several of those catch every exception and return a default or partly filled object.
 * Local state is shared through the Common.PREFERENCE_SETTINGS preferences and through the
 * location and message tables opened with InnerDBHelper. Server timestamps arrive in seconds and
 * are multiplied by 1000, so values handed back to callers are in milliseconds.
 */
package com.vellario.android.catchloc.libs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields, and each method is static and takes its Context from the caller, so calls
 * can be made from any component that holds a Context, in any order, without creating an instance.
 */
public class CatchLocAPI {

	/**
	 * 해당 사용자의 키 리턴
	 * 
	 * @param context
	 *            Context.
	 * @param strUsn
	 *            사용자 아이디.
	 * @return 해시 키.
	 */
	public static String getUserHashKey(Context context, String strUsn){
		// The partner number comes from Auth.getPartnerSnLocal, not from the license info that the
		// join and profile methods below read.
		String hashKey = ApiComm.getUserHashKey(context, Auth.getPartnerSnLocal(context), strUsn);
		return hashKey;
	}
	
	/**
	 * 참가자 APP ID 설정
	 * 
	 * @param context
	 *            Context.
	 * @param strType
	 *            SNS 유형.
	 * @param strId
	 *            사용자 아이디.
	 * @param strName
	 *            닉네임.
	 * @param strRegistrationID
	 *            회원 키.
	 * @param strCryptMobile
	 *            이전 회원 키.
	 * @return CatchLocResult 객체.
	 */
	public static CatchLocResult setJoinProcess(Context context, String strType, String strId, String strName, String strRegistrationID, String strCryptMobile)
	{
		// A fresh result is returned untouched when the license info is null or its PartnerSn is
		// zero or negative, so the server is only contacted for a licensed partner.
		CatchLocResult result = new CatchLocResult();
		LicenseInfo licenseInfo = CatchlocLibs.getLicenseInfo(context);
		if (licenseInfo != null && licenseInfo.PartnerSn > 0) {
			result = ApiComm.setJoinProcess(context, licenseInfo.PartnerSn, strType, strId, strName, strRegistrationID, strCryptMobile);
		}
		return result;
	}
	
	/**
	 * 애플리케이션 정보 리턴
	 * 
	 * @param context
	 *            Context
	 * @return 애플리케이션 정보
	 */
	public static String getAppInfo(Context context){
		return Auth.getAppInfo(context);
	}
	

	/**
	 * 이미지의 모서리를 둥글게 처리
	 * 
	 * @param bitmap
	 *            원본 이미지.
	 * @param pixels
	 *            모서리 반경.
	 * @return 처리된 이미지.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		return CommonUtil.getRoundedCornerBitmap(bitmap, pixels);

	}

	/**
	 * 로그인 중인 사용자의 정보를 리턴
	 * 
	 * @param context
	 *            Context.
	 * @return MemberInfo 객체.
	 */
	public static MemberInfo getMyInfo(Context context, boolean isUpdate) {
		// Falls back to an empty MemberInfo, so callers get an object even when Auth holds no
		// signed-in user.
		MemberInfo memberInfo = new MemberInfo();
		// With isUpdate, Auth refreshes the session with the "UPDATE" reason first, so the read
		// below follows that refresh; without it the cached copy is read as is.
		if(isUpdate){
			Auth.RefreshSession(context, "UPDATE");
		}

		// Auth.getMyInfo is called twice; a null answer keeps the empty MemberInfo made above, so
		// this method does not return null.
		if (Auth.getMyInfo(context) != null) {
			memberInfo = Auth.getMyInfo(context);
		}
		return memberInfo;
	}

	/**
	 * 로그인 중인 사용자의 그룹정보를 리턴
	 * 
	 * @param context
	 *            Context.
	 * @return GroupInfo 배열.
	 */
	public static ArrayList<GroupInfo> getMyFamilyGroup(Context context,
			boolean isUpdate) {
		// isUpdate is forwarded unchanged; getGroupInfo below calls the same ApiComm method with
		// false to use the cached list.
		return ApiComm.getFamilyGroup(context, isUpdate);
	}

	/**
	 * 로그인 중인 사용자의 그룹참가요청 목록을 리턴
	 * 
	 * @param context
	 *            Context.
	 * @return GroupInfo 배열.
	 */
	public static ArrayList<GroupInfo> getMyFamilyGroupRequested(Context context)
	{
		return ApiComm.getFamilyGroupRequested(context);
	}
	
	/**
	 * 푸쉬 메세지 수신 설정 여부.
	 * 
	 * @param context
	 *            Context.
	 * @return true or false.
	 */
	public static boolean getNotificationEnable(Context context){
		// A key that was never written reads as true, so notifications count as enabled until the
		// user turns them off; the key string must match setNotificationEnable exactly.
		SharedPreferences mypref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
		boolean isEnable = mypref.getBoolean("SETIING_NOTIFICATION_ENABLE", true);
		return isEnable;
	}
	
	/**
	 * 푸쉬 메세지 수신 설정 여부 저장.
	 * 
	 * @param context
	 *            Context.
	 * @param isEnable true or false.
	 */
	public static void setNotificationEnable(Context context, boolean isEnable){
		// commit writes synchronously and getNotificationEnable reads the same key, so a read
		// right after this call sees the new value.
		SharedPreferences mypref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = mypref.edit();
		edit.putBoolean("SETIING_NOTIFICATION_ENABLE", isEnable);
		edit.commit();
	}
	
	/**
	 * 진동 설정 여부.
	 * 
	 * @param context
	 *            Context.
	 * @return true or false.
	 */
	public static boolean getNotificationVibrateEnable(Context context){
		// Like the main switch, the vibrate flag defaults to true when nothing has been stored
		// under its key.
		SharedPreferences mypref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
		boolean isEnable = mypref.getBoolean("SETIING_NOTIFICATION_VIBRATE_ENABLE", true);
		return isEnable;
	}

	/**
	 * 진동 설정 여부 저장.
	 * 
	 * @param context
	 *            Context.
	 * @param isEnable true or false.
	 */
	public static void setNotificationVibrateEnable(Context context, boolean isEnable){
		// Writes the key that getNotificationVibrateEnable reads; the value is on disk when commit
		// returns.
		SharedPreferences mypref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = mypref.edit();
		edit.putBoolean("SETIING_NOTIFICATION_VIBRATE_ENABLE", isEnable);
		edit.commit();
	}
	
	/**
	 * 알림 소리 설정 여부.
	 * 
	 * @param context
	 *            Context.
	 * @return true or false.
	 */
	public static boolean getNotificationSoundEnable(Context context){
		// Defaults to true when unset, matching the other two notification flags in this class.
		SharedPreferences mypref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
		boolean isEnable = mypref.getBoolean("SETIING_NOTIFICATION_SOUND_ENABLE", true);
		return isEnable;
	}

	/**
	 * 알림 소리 설정 여부 저장.
	 * 
	 * @param context
	 *            Context.
	 * @param isEnable true or false.
	 */
	public static void setNotificationSoundEnable(Context context, boolean isEnable){
		// Writes the key that getNotificationSoundEnable reads; the three flags live in the same
		// preferences file under separate keys.
		SharedPreferences mypref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = mypref.edit();
		edit.putBoolean("SETIING_NOTIFICATION_SOUND_ENABLE", isEnable);
		edit.commit();
	}
	
	/**
	 * 사용자 프로필 변경.
	 * 
	 * @param context
	 *            Context.
	 * @param strName
	 *            사용자명.
	 * @param isEnable
	 *            푸쉬메세지 수신 설정.
	 * @param fileProfile
	 *            프로필 사진(축소).
	 * @param fileProfileOrigin
	 *            프로필 사진(원본).
	 * @param fileCover
	 *            커버 사진(축소).
	 * @param fileCoverOrigin
	 *            커버 사진(원본).
	 * @return CatchLocResult 객체.
	 */
	public static CatchLocResult setProfileUpdate(Context context, String strName, boolean isEnable, File fileProfile,
			File fileProfileOrigin, File fileCover, File fileCoverOrigin) {
		// Skips the server and returns an empty result unless a license with a positive PartnerSn
		// exists.
		CatchLocResult result = new CatchLocResult();

		LicenseInfo licenseInfo = CatchlocLibs.getLicenseInfo(context);
		if (licenseInfo != null && licenseInfo.PartnerSn > 0) {

			// This overload updates the signed-in user from Auth.getUsn and sends both the profile
			// and the cover images, each as a reduced and an original file.
			result = ApiComm.setProfileUpdate(context, licenseInfo.PartnerSn,
					Auth.getUsn(context), strName, isEnable, fileProfile, fileProfileOrigin, fileCover, fileCoverOrigin);
			
		}
		return result;
	}
	
	/**
	 * 사용자 프로필 변경.
	 * 
	 * @param context
	 *            Context.
	 * @param nUsn
	 *            사용자USN.
	 * @param strName
	 *            사용자명.
	 * @param isEnable
	 *            푸쉬메세지 수신 설정.
	 * @param fileProfile
	 *            프로필 사진(축소).
	 * @param fileProfileOrigin
	 *            프로필 사진(원본).
	 * @return CatchLocResult 객체.
	 */
	public static CatchLocResult setProfileUpdate(Context context, int nUsn, String strName, boolean isEnable, File fileProfile, File fileProfileOrigin) {
		// Same license gate as the overload above.
		CatchLocResult result = new CatchLocResult();

		LicenseInfo licenseInfo = CatchlocLibs.getLicenseInfo(context);
		if (licenseInfo != null && licenseInfo.PartnerSn > 0) {

			// Updates the given nUsn rather than the signed-in user and passes null for both cover
			// files, so only the profile images go to ApiComm.
			result = ApiComm.setProfileUpdate(context, licenseInfo.PartnerSn,
					nUsn, strName, isEnable, fileProfile, fileProfileOrigin, null, null);
		}
		return result;
	}
	
	/**
	 * 사용자 이름 변경.
	 * 
	 * @param context
	 *            Context.
	 * @param strMemberName
	 *            사용자명.
	 * @return CatchLocResult 객체.
	 */
	public static CatchLocResult setMemberName(Context context, String strMemberName) {
		CatchLocResult result = new CatchLocResult();

		LicenseInfo licenseInfo = CatchlocLibs.getLicenseInfo(context);
		// Without a license with a positive PartnerSn, the name is not sent and the empty result
		// is returned.
		if (licenseInfo != null && licenseInfo.PartnerSn > 0) {

			// The name change always targets the signed-in user from Auth.getUsn.
			result = ApiComm.setMemberName(context, licenseInfo.PartnerSn, Auth.getUsn(context), strMemberName);
		}
		return result;
	}
	
	/**
	 * 그룹 참여(인증번호).
	 * 
	 * @param context
	 *            Context.
	 * @param strInviteCrypto
	 *            인증번호.
	 * @return CatchLocResult 객체.
	 */
	public static CatchLocResult setGroupInvite(Context context, String strInviteCrypto,
			float fAccuracy, double dLatitude, double dLongitude)
	{
		LicenseInfo licenseInfo = CatchlocLibs.getLicenseInfo(context);
		
		// Sends the signed-in user's number and the caller's current fix (accuracy, latitude,
		// longitude) with the invite code, and returns ApiComm's result as is.
		CatchLocResult result = ApiComm.setGroupInvite(context, licenseInfo.PartnerSn, Auth.getUsn(context), strInviteCrypto,
							fAccuracy, dLatitude, dLongitude);
		return result;
	}
	
	/**
	 * 그룹 탈퇴.
	 * 
	 * @param context
	 *            Context.
	 * @param nGroupSn
	 *            그룹SN.
	 * @return CatchLocResult 객체.
	 */
	public static CatchLocResult setGroupOut(Context context, int nGroupSn) {
		LicenseInfo licenseInfo = CatchlocLibs.getLicenseInfo(context);
		
		// Auth.getName supplies the leaving user's display name alongside the group number.
		CatchLocResult result = ApiComm.setGroupOut(context, licenseInfo.PartnerSn, Auth.getUsn(context), nGroupSn, Auth.getName(context));
		return result;
	}

	/**
	 * 그룹 재설정.
	 * 
	 * @param context
	 *            Context.
	 * @param nGroupSn
	 *            그룹SN.
	 * @return CatchLocResult 객체.
	 */
	public static CatchLocResult setGroupRecreate(Context context, int nGroupSn, 
			float fAccuracy, double dLatitude, double dLongitude) {
		LicenseInfo licenseInfo = CatchlocLibs.getLicenseInfo(context);
		
		// Like setGroupOut, but the caller's location fix is forwarded too.
		CatchLocResult result = ApiComm.setGroupRecreate(context, licenseInfo.PartnerSn, Auth.getUsn(context), nGroupSn, Auth.getName(context), 
				fAccuracy, dLatitude, dLongitude);
		return result;
	}
	
	/**
	 * 그룹 참여확인.
	 * 
	 * @param context
	 *            Context.
	 * @param nGroupSn
	 *            그룹SN.
	 * @return CatchLocResult 객체.
	 */
	public static CatchLocResult setGroupConfirm(Context context, int nGroupSn) {
		LicenseInfo licenseInfo = CatchlocLibs.getLicenseInfo(context);
		
		// Confirms membership of the signed-in user in nGroupSn, again sending the name from Auth.
		CatchLocResult result = ApiComm.setGroupConfirm(context, licenseInfo.PartnerSn, Auth.getUsn(context), nGroupSn, Auth.getName(context));
		return result;
	}

	/**
	 * 조정된 좌표 리턴.
	 * 
	 * @param locationData
	 *            좌표 배열.
	 * @param myLocation
	 *            현재 좌표.
	 * @return CatchLocScaledLocation 객체.
	 */
	public static CatchLocScaledLocation getScaledLocation(
			ArrayList<LatLng> locationData, LatLng myLocation) {
		// Pure delegation; the scaling itself happens in CommonUtil.getScaledLocation.
		return CommonUtil.getScaledLocation(locationData, myLocation);
	}
	
	/**
	 * 그룹/공지 메시지 보내기(문자 전송).
	 * 
	 * @param context
	 *            Context.
	 * @param messageNotice
	 *            공지 객체.
	 * @return CatchLocResult 객체.
	 */
	public static CatchLocResult sendMessageGroup(Context context,
			CatchLocMessageInfo messageNotice) {

		// Overwrites the type on the caller's object with 18002 before sending, so the passed
		// CatchLocMessageInfo is changed in place; the partner number here comes from
		// Auth.getMyInfo, not from the license info.
		messageNotice.MessageType = 18002;

		ApiResult result_api = ApiComm.sendMessageGroup(context,
				Auth.getMyInfo(context).PartnerSn, Auth.getUsn(context),
				messageNotice);
		// Field-by-field copy from ApiResult into CatchLocResult; the other two sendMessageGroup
		// overloads, setDirectBuyAddItem and getServerToken copy the same five fields.
		CatchLocResult result = new CatchLocResult();
		result.IsOk = result_api.IsOk;
		result.Code = result_api.Code;
		result.CodeSn = result_api.CodeSn;
		result.Message = result_api.Message;
		result.ExtMessage = result_api.ExtMessage;
		return result;
	}

	/**
	 * 그룹 대화 보내기(대화 전송).
	 * 
	 * @param context
	 *            Context.
	 * @param message
	 *            메시지 객체.
	 * @return CatchLocResult 객체.
	 */
	public static CatchLocResult sendMessageGroup(Context context,
			MessageInfo message) {

		// Forces Common.MSG_GROUP_MESSAGE on the caller's MessageInfo, whatever type it held
		// before.
		message.MessageType = Common.MSG_GROUP_MESSAGE;

		ApiResult result_api = ApiComm.sendMessageGroup(context,
				Auth.getMyInfo(context).PartnerSn, Auth.getUsn(context),
				message);
		CatchLocResult result = new CatchLocResult();
		result.IsOk = result_api.IsOk;
		result.Code = result_api.Code;
		result.CodeSn = result_api.CodeSn;
		result.Message = result_api.Message;
		result.ExtMessage = result_api.ExtMessage;
		return result;

	}

	/**
	 * 그룹 대화 보내기(사진 및 대화 전송).
	 * 
	 * @param context
	 *            Context.
	 * @param attach
	 *            전송할 이미지.
	 * @param attach_origin
	 *            전송할 이미지(원본).
	 * @param message
	 *            메시지 객체.
	 * @return CatchLocResult 객체.
	 */
	public static CatchLocResult sendMessageGroup(Context context,
			File attach, File attach_origin, MessageInfo message) {

		// Same as the text-only overload, with the reduced and the original image passed to
		// ApiComm in that order.
		message.MessageType = Common.MSG_GROUP_MESSAGE;

		ApiResult result_api = ApiComm.sendMessageGroup(context,
				Auth.getMyInfo(context).PartnerSn, Auth.getUsn(context),
				attach, attach_origin, message);
		CatchLocResult result = new CatchLocResult();
		result.IsOk = result_api.IsOk;
		result.Code = result_api.Code;
		result.CodeSn = result_api.CodeSn;
		result.Message = result_api.Message;
		result.ExtMessage = result_api.ExtMessage;
		return result;

	}
	
	/**
	 * 그룹 대화 읽기 (Intent로 받은 후 더 읽기)
	 * 
	 * @param bundle
	 *            Number Bundle.
	 * @return MessageInfo 객체.
	 */
	public static MessageInfo getMessageInfo(Bundle bundle)
	{
		// Rebuilds a MessageInfo from an Intent's extras; an absent key yields the Bundle default,
		// null for strings and 0 for numbers, so any field may be empty if the sender left it out.
		MessageInfo message = new MessageInfo();
		message.Message = bundle.getString("Message");
		message.MessageType = bundle.getInt("MessageType");
		message.MessageNotify = bundle.getString("MessageNotify");
		message.GroupSn = bundle.getInt("GroupSn");
		message.GroupName = bundle.getString("GroupName");
		message.Usn = bundle.getInt("Usn");
		message.Name = bundle.getString("Name");
		message.AttachName = bundle.getString("AttachName");
		message.AttachPath = bundle.getString("AttachPath");
		message.Accuracy = bundle.getFloat("Accuracy");
		message.Provider = bundle.getString("Provider");
		message.Speed = bundle.getFloat("Speed");
		message.Latitude = bundle.getDouble("Latitude");
		message.Longitude = bundle.getDouble("Longitude");
		message.RegDate = bundle.getLong("RegDate");
		message.Link = bundle.getString("Link");
		message.LinkName = bundle.getString("LinkName");
		
		return message;
	}
	
	/**
	 * 기기 읽기 (Intent로 받은 후 더 읽기)
	 * 
	 * @param bundle
	 *            Number Bundle.
	 * @return BeaconInfo 객체.
	 */
	public static BeaconInfo getBeaconInfo(Bundle bundle)
	{
		// The key names must match what the sender put in the Bundle; note that Type is read from
		// "BeaconType", not "Type".
		BeaconInfo beacon = new BeaconInfo();
		beacon.UUID = bundle.getString("UUID");
		beacon.MacAddress = bundle.getString("MacAddress");
		beacon.BeaconSn = bundle.getInt("BeaconSn");
		beacon.BeaconName = bundle.getString("BeaconName");
		beacon.Type = bundle.getString("BeaconType");
		beacon.Battery = bundle.getInt("Battery");
		beacon.Rssi = bundle.getInt("Rssi");
		beacon.Power = bundle.getInt("Power");
		beacon.Accuracy = bundle.getDouble("Accuracy");
		beacon.ReceiveCount = bundle.getInt("ReceiveCount");
		beacon.SOSDate = bundle.getLong("SOSDate");
		beacon.FindDate = bundle.getLong("FindDate");
		beacon.LastDate = bundle.getLong("LastDate");
		
		return beacon;
	}
	
	/**
	 * 저장된 MAX 날짜 리턴.
	 * 
	 * @param context
	 *            Context.
	 * @return date.
	 */
	public static long getPrevDate(Context context) {
		// Reads the value that setPrevDate stores through ApiComm.
		return ApiComm.getPrevDate(context);
	}

	/**
	 * MAX 날짜 저장.
	 * 
	 * @param context
	 *            Context.
	 * @param info
	 *            MAX 날짜.
	 */
	public static void setPrevDate(Context context, long info) {
		// Writes the value getPrevDate reads; no conversion is applied to info.
		ApiComm.setPrevDate(context, info);
	}

	/**
	 * 그룹 대화내역 리턴.
	 * 
	 * @param context
	 *            Context.
	 * @param byState
	 *            메시지 타입.
	 * @param nGroupSn
	 *            그룹SN.
	 * @param nUsn
	 *            사용자USN.
	 * @param arrFamily
	 *            그룹원 배열.
	 * @return Chatting 배열.
	 */
	public static ArrayList<Chatting> getChattingData(Context context,
			int byState, int nGroupSn, int nUsn, int nToUsn,
			ArrayList<MemberInfo> arrFamily, int nLimit, String strFilter) {
		// Passes every filter through unchanged, including nToUsn, nLimit and strFilter.
		return ApiComm.getChattingData(context, byState, nGroupSn, nUsn,
				nToUsn, arrFamily, nLimit, strFilter);
	}
	
	/**
	 * 위치보안 설정.
	 * 
	 * @param context
	 *            Context.
	 * @param nGroupSn
	 *            그룹SN.
	 * @param nUsn
	 *            지정USN.
	 * @param nMode
	 *            위치공개설정.
	 * @return CatchLocResult 객체.
	 */
	public static CatchLocResult setLocationMode(Context context, int nGroupSn, int nUsn, int nMode, 
			float fAccuracy, double dLatitude, double dLongitude) {
		LicenseInfo licenseInfo = CatchlocLibs.getLicenseInfo(context);

		// The signed-in user's number from Auth is sent with the group, the chosen mode and the
		// caller's fix.
		CatchLocResult result = ApiComm.setLocationMode(context, licenseInfo.PartnerSn, nGroupSn,
				Auth.getUsn(context), nMode, fAccuracy, dLatitude, dLongitude);
		return result;
	}

	/**
	 * 그룹 변경.
	 * 
	 * @param context
	 *            Context.
	 * @param nGroupSn
	 *            그룹SN.
	 * @param strGroupName
	 *            그룹명.
	 * @param strPrevName
	 *            원래 그룹명.
	 * @param nUsn
	 *            사용자USN.
	 * @param nActionUsn
	 *            지정USN.
	 * @param strMessage
	 *            이름.
	 * @return CatchLocResult 객체.
	 */
	public static CatchLocResult setGroupRename(Context context, int nGroupSn,
			String strGroupName, String strPrevName, int nUsn, int nActionUsn,
			String strMessage) {
		// No license lookup here: every argument, including both user numbers and the previous
		// name, is forwarded as given.
		CatchLocResult result = ApiComm.setGroupRename(context, nGroupSn, strGroupName,
				strPrevName, nUsn, nActionUsn, strMessage);

		return result;
	}
	
	/**
	 * 위치보안 유지기간 변경.
	 * 
	 * @param context
	 *            Context.
	 * @param nGroupSn
	 *            그룹SN.
	 * @param nValidDate
	 *            유지기간(날짜 처리).
	 * @return CatchLocResult 객체.
	 */
	public static CatchLocResult setGroupValidDate(Context context, int nGroupSn, long nValidDate)
	{
        LicenseInfo licenseInfo = CatchlocLibs.getLicenseInfo(context);

        // nValidDate is handed on unchanged; no seconds or milliseconds conversion happens in this
        // method.
        CatchLocResult result = ApiComm.setGroupValidDate(context, licenseInfo.PartnerSn, Auth.getUsn(context), nGroupSn, nValidDate);

        return result;
    }
	
	/**
	 * 그룹 정보.
	 * 
	 * @param context
	 *            Context.
	 * @param nGroupSn
	 *            그룹SN.
	 * @return GroupInfo 객체.
	 */
	public static GroupInfo getGroupInfo(Context context, int nGroupSn) {

		// Returns null when the cached list is null or holds no group with this number.
		GroupInfo info = null;

		// false reuses the cached list instead of asking for an update.
		ArrayList<GroupInfo> groupList = ApiComm.getFamilyGroup(context, false);

		if (groupList != null) {
			// Linear scan without break; if several entries share the number, the last one wins.
			for (int i = 0; i < groupList.size(); i++) {
				if (groupList.get(i).GroupSn == nGroupSn) {
					info = groupList.get(i);
				}
			}
		}

		return info;
	}
	
	/**
	 * 사용자 정보.
	 * 
	 * @param context
	 *            Context.
	 * @param nUsn
	 *            사용자USN.
	 * @return MemberInfo 객체.
	 */
	public static MemberInfo getMemberInfo(Context context, int nUsn) {

		LicenseInfo licenseInfo = CatchlocLibs.getLicenseInfo(context);

		// Looks the member up under the licensed partner number.
		MemberInfo info = ApiComm.getMemberInfo(context,
				licenseInfo.PartnerSn, nUsn);

		return info;
	}
	
	/**
	 * 문자열 암호화.
	 * 
	 * @param context
	 *            Context.
	 * @param cryptStr
	 *            암호화할 문자열.
	 */
	public static String getEncrypt(Context context, String cryptStr) {

		// Encrypts with a fixed key string through SimpleCrypto; getDncrypt and
		// sendShareInviteMessage pass the same key, so getDncrypt reverses this method.
		String strCrypt = SimpleCrypto.encrypt("<CRYPTO_KEY>", cryptStr);
		return strCrypt;
	}
	
	/**
	 * 문자열 복호화
	 * 
	 * @param context
	 *            Context.
	 * @param crypt_text
	 *            암호화 문자열.
	 */
	public static String getDncrypt(Context context, String crypt_text) {
		
		// Reverses getEncrypt because both use the same key string.
		String dncryptStr = SimpleCrypto.decrypt("<CRYPTO_KEY>", crypt_text);
		return dncryptStr;
	}
	
	public static CatchLocResult setFamilyAddGper(
			Context context,
			int invite_type,
			int sort_key,
			int group_sn, 
			String group_name,
			int usn,
			String name, 
			String beacon_type,
			int beacon_sn, 
			String beacon_name, 
			String beacon_device_id, 
			String password, 
			File thumb, 
			File origin)
	{
		// Straight pass-through; unlike setFamilyAddKeyco, no partner number is looked up here.
		return ApiComm.setFamilyAddGper(context, invite_type, sort_key, group_sn, group_name, usn, name, beacon_type,
				beacon_sn, beacon_name, beacon_device_id, password, thumb, origin);
	}
	
	public static CatchLocResult setFamilyAddKeyco(
			Context context,
			int sort_key,
			int usn,
			String name,
			String beacon_type, 
			int beacon_sn, 
			String beacon_name,
			File thumb, 
			File origin,
			double latitude,
			double longitude, 
			float accuracy,
			String provider)
	{
		LicenseInfo licenseInfo = CatchlocLibs.getLicenseInfo(context);
		// Adds the licensed partner number, then forwards the device details, images and fix in
		// the order ApiComm expects.
		return ApiComm.setFamilyAddKeyco(context, licenseInfo.PartnerSn, sort_key, usn, name,
				beacon_type, beacon_sn, beacon_name, thumb, origin, 
				latitude, longitude, accuracy, provider);	
	}
	
	public static void startBleScan(Context context)
	{
		// Does nothing unless the device check passes and the location service has created its
		// static beacon manager; the method returns without error either way, so callers cannot
		// tell whether a scan began.
		if(CommonUtil.checkDeviceApi18(context))
		{
			if(MyLocationService.mManageBeaconService != null)
				MyLocationService.mManageBeaconService.startBeacon(true, 2);
		}
	}
	
	public static void stopBleScan(Context context)
	{
		if(CommonUtil.checkDeviceApi18(context))
		{
			// Mirrors startBleScan: silently skipped when the check fails or the beacon manager is
			// null.
			if(MyLocationService.mManageBeaconService != null)
				MyLocationService.mManageBeaconService.stopBeacon(true);
		}
	}
	
	public static BeaconInfo getBleDeviceInfo(Context context, int bsn, String type)
	{
		BeaconInfo beaconInfo = new BeaconInfo();
		
		try
		{
			// The direct server calls in this class all build the same endpoint from Common's
			// address and path plus "/api.php", and they name the operation in the "api"
			// parameter.
			String url = Common.API_SERVER_ADDR + Common.API_SERVER_PATH + "/api.php";
        	String result = "";
        	HashMap<String, String> params = new HashMap<String, String>();
        	params.put("session", Auth.getSessionKey(context));
        	params.put("api", "get_ble_device_info");
        	// Numbers are turned into strings by concatenating with "" because the parameter map
        	// holds only strings.
        	params.put("bsn", bsn + "");
        	params.put("type", type);
        	
        	// An empty reply or the literal "ERROR" is treated as failure and leaves the defaults
        	// of the new BeaconInfo in place.
        	result = ApiComm.postHttp(url, Common.HTTP_TIMEOUT, params);
        	
        	if(result != null && !result.equals("")  && !result.equals("ERROR"))
        	{
        		// Fields are filled one by one; if a key is missing, the getter throws, the catch
        		// swallows it, and the object comes back with only the fields set before that key.
        		JSONObject json = new JSONObject(result);
        		beaconInfo.BeaconSn = json.getInt("bsn");
	       		beaconInfo.Usn = json.getInt("usn");
        		beaconInfo.Type = json.getString("type");
	       		beaconInfo.Password = json.getString("password");
        		beaconInfo.GroupCount = json.getInt("group_count");
	       		beaconInfo.BeaconName = json.getString("name");
        		beaconInfo.ImageName = json.getString("image_name");
	       		beaconInfo.ImagePath = json.getString("path");
	       		beaconInfo.PartnerSn = json.getInt("partner_sn");
	       		beaconInfo.OwnUsn = json.getInt("own_usn");
        	}
		}
		catch(Exception e)
		{
			
		}
		return beaconInfo;
	}

	public static String getImageDownloadPath(Context _context, String image_name, String path)
	{
		// An empty image name returns an empty string without building a URL.
		if(image_name.length() > 0)
		{
			// The remote URL is address + path + "/" + path + "/" + image_name, so path "p" and
			// name "a.jpg" end in "/p/a.jpg"; ImageDownloader maps that URL to the local file name
			// returned.
			String attach_url = Common.ATTACH_SERVER_ADDR + Common.ATTACH_SERVER_PATH + "/" + path + "/" + image_name;
	        ImageDownloader imageDownloader = new ImageDownloader(_context, attach_url);
	        String path_name = imageDownloader.convertUrlToFileName(attach_url);
	        return path_name;
		}
		else
		{
			return "";
		}
	}
	
	public static ArrayList<CatchLocLocation> getLocationInfo(Context context, int nUsn, long lLastDate, int nLimit)
	{
		// Pass-through; lLastDate and nLimit page the history inside ApiComm.
		return ApiComm.getLocationInfo(context, nUsn, lLastDate, nLimit);
	}
	
	/**
	 * Finds the earliest moment from which a member's location history should be fetched: the
	 * latest of the install time, the last stored fetch, and both join times, but never more than
	 * 10 days back.
	 */
	public static long getLastLocationtDate(Context context, GroupInfo groupInfo, int usn)
	{
		// Starts at 0 and is raised by Math.max, so any of the four times that was never recorded
		// (0) has no effect.
		long return_date = 0;
		SharedPreferences mypref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
		
		long lAppInstallTime = getAppInstallTime(context);
		// Per-member key with the user number appended; getMemberLocation moves it forward as it
		// stores rows.
		long lLastDate = mypref.getLong("LAST_REQUEST_PROTECT_LOCATION_TIME" + "_" + usn, 0);
		long regDateInvite = 0;
		long regDateJoin = 0;
		long currentDate = new Date().getTime();
		
		// regDateInvite takes the RegDate of the member being viewed and regDateJoin that of the
		// signed-in user; both stay 0 when the group or its FamilyList is missing or empty.
		if(groupInfo != null && groupInfo.FamilyList != null && groupInfo.FamilyList.size() > 0)
		{
			for(int i = 0; i < groupInfo.FamilyList.size(); i++)
			{
				if(groupInfo.FamilyList.get(i).Usn == usn)
				{
					regDateInvite = groupInfo.FamilyList.get(i).RegDate;
				}
				if(groupInfo.FamilyList.get(i).Usn == Auth.getUsn(context))
				{
					regDateJoin = groupInfo.FamilyList.get(i).RegDate;
				}
			}
		}
		
		return_date = Math.max(return_date, lAppInstallTime);
		return_date = Math.max(return_date, lLastDate);
		return_date = Math.max(return_date, regDateInvite);
		return_date = Math.max(return_date, regDateJoin);
		
		// 864000000 ms is 10 days (864000000 / 86400000). If the latest time found is 15 days ago,
		// the gap exceeds the limit and the result becomes now minus 10 days; when all four times
		// are 0 the same clamp applies.
		if(currentDate - return_date > 864000000L) // 최대 10일전부터...
		{
			return_date = currentDate - 864000000L;
		}
		
		return return_date;
	}
	
	/**
	 * Fetches a member's location history from the server, stores it in the local location table,
	 * and broadcasts progress per row.
	 */
	public static ArrayList<CatchLocLocation> getMemberLocation(Context context, int usn, long last_date, int last_days)
	{
		ArrayList<CatchLocLocation> location_list = new ArrayList<CatchLocLocation>();
		
		try
		{
			// The caller passes milliseconds and the server expects seconds, so integer division
			// turns 5500 into 5.
			last_date = last_date / 1000;
			String url = Common.API_SERVER_ADDR + Common.API_SERVER_PATH + "/api.php";
        	String result = "";
        	HashMap<String, String> params = new HashMap<String, String>();
        	params.put("session", Auth.getSessionKey(context));
        	params.put("api", "get_member_location");
        	params.put("usn", usn + "");
        	params.put("days", last_days + "");
        	params.put("last_request", last_date + "");
        	result = ApiComm.postHttp(url, Common.HTTP_TIMEOUT, params);
        	long begin_date = 0;
        	long end_date = 0;
        	if(result != null && !result.equals("")  && !result.equals("ERROR"))
        	{
        		// from_date and to_date come back in seconds and are scaled to ms; they bound the
        		// DELETE below.
        		JSONObject json = new JSONObject(result);
        		begin_date = json.getLong("from_date") * 1000;
        		end_date = json.getLong("to_date") * 1000;
        		JSONArray json_array = json.getJSONArray("location_list");
        	    for (int i = 0; i < json_array.length(); i++) {
        		    JSONObject json_object = json_array.getJSONObject(i);
        		    // Coordinates arrive encrypted in the "crypto" field and are decoded by
        		    // ApiComm; the remaining fields are plain JSON.
        		    CryptoLocation location = ApiComm.getDecryptLocation(context, json_object.getString("crypto"));
        		    CatchLocLocation loc_info = new CatchLocLocation();
        		    loc_info.Action = "LOCATION";
        		    loc_info.ID = 0;
        		    // Number records the row's position in the reply.
        		    loc_info.Number = i;
        		    loc_info.Latitude = location.Latitude;
        		    loc_info.Longitude = location.Longitude;
        		    loc_info.Accuracy = (float)json_object.getDouble("accuracy");
        		    loc_info.Provider = json_object.getString("provider");
        		    loc_info.InDate = json_object.getLong("in_date") * 1000;
        		    loc_info.OutDate = json_object.getLong("out_date") * 1000;
        		    loc_info.RegDate = json_object.getLong("reg_date") * 1000;
        		    loc_info.LogDate = json_object.getLong("log_date") * 1000;
        		    loc_info.POIInfo = json_object.getString("poi_info");
        		    loc_info.Battery = json_object.getInt("battery");
        		    location_list.add(loc_info);
        	    }
        	}
        	
        	// The database is opened even when nothing was fetched, and it is closed after the
        	// loop.
        	InnerDBHelper helper = new InnerDBHelper(context);
        	SQLiteDatabase db = helper.getWritableDatabase();
        	// Needs a positive usn and at least one fetched row; otherwise the local table is left
        	// unchanged.
        	if(usn > 0 && location_list.size() > 0)
        	{
        		SharedPreferences mypref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = mypref.edit();
				// Removing this member's stored rows within the server's reported range first
				// means that fetching the same range again replaces rows instead of duplicating
				// them.
				String query = "DELETE FROM location WHERE usn = "+ usn +" AND in_date >= '"+ begin_date +"' AND in_date <= '"+ end_date + "'";
        		db.execSQL(query);
				query = "";
				for(int i = 0; i < location_list.size(); i++)
        		{
					// poi_info is server-provided text, so it is bound instead of concatenated
					query = "INSERT INTO location (_id, group_sn, usn, latitude, longitude, in_date, out_date, " + 
							"reg_date, accuracy, log_date, poi_info, battery) VALUES" + 
							" (null, 0," + usn + "," + location_list.get(i).Latitude + "," + location_list.get(i).Longitude + 
							",'" + location_list.get(i).InDate + "'," + 
							"'" + location_list.get(i).OutDate + "'," +
							"'" + location_list.get(i).RegDate + "'," +  
							location_list.get(i).Accuracy + "," + 
							"'" + location_list.get(i).LogDate + "'," + 
							"?," + 
							"'" + location_list.get(i).Battery + "');";
					
					db.execSQL(query, new Object[] { location_list.get(i).POIInfo });
					// The saved key moves to each inserted row's InDate and is committed per row,
					// so after the loop it holds the last row's InDate, which getLastLocationtDate
					// reads next time.
					edit.putLong("LAST_REQUEST_PROTECT_LOCATION_TIME" + "_" + usn, location_list.get(i).InDate);
					edit.commit();
					MessageInfo messageInfo = new MessageInfo();
					messageInfo.MessageType = Common.MSG_UPDATE_MEMBER_LOCATION_DATA;
	 	    		// Progress is broadcast per row: with 4 rows the messages run from "1 / 4
	 	    		// (25%)" to "4 / 4 (100%)"; integer division floors, so row 1 of 3 shows 33%.
	 	    		messageInfo.Message = (i + 1) + " / " + location_list.size() + 
	 	    							" (" + (((i + 1) * 100) / location_list.size()) + "%)";
	 	    		CommonUtil.sendBroadcastMessage(context, messageInfo);
        		}
        	}
        	db.close();
		}
		catch(Exception e)
		{
			
		}
		// Returns whatever was parsed before any exception, whether or not the rows were stored.
		return location_list;
	}
	
	public static CatchLocResult setLocationInterval(Context context, int nUsn, int nInterval)
	{
		// Forwarded without a license lookup; the interval unit is whatever ApiComm and the server
		// use.
		CatchLocResult result = ApiComm.setLocationInterval(context, nUsn, nInterval);
		return result;
	}
	
	/**
	 * Overloads getAppInfo(Context) by signature: that one reads Auth, this one asks the server by
	 * type.
	 */
	public static AppInfo getAppInfo(Context context, String type)
	{
		AppInfo appInfo = new AppInfo();
		
		try
		{
			String url = Common.API_SERVER_ADDR + Common.API_SERVER_PATH + "/api.php";
        	String result = "";
        	HashMap<String, String> params = new HashMap<String, String>();
        	params.put("session", Auth.getSessionKey(context));
        	params.put("api", "get_app_info");
        	params.put("type", type);
        	
        	result = ApiComm.postHttp(url, Common.HTTP_TIMEOUT, params);
        	if(result != null && !result.equals("")  && !result.equals("ERROR"))
        	{
        		JSONObject json = new JSONObject(result);
        		// Only last_version is read; on any failure LastVersionCode keeps its default.
        		appInfo.LastVersionCode = json.getInt("last_version");
        	}
		}
		catch(Exception e)
		{
			
		}
		return appInfo;
	}
	
	public static FirmwareInfo getFirmwareInfo(Context context, String type)
	{
		FirmwareInfo firmwareInfo = new FirmwareInfo();
		
		try
		{
			String url = Common.API_SERVER_ADDR + Common.API_SERVER_PATH + "/api.php";
        	String result = "";
        	HashMap<String, String> params = new HashMap<String, String>();
        	params.put("session", Auth.getSessionKey(context));
        	params.put("api", "get_firmware_info");
        	params.put("type", type);
			result = ApiComm.postHttp(url, Common.HTTP_TIMEOUT, params);
			
			if(result != null && !result.equals("")  && !result.equals("ERROR"))
        	{
				JSONObject json = new JSONObject(result);
				String strVersion = json.getString("version");
				// The version needs at least three dot-separated integer parts; fewer parts or a
				// non-number throws, and the catch returns the default FirmwareInfo.
				String[] arrAppVersion = strVersion.split("\\.");
		        int[] iAppVersion = new int[3]; 
		        iAppVersion[0]=Integer.parseInt(arrAppVersion[0]);
		        iAppVersion[1]=Integer.parseInt(arrAppVersion[1]);
		        iAppVersion[2]=Integer.parseInt(arrAppVersion[2]);
		        // Packs the parts in base 255: "1.2.3" gives 1*65025 + 2*255 + 3 = 65538.
		        // Comparing VersionCode values follows the part-by-part order only while the
		        // second and third parts stay below 255.
		        int iVersionCode = iAppVersion[0] * 255 * 255 + 
		        				   iAppVersion[1] * 255 + 
		        				   iAppVersion[2];
		        
		        // Version and VersionCode are set only after the version parses; a missing
		        // firmware_url then throws but leaves those two set.
		        firmwareInfo.Version = strVersion;
		        firmwareInfo.VersionCode = iVersionCode;
		        firmwareInfo.FirmwareUrl = json.getString("firmware_url");
        	}
			
		}
		catch(Exception e)
		{
			
		}
		return firmwareInfo;
	}
	
	public static ArrayList<GeofenceInfo> getGeofenceList(Context context, int usn)
	{
		ArrayList<GeofenceInfo> arrGeofence = new ArrayList<GeofenceInfo>();
		
		try
		{
			String url = Common.API_SERVER_ADDR + Common.API_SERVER_PATH + "/api.php";
        	String result = "";
        	HashMap<String, String> params = new HashMap<String, String>();
        	params.put("session", Auth.getSessionKey(context));
        	params.put("api", "get_geofence_list");
        	params.put("usn", usn + "");
        	result = ApiComm.postHttp(url, Common.HTTP_TIMEOUT, params);
        	
        	if(result != null && !result.equals("")  && !result.equals("ERROR"))
        	{
        		// This reply is a bare JSON array, not an object wrapping one.
        		JSONArray json = new JSONArray(result);
        		for(int i=0; i<json.length(); i++)
	       		{
	       			JSONObject obj = json.getJSONObject(i);
	       			
	       			GeofenceInfo geofenceInfo = new GeofenceInfo();
	       			geofenceInfo.GeofenceSn = obj.getInt("geofence_sn");
		       		geofenceInfo.GeofenceName = obj.getString("name");
		       		geofenceInfo.GroupSn = obj.getInt("group_sn");
		       		geofenceInfo.GroupUsn = obj.getInt("group_usn");
		       		geofenceInfo.Latitude = obj.getDouble("latitude");
		       		geofenceInfo.Longitude = obj.getDouble("longitude");
		       		geofenceInfo.Radius = obj.getInt("radius");
		       		// Only the exact string "Y" counts as true; any other value, including "y",
		       		// gives false.
		       		if(obj.getString("check_in").equals("Y"))
		       		{
		       			geofenceInfo.CheckIn = true;
		       		}
		       		else
		       		{
		       			geofenceInfo.CheckIn = false;
		       		}
		       		// Same "Y" rule as check_in, the encoding setGeofenceSetting sends.
		       		if(obj.getString("check_out").equals("Y"))
		       		{
		       			geofenceInfo.CheckOut = true;
		       		}
		       		else
		       		{
		       			geofenceInfo.CheckOut = false;
		       		}
		       		
		       		// A malformed entry throws out of the loop; earlier entries stay in the
		       		// returned list.
		       		arrGeofence.add(geofenceInfo);
	       		}
        	}
		}
		catch(Exception e)
		{
			
		}
		return arrGeofence;
	}
	
	public static ArrayList<MemberSettings> getMemberSettings(Context context, int usn)
	{
		ArrayList<MemberSettings> arrMemberSettings = new ArrayList<MemberSettings>();
		
		try
		{
			String url = Common.API_SERVER_ADDR + Common.API_SERVER_PATH + "/api.php";
        	String result = "";
        	HashMap<String, String> params = new HashMap<String, String>();
        	params.put("session", Auth.getSessionKey(context));
        	params.put("api", "get_member_settings");
        	params.put("usn", usn + "");
        	result = ApiComm.postHttp(url, Common.HTTP_TIMEOUT, params);
        	
        	if(result != null && !result.equals("")  && !result.equals("ERROR"))
        	{
        		// Like getGeofenceList, the reply is a bare array with one settings record per
        		// entry.
        		JSONArray json = new JSONArray(result);
        		for(int i=0; i<json.length(); i++)
	       		{
	       			JSONObject obj = json.getJSONObject(i);
	       			MemberSettings memberSettings = new MemberSettings();
	       			memberSettings.GroupSn = obj.getInt("group_sn");
		       		memberSettings.GroupUsn = obj.getInt("group_usn");
		       		memberSettings.SettingType = obj.getString("setting_type");
		       		// valid_date and reg_date arrive in seconds and are scaled to ms; value_1 to
		       		// value_5 are kept as raw strings.
		       		memberSettings.ValidDate = obj.getLong("valid_date") * 1000;
		       		memberSettings.RegDate = obj.getLong("reg_date") * 1000;
		       		memberSettings.Value01 = obj.getString("value_1");
		       		memberSettings.Value02 = obj.getString("value_2");
		       		memberSettings.Value03 = obj.getString("value_3");
		       		memberSettings.Value04 = obj.getString("value_4");
		       		memberSettings.Value05 = obj.getString("value_5");
		       		arrMemberSettings.add(memberSettings);
	       		}
        	}
		}
		catch(Exception e)
		{
			
		}
		return arrMemberSettings;
	}
	
	public static CatchLocResult removeGeofenceSetting(Context context, int usn, int geofence_sn)
	{
		CatchLocResult result = new CatchLocResult();
		
		try
  	   	{
			String url = Common.API_SERVER_ADDR + Common.API_SERVER_PATH + "/api.php";
			HashMap<String, String> params = new HashMap<String, String>();
	       	String data = "";
			params.put("session", Auth.getSessionKey(context));
	    	params.put("api", "remove_geofence_setting");
	    	params.put("usn", usn + "");
	    	params.put("geofence_sn", geofence_sn + "");
			data = ApiComm.postHttp(url, Common.HTTP_TIMEOUT, params);
			
        	// An empty or "ERROR" reply returns the freshly constructed result with none of its
        	// fields set; only an exception yields Code "FAIL".
        	if(data != null && !data.equals("") && !data.equals("ERROR"))
        	{
        		JSONObject json = new JSONObject(data);
	       		// IsOk follows the "result" field; code and message are copied whether or not it
	       		// is "OK".
	       		if(json.getString("result").equals("OK"))
	       		{
	       			result.IsOk = true;
	       		}
	       		else
	       		{
	       			result.IsOk = false;
	       		}
	       		result.Code = json.getString("code");
	       		result.Message = json.getString("message");
        	}
  	   	}
  	   	catch(Exception e)
  	   	{
  	   		// e.toString() includes the exception class name, unlike the e.getMessage() used by
  	   		// setModifyLocationNotifyItem.
  	   		result.IsOk = false;
  	   		result.Code = "FAIL";
  	   		result.Message = e.toString();
  	   	}
		return result;
	}
	
	public static CatchLocResult setGeofenceSetting(Context context, int usn, int geofence_sn, int group_sn, int group_usn, String geofence_name, 
												int geofence_radius, boolean geofence_check_in, boolean geofence_check_out, 
												double geofence_latitude, double geofence_longitude)
	{
		CatchLocResult result = new CatchLocResult();
		
		try
  	   	{
			String url = Common.API_SERVER_ADDR + Common.API_SERVER_PATH + "/api.php";
			HashMap<String, String> params = new HashMap<String, String>();
	       	String data = "";
	       	// Booleans are sent as "Y" or "N", the form getGeofenceList decodes.
	       	String check_in = "Y";
	       	String check_out = "Y";
	       	if(geofence_check_in == false)
	       		check_in = "N";
	       	if(geofence_check_out == false)
	       		check_out = "N";
	       	    			
			params.put("session", Auth.getSessionKey(context));
	    	params.put("api", "set_geofence_setting");
	    	params.put("usn", usn + "");
	    	// geofence_sn is forwarded as given together with the group, member and circle values.
	    	params.put("geofence_sn", geofence_sn + "");
	    	params.put("group_sn", group_sn + "");
	    	params.put("group_usn", group_usn + "");
	    	params.put("geofence_name", geofence_name);
	    	params.put("geofence_radius", geofence_radius + "");
	    	params.put("geofence_check_in", check_in);
	    	params.put("geofence_check_out", check_out);
	    	params.put("geofence_latitude", geofence_latitude + "");
	    	params.put("geofence_longitude", geofence_longitude + "");
	    	
			data = ApiComm.postHttp(url, Common.HTTP_TIMEOUT, params);
			
        	// Same reply handling as removeGeofenceSetting.
        	if(data != null && !data.equals("") && !data.equals("ERROR"))
        	{
        		JSONObject json = new JSONObject(data);
	       		if(json.getString("result").equals("OK"))
	       		{
	       			result.IsOk = true;
	       		}
	       		else
	       		{
	       			result.IsOk = false;
	       		}
	       		result.Code = json.getString("code");
	       		result.Message = json.getString("message");
        	}
  	   	}
  	   	catch(Exception e)
  	   	{
  	   		result.IsOk = false;
  	   		result.Code = "FAIL";
  	   		result.Message = e.toString();
  	   	}
		return result;
	}
	
	public static CatchLocLocation getLastLocation(Context context, int usn)
	{
		CatchLocLocation location = new CatchLocLocation();
		
		// A null answer leaves the new CatchLocLocation at its defaults; otherwise four fields are
		// copied, with Longtitude going into Longitude.
		LocationInfo myLocation = ApiComm.getMyLocation(context, usn);
		if(myLocation != null)
		{
			location.Provider = myLocation.Provider;
			location.Accuracy = myLocation.Accuracy;
			location.Latitude = myLocation.Latitude;
			location.Longitude = myLocation.Longtitude;
		}
		return location;
	}
	
	public static void sendShareInviteMessage(Context context, String snsType, int groupSn, String groupName, String subject, String message)
	{
		java.util.Date dateNow = new java.util.Date();
		// The invite payload is "share/" + group + "/" + user + "/" + the current time in ms, so
		// group 7 and user 42 give "share/7/42/" followed by the time, then it is encrypted with
		// the same key as getEncrypt.
		String inviteCrypto = "share/" + groupSn +"/"+ Auth.getUsn(context) + "/" + dateNow.getTime();
		inviteCrypto = SimpleCrypto.encrypt("<CRYPTO_KEY>", inviteCrypto);
		// The SNS type and the encrypted code become query parameters; the link is then shortened
		// through ApiComm.getShortUrl and appended after a blank line.
		String linkInvite = Common.URL_INVITE_SNS + "?type="+ snsType + "&invite_crypto=" + inviteCrypto;
		linkInvite = ApiComm.getShortUrl(context, linkInvite);
		message += "\n\n" + linkInvite;
		
		// Opens the system chooser with subject as its title and sends the message as plain text.
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		shareIntent.setType("text/plain");
		context.startActivity(Intent.createChooser(shareIntent, subject));
	}
	
	public static CatchLocResult setFamilyAcceptKeyco(Context context, int group_sn, int usn, int invite_usn, long invite_date)
	{
		CatchLocResult result = new CatchLocResult();
		
		try
  	   	{
			String url = Common.API_SERVER_ADDR + Common.API_SERVER_PATH + "/api.php";
			HashMap<String, String> params = new HashMap<String, String>();
	       	String data = "";
			params.put("session", Auth.getSessionKey(context));
	    	params.put("api", "set_family_accept_keyco");
	    	params.put("group_sn", group_sn + "");
	    	params.put("usn", usn + "");
	    	params.put("invite_usn", invite_usn + "");
	    	// invite_date is sent as given, with no ms-to-seconds conversion.
	    	params.put("invite_date", invite_date + "");
			data = ApiComm.postHttp(url, Common.HTTP_TIMEOUT, params);
			
        	// Reply handling matches the geofence calls: "OK" sets IsOk, code and message are
        	// copied, and exceptions become "FAIL".
        	if(data != null && !data.equals("") && !data.equals("ERROR"))
        	{
        		JSONObject json = new JSONObject(data);
	       		if(json.getString("result").equals("OK"))
	       		{
	       			result.IsOk = true;
	       		}
	       		else
	       		{
	       			result.IsOk = false;
	       		}
	       		result.Code = json.getString("code");
	       		result.Message = json.getString("message");
        	}
  	   	}
  	   	catch(Exception e)
  	   	{
  	   		result.IsOk = false;
  	   		result.Code = "FAIL";
  	   		result.Message = e.toString();
  	   	}
		return result;
	}
	
	/**
	 * 사용자 아이템 목록 구하기
	 * 
	 * @param context Context
	 * @return 사용자 아이템 목록
	 */
	public static ArrayList<InventoryInfo> getMyItemInventory(Context context) {

		// Asks for the signed-in user's items with status "HAVE" and kind "SHOP_KEYCO".
		return ApiComm.getMyItemList(context, "HAVE", "SHOP_KEYCO", Auth.getUsn(context), 0);
	}
	
	public static ArrayList<ChargeInfo> getChargeProductList(Context context, String build_version) {

		// Pass-through of the build version string to ApiComm.
		return ApiComm.getChargeProductList(context, build_version);
	}
	
	/**
	 * 인앱결제 영수증 전송하기
	 * 
	 * @param context
	 *            Context.
	 * @return CatchLocResult 객체
	 */
	public static CatchLocResult setDirectBuyAddItem(
										   Context context,
										   String billing_id,
										   String product_id,
										   String order_id,
										   String cert_key, 
										   String cert_data,
										   int amount,
										   String developer_key,
										   String product_type,
										   String group_code,
										   String product_usn,
										   String partner_sn) {

		CatchLocResult result = new CatchLocResult();

		// The purchase fields go to ApiComm in declaration order; product_usn and partner_sn are
		// strings here, not numbers.
		ApiResult itemResult = ApiComm.setDirectBuyAddItem(context, 
				billing_id, 
				product_id,
				order_id,
				cert_key, 
				cert_data,
				amount,
				developer_key,
				product_type,
				group_code,
				product_usn,
				partner_sn);

		// Same five-field copy as sendMessageGroup.
		result.IsOk = itemResult.IsOk;
		result.Code = itemResult.Code;
		result.CodeSn = itemResult.CodeSn;
		result.Message = itemResult.Message;
		result.ExtMessage = itemResult.ExtMessage;

		return result;

	}
	
	/**
	 * 서버에 에러 메시지 보내기
	 * 
	 * @param context
	 *            Context.
	 * @param usn
	 *            사용자USN.
	 * @param strName
	 *            유형.
	 * @param strContent
	 *            에러 메시지.
	 * @return ApiResult 객체
	 */
	public static ApiResult setReportServer(Context context, int usn,
			String strName, String strContent) {
		// Returns ApiComm's ApiResult directly, without the CatchLocResult copy the neighbouring
		// methods make.
		ApiResult result = ApiComm.setReportServer(context, usn, strName, strContent);
		return result;
	}
	
	/**
	 * 임시 토큰 받기 함수
	 * 
	 * @param context
	 *            Context.
	 * @param type
	 *            토큰 타입
	 * @param etc
	 *            기타사항
	 * @return CatchLocResult 객체
	 */
	public static CatchLocResult getServerToken(Context context, String type, String etc) {

		CatchLocResult result = new CatchLocResult();

		// The token arrives inside the ApiResult fields, which are copied unchanged.
		ApiResult tokenResult = ApiComm.getServerToken(context, type, etc);

		result.IsOk = tokenResult.IsOk;
		result.Code = tokenResult.Code;
		result.CodeSn = tokenResult.CodeSn;
		result.Message = tokenResult.Message;
		result.ExtMessage = tokenResult.ExtMessage;

		return result;

	}
	
	/**
	 * Reads the locally stored schedules.
	 */
	public static ArrayList<ScheduleInfo> getNotifylocationSetting(Context context, boolean isUse)
	{
		ArrayList<ScheduleInfo> scheduleInfos = new ArrayList<ScheduleInfo>();
		SharedPreferences mypref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
		// Schedules live as one JSON array string under SETTING_NOTIFY_LOCATION; a missing key
		// reads as "" and gives an empty list.
		String strSetting = mypref.getString("SETTING_NOTIFY_LOCATION", "");
		
		try
		{
			if(strSetting != null && !strSetting.equals(""))
			{
				JSONArray json = new JSONArray(strSetting);
				if(json.length() > 0)
				{
					for(int i=0; i<json.length(); i++)
					{
						JSONObject object = json.getJSONObject(i);
						// isUse true keeps only entries with is_enable true; false returns every
						// stored entry, which setNotifyLocationSetting needs to rewrite the whole
						// array.
						if(isUse == true)
						{
							if(object.getBoolean("is_enable") == true)
							{
								ScheduleInfo scheduleInfo = new ScheduleInfo();
								scheduleInfo.Usn = object.getInt("usn");
								scheduleInfo.GroupSn = object.getInt("group_sn");
								scheduleInfo.ScheduleEnable = object.getBoolean("is_enable");
								scheduleInfo.ScheduleInterval = object.getInt("interval");
								scheduleInfo.ScheduleWeekday = object.getInt("weekday");
								scheduleInfo.ScheduleStart = object.getInt("start");
								scheduleInfo.ScheduleEnd = object.getInt("end");
								scheduleInfos.add(scheduleInfo);
							}
						}
						else
						{
							ScheduleInfo scheduleInfo = new ScheduleInfo();
							scheduleInfo.Usn = object.getInt("usn");
							scheduleInfo.GroupSn = object.getInt("group_sn");
							scheduleInfo.ScheduleEnable = object.getBoolean("is_enable");
							scheduleInfo.ScheduleInterval = object.getInt("interval");
							scheduleInfo.ScheduleWeekday = object.getInt("weekday");
							scheduleInfo.ScheduleStart = object.getInt("start");
							scheduleInfo.ScheduleEnd = object.getInt("end");
							scheduleInfos.add(scheduleInfo);
						}
					}
				}
			}
			
		} catch (JSONException e) {
			// A malformed entry stops parsing; entries read before it are still returned.
			e.printStackTrace();
		}
		
		return scheduleInfos;
	}
	
	/**
	 * 알림 설정 정보 저장
	 * 
	 * @param context Context
	 * @param scheduleInfo 스케줄 정보
	 */
	public static void setNotifyLocationSetting(Context context, ScheduleInfo scheduleInfo, String action)
	{
		SharedPreferences mypref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = mypref.edit();
		
		// Read-modify-write of the whole array: each stored entry is re-serialised, and entries
		// whose usn and group_sn both match are replaced under "MODIFY" and dropped under any
		// other action. With stored (1,10) and (2,20), MODIFY (2,20) gives (1,10) and the new
		// entry; any other action gives (1,10) alone.
		ArrayList<ScheduleInfo> scheduleInfos = getNotifylocationSetting(context, false);
		
		JSONArray scheduleArray = new JSONArray();
		int nSubCount = 0;
		
		try {
			
			for(int i = 0; i < scheduleInfos.size();  i++)
			{
				JSONObject object = new JSONObject();
				
				if(scheduleInfos.get(i).Usn == scheduleInfo.Usn &&
					scheduleInfos.get(i).GroupSn == scheduleInfo.GroupSn)
						
				{
					if(action.equals("MODIFY"))
					{
						object.put("usn", scheduleInfo.Usn);
						object.put("group_sn", scheduleInfo.GroupSn);
						object.put("is_enable", scheduleInfo.ScheduleEnable);
						object.put("interval", scheduleInfo.ScheduleInterval);
						object.put("weekday", scheduleInfo.ScheduleWeekday);
						object.put("start", scheduleInfo.ScheduleStart);
						object.put("end", scheduleInfo.ScheduleEnd);
						scheduleArray.put(object);
					}
					// Counts matches so the append step below knows whether the entry already
					// existed.
					nSubCount ++;
				}
				else
				{
					object.put("usn", scheduleInfos.get(i).Usn);
					object.put("group_sn", scheduleInfos.get(i).GroupSn);
					object.put("is_enable", scheduleInfos.get(i).ScheduleEnable);
					object.put("interval", scheduleInfos.get(i).ScheduleInterval);
					object.put("weekday", scheduleInfos.get(i).ScheduleWeekday);
					object.put("start", scheduleInfos.get(i).ScheduleStart);
					object.put("end", scheduleInfos.get(i).ScheduleEnd);
					scheduleArray.put(object);
				}
			}
			
			// When no entry matched, "MODIFY" appends the new entry; any other action leaves the
			// array as it is.
			if(nSubCount == 0 && action.equals("MODIFY"))
			{
				JSONObject object = new JSONObject();
				object.put("usn", scheduleInfo.Usn);
				object.put("group_sn", scheduleInfo.GroupSn);
				object.put("is_enable", scheduleInfo.ScheduleEnable);
				object.put("interval", scheduleInfo.ScheduleInterval);
				object.put("weekday", scheduleInfo.ScheduleWeekday);
				object.put("start", scheduleInfo.ScheduleStart);
				object.put("end", scheduleInfo.ScheduleEnd);
				scheduleArray.put(object);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Written even after a JSONException, so the stored array then holds only the entries
		// built before the error.
		edit.putString("SETTING_NOTIFY_LOCATION", scheduleArray.toString());
		edit.commit();
	}
	
	/**
	 * 알림 설정 정보 초기화
	 * 
	 * @param context Context
	 */
	public static void resetNotifyLocationSetting(Context context)
	{
		SharedPreferences mypref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = mypref.edit();
		// Removing the key makes getNotifylocationSetting return an empty list.
		edit.remove("SETTING_NOTIFY_LOCATION");
		edit.commit();
	}
	
	/**
	 * 알림 정보 구하기
	 * 
	 * @param context Context
	 * @param nGroupSn 그룹SN
	 * @param nUsn 그룹원USN
	 * @param status 상태
	 * @param nLimit 읽기 개수
	 * @return 알림 정보 배열
	 */
	public static ArrayList<NotifyLocationInfo> getNotifyLocation(Context context, int nGroupSn, int nUsn, String status, int nLimit)
	{
		// Reads stored location notes (type 50002) from the local message table, newest first.
		InnerDBHelper helper = new InnerDBHelper(context);
    	SQLiteDatabase db = helper.getWritableDatabase();
		String query = "";
    	String[] selectionArgs = null;
    	ArrayList<NotifyLocationInfo> locationInfos = new ArrayList<NotifyLocationInfo>();
    	Cursor cursor;
    	String strGroupSn = "";
    	
    	// The group and user filter applies only when both numbers are positive; otherwise every
    	// type-50002 row is a candidate.
    	if(nGroupSn > 0 && nUsn > 0)
    	{
    		strGroupSn = "AND group_sn = " + nGroupSn + " AND usn = " + nUsn;
    	}
    	
    	if(status != null && !status.equals(""))
    	{
    		// status is bound as a query argument while the numbers are concatenated; rows are
    		// ordered by reg_date descending and capped at nLimit.
    		query = "SELECT * FROM message WHERE status = ? AND type = 50002 " + strGroupSn +" ORDER BY reg_date DESC" + " LIMIT " + nLimit + " ";
    		selectionArgs = new String[] { status };
    	}
    	else
    	{
    		query = "SELECT * FROM message WHERE type = 50002 " + strGroupSn + " ORDER BY reg_date DESC" + " LIMIT " + nLimit + " ";	
    	}
    	cursor = db.rawQuery(query, selectionArgs);
    	// Column indexes are looked up once by name before the loop.
    	int idxGroupSn = cursor.getColumnIndex("group_sn");
    	int idxUsn = cursor.getColumnIndex("usn");
    	int idxMessage = cursor.getColumnIndex("message");
    	int idxRegDate = cursor.getColumnIndex("reg_date");
    	
    	while (cursor.moveToNext()) 
    	{
    		NotifyLocationInfo notifyLocationInfo = new NotifyLocationInfo();
    		notifyLocationInfo.GroupSn = cursor.getInt(idxGroupSn);
    		notifyLocationInfo.Usn = cursor.getInt(idxUsn);
    		notifyLocationInfo.RegDate = cursor.getLong(idxRegDate);
    		
    		try
    		{
	    		// The message column holds the JSON written by setNotifyLocation; a row whose JSON
	    		// lacks a key is still added with the fields read before the failure.
	    		JSONObject json = new JSONObject(cursor.getString(idxMessage));
	    		notifyLocationInfo.Name = json.getString("name");
	    		notifyLocationInfo.ImgName = json.getString("img_name");
	    		notifyLocationInfo.Message = json.getString("message");
	    		notifyLocationInfo.Accuracy = (float) json.getDouble("accuracy");
	    		notifyLocationInfo.Latitude = json.getDouble("latitude");
	    		notifyLocationInfo.Longitude = json.getDouble("longitude");
	    		notifyLocationInfo.Mode = json.getInt("mode");
	    		notifyLocationInfo.Path = json.getString("path");
	    		notifyLocationInfo.Status = json.getString("status");
	    		notifyLocationInfo.Address = json.getString("address");
	    		notifyLocationInfo.LocationDate = json.getLong("location_date");
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		
    		locationInfos.add(notifyLocationInfo);
    	}
    	// Both the cursor and the database are closed before returning, so callers get plain
    	// objects with no open handles.
    	cursor.close();
    	db.close();
    	return locationInfos;
	}
	
	/**
	 * 알림 저장
	 * 
	 * @param context Context
	 * @param nGroupSn 그룹SN
	 * @param nUsn 사용자USN
	 * @return ApiResult 객체
	 */
	public static ApiResult setNotifyLocation(Context context, int nGroupSn, int nUsn)
    {
		// Builds a location note for one member and stores it in the local message table as
		// unread.
		InnerDBHelper helper = new InnerDBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
    	ApiResult result = new ApiResult();
    	
    	// The member is looked up with partner 0 and the group; a note is stored only for a known
    	// member (Usn > 0) whose Mode is at most 1.
    	MemberInfo memberInfo =  ApiComm.getMemberInfo(context, 0, nGroupSn, nUsn);
    	java.util.Date date = new java.util.Date();
		if(memberInfo != null && memberInfo.Usn > 0 && memberInfo.Mode <= 1)
		{
			// Reverse-geocodes the member's last position into an address through ApiComm before
			// the text is chosen.
			String address = ApiComm.getGeoCodeAddressGoogle(context, memberInfo.LastLatitude, memberInfo.LastLongitude);
			
			String strMessageTitle = "";
			String strMessageBody = "";
			String strMessageType = "";
			if(memberInfo.Mode > 1)
            {
				strMessageTitle = context.getString(CommonUtil.getResourceId(context, "string", "catchloclibs_string_022"))
						+ CommonUtil.setDateToDisp(context, date.getTime(), 16);
				strMessageBody = strMessageTitle + "\n\n" + context.getString(CommonUtil.getResourceId(context, "string", "catchloclibs_string_024"));
				strMessageType = "X";
            }
            else if(memberInfo.LastLocationOutDate > date.getTime() - 1800000L &&
                	memberInfo.LocationStatus && memberInfo.DeviceStatus)
            {
            	// Type "C" is used when the last location's out-date lies within the past 1800000
            	// ms (30 minutes) and both location and device status are true; the body then ends
            	// with the address.
            	strMessageTitle = context.getString(CommonUtil.getResourceId(context, "string", "catchloclibs_string_022"))
						+ CommonUtil.setDateToDisp(context, date.getTime(), 16);
            	strMessageType = "C";
            	strMessageBody = strMessageTitle + "\n\n" + context.getString(CommonUtil.getResourceId(context, "string", "catchloclibs_string_023")) + address;
            }
            else
            {
            	// Otherwise the note is type "N", and its body names the member instead of giving
            	// an address.
            	strMessageTitle = context.getString(CommonUtil.getResourceId(context, "string", "catchloclibs_string_022"))
            			+ CommonUtil.setDateToDisp(context, date.getTime(), 16);
            	strMessageBody = strMessageTitle + "\n\n" + memberInfo.Name + context.getString(CommonUtil.getResourceId(context, "string", "catchloclibs_string_025"));
            	strMessageType = "N";
            }
			
			// The keys written here are the ones getNotifyLocation reads back, so renaming one
			// needs both places changed.
			JSONObject jsonObject = new JSONObject();
	        try {
	        	jsonObject.put("group_sn", nGroupSn);
				jsonObject.put("name", memberInfo.Name);
				jsonObject.put("img_name", memberInfo.ImgName);
				jsonObject.put("path", memberInfo.Path);
				jsonObject.put("mode", memberInfo.Mode);
				jsonObject.put("accuracy", memberInfo.LastAccuracy);
				jsonObject.put("latitude", memberInfo.LastLatitude);
				jsonObject.put("longitude", memberInfo.LastLongitude);
				jsonObject.put("address", address);
				jsonObject.put("message", strMessageBody);
				jsonObject.put("status", strMessageType);
				jsonObject.put("location_date", memberInfo.LastLocationOutDate);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        // Stored with status 'R' and type 50002, so getNotifyLocation finds it and
	        // resetNotifyLocation can turn it to 'C'; single quotes in the JSON become ′ because
	        // the text sits inside a quoted SQL literal.
	        String strQuery = "INSERT INTO message VALUES (null, "+ nGroupSn +", "+ nUsn +", "+ nUsn +", "+ 50002 +", "+ 20002
	  	  	  				+", 'R', '', '"+ jsonObject.toString().replace("'", "′")
	  	  	  				+"', "+ date.getTime() + " , 0, 0 )";
	        
	        db.execSQL(strQuery);
	        db.close();		
	        
			// On success Message carries the note body and Code carries the member's name rather
			// than a status code.
			result.IsOk = true;
			result.Message = strMessageBody;
			result.Code = memberInfo.Name;
		}
		else
		{
			// The database is closed on this path too; IsOk false is the only signal to the
			// caller.
			db.close();
			result.IsOk = false;
		}
		
		return result;
    }

	/**
	 * 알림 읽기
	 * 
	 * @param context Context
	 */
    public static void resetNotifyLocation(Context context)
    {
    	InnerDBHelper helper = new InnerDBHelper(context);
    	SQLiteDatabase db = helper.getWritableDatabase();
	   	
	   	// Marks each unread ('R') location note as read ('C'); notes of other types are untouched.
	   	String query = "UPDATE message SET status = 'C' WHERE status = 'R' AND type = 50002;";
	
	   	db.execSQL(query);
	   	db.close();     
    }
    
    /**
     * Sends a changed schedule to the server and, on acceptance, stores the same schedule locally.
     */
    public static CatchLocResult setModifyLocationNotifyItem(Context context, int buy_sn, String auto_rebuy, 
			int group_sn, int group_usn, String is_enable, String time_start, String time_end, String interval, String weekday )
    {
    	CatchLocResult result = new CatchLocResult();
		
		try
  	   	{
			String url = Common.API_SERVER_ADDR + Common.API_SERVER_PATH + "/api.php";
			HashMap<String, String> params = new HashMap<String, String>();
	       	String data = "";
			params.put("session", Auth.getSessionKey(context));
	    	params.put("api", "set_modify_location_notify_item");
	    	params.put("usn", Auth.getUsn(context) + "");
	    	params.put("buy_sn", buy_sn + "");
	    	params.put("auto_rebuy", auto_rebuy);
	    	params.put("group_sn", group_sn + "");
	    	params.put("group_usn", group_usn + "");
	    	params.put("time_start", time_start);
	    	params.put("time_end", time_end);
	    	params.put("interval", interval);
	    	params.put("weekday", weekday);
	    	params.put("is_enable", is_enable);
			data = ApiComm.postHttp(url, Common.HTTP_TIMEOUT, params);
			
        	if(data != null && !data.equals("") && !data.equals("ERROR"))
        	{
        		JSONObject json = new JSONObject(data);
	       		// Only a server "OK" updates the local copy. interval, weekday, time_start and
	       		// time_end must be integer strings, because a parseInt failure here turns the
	       		// result into FAIL after the server has accepted the change.
	       		if(json.getString("result").equals("OK"))
	       		{
	       			ScheduleInfo scheduleInfo = new ScheduleInfo();
	       			scheduleInfo.Usn = group_usn;
	       			scheduleInfo.GroupSn = group_sn;
	       			scheduleInfo.ScheduleInterval = Integer.parseInt(interval);
	       			scheduleInfo.ScheduleWeekday = Integer.parseInt(weekday);
	       			scheduleInfo.ScheduleStart = Integer.parseInt(time_start);
	       			scheduleInfo.ScheduleEnd = Integer.parseInt(time_end);
	       			
	       			// Only the exact string "Y" enables the schedule.
	       			if(is_enable.equals("Y"))
	       			{
	       				scheduleInfo.ScheduleEnable = true;
	       			}
	       			else
	       			{
	       				scheduleInfo.ScheduleEnable = false;
	       			}
	       			// "MODIFY" replaces or appends the local entry for this group_usn and
	       			// group_sn, so the local settings match what the server accepted.
	       			setNotifyLocationSetting(context, scheduleInfo, "MODIFY");
	       			result.IsOk = true;
	       		}
	       		else
	       		{
	       			result.IsOk = false;
	       		}
	       		result.Code = json.getString("code");
	       		result.Message = json.getString("message");
        	}
		   return result;
	   }
	   catch(Exception e)
	   {
		   result.IsOk = false;
		   result.Code = "FAIL";
		   // Message holds e.getMessage(), which can be null for exceptions without a message.
		   result.Message = e.getMessage();
		   return result;
	   }
    }
    
    public static ApiResult setFirmwareVersionInfo(Context context, int ble_sn, String ble_type, String version)
    {
    	ApiResult result = new ApiResult();
    	 
    	try
	   	{
			String url = Common.API_SERVER_ADDR + Common.API_SERVER_PATH + "/api.php";
			HashMap<String, String> params = new HashMap<String, String>();
	       	String data = "";
			params.put("session", Auth.getSessionKey(context));
	    	params.put("api", "set_firmware_version_info");
	    	params.put("ble_sn", ble_sn + "");
	    	params.put("ble_type", ble_type);
	    	params.put("version", version);
			data = ApiComm.postHttp(url, Common.HTTP_TIMEOUT, params);
			
	    	// Same reply handling as the geofence calls, but the result is an ApiResult.
	    	if(data != null && !data.equals("") && !data.equals("ERROR"))
	    	{
	    		JSONObject json = new JSONObject(data);
	       		if(json.getString("result").equals("OK"))
	       		{
	       			result.IsOk = true;
	       		}
	       		else
	       		{
	       			result.IsOk = false;
	       		}
	       		result.Code = json.getString("code");
	       		result.Message = json.getString("message");
	    	}
		   return result;
	   }
	   catch(Exception e)
	   {
		   result.IsOk = false;
		   result.Code = "FAIL";
		   result.Message = e.getMessage();
		   return result;
	   }
    }
    
    /**
     * Returns 0 until setAppInstallTime stores a value; getLastLocationtDate uses it as a lower
     * bound.
     */
    public static long getAppInstallTime(Context context)
    {
    	SharedPreferences mypref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
    	long lAppInstallTime = mypref.getLong("APP_INSTALL_TIME", 0);
    	
	    return lAppInstallTime;
    }
    
    /**
     * Overwrites any earlier value; nothing here keeps the first install time once another is
     * written.
     */
    public static void setAppInstallTime(Context context, long lAppInstallTime)
    {
    	SharedPreferences mypref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = mypref.edit();
		edit.putLong("APP_INSTALL_TIME", lAppInstallTime);
		edit.commit();
    }
}
