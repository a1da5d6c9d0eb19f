/*
 * Manages one BLE GATT connection to a device and turns its traffic into MessageInfo broadcasts
 * sent through CommonUtil.sendBroadcastMessage. connect opens or reuses a BluetoothGatt whose
 * callback starts service discovery once connected. Discovery picks the write, notify and battery
 * characteristics by UUID prefix and subscribes to notifications. The send methods build short
 * packets that start with a command byte and pass them to sendBleData, which writes only once both
 * the write and notify characteristics are known. A write the stack refuses is parked in
 * mPendingData and resent when the next descriptor or characteristic write completes, while reads,
 * notifications and connection changes return on the callback as broadcasts.
 */
package com.vellario.android.catchloc.libs;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

@SuppressLint({"NewApi", "DefaultLocale"})
public class ManageGattService {
    // Action names for setAction; no code in this class branches on them.
    final static String ACTION_WRITE_BLE_SN = "ACTION_BLE_SN_WRITE";

    final static String ACTION_WRITE_TIME_SCHEDULE = "ACTION_WRITE_TIME_SCHEDULE";
    final static String ACTION_WRITE_HEARTBEAT_INTERVAL = "ACTION_WRITE_HEARTBEAT_INTERVAL";
    final static String ACTION_WRITE_LOCATION_INTERVAL = "ACTION_WRITE_LOCATION_INTERVAL";
    final static String ACTION_WRITE_NETWORK_NODE = "ACTION_WRITE_NETWORK_NODE";
    final static String ACTION_WRITE_DFU_MODE = "ACTION_WRITE_DFU_MODE";
    final static String ACTION_WRITE_SETTINGS = "ACTION_WRITE_SETTINGS";
    final static String ACTION_WRITE_SLEEP_MODE = "ACTION_WRITE_SLEEP_MODE";
    final static String ACTION_WRITE_ALWAYS_ON = "ACTION_WRITE_ALWAYS_ON";
    final static String ACTION_WRITE_AT_COMMAND = "ACTION_WRITE_AT_COMMAND";
    final static String ACTION_WRITE_GYRO_OPTION = "ACTION_WRITE_GYRO_OPTION";
    final static String ACTION_GET_MAJOR_MINOR = "ACTION_GET_MAJOR_MINOR";
    final static String ACTION_GET_DEVICE_EUI = "ACTION_GET_DEVICE_EUI";
    final static String ACTION_GET_TIME_SCHEDULE = "ACTION_GET_TIME_SCHEDULE";
    final static String ACTION_GET_LOCATION_INTERVAL = "ACTION_GET_LOCATION_INTERVAL";
    final static String ACTION_GET_FIRMWARE_VERSION = "ACTION_GET_FIRMWARE_VERSION";
    final static String ACTION_GET_BATTERY_LEVEL = "ACTION_GET_BATTERY_LEVEL";
    final static String ACTION_GET_NETWORK_MODE = "ACTION_GET_NETWORK_MODE";

    // Used both to open the GATT client and as the context of every broadcast.
    Context mContext;

    BluetoothAdapter mBluetoothAdapter = null;
    // Free-form tag set and read through setAction/getAction; none of the send methods consult it.
    String mAction="";
    // Client from connectGatt; disconnect keeps it so connect can call connect() on it again for
    // the same address, while a different address closes it and creates a new one.
    BluetoothGatt mBluetoothGatt = null;
    BluetoothDevice mConnectedDevice = null;
    BluetoothGattCharacteristic mConnectedCharacteristic = null;
    // Told only about STATE_DISCONNECTED; while null, no one is informed.
    BluetoothGattCallbackInterface mBluetoothGattCallbackInterface = null;
    // Set true as soon as a connection is requested or a write or notify characteristic is found,
    // and false on disconnect, close or a reported disconnection.
    boolean mIsConnectedState = false;
    // Static, so the serial last fetched by sendSetMajorMinor is shared across all instances.
    public static int mLastBleSn = 0;

