package com.vellario.android.catchloc.libs;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

@SuppressLint("InlinedApi")
class MyLocation 
{
	static LocationManager			mLocationManager;
	final static int 				LOCATION_MODE_NORMAL		= 0;
	final static int 				LOCATION_MODE_REALTIME		= 1;
	static int						mMode;
	static PendingIntent 			mPendingIntent;
	static Criteria 				mCriteria;
	static SharedPreferences		mPref;
	
	static LatLng mLatLng;
	static String mLocationMode;
	static Location mLastLocation = null;
	
	/**********************************************************
	Description : 위치정보 수신을 시작한다.
	Parameters : context - 컨텍스트, mode - 모드(LOCATION_MODE_NORMAL(중간), LOCATION_MODE_REALTIME(정밀), 그 외(저전력))
	**********************************************************/
	static void startLocationUpdate(final Context context, final int mode)
	{
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);        
    	
    	if (mPendingIntent == null) {
    		Intent i = new Intent(context, MyLocationReceiver.class);
    		i.setAction(MyLocationReceiver.LOCATION_UPDATE);
    		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ) i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
    		mPendingIntent = PendingIntent.getBroadcast(context, Common.PENDING_REQUEST_CODE_LOCATION_MANAGER, i, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    	
    	mLastLocation = null;
    	mMode = mode;
       	
		if (mMode == LOCATION_MODE_NORMAL) {
			mLocationMode = "NETWORK";
		   	mCriteria = new Criteria();
	    	mCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
	    	mCriteria.setPowerRequirement(Criteria.POWER_MEDIUM);
	    	mCriteria.setAltitudeRequired(false);
	    	mCriteria.setBearingRequired(false);
	    	mCriteria.setSpeedRequired(false);
	    	mCriteria.setCostAllowed(true);
	    	
        	// Network Provider
        	mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mPendingIntent);
		} else if (mMode == LOCATION_MODE_REALTIME) {
			mLocationMode = "GPS";
		   	mCriteria = new Criteria();
	    	mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
	    	mCriteria.setPowerRequirement(Criteria.POWER_HIGH);
	    	mCriteria.setAltitudeRequired(false);
	    	mCriteria.setBearingRequired(false);
	    	mCriteria.setSpeedRequired(false);
	    	mCriteria.setCostAllowed(true);
	    		    	
        	// Gps Provider
        	mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mPendingIntent);
        	// Network Provider
        	mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 6000, 0, mPendingIntent);
        	
        	// 업데이트 시간 저장
        	Date current_date = new Date();
        	mPref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
    		SharedPreferences.Editor ed = mPref.edit(); 
    		ed.putLong("LAST_GPS_REQUEST_TIME", current_date.getTime());
    		ed.commit();
		} else {
			mLocationMode = "";
		   	mCriteria = new Criteria();
	    	mCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
	    	mCriteria.setPowerRequirement(Criteria.POWER_LOW);
	    	mCriteria.setAltitudeRequired(false);
	    	mCriteria.setBearingRequired(false);
	    	mCriteria.setSpeedRequired(false);
	    	mCriteria.setCostAllowed(true);
	    	
        	// Network Provider
        	mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mPendingIntent);
		} 
	}
	
	/**********************************************************
	Description : 위치정보 수신을 중단한다.
	**********************************************************/
	static void stopLocationUpdate(final Context context)
	{
		if (mLocationManager == null) mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		if (mPendingIntent == null) {
    		Intent i = new Intent(context, MyLocationReceiver.class);
    		i.setAction(MyLocationReceiver.LOCATION_UPDATE);
    		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ) i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
    		mPendingIntent = PendingIntent.getBroadcast(context, Common.PENDING_REQUEST_CODE_LOCATION_MANAGER, i, PendingIntent.FLAG_UPDATE_CURRENT);
        }
		
		mLocationManager.removeUpdates(mPendingIntent);
	}
	
	/**********************************************************
	Description : 최신 위치정보를 반환한다.
	Return : Location - 로케이션 데이터
	**********************************************************/
	static Location getMyLocation(final Context context)
	{
		Location location;
		
		if (mLastLocation == null) {
			location = getCurrentLocation(context);
		} else {
			location = mLastLocation;
		}
		
		return location;
	}
	
	/**********************************************************
	Description : 마지막으로 알려진 위치정보 중 최신 것을 반환한다.
	Return : Location - 로케이션 데이터
	**********************************************************/
	static Location getCurrentLocation(final Context context)
	{		
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);  

		if (mMode == LOCATION_MODE_NORMAL) {
		   	mCriteria = new Criteria();
	    	mCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
	    	mCriteria.setPowerRequirement(Criteria.POWER_MEDIUM);
	    	mCriteria.setAltitudeRequired(false);
	    	mCriteria.setBearingRequired(false);
	    	mCriteria.setSpeedRequired(false);
	    	mCriteria.setCostAllowed(true);
		} else if (mMode == LOCATION_MODE_REALTIME) {
		   	mCriteria = new Criteria();
	    	mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
	    	mCriteria.setPowerRequirement(Criteria.POWER_HIGH);
	    	mCriteria.setAltitudeRequired(false);
	    	mCriteria.setBearingRequired(false);
	    	mCriteria.setSpeedRequired(false);
	    	mCriteria.setCostAllowed(true);
		} else {
		   	mCriteria = new Criteria();
	    	mCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
	    	mCriteria.setPowerRequirement(Criteria.POWER_LOW);
	    	mCriteria.setAltitudeRequired(false);
	    	mCriteria.setBearingRequired(false);
	    	mCriteria.setSpeedRequired(false);
	    	mCriteria.setCostAllowed(true);
		} 
		
		String provider = mLocationManager.getBestProvider(mCriteria, true);
		if (provider == null) provider = LocationManager.NETWORK_PROVIDER;
		Location location_gps = mLocationManager.getLastKnownLocation(provider); 
    	Location location_network = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
   
    	if (location_gps == null) {
    		return location_network;
    	} else if (location_network == null) {
    		return location_gps;
    	} else {
    		if (location_gps.getTime() >= location_network.getTime()) {
    			return location_gps;
    		} else {
    			return location_network;
    		}
    	}
	}
}
