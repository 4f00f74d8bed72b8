package app.headset3;

import android.view.View;
import android.widget.TextView;

import app.ble.callback.BluetoothEngineImpl;
import bluetooth.BluetoothDeviceExt;
import callbacks.BluetoothListener;
import protocol.BaseError;
import protocol.CommandBase;

/**
 * Keeps the headset page's engine status row in step with the engine: the row is shown while the
 * engine has no connected device and hidden (INVISIBLE, keeping its space) once one is connected.
 */
public final class EngineCallback implements BluetoothListener {
    public final BluetoothEngineImpl engine;
    public final View statusRow;
    public final TextView statusText;

    public EngineCallback(BluetoothEngineImpl engine, View statusRow, TextView statusText) {
        this.engine = engine;
        this.statusRow = statusRow;
        this.statusText = statusText;
    }

    /** Shows or hides the row from the engine's current connected devices. */
    private void refresh() {
        int visibility = engine.getConnectedDevices().isEmpty() ? View.VISIBLE : View.INVISIBLE;
        statusRow.setVisibility(visibility);
        statusText.setVisibility(visibility);
    }

    @Override
    public void onConnection(BluetoothDeviceExt device, int status) {
        refresh();
    }

    @Override
    public void onSppStatus(BluetoothDeviceExt device, int status) {
        refresh();
    }

    @Override
    public void onBleStatus(BluetoothDeviceExt device) {
        refresh();
    }

    @Override
    public void onAdapterStatus(boolean enabled) {
        refresh();
    }

    // The other engine events do not change the connected devices.
    @Override
    public void onDiscoveryStatus(boolean isBle, boolean started) {
    }

    @Override
    public void onDiscovery(BluetoothDeviceExt device) {
    }

    @Override
    public void onDeviceData(BluetoothDeviceExt device) {
    }

    @Override
    public void onBondStatus(BluetoothDeviceExt device, int status) {
    }

    @Override
    public void onHfpStatus(BluetoothDeviceExt device, int status) {
    }

    @Override
    public void onA2dpStatus(BluetoothDeviceExt device, int status) {
    }

    @Override
    public void onPowerMode() {
    }

    @Override
    public void onSystemA2dpStatus() {
    }

    @Override
    public void onSystemHfpStatus() {
    }

    @Override
    public void onActiveDeviceChanged() {
    }

    @Override
    public void onError(BluetoothDeviceExt device, BaseError error) {
    }

    @Override
    public void onDeviceCommand(BluetoothDeviceExt device, CommandBase command) {
    }
}
