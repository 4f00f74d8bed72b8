/*
 * Runs one deferred step of a BleGattCallback's setup on whichever thread runs it: case 0 retries
 * connectGatt for the stored device record. Any other caseId resets the manager's connectAttempt
 * and enables notifications on one characteristic.
 */
package app.ble.callback;

import bluetooth.BluetoothDeviceInfo;
import bluetooth.BleUuids;

public final class BleDelayedTask implements Runnable {
    public final int caseId;
    public final BleGattCallback owner;
    public final BluetoothDeviceInfo connection;

    public BleDelayedTask(BleGattCallback bleGattCallback, BluetoothDeviceInfo bluetoothDeviceInfo, int caseId) {
        this.caseId = caseId;
        this.owner = bleGattCallback;
        this.connection = bluetoothDeviceInfo;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int caseId = this.caseId;
        BluetoothDeviceInfo bluetoothDeviceInfo = this.connection;
        BleGattCallback bleGattCallback = this.owner;
        switch (caseId) {
            case 0:
                bleGattCallback.module.connectGatt(bluetoothDeviceInfo);
                return;
            default:
                BleConnectionManager connectionManager = bleGattCallback.module;
                connectionManager.connectAttempt = 0;
                // authCmd is set during service discovery when the auth characteristic pair
                // exists, so it picks the auth notify characteristic over the plain one.
                connectionManager.enableNotification(bluetoothDeviceInfo, bluetoothDeviceInfo.authCmd ? BleUuids.AUTH_NOTIFY_UUID : BleUuids.NOTIFY_UUID);
                return;
        }
    }
}
