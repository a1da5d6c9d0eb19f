/*
 * Turns Bluetooth LE advertisements into beacon presence, zone entry and exit events, and
 * notifications. All of its state lives in static fields that every instance shares. The
 * constructor loads settings and creates the scanner that suits the API level. The scanners pass
 * each sighting to setBleScanInfo, which decodes the iBeacon payload with getBeaconInfo and
 * records the beacon in either the user-geofence maps or the static-geofence maps. A first
 * sighting triggers an IN check, and two Handler loops sweep the maps, dropping beacons that were
 * not heard within the timeout and reporting them OUT; each loop skips its first two sweeps.
 */
package com.vellario.android.catchloc.libs;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint({"NewApi","DefaultLocale"})
public class ManageBeaconService
{
	static final int BLE_START_DELAY = 5000;		//미사용
	static final int BLE_RESTART_DELAY = 500;		//미사용
	// Each constructor call creates at most one scanner: this one on API 21 and above, or
	// mBleDeviceScannerApi18 on API 18 to 20. Below API 18 both stay null, and start, stop and
	// restart then do nothing.
	static BleDeviceScanner mBleDeviceScanner;
	static BleDeviceScannerApi18 mBleDeviceScannerApi18;
	// User-geofence beacons (Action 0) currently counted as in range, keyed by the serial as a
	// string. An entry is added on first sighting and removed by checkBleGeofenceOut once its
	// LastDate is older than mBleGeofenceDuration.
	static HashMap<String, BeaconInfo> mBleGeofenceList	= new HashMap<String, BeaconInfo>();
	// Static-geofence beacons (Action 1 to 7), keyed the same way. Entries are only added while
	// mPartnerSn is positive, and checkBleStaticGeofenceOut prunes them.
	static HashMap<String, BeaconInfo> mBleStaticList	= new HashMap<String, BeaconInfo>();
	static HashMap<String, BeaconInfo> mBleStaticInOutList = new HashMap<String, BeaconInfo>();
	
	// Alert settings keyed "<Bsn>_<Type>", e.g. "65_GPER". The IN and OUT checks rebuild this key
	// from BeaconSn and Type, so both parts must match exactly for a notice to be sent.
	static HashMap<String, BleGeofenceInfo> mBleGeofenceSetting = new HashMap<String, BleGeofenceInfo>();
	
	static Context mContext;
	
	// Sweep counters: each sweep call increments its own counter, and does real work only once the
	// counter exceeds 1. Start and restart reset the user counter to 0; this class never resets
	// the static counter.
	static int mBleGeofenceCount		= 0;
	static int mBleStaticGeofenceCount	= 0;
	// These flags stop a second sweep loop from being scheduled while one is already running.
	// setBleGeofenceInit tests the user flag, and checkBleStaticIn tests the static flag.
	static boolean mIsBleGeofenceStarting			= false;
	static boolean mIsBleStaticGeofenceStarting		= false;
	
	// The minimum getDataAccuracy score (0 to 100) a sighting needs before it is recorded. Because
	// the score is never negative, 0 accepts every sighting.
	static int mBleGeofenceSensitivity				= 0;
	// Serves as the user loop period and also as the silence timeout for both sweeps. The
	// constructor replaces this initial value with the stored setting, which defaults to 5000 ms.
	static long mBleGeofenceDuration				= 10000L;
	// Only the scheduling of the static loop uses this value; its timeout comes from
	// mBleGeofenceDuration.
	static long mBleStaticGeofenceDuration			= 20000L;
	// Counts accepted sightings since the last user sweep, and counts those reporting RSSI 127
	// separately. Each tick of the user loop sets both back to 0.
	static int mBleCountTotal						= 0;
	static int mBleCountUnknown						= 0;
	
	static int mApiVersion				= 0;
	// A positive partner number enables static tracking and starts the static loop in the
	// constructor.
	static int mPartnerSn				= 0;
	static int mMemberSn				= 0;
	
	// True only when the last settings reload returned at least one geofence. It gates
	// setBleGeofenceInit and keeps the user loop rescheduling.
	static boolean mBleGeofenceEnable	= false;
	
	// Holds devices whose beacon serial is above 1, keyed by the MAC address as reported. The
	// first device object stored for an address is kept.
	public static HashMap<String, BluetoothDevice> mBluetoothDeviceList = new HashMap<String, BluetoothDevice>();
	// Holds devices advertising as DfuTarg, keyed by their MAC address in upper case with the
	// colons removed.
	public static HashMap<String, BluetoothDevice> mBluetoothDeviceDfu = new HashMap<String, BluetoothDevice>();
    
