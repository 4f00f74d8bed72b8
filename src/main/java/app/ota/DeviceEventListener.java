/*
 * Watches Bluetooth events during a firmware update and acts only on connection changes, discovery
 * and errors; every other callback is empty. When the update target reconnects with sppStatus 4
 * while the controller is reconnecting, it clears that flag and sends the silent flag with false.
 * A target reported connected without that status is asked to connect again. Discovery and
 * connection log the time since the controller's startTime. A disconnect while the dialog shows an
 * update in progress, or any reported error, posts message 5 to the controller's handler.
 */
package app.ota;

import android.util.Log;

import bluetooth.BluetoothDeviceExt;
import bluetooth.BluetoothDeviceInfo;

import callbacks.BluetoothListener;

import protocol.BaseError;
import protocol.CommandBase;

public final class DeviceEventListener implements BluetoothListener {

    public final FirmwareUpdateController controller;
    /**
     * Milliseconds from controller.startTime to the target's discovery; onConnection subtracts it
     * from the total to log how long the connect step alone took.
     */
    public int reconnectTime;

    public DeviceEventListener(FirmwareUpdateController controller) {
        this.controller = controller;
        this.reconnectTime = 0;
    }

    @Override
    public final void onPowerMode() {
    }

    @Override
    public final void onSppStatus(BluetoothDeviceExt device, int state) {
    }

    @Override
    public final void onBondStatus(BluetoothDeviceExt device, int state) {
    }

    @Override
    public final void onConnection(BluetoothDeviceExt device, int status) {
        Log.e("M8FWUpdateController", "---------onConnection-------------  " + device + "\tstatus=" + status);
        // Status 4 is handled only for the device whose address matches the update target;
        // connections of other devices are ignored.
        if (status == 4 && device != null && device.getAddress().equals(this.controller.deviceAddress)) {
            BluetoothDeviceInfo deviceInfo = this.controller.bleClient.connectedDevices.getDeviceInfo(device);
            // A null device info skips both branches, so neither the silent flag nor a connect
            // request is sent.
            if (deviceInfo != null && deviceInfo.sppStatus == 4) {
                if (this.controller.reconnecting) {
                    this.controller.reconnecting = false;
                    // reconnecting is cleared before the send, so a repeated status 4 event does
                    // not send the flag a second time.
                    FirmwareUpdateController.sendSilentFlag(this.controller, device, false);
                }
            } else if (deviceInfo != null) {
                this.controller.bleClient.connect(device);
            }

            // Example: discovery at 3000 ms and connection at 4500 ms after startTime log 1500 ms
            // to connect and 4500 ms in total.
            int deviceReconnectTime = (int) (System.currentTimeMillis() - this.controller.startTime);
            Log.e("M8FWUpdateController", "---------Time to connect： -------------  " + (deviceReconnectTime - this.reconnectTime));
            Log.e("M8FWUpdateController", "---------Total time to reconnect： -------------  " + deviceReconnectTime);
        } else if (status == 0) {
            if (!controller.silent) {
                // Only a disconnect while the action button is tagged updating ends the update,
                // after 200 ms; in silent mode the disconnect is only logged.
                if ("updating".equals(this.controller.progressDialog.actionButton.getTag())) {
                    Log.e("M8FWUpdateController", "device disconnect when updating!");
                    controller.handler.sendEmptyMessageDelayed(5, 200);
                }
            } else {
                Log.e("M8FWUpdateController", "device disconnect when silent updating!!");
            }
        }
    }

    @Override
    public final void onDiscoveryStatus(boolean on, boolean ble) {
    }

    @Override
    public final void onError(BluetoothDeviceExt device, BaseError error) {
        Log.e("M8FWUpdateController", "IBluetoothEventListener onError: " + error.message);
        // Errors from the engine post message 5 for any device, without the address check the
        // other handlers apply.
        controller.handler.sendEmptyMessage(5);
    }

    @Override
    public final void onHfpStatus(BluetoothDeviceExt device, int percent) {
    }

    @Override
    public final void onBleStatus(BluetoothDeviceExt device) {
    }

    @Override
    public final void onDiscovery(BluetoothDeviceExt device) {
        Log.e("M8FWUpdateController", "---------onDiscovery-------------  " + device);
        if (device != null && device.getAddress().equals(this.controller.deviceAddress)) {
            this.reconnectTime = (int) (System.currentTimeMillis() - this.controller.startTime);
            Log.e("M8FWUpdateController", "---------Reconnect time： -------------  " + this.reconnectTime);
        }
    }

    @Override
    public final void onAdapterStatus(boolean scanning) {
    }

    @Override
    public final void onDeviceData(BluetoothDeviceExt device) {
    }

    @Override
    public final void onSystemA2dpStatus() {
    }

    @Override
    public final void onSystemHfpStatus() {
    }

    @Override
    public final void onA2dpStatus(BluetoothDeviceExt device, int state) {
    }

    @Override
    public final void onDeviceCommand(BluetoothDeviceExt device, CommandBase command) {
    }

    @Override
    public final void onActiveDeviceChanged() {
    }
}
