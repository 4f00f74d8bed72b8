package callback;

import bluetooth.BluetoothDeviceExt;
import protocol.BaseError;
import protocol.CommandBase;

/**
 * Result of one command sent to a device: either its parsed reply or the error that ended it.
 */
public interface CommandCallback {
    /** The device answered; command carries the status code and the parsed response. */
    void onResponse(BluetoothDeviceExt device, CommandBase command);

    /** The command could not be sent, timed out or was rejected. */
    void onError(BluetoothDeviceExt device, BaseError error);
}