    // Loads sensitivity, timeout and account numbers from the settings preferences into the shared
    // static fields. Constructing another instance therefore resets the flags and scanners for
    // every user of this class.
    ManageBeaconService(Context context)
    {
    	mContext = context;
    	
    	SharedPreferences pref = context.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
		mBleGeofenceSensitivity	= pref.getInt("SETTING_BLE_GEOFENCE_SENSITIVITY", 0);
		mBleGeofenceDuration	= pref.getLong("SETTING_BLE_GEOFENCE_DURATION", 5000L);
		mIsBleGeofenceStarting		= false;
		mIsBleStaticGeofenceStarting= false;
		mPartnerSn					= pref.getInt("PARTNER_SN", 0);
		mMemberSn					= pref.getInt("MEMBER_SN", 0);
		
		mBleGeofenceEnable			= resetBleGeofenceSetting(context);
		
		mApiVersion					= android.os.Build.VERSION.SDK_INT;
    	// Chooses the scanner: API 21 and above uses the scanner that takes a scan mode, API 18 to
    	// 20 uses the older one, and lower levels get none.
    	if(mApiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP)
    	{ 
	    	mBleDeviceScanner = new BleDeviceScanner(mContext);
    	} 
    	else if (mApiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
    	{
    		mBleDeviceScannerApi18 = new BleDeviceScannerApi18(mContext);
    	}
		
		if(mPartnerSn > 0)
		{
			setBleStaticGeofenceThread(context);
		}
    }
    
    // Reloads geofence settings, then restarts whichever scanner exists. Setting mBleGeofenceCount
    // to 0 repeats the warm-up, so IN notices wait for two further user sweeps and OUT notices for
    // three. Clearing mIsBleGeofenceStarting lets the next setBleGeofenceInit schedule a loop
    // again.
    void restartBeacon(boolean is_force, int ScanMode)
    { 
		if(!CommonUtil.checkDeviceApi18(mContext)) return;
		
		mBleGeofenceEnable = resetBleGeofenceSetting(mContext);
		
		mIsBleGeofenceStarting	= false;
		mBleGeofenceCount		= 0;
		
		//업글버전
		if(mBleDeviceScanner != null && mApiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			mBleDeviceScanner.restartBleScan(is_force, ScanMode);
		} //업글전
		else if(mBleDeviceScannerApi18 != null && mApiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			mBleDeviceScannerApi18.restartBleScan(is_force);
		} 
    }
    
    // Prepares the same way as restartBeacon. Returns the scanner's own result, or false when the
    // device check fails or this API level created no scanner.
    boolean startBeacon(boolean is_force, int ScanMode)
    {
		if(!CommonUtil.checkDeviceApi18(mContext)) return false;
		
		mBleGeofenceEnable = resetBleGeofenceSetting(mContext);
		
		mIsBleGeofenceStarting	= false;
		mBleGeofenceCount		= 0;
		
		if(mBleDeviceScanner != null && mApiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			return mBleDeviceScanner.startBleScan(is_force, ScanMode);
		} 
		else if(mBleDeviceScannerApi18 != null && mApiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			return mBleDeviceScannerApi18.startBleScan(is_force);
		} 
		return false;
    }
    
    // Unlike start and restart, this keeps mBleGeofenceCount. The user loop is not cancelled here;
    // it ends only at a tick where mBleGeofenceEnable is false.
    void stopBeacon(boolean is_force)
    {
		if(!CommonUtil.checkDeviceApi18(mContext)) return;
		
		mBleGeofenceEnable = resetBleGeofenceSetting(mContext);
		mIsBleGeofenceStarting = false;
		
		if(mBleDeviceScanner != null && mApiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			mBleDeviceScanner.stopBleScan(is_force);
		} 
		else if(mBleDeviceScannerApi18 != null && mApiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			mBleDeviceScannerApi18.stopBleScan(is_force);
		} 
    }
    
    // Asks ApiComm to reset and reload geofence info, then stores each returned entry under
    // "<Bsn>_<Type>"; a later entry with the same key replaces an earlier one. Returns true only
    // for a non-null, non-empty list, and callers store that result as mBleGeofenceEnable.
    static boolean resetBleGeofenceSetting(Context context)
    {	
    	ApiComm.resetGeofenceInfo(context);
    	
    	ArrayList<BleGeofenceInfo> geofence_list = ApiComm.getGeofenceList(context, 0);
    	if(geofence_list != null && geofence_list.size() > 0)
    	{
    		for(int i=0;i<geofence_list.size();i++)
    		{
    			mBleGeofenceSetting.put(geofence_list.get(i).Bsn + "_" + geofence_list.get(i).Type, geofence_list.get(i));
    		} 
    		return true;
    	} 
    	return false;
    }

    // Runs once per advertisement. Only devices named GPER, KEYCO, DfuTarg or LINK are handled,
    // and a null name is skipped before any equals call. A beacon with Action above 0 goes to the
    // static maps and the rest go to the user maps. The serial must exceed 1, so serials 0 and 1
    // are never tracked.
    static void setBleScanInfo(BluetoothDevice device, int rssi, byte[] scanRecord) //beacon sensitivity check
    {	
    	if(device.getName() != null && (device.getName().equals("GPER") | device.getName().equals("KEYCO") | device.getName().equals("DfuTarg") | device.getName().equals("LINK")))
    	{
    		BeaconInfo beacon = getBeaconInfo(device, rssi, scanRecord);
    	
	    	//fw update================================
	    	if(device.getName().equals("DfuTarg"))
	    	{
		    	if(mBluetoothDeviceDfu == null)
		    	{
			    	mBluetoothDeviceDfu = new HashMap<String, BluetoothDevice>();
		    	}
		    	
		    	// Later advertisements from an address already stored leave its entry unchanged.
		    	if(mBluetoothDeviceDfu.get(device.getAddress().toUpperCase().replace(":", "")) == null)
		    	{
			    	mBluetoothDeviceDfu.put(device.getAddress().toUpperCase().replace(":",""), device);
		    	} 
	    	} 
	    	//=========================================
	    	
	    	if(beacon != null && beacon.BeaconSn > 1)
	    	{     		 
		    	if(mBluetoothDeviceList == null)
		    	{
			    	mBluetoothDeviceList = new HashMap<String, BluetoothDevice>();
		    	} 
		    	
		    	if(mBluetoothDeviceList.get(beacon.MacAddress) == null)
		    	{
			    	mBluetoothDeviceList.put(beacon.MacAddress, device);
		    	} 
		    	
	    		long scan_date = new Date().getTime();
	    		mBleCountTotal++;
	    		// This class treats an RSSI of 127 as unknown; getDataAccuracy also scores it 0.
	    		if(beacon.Rssi == 127)
	    		{
		    		mBleCountUnknown++;
	    		}
	    		
	    		//static geofence
	    		if(beacon.Action > 0)
	    		{
	    			
	    			
	    			if(MyLocationService.mBeaconStaticList == null)
	    			{
	    				MyLocationService.mBeaconStaticList = new HashMap<String, BeaconInfo>();
	    			}
	    			
	    			if(mBleStaticList == null)
	    			{
	    				mBleStaticList = new HashMap<String, BeaconInfo>();
	    			}
	    			
		    		// Static tracking requires a partner number. A sighting scoring below the
		    		// sensitivity is dropped here, so it neither refreshes LastDate nor keeps the
		    		// beacon present.
		    		if(mPartnerSn > 0 && beacon.Accuracy >= mBleGeofenceSensitivity)
		    		{
			    		
			    		
		        		//정보 업데이트
		        		if(MyLocationService.mBeaconStaticList.get(beacon.BeaconSn + "") == null)
		        		{
		        			beacon.ReceiveCount = 1;
		        			beacon.FindDate = scan_date;
		        			beacon.LastDate = scan_date;	    				
		            		MyLocationService.mBeaconStaticList.put(beacon.BeaconSn + "", beacon);	
		        		}
		        		else
		        		{
		        			MyLocationService.mBeaconStaticList.get(beacon.BeaconSn + "").IsSOS = beacon.IsSOS;
		        			MyLocationService.mBeaconStaticList.get(beacon.BeaconSn + "").Battery = beacon.Battery;
		        			MyLocationService.mBeaconStaticList.get(beacon.BeaconSn + "").Rssi= beacon.Rssi;
		        			MyLocationService.mBeaconStaticList.get(beacon.BeaconSn + "").Power = beacon.Power;
		        			MyLocationService.mBeaconStaticList.get(beacon.BeaconSn + "").LastDate = scan_date;
		        			MyLocationService.mBeaconStaticList.get(beacon.BeaconSn + "").Accuracy = beacon.Accuracy;
		        			
		        			MyLocationService.mBeaconStaticList.get(beacon.BeaconSn + "").ReceiveCount++;
		        		}         		
			    		
		        		if(mBleStaticList.get(beacon.BeaconSn + "") == null)
		        		{
		        			beacon.ReceiveCount = 1;
		        			beacon.FindDate = scan_date;
		        			beacon.LastDate = scan_date;	    				
		        			mBleStaticList.put(beacon.BeaconSn + "", beacon);
		        			// The IN logic runs only on the first sighting since the beacon was
		        			// last pruned; continuous presence never repeats it.
		        			checkBleStaticIn(mContext, beacon);
		        		}
		        		else
		        		{
		        			mBleStaticList.get(beacon.BeaconSn + "").IsSOS = beacon.IsSOS;
		        			mBleStaticList.get(beacon.BeaconSn + "").Battery = beacon.Battery;
		        			mBleStaticList.get(beacon.BeaconSn + "").Rssi = beacon.Rssi;
		        			mBleStaticList.get(beacon.BeaconSn + "").Power = beacon.Power;
		        			mBleStaticList.get(beacon.BeaconSn + "").LastDate = scan_date;
		        			mBleStaticList.get(beacon.BeaconSn + "").Accuracy = beacon.Accuracy;
		        			
		        			mBleStaticList.get(beacon.BeaconSn + "").ReceiveCount++;
		        			
		        			// While the beacon stays in range, FindDate moves forward at most once
		        			// a minute. For sightings at T, T+30 s and T+61 s, FindDate is T and
		        			// then becomes T+61 s.
		        			if(scan_date - mBleStaticList.get(beacon.BeaconSn + "").FindDate > 60000L) //1분당 한번 업데이트
		        			{
		        				mBleStaticList.get(beacon.BeaconSn + "").FindDate = scan_date;
		        			}
		        		}
		    		}
	    		}
	    		else
	    		{
		    		//user geofence
		    		if(MyLocationService.mBeaconUserList == null)
		    		{
			    		MyLocationService.mBeaconUserList = new HashMap<String, BeaconInfo>();
		    		}
		    	
		    		if(mBleGeofenceList == null)
		    		{
			    		mBleGeofenceList = new HashMap<String, BeaconInfo>();
		    		}
		    		
		    		// Applies the same sensitivity filter as the static branch, but without
		    		// requiring a partner number.
		    		if(beacon.Accuracy >= mBleGeofenceSensitivity)
		    		{     			
			    		
			    		
		    			//정보 업데이트
		        		if(MyLocationService.mBeaconUserList.get(beacon.BeaconSn + "") == null)
		        		{
		        			beacon.ReceiveCount = 1;
		        			beacon.FindDate = scan_date;
		        			beacon.LastDate = scan_date;	    				
		        			MyLocationService.mBeaconUserList.put(beacon.BeaconSn + "", beacon);	
		        		}
		        		else
		        		{
		        			MyLocationService.mBeaconUserList.get(beacon.BeaconSn + "").IsSOS = beacon.IsSOS;
		        			MyLocationService.mBeaconUserList.get(beacon.BeaconSn + "").Battery = beacon.Battery;
		        			MyLocationService.mBeaconUserList.get(beacon.BeaconSn + "").Rssi= beacon.Rssi;
		        			MyLocationService.mBeaconUserList.get(beacon.BeaconSn + "").Power = beacon.Power;
		        			MyLocationService.mBeaconUserList.get(beacon.BeaconSn + "").LastDate = scan_date;
		        			MyLocationService.mBeaconUserList.get(beacon.BeaconSn + "").Accuracy = beacon.Accuracy;
		        			
		        			MyLocationService.mBeaconUserList.get(beacon.BeaconSn + "").ReceiveCount++;
		        		}         		
			    		
		        		if(mBleGeofenceList.get(beacon.BeaconSn + "") == null)
		        		{
		        			beacon.ReceiveCount = 1;
		        			beacon.FindDate = scan_date;
		        			beacon.LastDate = scan_date;	    				
		        			mBleGeofenceList.put(beacon.BeaconSn + "", beacon);
		        			// IN is evaluated only on the first sighting after entry, or after a
		        			// timeout has removed the beacon.
		        			checkBleGeofenceIn(mContext, beacon);
		        		}
		        		else
		        		{
		        			mBleGeofenceList.get(beacon.BeaconSn + "").IsSOS = beacon.IsSOS;
		        			mBleGeofenceList.get(beacon.BeaconSn + "").Battery = beacon.Battery;
		        			mBleGeofenceList.get(beacon.BeaconSn + "").Rssi = beacon.Rssi;
		        			mBleGeofenceList.get(beacon.BeaconSn + "").Power = beacon.Power;
		        			mBleGeofenceList.get(beacon.BeaconSn + "").LastDate = scan_date;
		        			mBleGeofenceList.get(beacon.BeaconSn + "").Accuracy = beacon.Accuracy;
		        			
		        			mBleGeofenceList.get(beacon.BeaconSn + "").ReceiveCount++;
		        		}
		        		
		        		// Broadcasts the tracked entry, not the freshly parsed object, so
		        		// receivers see the accumulated ReceiveCount and FindDate.
		        		CommonUtil.sendBroadcastBleScan(mContext, mBleGeofenceList.get(beacon.BeaconSn + ""));
		        		// SOSDate is stamped at most once per BLE_SOS_SEND_SKIP window, because
		        		// inside the window the method returns before the update. With a 60000 ms
		        		// window, SOS sightings at T, T+30 s and T+70 s stamp only T and T+70 s.
		        		if(MyLocationService.mBeaconUserList.get(beacon.BeaconSn + "").IsSOS == 1)
		        		{
		        			long sos_skip_range = Common.SERVER_SETTINGS.BLE_SOS_SEND_SKIP;	//조난알림 skip 범위
		        			if((scan_date - MyLocationService.mBeaconUserList.get(beacon.BeaconSn + "").SOSDate) < sos_skip_range) 
		        			{
		        				return;
		        			}
		        			
		        			MyLocationService.mBeaconUserList.get(beacon.BeaconSn + "").SOSDate = scan_date;
		        		}
		    		}
	    		}
		    	
	    	} 
    	} 
    }
    
    // Starts the periodic user sweep once per enable cycle. The flag blocks repeat calls until
    // start, restart or stop clears it, and nothing happens while no geofence settings are loaded.
    // The immediate checkBleGeofenceOut call counts as the first warm-up sweep.
    static void setBleGeofenceInit(Context context)
    {	      	
    	if(!mIsBleGeofenceStarting && mBleGeofenceEnable)
    	{
    		mIsBleGeofenceStarting = true;
        	
        	checkBleGeofenceOut(context);
    		setBleGeofenceThread(context);
    	}
    }
    
    // Schedules one sweep after mBleGeofenceDuration on the calling thread's Handler, so that
    // thread needs a Looper. Each tick zeroes the sighting counters, prunes stale beacons and
    // reschedules itself, and the chain ends at a tick where mBleGeofenceEnable is false. The
    // delay is read at scheduling time, so a changed duration applies from the next tick.
    static void setBleGeofenceThread(final Context context)
    {
    	//특정시간후 실행
    	Handler post_handler = new Handler();
    	post_handler.postDelayed(new Runnable(){
    		@Override
    		public void run()
    		{
    			if(mBleGeofenceEnable)
    	    	{
    				mBleCountTotal =0;
    				mBleCountUnknown = 0;
    				
    				checkBleGeofenceOut(context);
    				setBleGeofenceThread(context);
    	    	}
    		}
        }, mBleGeofenceDuration);
    }
    
    // Marks the static loop as running and schedules a sweep every mBleStaticGeofenceDuration. The
    // first tick always reschedules, and from the second tick on the loop stops as soon as
    // mBleStaticList is empty. checkBleStaticIn restarts the loop on the next new static sighting.
    static void setBleStaticGeofenceThread(final Context context)
    {
    	mIsBleStaticGeofenceStarting = true;
    	//특정시간후 실행    	
    	Handler post_handler = new Handler();
    	post_handler.postDelayed(new Runnable(){
    		@Override
    		public void run()
    		{
    			checkBleStaticGeofenceOut(context);
    			if(mBleStaticGeofenceCount >= 2 && mBleStaticList.size() == 0)
    			{
    				mIsBleStaticGeofenceStarting = false;   				
    			} 
    			else
    			{
    				setBleStaticGeofenceThread(context);	
    			} 
    		}
        }, mBleStaticGeofenceDuration);
    }
    
    // GPER and KEYCO are identified by name alone, whatever their UUID. Any other name needs its
    // UUID to equal an entry of Common.BLE_UUID, whose index picks the type from the parallel
    // Common.BLE_TYPE array. The comparison is case-sensitive and getBeaconInfo passes upper-case
    // hex. Returns null when nothing matches; device_name must be non-null.
    static String checkBeaconUUID(String uuid, String device_name)
    {
    	if(device_name.equals("GPER"))
    	{
    		return "GPER";
    	} 
    	else if(device_name.equals("KEYCO"))
    	{
    		return "KEYCO";
    	} 
    	else
    	{
    		for(int i=0;i<Common.BLE_UUID.length;i++)
        	{
        		if(Common.BLE_UUID[i].equals(uuid))
        		{
        			return Common.BLE_TYPE[i];
        		}
        	}	
    	}
    	return null;
    }
    
    // Handles the entry of a static beacon according to its Action. Action 2 and Action 3 beacons
    // form pairs written "<Action 2 serial>-<Action 3 serial>". For example, beacon 65 (Action 2)
    // arriving while 70 (Action 3) is tracked sends IN with "65-70", and 70 arriving while 65 is
    // tracked sends OUT with "65-70". It also restarts the static loop if that loop has ended.
    static void checkBleStaticIn(final Context context, BeaconInfo info)
    {
    	if(!mIsBleStaticGeofenceStarting)
    	{
    		setBleStaticGeofenceThread(context);	
    	}
    	
    	if(info.Action == 2)
    	{
    		//in perform
    		final ArrayList<String> arr_device_id = new ArrayList<String>();
    		if(mBleStaticList != null && mBleStaticList.size() > 0)
        	{
    			for (Map.Entry<String, BeaconInfo> entry : mBleStaticList.entrySet()) 
    			{
    				// The new beacon is already in mBleStaticList, but its own Action is 2, so it
    				// never pairs with itself.
    				if(entry.getValue().Action == 3)
    				{
    					arr_device_id.add(info.BeaconSn + "-" + entry.getValue().BeaconSn);	
    				}
    			}
    			
    			if(arr_device_id.size() > 0)
    			{
    				ApiResult result = ApiComm.sendBleStaticInOutNotification(context, MyLocationService.mUsn, MyLocationService.mPartnerSn, arr_device_id, "IN");
    	    		// A notification follows a successful send only when the server message is
    	    		// non-null and non-empty.
    	    		if(result.IsOk)
    	    		{
    	    			if(result.Message != null && !result.Message.equals(""))
    	            	{
    	            		sendNotifyMessage(context, "IN", false, 0, 0, "", "", result.Message);
    	            	} 	
    	    		} 
    	    		else
    	    		{
    	    			//실패시 10초후 서버 재전송
    	    			Handler param_handler = new Handler();
    	    			// A failed send is retried once, after 10 s, with the same pairs. The
    	    			// retry notifies even if it fails again, and no further attempt follows.
    	    			final Runnable runnable = new Runnable()
    	    			{
    	    				@Override
    	    				public void run()
    	    				{
    	    					ApiResult result = ApiComm.sendBleStaticInOutNotification(context, MyLocationService.mUsn, MyLocationService.mPartnerSn, arr_device_id, "IN");
    	    		    		if(result.IsOk)
    	    		    		{
    	    		    			if(result.Message != null && !result.Message.equals(""))
    	    		            	{
    	    		            		sendNotifyMessage(context, "IN", false, 0, 0, "", "", result.Message);
    	    		            	}
    	    		    		}
    	    		    		else
    	    		    		{
    	    		    			sendNotifyMessage(context, "IN", false, 0, 0, "", "", result.Message);
    	    		    		}
    	    				}
    	    			};
    	    			param_handler.postDelayed(runnable, 10000L); 
    	    		} 
    			
    			}
        	}
    	}
    	else if(info.Action == 3)
    	{
    		//out perform
    		final ArrayList<String> arr_device_id = new ArrayList<String>();
    		if(mBleStaticList != null && mBleStaticList.size() > 0)
        	{
    			for (Map.Entry<String, BeaconInfo> entry : mBleStaticList.entrySet()) 
    			{
    				if(entry.getValue().Action == 2)
    				{
    					arr_device_id.add(entry.getValue().BeaconSn + "-" + info.BeaconSn);	
    				}
    			}
    			
    			if(arr_device_id.size() > 0)
    			{
    				ApiResult result = ApiComm.sendBleStaticInOutNotification(context, MyLocationService.mUsn, MyLocationService.mPartnerSn, arr_device_id, "OUT");
    	    		if(result.IsOk)
    	    		{
    	    			if(result.Message != null && !result.Message.equals(""))
    	            	{
    	            		sendNotifyMessage(context, "OUT", false, 0, 0, "", "", result.Message);
    	            	} 	
    	    		} 
    	    		else
    	    		{
    	    			//실패시 10초후 서버 재전송
    	    			Handler param_handler = new Handler();
    	    			final Runnable runnable = new Runnable()
    	    			{
    	    				@Override
    	    				public void run()
    	    				{
    	    					ApiResult result = ApiComm.sendBleStaticInOutNotification(context, MyLocationService.mUsn, MyLocationService.mPartnerSn, arr_device_id, "OUT");
    	    		    		if(result.IsOk)
    	    		    		{
    	    		    			if(result.Message != null && !result.Message.equals(""))
    	    		            	{
    	    		            		sendNotifyMessage(context, "OUT", false, 0, 0, "", "", result.Message);
    	    		            	}
    	    		    		}
    	    		    		else
    	    		    		{
    	    		    			sendNotifyMessage(context, "OUT", false, 0, 0, "", "", result.Message);
    	    		    		}
    	    				}
    	    			};
    	    			param_handler.postDelayed(runnable, 10000L); 
    	    		} 	
    			}
        	}
    	} 
    	else 
    	{
    		// Actions 1 and 4 to 7 arrive here. The single beacon is reported IN without pairing,
    		// and a failed send is not retried.
    		ArrayList<BeaconInfo> arr_info = new ArrayList<BeaconInfo>();
    		arr_info.add(info);
    		
    		ApiResult result = ApiComm.sendBleStaticNotification(context, MyLocationService.mUsn, MyLocationService.mPartnerSn, arr_info, "IN");
    		if(result.IsOk)
    		{
    			if(result.Message != null && !result.Message.equals(""))
        		{
        			sendNotifyMessage(context, "IN", false, 0, 0, "", "", result.Message);
        		} 	
    		} 
    	}
    }
    
    // Reports departures only for Action 1 beacons; other departures send no request. All Action 1
    // beacons that time out in one sweep go in a single OUT request.
    static void checkBleStaticOut(Context context, ArrayList<BeaconInfo> info)
    {
    	ArrayList<BeaconInfo> check_out_static_list = new ArrayList<BeaconInfo>();
    	for(int i=0;i<info.size();i++)
		{
    		if(info.get(i).Action == 1)
    		{
    			check_out_static_list.add(info.get(i));
    		}
		}
    	if(check_out_static_list.size() > 0)
    	{
    		ApiResult result = ApiComm.sendBleStaticNotification(context, MyLocationService.mUsn, MyLocationService.mPartnerSn, check_out_static_list, "OUT");
    		if(result.IsOk)
			{
    			if(result.Message != null && !result.Message.equals(""))
        		{
        			sendNotifyMessage(context, "OUT", false, 0, 0, "", "", result.Message);
        		} 	
			} 
    	}
    }
    
    // The first two calls only advance the counter. From the third call on, entries whose LastDate
    // is older than mBleGeofenceDuration are copied out, removed and passed to checkBleStaticOut.
    // The removal happens after the entrySet loop because removing during HashMap iteration throws
    // ConcurrentModificationException. The copies keep Action because checkBleStaticOut filters on
    // it.
    static void checkBleStaticGeofenceOut(Context context)
    {  
    	if(mBleStaticGeofenceCount > 1)
       	{	 
	    	long now = new Date().getTime();
	    	
	    	ArrayList<BeaconInfo> check_out_static_list = new ArrayList<BeaconInfo>();
		   
	    	if(mBleStaticList != null && mBleStaticList.size() > 0)
	    	{
		    	for (Map.Entry<String, BeaconInfo> entry : mBleStaticList.entrySet()) 
				{
		    		// With a 5000 ms timeout, a beacon last heard 6 s ago is removed and one heard
		    		// 4 s ago stays.
		    		if(now - entry.getValue().LastDate > mBleGeofenceDuration)
		    		{
		    			BeaconInfo info = new BeaconInfo();
		    			info.BeaconSn = entry.getValue().BeaconSn;
		    			info.Type = entry.getValue().Type;	
		    			info.Action = entry.getValue().Action;
		    			check_out_static_list.add(info);
		    		}
				}
		    	
		    	if(check_out_static_list.size() > 0)
				{
		    		for(int i=0;i<check_out_static_list.size();i++)
		    		{
		    			mBleStaticList.remove(check_out_static_list.get(i).BeaconSn + "");
		    		}
		    		
		    		checkBleStaticOut(context, check_out_static_list);	    		
				}
		    }
	    		    	
       	}	        	
    	
    	mBleStaticGeofenceCount++;
    }
    
    // Sends an IN notice only after the warm-up, and only when the beacon's setting exists with
    // CheckIn set. CheckAlertMax is passed through as the alert flag.
    static void checkBleGeofenceIn(Context context, BeaconInfo info)
    {      	
    	if(mBleGeofenceCount > 1)
       	{	    		
	        BleGeofenceInfo ble_info = mBleGeofenceSetting.get(info.BeaconSn + "_" + info.Type);
    		if(ble_info != null && ble_info.CheckIn)
        	{	
	    		sendNotifyMessage(context, "IN", ble_info.CheckAlertMax
	    				, ble_info.GroupSn
	    				, ble_info.Usn
	    				, ble_info.BleName
	    				, ble_info.MemberName
	    				, "");
        	}        	
       	} 
    }
    
    // Follows the same pattern as checkBleStaticGeofenceOut: after a reset, the first two calls
    // only count. Later calls remove beacons silent for longer than mBleGeofenceDuration and send
    // OUT for each one whose setting has CheckOut set. A beacon with no setting is still removed,
    // just without a notice.
    static void checkBleGeofenceOut(Context context)
    {
    	if(mBleGeofenceCount > 1)
       	{	 
	    	long now = new Date().getTime();
	    	
	    	ArrayList<BeaconInfo> check_out_list = new ArrayList<BeaconInfo>();
		    
	    	if(mBleGeofenceList != null && mBleGeofenceList.size() > 0)
	    	{
		    	for (Map.Entry<String, BeaconInfo> entry : mBleGeofenceList.entrySet()) 
				{
		    		if(now - entry.getValue().LastDate > mBleGeofenceDuration)
		    		{
		    			BeaconInfo info = new BeaconInfo();
		    			info.BeaconSn = entry.getValue().BeaconSn;
		    			info.Type = entry.getValue().Type;	
		    			check_out_list.add(info);
		    		}
				}
		    	
		    	if(check_out_list.size() > 0)
				{
		    		for(int i=0;i<check_out_list.size();i++)
		    		{
		    			mBleGeofenceList.remove(check_out_list.get(i).BeaconSn + "");
		    		}
		    	}
		    }
	    		    	
	        for(int i=0;i<check_out_list.size();i++)
	        {
	        	BleGeofenceInfo ble_info = mBleGeofenceSetting.get(check_out_list.get(i).BeaconSn + "_" + check_out_list.get(i).Type);
	        	if(ble_info != null && ble_info.CheckOut)
            	{	
	        		sendNotifyMessage(context, "OUT", ble_info.CheckAlertMax
	        				, ble_info.GroupSn
	        				, ble_info.Usn
	        				, ble_info.BleName
	        				, ble_info.MemberName
	        				, "");
            	} 	        		
	        }
       	}    
    	
    	mBleGeofenceCount++;
    }
    
	// Searches offsets 2 to 5 for the iBeacon prefix, then reads a 16-byte UUID at +4, big-endian
	// major at +20..21, minor at +22..23 and the power byte at +24. If no prefix is found, the
	// UUID stays empty and major and minor stay all zeros, so GPER or KEYCO devices still decode
	// from zero bits. Returns null for a null record or an unknown type.
	static BeaconInfo getBeaconInfo(BluetoothDevice device, int rssi, byte[] scanRecord)
	{
		BeaconInfo beacon = new BeaconInfo();
		String uuid = "";
		int[] major_id = new int[16];
		int[] minor_id = new int[16];
		int patternFound = 2;
		boolean startFound = false;

		if (scanRecord == null)
		{
			return null;
		}

		//Find the start of the manufacturer specific internalAdvData
		for (; patternFound <= 5 && patternFound + 3 < scanRecord.length; patternFound++) 
		{
			// Requiring index +24 to be in range keeps every later read, up to the power byte,
			// inside the array.
			if (patternFound + 24 < scanRecord.length &&
					(scanRecord[patternFound + 2] & 0xFF) == 0x02 && // Identifies  an iBeacon
					(scanRecord[patternFound + 3] & 0xFF) == 0x15) 
			{ // Identifies correct data length    			
				startFound = true;
				break;
			}
		}

		if (startFound) 
		{
			byte[] uuidBytes = new byte[16];
			System.arraycopy(scanRecord, patternFound + 4, uuidBytes, 0, 16);

			//get data
			String hexString = bytesToHex(uuidBytes);
			
			StringBuilder sb = new StringBuilder();
			sb.append(hexString.substring(0, 8));
			sb.append("-");
			sb.append(hexString.substring(8, 12));
			sb.append("-");
			sb.append(hexString.substring(12, 16));
			sb.append("-");
			sb.append(hexString.substring(16, 20));
			sb.append("-");
			sb.append(hexString.substring(20, 32));
			uuid = sb.toString();

			// For example, bytes 0x01 then 0x02 give 0x0102 = 258; the & 0xFF stops a negative
			// byte from sign-extending.
			int major_int = (scanRecord[patternFound + 20] & 0xFF) * 0x100 + (scanRecord[patternFound + 21] & 0xFF);
			major_id = intToBin(major_int, 16);
			
			int minor_int = (scanRecord[patternFound + 22] & 0xFF) * 0x100 + (scanRecord[patternFound + 23] & 0xFF);
			minor_id = intToBin(minor_int, 16);
		}

		String type = checkBeaconUUID(uuid, device.getName());
		if(type != null)
		{
			// data holds the 32-bit value (major << 16 | minor) least-significant bit first, so
			// data[i] is bit i. For major 0x0001 and minor 0x0413: SOS (bit 0) = 1, battery (bits
			// 2..1 = 01) = 1, action (bits 5..3 = 010) = 2 and serial (bits 31..10) = 65.
			int[] data = setDataArray(major_id, minor_id);		
			
			int is_sos = getDataSOS(data);
			int battery = getDataBattery(data);
			int serial = getDataSerial(data);
			int action = getDataAction(data);
					
			beacon.UUID = uuid;
			beacon.MacAddress = device.getAddress();
			beacon.Type = type;
			beacon.GroupSn = 0;
			beacon.Usn = 0;
			beacon.BeaconSn = serial;
			beacon.Battery = battery;
			beacon.IsSOS = is_sos;
			beacon.Action = action;
			beacon.Rssi = rssi;
			// Power is kept as the signed measured-power byte.
			beacon.Power = (patternFound + 24 < scanRecord.length) ? scanRecord[patternFound + 24] : 0;
			beacon.Accuracy = getDataAccuracy(beacon.Rssi, beacon.Power);
			// Stores the bit array as text starting with bit 0, e.g. "[1, 1, 0, ...]".
			beacon.BinaryMap = Arrays.toString(data);
		} 
		else
		{
			beacon = null;
		}
		
		return beacon;	
	}
    
    // Writes each byte as two upper-case hex digits, high nibble first, e.g. 0x3A becomes "3A".
    // Sixteen UUID bytes give the 32 characters that the 8-4-4-4-12 slicing needs.
    private static String bytesToHex(byte[] bytes) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
    
    // Maps RSSI linearly from -90 (0) to -35 (100). For example, -60 gives 100 * 30 / 55 = 54
    // after integer division. The check for 127 (signal unknown) must come first, because otherwise
    // 127 would fall into the > -35 branch and score 100.
    static int getDataAccuracy(int rssi, int txpower)
    {
		int accuracy = 100;
    	
		int rssi_max = -35;
		int rssi_min = -90;
		
		if(rssi < rssi_min || rssi == 127)
		{
			accuracy = 0;
		}
    	else if(rssi > rssi_max)
    	{
    		accuracy = 100;
    	}
    	else
    	{
    		// The shifted RSSI runs from 0 at -90 to 55 at -35, and dividing by the 55-wide range
    		// scales it to 0..100. The branches therefore meet, and -35 also yields 100 here.
    		accuracy = 100 * (100 + rssi - 10) / (rssi_max - rssi_min);
    	}
    	return accuracy;
    }

    // Reads bits 2 and 1 of minor as a binary number, high bit first, giving a value from 0 to 3.
    private static int getDataBattery(int[] data)
    {
    	int battery = 0;
    	String source = data[2] + "" + data[1] + ""; 
    	try {
    		battery = Integer.parseInt(source, 2);	
		} catch (NumberFormatException e) {
		}    	
    	
    	return battery;
    }
    
    // Bit 0 of minor; setBleScanInfo applies SOS handling when it is 1.
    private static int getDataSOS(int[] data)
    {
    	int is_sos = data[0];    	
    	return is_sos;
    }
    
    // Reads bits 5 to 3 of minor, giving 0 to 7; 0 sends the beacon down the user-geofence path.
    private static int getDataAction(int[] data)
    {
    	int action = 0;
    	String source = data[5] + "" + data[4] + "" + data[3] + ""; 
    	try {
    		action = Integer.parseInt(source, 2);	
		} catch (NumberFormatException e) {
		}    	
    	
    	return action;
    }
    
    // Joins bits 31 down to 10 into a 22-digit binary string, so serials range from 0 to 4194303.
    // This equals major * 64 + (minor >>> 10): all of major above the top 6 bits of minor.
    private static int getDataSerial(int[] data)
    {
    	int serial_number = 0;
    	String source = "";
    	for(int i=data.length-1;i>=10;i--)
    	{
    		source += data[i];
    	}
    	
    	serial_number = Integer.parseInt(source, 2);
    	
    	return serial_number;
    }
    
    // Returns the value's binary digits, left-padded with zeros to size and most significant
    // first; e.g. 5 with size 16 gives thirteen 0s then 1, 0, 1. The value must fit in size bits,
    // and the two-byte inputs here are at most 0xFFFF.
    private static int[] intToBin(int Value, int size)
    {
    	int[] arr_int = new int[size];
    	
    	String binary = Integer.toBinaryString(Value);
    	char[] arr_char = binary.toCharArray();
    	
    	int index_char	= 0;
    	int index_diff	= arr_int.length - arr_char.length;
    	for(int i=size-1;i>=0;i--)
    	{
    		// When the digits fill the array exactly, index_diff is 0 and both branches read the
    		// same digit.
    		if(arr_int.length == arr_char.length)
    		{
    			String value = String.valueOf(arr_char[i]);
    			arr_int[i] = Integer.parseInt(value);	
    		}
    		else
    		{
    			index_char = i - index_diff;
    			if(index_char >= 0)
    			{
    				String value = String.valueOf(arr_char[index_char]);
        			arr_int[i] = Integer.parseInt(value);	
    			}
    			else
    			{
    				arr_int[i] = 0;
    			}
    		}
    	}
    	
    	return arr_int;
    }
    
    // Reverses both arrays into least-significant-first order, minor first: data[0..15] are bits
    // 0..15 of minor and data[16..31] are bits 0..15 of major.
    private static int[] setDataArray(int[] major, int[] minor)
    {
    	int data_len = major.length + minor.length;
		int[] data = new int[data_len];
		int pos = 0;
		
		for(int i=minor.length-1;i>=0;i--)
		{
			data[pos] = minor[i];
			pos++;
		}

		for(int i=major.length-1;i>=0;i--)
		{
			data[pos] = major[i];
			pos++;
		}
		
		return data;
    }
    
    // Builds a MessageInfo stamped with the current time and broadcasts it. Any type other than
    // "IN" is treated as OUT.
    private static void sendNotifyMessage(Context context, String type, boolean user_check_alert_comming, int group_sn, int usn, String ble_tag_name, String member_name, String display_message)
	{
		String message_notify = "";
		int message_type = 0;
		
		if(type.equals("IN"))
		{
			message_notify = "Link check in zone.";
			message_type = Common.MSG_BLE_GEOFENCE_IN;	
		} 
		else		
		{
			message_notify = "Link check out zone.";
			message_type = Common.MSG_BLE_GEOFENCE_OUT;
		}
		
		MessageInfo message_info = new MessageInfo();
		message_info.MessageType	= message_type;
		message_info.MessageNotify	= message_notify;
		message_info.RegDate		= new Date().getTime();
		
		CommonUtil.sendBroadcastBleGeofencing(context, message_info);
	}
}
