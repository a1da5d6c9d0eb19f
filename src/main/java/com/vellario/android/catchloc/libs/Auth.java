/*
 * Keeps the signed-in member's identity and session state in static fields shared across the
 * process. setDeviceInfo fills the device-side fields once. LoginProcess or RefreshSession then
 * builds a session key, calls the server and copies the returned member data into those fields.
 * For status "C" members, a few values are also saved to the settings SharedPreferences so that
 * the *Local getters can read them back later. getCertKey joins the cached fields with a SHA-1
 * hash, so it depends on setDeviceInfo having run first.
 */
package com.vellario.android.catchloc.libs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.Date;
import java.util.Locale;

class Auth 
{
	// MEMBERS.
    private static SharedPreferences mPref = null;
    
	private static int mUsn = 0;
	private static int mPartnerSn = 0;
	private static int mMemberSn = 0;
	private static String mPhone = "";
	private static String mPhoneGlobal = "";
	private static String mDevice = "";
	private static String mName = "";
	private static String mStatus = "";
	private static String mPinCode = "";
	private static boolean mPremium = false;
	private static String mCountryCode = "";
	private static String mLanguageCode = "";
	private static int mVersionCode = 0;
	private static String mSessionKey = null;
	/**
	 * Starts from the library default until setDeviceInfo or getAppInfo reads the stored value.
	 */
	private static String mAppInfo = Common.APP_INFO_DEFAULT;
	private static String mPlatform = "";
	
	private static boolean mIsVerify = false;
	private static boolean mIsAdmin = false;
	private static boolean mIsSuper = false;
	private static boolean mIsSession = false;
	private static boolean mIsChargedMember = false;
	private static boolean mIsDeviceSet = false;
	
	private static MemberInfo mMyInfo;
	private static CatchLocMember mMyCatchlocInfo;
	
	/**
	 * The mIsDeviceSet guard makes this run once per process, so later calls, even with another
	 * context, change nothing.
	 */
	static void setDeviceInfo(Context context)
	{
		// Check.
		if(mIsDeviceSet == true)
		{
			return;
		}
		
        // Get app info.
        mPref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
        mAppInfo = mPref.getString("SETTING_APP_INFO", Common.APP_INFO_DEFAULT);

		mPhone = "EKSAPDKDJEJHFHSALEJDJ";
		mPhoneGlobal = mPhone;
		mDevice = "";
		
		mLanguageCode = CommonUtil.getLanguageCode();
		if(mLanguageCode == null){mLanguageCode = "";}
		
		mCountryCode = Locale.getDefault().getCountry();
		// A null or empty country both end as "", so later string joins never see null.
		if(mCountryCode == null || mCountryCode.equals("")){mCountryCode = "";}
		
		mVersionCode = 0;
		// If the package lookup fails, the version stays 0 instead of aborting setup.
		try{mVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionCode;} catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}
		
