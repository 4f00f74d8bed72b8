package app.ota;

import android.util.Log;

import bluetooth.BluetoothDeviceExt;
import bluetooth.BluetoothDeviceInfo;

import bluetooth.callback.BluetoothListener;

import protocol.BaseError;
import protocol.CommandBase;

public final class DeviceEventListener implements BluetoothListener {

    public final FirmwareUpdateController controller;
    public int reconnectTime;

    public DeviceEventListener(FirmwareUpdateController controller) {
        this.controller = controller;
        this.reconnectTime = 0;
    }

    @Override
    public final void onIdle() {
    }

    @Override
    public final void onBonding(BluetoothDeviceExt device, int state) {
    }

    @Override
    public final void onBondState(BluetoothDeviceExt device, int state) {
    }

    @Override
    public final void onConnection(BluetoothDeviceExt device, int status) {
        Log.e("M8FWUpdateController", "---------onConnection-------------  " + device + "\tstatus=" + status);
        if (status == 4 && device != null && device.getAddress().equals(this.controller.deviceAddress)) {
            BluetoothDeviceInfo deviceInfo = this.controller.bleClient.connectedDevices.getDeviceInfo(device);
            if (deviceInfo != null && deviceInfo.sppStatus == 4) {
                if (this.controller.reconnecting) {
                    this.controller.reconnecting = false;
                    FirmwareUpdateController.sendSilentFlag(this.controller, device, false);
                }
            } else if (deviceInfo != null) {
                this.controller.bleClient.connect(device);
            }

            int deviceReconnectTime = (int) (System.currentTimeMillis() - this.controller.startTime);
            Log.e("M8FWUpdateController", "---------Time to connect： -------------  " + (deviceReconnectTime - this.reconnectTime));
            Log.e("M8FWUpdateController", "---------Total time to reconnect： -------------  " + deviceReconnectTime);
        } else if (status == 0) {
            if (!controller.silent) {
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
    public final void onStateChanged(boolean on, boolean ble) {
    }

    @Override
    public final void onBleError(BluetoothDeviceExt device, BaseError error) {
        Log.e("M8FWUpdateController", "IBluetoothEventListener onError: " + error.message);
        controller.handler.sendEmptyMessage(5);
    }

    @Override
    public final void onConnecting(BluetoothDeviceExt device, int percent) {
    }

    @Override
    public final void onDisconnecting(BluetoothDeviceExt device) {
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
    public final void onScanning(boolean scanning) {
    }

    @Override
    public final void onConnected(BluetoothDeviceExt device) {
    }

    @Override
    public final void onReset() {
    }

    @Override
    public final void onDone() {
    }

    @Override
    public final void onPairing(BluetoothDeviceExt device, int state) {
    }

    @Override
    public final void onResponseReceived(BluetoothDeviceExt device, CommandBase command) {
    }

    @Override
    public final void onStart() {
    }
}
