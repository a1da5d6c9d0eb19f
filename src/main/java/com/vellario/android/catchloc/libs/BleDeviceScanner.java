package com.vellario.android.catchloc.libs;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * All state is static, so a new instance replaces the context and adapter for every other
 * instance.
 */
@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class BleDeviceScanner
{
	// MEMBERS.
	static Context mContext;
	static BluetoothAdapter mBluetoothAdapter = null;
    static BluetoothLeScanner mBluetoothLeScanner = null;
    static int mBleScanMode = 0;

	static final int BLE_START_DELAY = 5000;
	static final int BLE_RESTART_DELAY = 500;

	BleDeviceScanner(Context context)
	{
		mContext = context;

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// While Bluetooth is off (or on a device without it) this is null, which is why each start
		// fetches it again.
		mBluetoothLeScanner = (mBluetoothAdapter == null) ? null : mBluetoothAdapter.getBluetoothLeScanner();
	}
	
	/**
	 * Always stops, then starts again 500 ms later. new Handler() needs a Looper on the calling
	 * thread.
	 */
	void restartBleScan(final boolean is_force, final int scan_mode)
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
				startBleScan(is_force, scan_mode);
			}
		}, BLE_RESTART_DELAY);
	}

	/**
	 * Counters are reset even if the API check fails. Returns true when a scan starts or is
	 * scheduled, and also when Bluetooth is on but no UUIDs exist and nothing starts.
	 */
	boolean startBleScan(final boolean is_force, final int scan_mode)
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
		
		// Kept static because the delayed runnable reads it 5 s later.
		mBleScanMode = scan_mode;
		
		// If is_force option is true, Enable bluetooth and start BLE scan.
		if(is_force && mBluetoothAdapter.isEnabled() == false)
		{
			// enable() returns before the adapter is on. The 5000 ms delay comes before the
			// scanner is fetched again.
			mBluetoothAdapter.enable();

			// Start BLE scanning when timer is finished.
	        Handler handler = new Handler();
	        handler.postDelayed(new Runnable()
	        {
	        	public void run()
	        	{
					// Refresh
					mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();

					// Scanning starts only if the adapter is on by now and the server settings list at
					// least one beacon UUID.
					if(mBluetoothLeScanner != null && Common.SERVER_SETTINGS.BEACON_UUID != null && Common.SERVER_SETTINGS.BEACON_UUID.size() > 0)
        			{
						// Check options.
						ScanSettings settings = new ScanSettings.Builder().setScanMode(mBleScanMode).build();

						// Start scanning.
						mBluetoothLeScanner.startScan(getScanFilters(), settings, mScanCallback);

						// Reset beacon geofence info.
						ManageBeaconService.setBleGeofenceInit(mContext);
        			}
	            }
	        }, BLE_START_DELAY);

			// true here means only scheduled; the later start can still be skipped.
			return true;
		}
		else if(mBluetoothAdapter.isEnabled())
		{
			// Refresh: the scanner kept from a time when Bluetooth was off is null.
			mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();

			if(Common.SERVER_SETTINGS.BEACON_UUID != null && Common.SERVER_SETTINGS.BEACON_UUID.size() > 0)
			{
				// Check options.
				ScanSettings settings = new ScanSettings.Builder().setScanMode(mBleScanMode).build();

				// Start scanning.
				mBluetoothLeScanner.startScan(getScanFilters(), settings, mScanCallback);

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
	 * && binds tighter than ||, so this stops when forced, or when BLE geofencing is off and
	 * Bluetooth is on.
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
	    	 if(mBluetoothLeScanner != null) mBluetoothLeScanner.stopScan(mScanCallback);
	     }
	}

	/**
	 * One static callback, so stopScan receives the same object that startScan registered.
	 */
	private final static ScanCallback mScanCallback = new ScanCallback()
	{
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			// Get bluetooth device.
			BluetoothDevice device = result.getDevice();

			// Check device.
			if(device != null)
			{
				// Set scan info.
				ManageBeaconService.setBleScanInfo(device, result.getRssi(), result.getScanRecord().getBytes());
			}
		}
	};
	
	/**
	 * An empty list means no filtering, so every advertisement reaches the callback.
	 */
	private List<ScanFilter> getScanFilters() 
	{
	    List<ScanFilter> filters = new ArrayList<ScanFilter>();
	    return filters;
	}
	
	/**
	 * Two hex digits per byte, high nibble first: "0AFF" gives {0x0A, (byte)0xFF}. An odd length
	 * throws at the last charAt, and a non-hex digit counts as -1.
	 */
	public static byte[] hexStringToByteArray(String s) 
	{
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for(int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
}
