/*
 * Drives BLE scanning through the older BluetoothAdapter.startLeScan API. A restart stops any
 * scan, waits 500 ms, then starts again. A start may switch Bluetooth on and wait 5 s first.
 * Scanning begins only when the server settings list at least one beacon UUID. Each result goes to
 * ManageBeaconService.setBleScanInfo. The adapter and context are static, so every instance shares
 * them, while the callback belongs to each instance.
 */
package com.vellario.android.catchloc.libs;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class BleDeviceScannerApi18 
{
	// MEMBERS.
	static Context mContext;
	static BluetoothAdapter mBluetoothAdapter = null;
	
	static final int BLE_START_DELAY = 5000;
	static final int BLE_RESTART_DELAY = 500;
	
	BleDeviceScannerApi18(Context context)
	{
		mContext = context;
		
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	/**
	 * The forced stop runs regardless of geofence state, so the delayed start never stacks on a
	 * running scan.
	 */
	void restartBleScan(final boolean is_force)
	{
		// JELLY BEEN: 4.3
		if(CommonUtil.checkDeviceApi18(mContext) == false) {return;}
		
		// Stop and start.
		stopBleScan(true);
		
		// Start BLE scanning when timer is finished.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run() 
			{
				startBleScan(is_force);
			}
		}, BLE_RESTART_DELAY);
	}

	/**
	 * The scan counters are reset before any check, even when this returns false. A true result
	 * means a scan was started or scheduled, not that scanning is running.
	 */
	boolean startBleScan(final boolean is_force)
	{
		// Reset statistics.
		ManageBeaconService.mBleCountTotal = 0;
		ManageBeaconService.mBleCountUnknown = 0;

		// JELLY BEEN: 4.3
		if(CommonUtil.checkDeviceApi18(mContext) == false) {return false;}
		
		// Check adapter.
		if(mBluetoothAdapter == null){mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();}
		
		// Check adapter.
		if(mBluetoothAdapter == null) {return false;}
		
		// If is_force option is true, Enable bluetooth and start BLE scan.
		if(is_force && mBluetoothAdapter.isEnabled() == false)
		{
			// enable() returns before the adapter is on, so the start is postponed by
			// BLE_START_DELAY.
			mBluetoothAdapter.enable();

			// Start BLE scanning when timer is finished.
	        Handler handler = new Handler();
	        handler.postDelayed(new Runnable()
	        {
	        	public void run() 
	        	{
	        		// The UUID list is checked when the delayed task runs, so settings loaded
	        		// during the wait still count.
	        		if(Common.SERVER_SETTINGS.BEACON_UUID != null && Common.SERVER_SETTINGS.BEACON_UUID.size() > 0)
					{
						mBluetoothAdapter.startLeScan(mLeScanCallback);
						
						// Reset beacon geofence info.
						ManageBeaconService.setBleGeofenceInit(mContext);
					}
	            }
	        }, BLE_START_DELAY);
	        
			// Returns true at once, before the delayed start has run.
			return true;
		}
		else if(mBluetoothAdapter.isEnabled())
		{
			if(Common.SERVER_SETTINGS.BEACON_UUID != null && Common.SERVER_SETTINGS.BEACON_UUID.size() > 0)
			{
				mBluetoothAdapter.startLeScan(mLeScanCallback);
				
				// Reset beacon geofence info.
				ManageBeaconService.setBleGeofenceInit(mContext);
			}
			
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Stops when forced, or when beacon geofencing is off and the adapter is on, since && binds
	 * tighter than ||.
	 */
	void stopBleScan(boolean is_force)
	{
		// JELLY BEEN: 4.3
		if(CommonUtil.checkDeviceApi18(mContext) == false) {return;}
		
		if(mBluetoothAdapter == null){mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();}
		
		// Check adapter.
		if(mBluetoothAdapter == null) {return;}
		
		// Check 1.
	     if((is_force || ManageBeaconService.mBleGeofenceEnable == false && mBluetoothAdapter.isEnabled()))
	     {
	    	 // Stop BLE scanning.
	    	 mBluetoothAdapter.stopLeScan(mLeScanCallback);
	     }
	}

    /**
     * Starting and stopping must pass this same object, because the platform uses it to identify
     * the scan to stop.
     */
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback()
    {
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord)
        {
            ManageBeaconService.setBleScanInfo(device, rssi, scanRecord);
        }
    };
}
