/*
 * Mutable holder of a Bluetooth device and three strings, with no behavior.
 */
package app.headset;

import android.bluetooth.BluetoothDevice;

public final class DeviceInfo {
    public BluetoothDevice device;
    public String productCode;
    public String clientId;
    public String payload;
}
