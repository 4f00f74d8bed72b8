/*
 * Reports the outcome of one MMA data write only to the log, under the tag "M8MMARegisterManager":
 * success at debug level and failure at error level.
 */
package send;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import bluetooth.BluetoothDeviceExt;
import callback.CommandCallback;
import protocol.BaseError;
import protocol.CommandBase;

/**
 * Result of one MMA data write made through the register manager for a device.
 */
public final class SendCallback implements CommandCallback {
    public final Object manager;
    public final BluetoothDevice device;

    public SendCallback(Object manager, BluetoothDevice device) {
        this.manager = manager;
        this.device = device;
    }

    @Override
    public void onResponse(BluetoothDeviceExt ext, CommandBase command) {
        // The logged device is the one given at construction; the ext argument is not used by
        // either callback.
        Log.d("M8MMARegisterManager", "sendMMAData ok: " + this.device + " " + command);
    }

    @Override
    public void onError(BluetoothDeviceExt ext, BaseError error) {
        Log.e("M8MMARegisterManager", "sendMMAData failed: " + this.device + " " + error);
    }
}
