/*
 * Immutable triple of command code, device and payload string; handleCommand builds one for
 * handler message 116.
 */
package app.headset;

import android.bluetooth.BluetoothDevice;

public final class PendingCommand {
    public final BluetoothDevice device;
    public final int command;
    public final String payload;

    public PendingCommand(int i, BluetoothDevice bluetoothDevice, String str) {
        this.payload = str;
        this.command = i;
        this.device = bluetoothDevice;
    }
}
