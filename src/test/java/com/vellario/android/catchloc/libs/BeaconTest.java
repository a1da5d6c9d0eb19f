/*
 * Robolectric tests that drive the beacon code through the shadow Bluetooth adapter. startScanning
 * logs in and collects every app broadcast, and begin starts the beacon service. scan builds an
 * advertisement with advert and hands it to every registered scan callback. The tests then check
 * the MyLocationService and ManageBeaconService statics, the local geofence table, the preferences
 * and the dump from Host.server(). ManageBeaconService.mPartnerSn and MyLocationService.mUsn are
 * set directly to reach the partner and member branches.
 */
package com.vellario.android.catchloc.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** BLE beacon scans, BLE geofences and static beacon reports. */
@RunWith(RobolectricTestRunner.class)
public class BeaconTest {
    /**
     * Tags named LINK that advertise this UUID are expected to come back with type "CXB".
     */
    static final String CXB = "7FE50C68-6698-4406-A533-0964848892A3";

    /** An iBeacon advertisement as the tags send it: serial, action, battery and SOS packed into major and minor. */
    static byte[] advert(String uuid, int serial, int battery, boolean sos, int action) {
        // 30 bytes in total: a 9-byte header, the 16 UUID bytes, two 2-byte fields and one
        // trailing byte.
        ByteBuffer record = ByteBuffer.allocate(30);
        record.put(new byte[] {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
        String hex = uuid.replace("-", "");
        // The dashes are removed first, then two hex digits make each byte, so the UUID yields 16
        // bytes.
        for (int i = 0; i < 32; i += 2) record.put((byte) Integer.parseInt(hex.substring(i, i + 2), 16));
        // The first field holds serial >> 6, so serials of up to 22 bits fit: (1 << 22) - 1 puts
        // 65535 here.
        record.putShort((short) (serial >> 6));
        // Packs the low 6 serial bits at bit 10, the action from bit 3, the battery in bits 1 and
        // 2, and SOS in bit 0. Example: serial 65, action 5, battery 3 and SOS give 1024 | 40 | 6
        // | 1 = 1071, with 1 in the first field.
        record.putShort((short) (((serial & 0x3F) << 10) | (action << 3) | (battery << 1) | (sos ? 1 : 0)));
        // The decoder reads this trailing byte as Power, and advertisementDecodingAndAccuracy
        // expects -59 back.
        record.put((byte) -59);
        return record.array();
    }

    static BluetoothDevice device(String name, int n) {
        // n becomes the last address byte. scan passes serial & 0xFF, so serial 300 ends in 2C.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(String.format("AA:BB:CC:DD:EE:%02X", n));
        Shadows.shadowOf(device).setName(name);
        return device;
    }

    /** A scan result delivered to the scan callbacks that the SDK registered. */
    static void scan(String name, int serial, int battery, boolean sos, int action, int rssi) {
        ScanResult result = new ScanResult(device(name, serial & 0xFF), ScanRecord.parseFromBytes(advert(CXB, serial, battery, sos, action)), rssi, 0);
        // Every callback the SDK registered gets the result, which is why the tests assert exactly
        // one registration.
        for (ScanCallback callback : Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettingsCallbackType.ALL, result);
        }
        Host.idle();
    }

    static final class ScanSettingsCallbackType {
        /**
         * Passed as the callback type to onScanResult.
         */
        static final int ALL = 1;
    }

    static Context startScanning(List<Intent> heard) {
        Context context = Host.app();
        Host.login(context);
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        final List<Intent> sink = heard;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                sink.add(intent);
            }
        };
        // One receiver listens on both actions, so heard keeps scan broadcasts and notifications
        // together in arrival order.
        context.registerReceiver(receiver, new IntentFilter(Common.MESSAGE_ACTION_BLE));
        context.registerReceiver(receiver, new IntentFilter(Common.MESSAGE_ACTION));
        return context;
    }

    static void begin(Context context) {
        CatchlocLibs.startBeaconService(context, CatchlocLibs.BLE_SCAN_MOD_LOW);
        // Advances the main looper by 600 ms, so work that the start posted with a delay runs
        // before the test scans.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static List<Integer> types(List<Intent> heard) {
        List<Integer> types = new ArrayList<Integer>();
        // Keeps the MessageType of each "MSG_NOTIFY" broadcast in arrival order, or 0 if the extra
        // is missing.
        for (Intent intent : heard) if ("MSG_NOTIFY".equals(intent.getStringExtra("Action"))) types.add(intent.getIntExtra("MessageType", 0));
        return types;
    }

    @Test
    public void scansFillTheListsAndAreBroadcast() throws Exception {
        List<Intent> heard = new ArrayList<Intent>();
        Context context = startScanning(heard);
        begin(context);
        assertEquals(1, Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().size());

        scan("LINK", 300, 2, false, 0, -60);
        BeaconInfo user = MyLocationService.mBeaconUserList.get("300");
        assertEquals(2, user.Battery);
        assertEquals(CXB, user.UUID);
        // 54 is the value getDataAccuracy gives for rssi -60, as advertisementDecodingAndAccuracy
        // checks.
        assertEquals(54.0, user.Accuracy, 1e-9);
        // heard.get(0) is the scan broadcast for serial 300.
        CatchLocBeaconInfo read = CatchlocLibs.getCatchLocBeaconInfo(heard.get(0).getExtras());
        assertEquals(300, read.BeaconSn);
        assertEquals(-60, read.Rssi);
        assertEquals("CXB", CatchLocAPI.getBeaconInfo(heard.get(0).getExtras()).Type);

        // SOS is stamped at most once per BLE_SOS_SEND_SKIP.
        scan("LINK", 300, 2, true, 0, -50);
        long stamped = user.SOSDate;
        assertTrue(stamped > 0);
        // This second SOS scan comes right after the first, so the stamp must stay unchanged.
        scan("LINK", 300, 2, true, 0, -50);
        assertEquals(stamped, user.SOSDate);
        int scans = 0;
        for (Intent intent : heard) if (Common.MESSAGE_ACTION_BLE.equals(intent.getAction())) scans++;
        // Each of the three scans of serial 300 gives exactly one MESSAGE_ACTION_BLE broadcast.
        assertEquals(3, scans);

        // A static beacon (action above 0) goes to the static list, behind the licence's partner number.
        scan("LINK", 400, 1, false, 1, -50);
        // Static beacon 400, scanned before mPartnerSn is set to 1, is not stored.
        assertTrue(MyLocationService.mBeaconStaticList.isEmpty());
        ManageBeaconService.mPartnerSn = 1;
        scan("LINK", 401, 1, false, 1, -50);
        assertEquals(401, MyLocationService.mBeaconStaticList.get("401").BeaconSn);
        // Unknown names are not beacons of this SDK.
        scan("PHONE", 500, 1, false, 0, -50);
        assertNull(MyLocationService.mBeaconUserList.get("500"));

        CatchlocLibs.stopBeaconService(context);
        // Stopping the service removes the callback from the scanner.
        assertTrue(Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void scanWaitsForASlowAdapterAndStartsOnceBluetoothIsOn() {
        Context context = startScanning(new ArrayList<Intent>());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // BLE scanning is not always available here and the adapter is off, so the start cannot
        // scan at once.
        Shadows.shadowOf(adapter).setBleScanAlwaysAvailable(false);
        Shadows.shadowOf(adapter).setEnabled(false);
        // A forced start turns Bluetooth on; here the adapter is still off after the five seconds.
        begin(context);
        Shadows.shadowOf(adapter).setEnabled(false);
        // The adapter is forced off again and the clock moves past BLE_START_DELAY, so the delayed
        // start still finds it off.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BleDeviceScanner.BLE_START_DELAY));

        // Once it is on, the next start scans with a scanner fetched now, not the one kept from when it was off.
        Shadows.shadowOf(adapter).setEnabled(true);
        begin(context);
        assertEquals(1, Shadows.shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
    }

    @Test
    public void apiScanAndServerDeviceLists() throws Exception {
        List<Intent> heard = new ArrayList<Intent>();
        Context context = startScanning(heard);
        int usn = Auth.getUsn(context);
        CommonUtil.startBackgroundService(context);
        // buildService with the intent that startBackgroundService queued runs onCreate and
        // onStartCommand. This sets up the service statics and the beacon manager before the API
        // calls.
        org.robolectric.Robolectric.buildService(MyLocationService.class, Shadows.shadowOf((android.app.Application) context).getNextStartedService())
                .create().startCommand(0, 1);
        CatchLocAPI.startBleScan(context);
        assertEquals(1, Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().size());
        CatchLocAPI.stopBleScan(context);
        assertTrue(Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        File thumb = File.createTempFile("tag", ".png");
        // Registers a GPER tag with serial 5001 named "Bag", using one temp file for both images.
        CatchLocAPI.setFamilyAddGper(context, 1, 0, 0, "Bags", usn, "Me", "GPER", 5001, "Bag", "DEV-1", "pw", thumb, thumb);
        List<CatchLocBeaconInfo> links = CatchlocLibs.getMyLinkList(context);
        assertEquals(1, links.size());
        assertEquals(5001, links.get(0).BeaconSn);
        // The link list reports this UUID for the GPER tag.
        assertEquals("2E7713C8-209E-11E6-BBA7-40F2E9CC23A2", links.get(0).UUID);
        BeaconInfo info = CatchLocAPI.getBleDeviceInfo(context, 5001, "GPER");
        assertEquals("Bag", info.BeaconName);
        assertEquals(usn, info.OwnUsn);
        // Asking with another type gives an object whose BeaconSn is 0, not null.
        assertEquals(0, CatchLocAPI.getBleDeviceInfo(context, 5001, "KEYCO").BeaconSn);
    }

    @Test
    public void advertisementDecodingAndAccuracy() {
        Host.app();
        // Serial 65 with action 5, battery 3 and SOS, packed as in advert, must decode to the same
        // values. The type follows the device name.
        BeaconInfo decoded = ManageBeaconService.getBeaconInfo(device("GPER", 1), -70, advert(CXB, 65, 3, true, 5));
        assertEquals("GPER", decoded.Type);
        assertEquals(65, decoded.BeaconSn);
        assertEquals(3, decoded.Battery);
        assertEquals(1, decoded.IsSOS);
        assertEquals(5, decoded.Action);
        assertEquals(-59, decoded.Power);
        // The largest 22-bit serial survives the split across both fields.
        BeaconInfo biggest = ManageBeaconService.getBeaconInfo(device("LINK", 2), -70, advert(CXB, (1 << 22) - 1, 0, false, 0));
        assertEquals((1 << 22) - 1, biggest.BeaconSn);
        assertEquals("CXB", biggest.Type);
        assertNull("a LINK needs a known UUID", ManageBeaconService.getBeaconInfo(device("LINK", 3), -70,
                advert("00000000-0000-0000-0000-000000000000", 65, 0, false, 0)));
        // A record too short to hold the fields still yields an object, with BeaconSn 0.
        assertEquals(0, ManageBeaconService.getBeaconInfo(device("KEYCO", 4), -70, new byte[10]).BeaconSn);

        // Expected accuracy: -90 and below give 0, -35 and above give 100, -60 gives 54, and a
        // positive rssi such as 127 gives 0.
        assertEquals(0, ManageBeaconService.getDataAccuracy(-91, 0));
        assertEquals(0, ManageBeaconService.getDataAccuracy(-90, 0));
        assertEquals(54, ManageBeaconService.getDataAccuracy(-60, 0));
        assertEquals(100, ManageBeaconService.getDataAccuracy(-35, 0));
        assertEquals(100, ManageBeaconService.getDataAccuracy(-20, 0));
        assertEquals(0, ManageBeaconService.getDataAccuracy(127, 0));
    }

    @Test
    public void bleGeofencesAreKeptInTheLocalTable() {
        Context context = Host.app();
        CatchlocLibs.addBleGeofence(context, 300, true, false, 500, 10);
        // Adding 300 again replaces the earlier entry, so the table holds only 300 and 301, and
        // the first entry read has CheckOut true.
        CatchlocLibs.addBleGeofence(context, 300, true, true, 500, 10);
        CatchlocLibs.addBleGeofence(context, 301, true, true, 5000, 10);
        List<BleGeofenceInfo> list = ApiComm.getGeofenceList(context, 0);
        assertEquals(2, list.size());
        assertTrue(list.get(0).CheckOut);
        assertEquals("CXB", list.get(0).Type);
        // The stored duration follows the geofences added: 5000 after these three, and 3000 once a
        // 1000 entry joins.
        assertEquals(5000L, context.getSharedPreferences("mypref", 0).getLong("SETTING_BLE_GEOFENCE_DURATION", 0));
        CatchlocLibs.addBleGeofence(context, 302, true, true, 1000, 10);
        assertEquals(3000L, context.getSharedPreferences("mypref", 0).getLong("SETTING_BLE_GEOFENCE_DURATION", 0));

        CatchlocLibs.removeBleGeofence(context, 300);
        assertEquals(2, ApiComm.getGeofenceList(context, 0).size());
        // The overload without a serial removes every geofence, and resetBleGeofence below also
        // leaves the table empty.
        CatchlocLibs.removeBleGeofence(context);
        assertTrue(ApiComm.getGeofenceList(context, 0).isEmpty());
        CatchlocLibs.addBleGeofence(context, 303, true, true, 5000, 10);
        CatchlocLibs.resetBleGeofence(context);
        assertTrue(ApiComm.getGeofenceList(context, 0).isEmpty());
    }

    @Test
    public void geofenceInAndOutAfterTheGrace() throws Exception {
        List<Intent> heard = new ArrayList<Intent>();
        Context context = startScanning(heard);
        // Both geofences get 1001 and 0 as their last two values, and the sleep below waits just
        // past 1001 ms.
        CatchlocLibs.addBleGeofence(context, 300, true, true, 1001, 0);
        CatchlocLibs.addBleGeofence(context, 301, true, true, 1001, 0);
        begin(context);

        // One check so far: still in the grace, no "in".
        scan("LINK", 300, 1, false, 0, -50);
        assertTrue(types(heard).isEmpty());
        // One BLE_GEOFENCE_CHECK ends the grace, so the next scan of 301 reports IN.
        Host.send(context, MyLocationReceiver.BLE_GEOFENCE_CHECK, null, null);
        scan("LINK", 301, 1, false, 0, -50);
        assertEquals(Integer.valueOf(Common.MSG_BLE_GEOFENCE_IN), types(heard).get(0));

        // A real 1100 ms sleep passes before 301 is seen again and the next check runs.
        Thread.sleep(1100);
        scan("LINK", 301, 1, false, 0, -50);
        Host.send(context, MyLocationReceiver.BLE_GEOFENCE_CHECK, null, null);
        assertEquals(2, types(heard).size());
        // 300, not seen since, gets OUT and leaves mBleGeofenceList, while 301 stays.
        assertEquals(Integer.valueOf(Common.MSG_BLE_GEOFENCE_OUT), types(heard).get(1));
        assertFalse(ManageBeaconService.mBleGeofenceList.containsKey("300"));
        assertTrue(ManageBeaconService.mBleGeofenceList.containsKey("301"));
    }

    @Test
    public void staticPairsAreReportedAndRetried() throws Exception {
        List<Intent> heard = new ArrayList<Intent>();
        Context context = startScanning(heard);
        int usn = Auth.getUsn(context);
        begin(context);
        ManageBeaconService.mPartnerSn = 1;
        MyLocationService.mUsn = usn;

        // Action 2 on serial 70 reports nothing alone. Action 3 on serial 81 completes the pair,
        // which goes to the server as "70-81" with OUT and is broadcast as a geofence OUT.
        scan("LINK", 70, 1, false, 2, -50);
        assertTrue(types(heard).isEmpty());
        scan("LINK", 81, 1, false, 3, -50);
        assertTrue(Host.server().dump().contains("\"action\":\"OUT\",\"ble_list\":[\"70-81\"]"));
        assertEquals(Integer.valueOf(Common.MSG_BLE_GEOFENCE_OUT), types(heard).get(0));

        // A failed report is sent again 10 s later.
        MyLocationService.mUsn = usn + 1000;
        // With mUsn pointing at another member, the report for 71 fails and nothing new is
        // broadcast. mUsn is restored before the 10 s pass, so the retry goes out as IN with
        // "71-81".
        scan("LINK", 71, 1, false, 2, -50);
        assertEquals(1, types(heard).size());
        MyLocationService.mUsn = usn;
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(Host.server().dump().contains("\"action\":\"IN\",\"ble_list\":[\"71-81\"]"));
        assertEquals(Integer.valueOf(Common.MSG_BLE_GEOFENCE_IN), types(heard).get(1));

        // A single static beacon is reported on its own.
        scan("LINK", 90, 1, false, 1, -50);
        // A lone action-1 beacon appears in ble_list as an object with ble_sn rather than as a
        // pair string.
        assertTrue(Host.server().dump().contains("\"action\":\"IN\",\"ble_list\":[{\"ble_sn\":90"));
    }
}
