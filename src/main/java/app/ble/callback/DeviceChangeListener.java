package app.ble.callback;

import android.bluetooth.BluetoothDevice;

/** Told when the bond state of a device changed. */
public interface DeviceChangeListener {
    void onDeviceChanged(BluetoothDevice device);
}