		mIsDeviceSet = true;
	}
	
	/**
	 * The session key is built before the login call because the request carries it. Every
	 * exception is printed and swallowed, so fields set before a failure stay and the flags below
	 * are left as they were.
	 */
	static void LoginProcess(Context context, boolean is_cache)
	{
		try
		{
			setDeviceInfo(context);
			
			// Set mSessionKey.
			mSessionKey = getCertKey(context);
			
			// Login API call.
			LoginProcessData login = ApiComm.LoginProcess(context, is_cache, CatchlocLibs.getLicenseInfo(context).PartnerSn, CatchlocLibs.getMemberKey(context), mCountryCode);
			
			// Setting member info.
			mMyInfo = login.MyInfo;
			// A null login result or MyInfo throws here and lands in the catch block.
			mUsn = mMyInfo.Usn;
			mMyCatchlocInfo = login.MyCatchlocInfo;
			mPartnerSn = mMyInfo.PartnerSn;
			mMemberSn = mMyCatchlocInfo.MemberSn;
			mPlatform = mMyInfo.Platform;
			
			// A negative USN leaves mIsSession false, yet mIsVerify is still set below once the
			// block finishes.
			if(mUsn >= 0)
			{
				if(mUsn == 0)
				{
					mName = "";
					mStatus = "";
				}
				else
				{
					mName = mMyInfo.Name;
					mStatus = mMyInfo.Status;
					mPinCode = mMyInfo.PinCode;

					// For example, PremiumRemain 0 gives false and 3 gives true.
					if(mMyInfo.PremiumRemain > 0) {mPremium = true;} else {mPremium = false;}
				}
				
				// For CATCHLOC's member.
				if(mMyInfo.Status.equals("C"))
				{
					// Setting CATCHLOC member info.
					mMyCatchlocInfo = login.MyCatchlocInfo;
					// Only status "C" members refresh the app info and persist their platform,
					// USN, partner and member serials; commit writes synchronously before
					// returning.
					mAppInfo = mMyInfo.AppInfo;
					
					// Save auth.
					mPref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = mPref.edit();
					
					edit.putString("PLATFORM", mPlatform);
					edit.putInt("MEMBER_USN", mUsn);
					edit.putInt("PARTNER_SN", mPartnerSn);
					edit.putInt("MEMBER_SN", mMemberSn);
					
					edit.putString("SETTING_APP_INFO", mMyInfo.AppInfo);

					edit.commit();
				}
				
				//.Login success.
				mIsSession = true;
			}
					

			// Admin and super rights come from this fixed list of USNs; only the first one also
			// sets super.
			if(mUsn == 10000001 || mUsn == 10000008 || mUsn == 10000010 || mUsn == 10277576){mIsAdmin = true;}
			
			if(mUsn == 10000001){mIsSuper = true;}
			
			mIsVerify = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same flow as LoginProcess but through the member-verify call. It leaves the admin, super and
	 * verify flags, and the CatchLoc member object, untouched.
	 */
	static void RefreshSession(Context context, String type)
	{
		try
		{
			setDeviceInfo(context);
			
			// Set mSessionKey.
			mSessionKey = getCertKey(context);
			
			// Member verify API call.
			mMyInfo = ApiComm.getMemberVerify(context, CatchlocLibs.getLicenseInfo(context).PartnerSn, CatchlocLibs.getMemberKey(context), mCountryCode, type);
			
			// Setting member info.
			mUsn = mMyInfo.Usn;
			mPartnerSn = mMyInfo.PartnerSn;
			// The verify call returns only MemberInfo, so MemberSn is read from the CatchLoc info
			// kept by the last LoginProcess.
			mMemberSn = mMyCatchlocInfo.MemberSn;
			mPlatform = mMyInfo.Platform;
			
			if(mUsn >= 0)
			{
				if(mUsn == 0)
				{
					mName = "";
					mStatus = "";
				}
				else
				{
					mName = mMyInfo.Name;
					mStatus = mMyInfo.Status;
					mPinCode = mMyInfo.PinCode;

					if(mMyInfo.PremiumRemain > 0) {mPremium = true;} else {mPremium = false;}
				}
				
				// For CATCHLOC's member.
				if(mMyInfo.Status.equals("C"))
				{
					// Save auth.
					mPref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = mPref.edit();
					
					edit.putString("PLATFORM", mPlatform);
					edit.putInt("MEMBER_USN", mUsn);
					edit.putInt("PARTNER_SN", mPartnerSn);
					edit.putInt("MEMBER_SN", mMemberSn);
					
					edit.putString("SETTING_APP_INFO", mMyInfo.AppInfo);

					edit.commit();
				}
				
				//.Login success.
				mIsSession = true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	static String getPlatform(Context context)
	{
		// Falls back to the stored value when the cache is null or empty.
		if(mPlatform == null || mPlatform.equals("")){mPlatform = getPlatformLocal(context);}
		return mPlatform;
	}
	
	public static String getPlatformLocal(Context context)
    {
        mPref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
        // Defaults to Common.PLATFORM when nothing is stored, and overwrites the cached value
        // either way.
        mPlatform = mPref.getString("PLATFORM", Common.PLATFORM);
        return mPlatform;
    }

    // The package name that create_member registered is the member's platform.
    static void savePackage(Context context, String packageName)
    {
        setPlatform(context, packageName);
    }

    /**
     * Updates memory and SharedPreferences together, so getPlatform and getPlatformLocal agree
     * afterwards.
     */
    public static void setPlatform(Context context, String platform)
    {
        mPlatform = platform;
        mPref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mPref.edit();
        edit.putString("PLATFORM", mPlatform);
        edit.commit();
    }
	
	public static int getUsn(Context context)
    {
        return mUsn;
    }
    
    public static int getUsnLocal(Context context)
    {
        mPref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
        // -1 means no USN was ever saved; this also replaces the cached USN.
        mUsn = mPref.getInt("MEMBER_USN", -1);
        return mUsn;
    }

    public static int getPartnerSn(Context context)
    {
        return mPartnerSn;
    }

    public static int getPartnerSnLocal(Context context)
    {
        mPref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
        // Defaults to 0 when nothing is stored and replaces the cached value.
        mPartnerSn = mPref.getInt("PARTNER_SN", 0);
        return mPartnerSn;
    }
	
	static String getPhone(Context context)
    {
        return mPhone;
    }
    
    static String getPhoneGlobal(Context context)
    {
        return mPhoneGlobal;
    }
    
    static String getDevice(Context context)
    {
        return mDevice;
    }
    
    static String getName(Context context)
    {
        return mName;
    }
    
    static String getStatus(Context context)
    {
        return mStatus;
    }
    
    static String getPinCode(Context context)
    {
        return mPinCode;
    }
    
    static boolean getPremium(Context context)
    {
        return mPremium;
    }
    
    static String getCountryCode(Context context)
    {
        return mCountryCode;
    }
    
    static String getLanguageCode(Context context)
    {
        return mLanguageCode;
    }
    
    static int getVersionCode(Context context)
    {
        return mVersionCode;
    }
    
    static String getSessionKey(Context context)
    {
        // Built lazily on first use. LoginProcess and RefreshSession rebuild it each time with a
        // new timestamp.
        if(mSessionKey == null)
        {
            mSessionKey = getCertKey(context);
        }
        
        return mSessionKey;
    }
    
    static String getAppInfo(Context context)
    {
        // Get app info.
        mPref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
        // Unlike the other getters, this always re-reads SharedPreferences rather than returning
        // the cached field.
        mAppInfo = mPref.getString("SETTING_APP_INFO", Common.APP_INFO_DEFAULT);
        return mAppInfo;
    }
	
	static boolean getIsVerify(Context context)
	{
		return mIsVerify;
	}
	
	static boolean getIsAdmin(Context context)
	{
		return mIsAdmin;
	}
	
	static boolean getIsSuper(Context context)
	{
		return mIsSuper;
	}
	
	static boolean getIsSession(Context context)
	{
		return mIsSession;
	}
	
	static boolean getIsChargedMember(Context context)
	{
		return mIsChargedMember;
	}

	static MemberInfo getMyInfo(Context context)
	{
		return mMyInfo;
	}
	
	static CatchLocMember getMyCatchlocInfo(Context context)
	{
		return mMyCatchlocInfo;
	}
	
	// Make cert key.
	static String getCertKey(Context context)
	{
		String key = "";
		
		long check_date = (new Date()).getTime();
		String svr_cert_key = "YOUR_SERVER_CERT_KEY";
		
		// The server cert key goes only into the hash input and never appears in the plain part of
		// the key.
		String hash_in = check_date + "|" + mDevice + "|" + svr_cert_key + "|" + mPhone;
		// Result shape is platform|country|language|version|time|device|phone|sha1, where time is
		// the same millisecond value used in the hash.
		key = getPlatform(context) + "|" + mCountryCode + "|" +  mLanguageCode + "|" + mVersionCode + "|" + check_date + "|" + mDevice  + "|" + mPhone + "|" + CommonUtil.getHashSHA1(hash_in.getBytes());
		
		return key;
	}
	
	static String getPinCode()
	{
		// Check pin code.
		if(mPinCode == null || mPinCode.length() != 9)
		{
			return "";
		}
		else
		{
			return mPinCode;
		}
	}
}
