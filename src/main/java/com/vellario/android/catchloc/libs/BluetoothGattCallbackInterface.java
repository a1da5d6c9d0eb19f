/*
 * Callbacks a BLE component raises: registration success or failure, scan hits, disconnects and
 * characteristics found.
 */
package com.vellario.android.catchloc.libs;

import android.bluetooth.BluetoothDevice;

interface BluetoothGattCallbackInterface
{
	void onAppRegisteredInvokedWithSuccess();

	void onAppRegisteredInvokedWithFailure();

	void onScanResultInvoked(BluetoothDevice device);

	void onConnectionStateChangeInvokedBecauseOfDisconnection(BluetoothDevice device);

	void onConnectAndFoundCharacteristics();
}