    // Chosen in onServicesDiscovered; every send method needs both non-null, and for the 8e400001
    // service they are the same object.
    BluetoothGattCharacteristic mWriteCharacteristic = null;
    BluetoothGattCharacteristic mNotifyCharacteristic = null;
    // Only remembered during discovery; getBatteryLevel reads it on demand.
    BluetoothGattCharacteristic mBatteryCharacteristic = null;
    // The last packet that the client refused while another operation was pending.
    byte[] mPendingData = null;

    public ManageGattService(Context context) {
        mContext = context;
    }

    void setAction(String action) {
        mAction=action;
    }

    String getAction() {
        return mAction;
    }

    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Discovery starts only when a client is held; its results return in
            // onServicesDiscovered.
            if(newState == BluetoothProfile.STATE_CONNECTED && mBluetoothGatt != null) {
                broadcastUpdate(mContext, Common.MSG_GATT_CONNECTED,"");
                mConnectedDevice = gatt.getDevice();

                mBluetoothGatt.discoverServices();
            }
            else if(newState == BluetoothProfile.STATE_DISCONNECTING) {
                // Disconnecting already broadcasts MSG_GATT_DISCONNECTED, so listeners can receive
                // it again at STATE_DISCONNECTED.
                broadcastUpdate(mContext, Common.MSG_GATT_DISCONNECTED,"");
            }
            else if(newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Everything found by discovery is dropped, including any parked packet, so sends
                // do nothing until a new discovery fills the characteristics again.
                broadcastUpdate(mContext, Common.MSG_GATT_DISCONNECTED,"");
                mConnectedCharacteristic = null;
                mWriteCharacteristic = null;
                mNotifyCharacteristic = null;
                mBatteryCharacteristic = null;
                mPendingData = null;
                mIsConnectedState = false;

                if(mBluetoothGattCallbackInterface != null) {
                    mBluetoothGattCallbackInterface.onConnectionStateChangeInvokedBecauseOfDisconnection(gatt.getDevice());
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Uses the held client rather than the gatt argument; services and characteristics
            // match on the lowercase prefix of their UUID string, and a later match overwrites an
            // earlier one.
            List<BluetoothGattService> list = mBluetoothGatt.getServices();
            List<BluetoothGattCharacteristic> listChar = null;
            BluetoothGattCharacteristic characteristic = null;
            BluetoothGattService svc = null;

            for(int i = 0; i < list.size(); i++) {
                svc = list.get(i);
                String uuid = svc.getUuid().toString();

                if(svc.getUuid().toString().toLowerCase(Locale.US).startsWith("00000001")) {
                    listChar = svc.getCharacteristics();

                    for(int j = 0; j < listChar.size(); j++) {
                        characteristic = listChar.get(j);
                        String _uuid = characteristic.getUuid().toString();

                        if(_uuid.toLowerCase(Locale.US).startsWith("00000002")) {
                            mIsConnectedState = true;
                            mWriteCharacteristic = characteristic;
                        }
                        else if(_uuid.toLowerCase(Locale.US).startsWith("00000003")) {
                            mIsConnectedState = true;
                            mNotifyCharacteristic = characteristic;
                            // Subscribing writes the notification descriptor; writes refused while
                            // that is in flight are parked and released from onDescriptorWrite.
                            setCharacteristicNotification(mNotifyCharacteristic, true);
                        }
                    }
                }
                else if(svc.getUuid().toString().toLowerCase(Locale.US).startsWith("8e400001")) {
                    listChar = svc.getCharacteristics();

                    for(int j = 0; j < listChar.size(); j++) {
                        characteristic = listChar.get(j);
                        String _uuid = characteristic.getUuid().toString();

                        // this service uses one characteristic for both writing and notifications
                        if(_uuid.toLowerCase(Locale.US).startsWith("8e400001")) {
                            mIsConnectedState = true;
                            mWriteCharacteristic = characteristic;
                            mNotifyCharacteristic = characteristic;
                            setCharacteristicNotification(mNotifyCharacteristic, true);
                        }
                    }
                }
                else if(svc.getUuid().toString().toLowerCase(Locale.US).startsWith("0000180f")) {
                    listChar = svc.getCharacteristics();

                    for(int j = 0; j < listChar.size(); j++) {
                        characteristic = listChar.get(j);
                        String _uuid = characteristic.getUuid().toString();

                        if(_uuid.toLowerCase(Locale.US).startsWith("00002a19")) {
                            mBatteryCharacteristic = characteristic;
                        }
                    }
                }
            }

            // Characteristics are collected whatever the status, but listeners hear of discovery
            // only on GATT_SUCCESS.
            if(status == BluetoothGatt.GATT_SUCCESS) {
                if(mWriteCharacteristic != null && mNotifyCharacteristic != null) {

                }

                broadcastUpdate(mContext, Common.MSG_GATT_SERVICES_DISCOVERED, "");
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Completion of the subscription's descriptor write frees the stack, so a packet
            // refused meanwhile is retried.
            sendPendingData();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Each accepted write ends here and pulls the next parked packet; the status is not
            // checked, so a failed write also triggers the retry.
            sendPendingData();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if(status == BluetoothGatt.GATT_SUCCESS) {
                if(characteristic.getUuid().toString().toLowerCase(Locale.US).startsWith("00002a19")) {
                    // Read as one unsigned byte at offset 0, so a value 0x64 becomes the text 100.
                    String battery_level = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0)+"";
                    broadcastUpdate(mContext, Common.MSG_NOTIFY_DEVICE_BATTERY_LEVEL, battery_level);
                }
                else {
                    broadcastUpdate(mContext, Common.MSG_DATA_AVAILABLE, characteristic);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Values on 6e400003-prefixed characteristics are decoded as text and broadcast as a
            // debug message.
            if(characteristic.getUuid().toString().toLowerCase(Locale.US).startsWith("6e400003")) {
                String data_string = characteristic.getStringValue(0);
                broadcastUpdate(mContext, Common.MSG_NOTIFY_DEBUG_MESSAGE, data_string);
            }
            else {
                byte[] data = characteristic.getValue();
                String receive_data = "";

                // first byte is the message type, the remaining bytes are joined with "/"
                for (int ii = 1; ii < data.length; ii++) {
                    if(ii == 1) { receive_data = ""+data[ii]; }
                    else { receive_data += ("/" + data[ii]); }
                }

                // data[0] is widened to int as the message type, so 0x80 and above give a negative
                // type; for example {0x05, 0x01, 0xFF} sends type 5 with text 1/-1, and a one-byte
                // value sends empty text.
                broadcastUpdate(mContext, data[0], receive_data);
            }
        }
    };

    // The adapter is fetched lazily; if none exists, connect returns quietly and no callback ever
    // fires.
    public void connect(String address) {
        if(mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if(mBluetoothAdapter == null) return;

        // reuse the existing connection to the same device if possible
        if(mConnectedDevice != null && address.equals(mConnectedDevice.getAddress())
                && mBluetoothGatt != null) {
            // A true return means only that the reconnect request was accepted; the outcome
            // arrives in onConnectionStateChange.
            if(mBluetoothGatt.connect()) {
                mIsConnectedState = true;

                return;
            }
        }

        // The client of another device, or one that would not reconnect, is released first.
        if(mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }

        mConnectedDevice = mBluetoothAdapter.getRemoteDevice(address);
        // autoConnect false makes a direct connection attempt, reported to mBluetoothGattCallback.
        mBluetoothGatt = mConnectedDevice.connectGatt(mContext, false, mBluetoothGattCallback);
        // Marked connected as soon as the request is made, before any callback confirms it.
        mIsConnectedState = true;
    }

    // Keeps the client so a later connect to the same address can reuse it; the result is reported
    // through onConnectionStateChange.
    public void disconnect() {
        if(mBluetoothAdapter == null || mBluetoothGatt == null)
        {
            return;
        }

        mIsConnectedState = false;
        mBluetoothGatt.disconnect();
    }

    // Unlike disconnect, this also releases the client with close; both return early when there is
    // no adapter or client.
    void close() {
        if(mBluetoothAdapter == null || mBluetoothGatt == null)
        {
            return;
        }

        mIsConnectedState = false;
        mBluetoothGatt.disconnect();
        mBluetoothGatt.close();
    }

    // Message types come from Common constants or, for notifications, from the first payload byte.
    private void broadcastUpdate(final Context context, final int message_type, final String message) {
        MessageInfo info = new MessageInfo();
        info.MessageType = message_type;
        info.Message = message;

        CommonUtil.sendBroadcastMessage(context, info);
    }

    // Message is the raw bytes as a String in the platform charset, a newline, then each byte as
    // two uppercase hex digits and a space, so {0x41, 0x42} gives AB, a newline, then 41 42 with a
    // trailing space.
    private void broadcastUpdate(final Context context, final int message_type, final BluetoothGattCharacteristic characteristic) {
        int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0x00);

        byte[] data = characteristic.getValue();
        StringBuilder stringBuilder = new StringBuilder(data.length);

        if (data != null && data.length > 0) {
            for (byte byteChar : data)
                stringBuilder.append(String.format("%02X ", byteChar));
        }
        MessageInfo info = new MessageInfo();
        info.MessageType = message_type;
        info.Message = new String(data) + "\n" + stringBuilder.toString();

        CommonUtil.sendBroadcastMessage(context, info);
    }

    // Client characteristic configuration descriptor; writing it tells the peripheral to start or
    // stop notifying.
    private final static UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        // Needs the adapter and client set by connect; otherwise it does nothing.
        if(mBluetoothAdapter == null || mBluetoothGatt == null || characteristic == null) {
            return;
        }

        final int characteristicProperties = characteristic.getProperties();
        // A characteristic without the notify property gets no subscription, even when it doubles
        // as the write characteristic.
        if((characteristicProperties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            return;
        }

        // The local switch only routes notifications to onCharacteristicChanged; the descriptor
        // write below makes the device send them, and without that descriptor only the local
        // switch is set.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);

        if(enabled) {
            if(descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                mBluetoothGatt.writeDescriptor(descriptor);
            }
        }
        else {
            if(descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                mBluetoothGatt.writeDescriptor(descriptor);
            }
        }
    }

    // The result arrives asynchronously in onCharacteristicRead; before discovery has found the
    // battery characteristic, this does nothing.
    public void getBatteryLevel() {
        if(mBluetoothGatt == null || mBatteryCharacteristic == null) {
            return;
        }

        mBluetoothGatt.readCharacteristic(mBatteryCharacteristic);
    }

    void sendGetMajorMinor() {
        // Sends just the command byte and, like every send method, does nothing until discovery
        // has set both characteristics.
        if (mWriteCharacteristic != null && mNotifyCharacteristic != null) {
            byte command = (byte) 0x11;

            byte[] ShootingData = new byte[1];

            ShootingData[0] = command;

            sendBleData(ShootingData);
        }
    }

    void sendSetMajorMinor() {
        if (mWriteCharacteristic != null && mNotifyCharacteristic != null) {
            // Fetches the serial from ApiComm on each call and stores it in the shared static
            // before encoding.
            mLastBleSn = ApiComm.getLastBleSn(mContext, "STANDARD");

            byte command = (byte) 0x01;

            // serial number shifted left by two bits, sent as three big-endian bytes
            int ulSN = mLastBleSn;
            // For example, serial 5 becomes 20 and goes out as 0x00 0x00 0x14 followed by a zero
            // byte; bits shifted above bit 23 do not fit the three-byte field and are lost.
            ulSN = ulSN << 2;

            byte[] ShootingData = new byte[5];

            ShootingData[0] = command;
            ShootingData[1] = (byte)(ulSN >> 16);
            ShootingData[2] = (byte)(ulSN >> 8);
            ShootingData[3] = (byte)(ulSN);
            ShootingData[4] = (byte)0x00;

            sendBleData(ShootingData);
        }
    }

    public void sendGetFirmwareVersion() {
        if (mWriteCharacteristic != null && mNotifyCharacteristic != null) {
            byte command = (byte) 0x1a;

            byte[] ShootingData = new byte[1];

            ShootingData[0] = command;

            sendBleData(ShootingData);
        }
    }

    void sendSetDfuMode() {
        if (mWriteCharacteristic != null && mNotifyCharacteristic != null) {
            byte command = (byte) 0xf0;

            byte[] ShootingData = new byte[1];

            ShootingData[0] = command;

            sendBleData(ShootingData);
        }
    }

    // Sends the same single byte 0x01 that opens the sendSetMajorMinor packet, but without the
    // serial bytes.
    public void sendSetDfuModeKeyco() {
        if (mWriteCharacteristic != null && mNotifyCharacteristic != null) {
            byte command = (byte) 0x01;

            byte[] ShootingData = new byte[1];

            ShootingData[0] = command;

            sendBleData(ShootingData);
        }
    }

    void sendGetDeviceEUI() {
        if (mWriteCharacteristic != null && mNotifyCharacteristic != null) {
            byte command = (byte) 0x18;

            byte[] ShootingData = new byte[1];

            ShootingData[0] = command;

            sendBleData(ShootingData);
        }
    }

    void sendGetNetworkMode() {
        if (mWriteCharacteristic != null && mNotifyCharacteristic != null) {
            byte command = (byte) 0x14;

            byte[] ShootingData = new byte[1];

            ShootingData[0] = command;

            sendBleData(ShootingData);
        }
    }

    void sendSetNetworkMode(int index) {
        if (mWriteCharacteristic != null && mNotifyCharacteristic != null) {
            byte data = 0;

            // Only indexes 1 and 2 change the byte; 0 and any other index send 0.
            if (index == 0) data = 0;
            else if (index == 1) data = 1;
            else if (index == 2) data = 2;

            byte command = (byte) 0x04;
            
            byte[] ShootingData = new byte[2];

            ShootingData[0] = command;
            ShootingData[1] = data;

            sendBleData(ShootingData);
        }
    }

    void sendGetInterval() {
        if (mWriteCharacteristic != null && mNotifyCharacteristic != null) {
            byte command = (byte) 0x13;

            byte[] ShootingData = new byte[1];

            ShootingData[0] = command;

            sendBleData(ShootingData);
        }
    }

    void sendSetInterval(int index) {
        if (mWriteCharacteristic != null && mNotifyCharacteristic != null) {
            byte command;
            byte data;

            // Index 0 sends 60; index 1 and every other index send 30.
            if(index == 0) data = 60;
            else if(index == 1) data = 30;
            else data = 30;

            byte[] ShootingData = new byte[2];

            command = (byte) 0x03;

            ShootingData[0] = command;
            ShootingData[1] = data;

            sendBleData(ShootingData);
        }
    }

    void sendGetHeartBeatInterval() {
        if (mWriteCharacteristic != null && mNotifyCharacteristic != null) {
            byte command = (byte) 0x1c;

            byte[] ShootingData = new byte[1];

            ShootingData[0] = command;

            sendBleData(ShootingData);
        }
    }

    // interval is sent as a four-byte big-endian value after the command byte
    void sendSetHeartBeatInterval(int index) {
        if (mWriteCharacteristic != null && mNotifyCharacteristic != null) {
            byte[] ShootingData = new byte[5];

            ShootingData[0] = (byte)0x0c;

            // Indexes 0 to 5 give steadily smaller values, for example index 5 sends 0x00 0x00
            // 0x01 0x2C; any other index leaves bytes 1 to 4 zero.
            if (index == 0) { ShootingData[1] = (byte)0x00; ShootingData[2] = (byte)0x00; ShootingData[3] = (byte)0x2A; ShootingData[4] = (byte)0x30; }
            else if (index == 1) { ShootingData[1] = (byte)0x00; ShootingData[2] = (byte)0x00; ShootingData[3] = (byte)0x1C; ShootingData[4] = (byte)0x20; }
            else if (index == 2) { ShootingData[1] = (byte)0x00; ShootingData[2] = (byte)0x00; ShootingData[3] = (byte)0x0E; ShootingData[4] = (byte)0x10; }
            else if (index == 3) { ShootingData[1] = (byte)0x00; ShootingData[2] = (byte)0x00; ShootingData[3] = (byte)0x07; ShootingData[4] = (byte)0x08; }
            else if (index == 4) { ShootingData[1] = (byte)0x00; ShootingData[2] = (byte)0x00; ShootingData[3] = (byte)0x02; ShootingData[4] = (byte)0x58; }
            else if (index == 5) { ShootingData[1] = (byte)0x00; ShootingData[2] = (byte)0x00; ShootingData[3] = (byte)0x01; ShootingData[4] = (byte)0x2C; }

            sendBleData(ShootingData);
        }
    }

    void sendGetSchedule() {
        if (mWriteCharacteristic != null && mNotifyCharacteristic != null) {
            byte command = (byte) 0x12;

            byte[] ShootingData = new byte[1];

            ShootingData[0] = command;

            sendBleData(ShootingData);
        }
    }

    void sendSetSchedule(byte[] data) {
        if (mWriteCharacteristic != null && mNotifyCharacteristic != null) {
            byte command = (byte) 0x02;

            // Fixed 20-byte packet: data needs at least 19 bytes, only the first 19 are sent, and
            // shorter input throws ArrayIndexOutOfBoundsException before anything is written.
            byte[] ShootingData = new byte[20];

            ShootingData[0] = command;

            for(int i = 1; i < 20; i++) {
                ShootingData[i] = data[i-1];
            }

            sendBleData(ShootingData);
        }
    }

    void sendGetGyroOption() {
        if (mWriteCharacteristic != null && mNotifyCharacteristic != null) {
            byte command = (byte) 0x1d;

            byte[] ShootingData = new byte[1];

            ShootingData[0] = command;

            sendBleData(ShootingData);
        }
    }

    void sendSetGyroOption(boolean gyro_enable) {
        if (mWriteCharacteristic != null && mNotifyCharacteristic != null) {
            byte data = 0;

            if (gyro_enable == true) data = 1;
            else data = 0;

            byte command = (byte) 0x0d;

            byte[] ShootingData = new byte[2];

            ShootingData[0] = command;
            ShootingData[1] = data;

            sendBleData(ShootingData);
        }
    }

    void sendSetFactoryInit(byte[] data) {
        if (mWriteCharacteristic != null && mNotifyCharacteristic != null) {
            byte command = (byte) 0xFF;

            // An empty data array sends the command byte followed by 36 zeros.
            byte[] ShootingData = new byte[37];
            ShootingData[0] = command;

            // Copies data[0..length-1] into positions 1 onward; the rest of the 37 bytes stay
            // zero, and data longer than 36 bytes overflows the packet.
            for(int i = 1; i <= data.length; i++) {
                ShootingData[i] = data[i-1];
            }

            sendBleData(ShootingData);
        }
    }

    // Sends the refused packet once the operation that blocked it has completed.
    void sendPendingData() {
        byte[] data = mPendingData;
        // Cleared before resending so that if this write is refused too, sendBleData can park the
        // packet again rather than having it wiped afterwards.
        mPendingData = null;
        if(data != null) sendBleData(data);
    }

    void sendBleData(byte[] data) {
        // Both checks must pass although only the write characteristic is used, so nothing is sent
        // until discovery has also found a notify characteristic.
        if(mWriteCharacteristic == null) return;
        if(mNotifyCharacteristic == null) return;

        if(mWriteCharacteristic != null) {
            mWriteCharacteristic.setValue(data);
            // The default write type asks for a response, so each accepted write ends in
            // onCharacteristicWrite, which drives the resend of parked data.
            mWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

            // Without a client, the value is set on the characteristic but nothing is sent or
            // parked.
            if(mBluetoothGatt != null) {
                // A false return, for example while another GATT operation is still pending, keeps
                // the packet until that operation completes (sendPendingData).
                if(mBluetoothGatt.writeCharacteristic(mWriteCharacteristic) == false) {
                    // Only one packet is held; a second refusal before the resend replaces the
                    // first.
                    mPendingData = data;
                }
            }
        }
    }
}
