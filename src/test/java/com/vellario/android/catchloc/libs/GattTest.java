/*
 * Drives `ManageGattService` against a simulated peripheral through a full session: connect,
 * service discovery, reads, command writes, a notification, disconnect and a reconnect. Each
 * step's effect is seen in two places, the broadcasts caught on `Common.MESSAGE_ACTION` and the
 * bytes the shadow last saw written. The peripheral has a command service with a write
 * characteristic and a notify characteristic, plus the battery service. The steps depend on each
 * other, because command writes queue behind operations that are still pending. The serial that
 * `sendSetMajorMinor` writes comes from the device record added at the start.
 */
package com.vellario.android.catchloc.libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** BLE device configuration against a simulated GATT peripheral. */
@RunWith(RobolectricTestRunner.class)
public class GattTest {
    /**
     * The simulated peripheral's address; the last step connects to a different address to show
     * that this client is released.
     */
    private static final String ADDRESS = "AA:BB:CC:00:11:22";

    /**
     * Builds a characteristic with both read and write permissions, so the properties argument
     * alone decides how the service under test uses it.
     */
    private static BluetoothGattCharacteristic characteristic(String uuid, int properties) {
        return new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, BluetoothGattCharacteristic.PERMISSION_READ
                | BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    @Test
    public void configureADevice() throws Exception {
        Context context = Host.app();
        int usn = Host.login(context);
        File thumb = File.createTempFile("tag", ".png");
        // Registers a GPER device with BLE serial 5001 for the member; `sendSetMajorMinor` later
        // reads that serial back as `mLastBleSn`.
        CatchLocAPI.setFamilyAddGper(context, 1, 0, 0, "Bags", usn, "Me", "GPER", 5001, "Bag", "DEV-1", "pw", thumb, thumb);
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Collects every SDK broadcast in arrival order; the assertions below address messages by
        // position, so the order of the steps matters.
        final List<MessageInfo> heard = new ArrayList<MessageInfo>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard.add(CatchLocAPI.getMessageInfo(intent.getExtras()));
            }
        }, new IntentFilter(Common.MESSAGE_ACTION));

        // The peripheral: a command service with write and notify characteristics, and the battery service.
        BluetoothGattService command = new BluetoothGattService(UUID.fromString("00000001-0000-1000-8000-00805f9b34fb"), 0);
        BluetoothGattCharacteristic write = characteristic("00000002-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_WRITE);
        BluetoothGattCharacteristic notify = characteristic("00000003-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        // The 0x2902 descriptor is the standard client characteristic configuration descriptor;
        // the check after discovery shows that the SDK writes the enable-notification value to it.
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        command.addCharacteristic(write);
        command.addCharacteristic(notify);
        BluetoothGattService battery = new BluetoothGattService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), 0);
        BluetoothGattCharacteristic level = characteristic("00002a19-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_READ);
        // The battery level the peripheral reports; it comes back as the broadcast message "85".
        level.setValue(new byte[] {85});
        battery.addCharacteristic(level);

        ManageGattService gatt = new ManageGattService(context);
        gatt.connect(ADDRESS);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // `connect` makes exactly one `BluetoothGatt` on the remote device, and its shadow stands
        // for the peripheral from here on.
        BluetoothGatt client = Shadows.shadowOf(device).getBluetoothGatts().get(0);
        ShadowBluetoothGatt peripheral = Shadows.shadowOf(client);
        peripheral.addDiscoverableService(command);
        peripheral.addDiscoverableService(battery);
        // Only after the services are added does the connection get signalled, so discovery finds
        // both services; the broadcasts follow as connected and then services discovered.
        peripheral.notifyConnection(ADDRESS);
        Host.idle();
        assertEquals(Common.MSG_GATT_CONNECTED, heard.get(0).MessageType);
        assertEquals(Common.MSG_GATT_SERVICES_DISCOVERED, heard.get(1).MessageType);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, notify.getDescriptors().get(0).getValue());

        gatt.getBatteryLevel();
        Host.idle();
        assertEquals(Common.MSG_NOTIFY_DEVICE_BATTERY_LEVEL, heard.get(2).MessageType);
        assertEquals("85", heard.get(2).Message);

        // Major/minor carry the server's last serial, shifted left by two.
        gatt.sendSetMajorMinor();
        assertEquals(5001, ManageGattService.mLastBleSn);
        // Worked example: 5001 << 2 = 20004 = 0x004E24, so the bytes after command 0x01 are 0x00,
        // 0x4E, 0x24, followed by a trailing 0.
        int shifted = 5001 << 2;
        assertArrayEquals(new byte[] {0x01, (byte) (shifted >> 16), (byte) (shifted >> 8), (byte) shifted, 0}, peripheral.getLatestWrittenBytes());
        // A command refused while another operation is pending goes out once that operation completes.
        byte[] beforeRefusal = peripheral.getLatestWrittenBytes();
        // Makes the next characteristic write fail as busy while the notification descriptor write
        // is still pending.
        peripheral.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        gatt.sendGetFirmwareVersion();
        // The refused firmware-version command leaves the last written bytes unchanged; it has not
        // been lost, only held.
        assertArrayEquals(beforeRefusal, peripheral.getLatestWrittenBytes());
        peripheral.setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        // Completing the pending descriptor write releases the held command, and its single byte
        // 0x1a is written.
        peripheral.getGattCallback().onDescriptorWrite(client, notify.getDescriptors().get(0), BluetoothGatt.GATT_SUCCESS);
        assertArrayEquals(new byte[] {0x1a}, peripheral.getLatestWrittenBytes());
        gatt.sendSetHeartBeatInterval(4);
        // An interval of 4 is sent as command byte 0x0c followed by three bytes holding 600 in
        // big-endian order (0x02, 0x58).
        assertArrayEquals(new byte[] {0x0c, 0, 0, 0x02, 0x58}, peripheral.getLatestWrittenBytes());
        gatt.sendSetDfuMode();
        assertArrayEquals(new byte[] {(byte) 0xf0}, peripheral.getLatestWrittenBytes());
        gatt.sendSetFactoryInit(new byte[] {1, 2});
        // Only the first four bytes are compared: command 0xFF, the two given bytes and a 0;
        // anything written after them is not checked.
        assertArrayEquals(new byte[] {(byte) 0xFF, 1, 2, 0}, Arrays.copyOf(peripheral.getLatestWrittenBytes(), 4));

        // A notification from the device: its first byte is the message type.
        notify.setValue(new byte[] {0x1a, 1, 2, (byte) 0xFF});
        peripheral.getGattCallback().onCharacteristicChanged(client, notify);
        Host.idle();
        MessageInfo version = heard.get(heard.size() - 1);
        assertEquals(Common.MSG_NOTIFY_DEVICE_FIRMWARE_VERSION, version.MessageType);
        // The trailing 0xFF is a signed Java byte, so it reads as -1 and the message becomes
        // "1/2/-1".
        assertEquals("1/2/-1", version.Message);

        // Saved so the write after disconnect can be shown to add nothing.
        byte[] lastWritten = peripheral.getLatestWrittenBytes();
        gatt.disconnect();
        peripheral.notifyDisconnection(ADDRESS);
        Host.idle();
        assertEquals(Common.MSG_GATT_DISCONNECTED, heard.get(heard.size() - 1).MessageType);
        gatt.sendGetMajorMinor();
        assertArrayEquals("nothing is written once disconnected", lastWritten, peripheral.getLatestWrittenBytes());
        // At least five broadcasts by now: connected, services discovered, battery level, firmware
        // version and disconnected.
        assertTrue(heard.size() >= 5);

        // Connecting to another device releases this client first.
        gatt.connect("AA:BB:CC:00:11:33");
        // A new connect closes the earlier `BluetoothGatt` before it opens another one.
        assertTrue(peripheral.isClosed());
    }
}
