package callbacks;

import bluetooth.BluetoothDeviceExt;
import protocol.BaseError;
import protocol.CommandBase;

/**
 * Events of the Bluetooth engine, delivered on the main thread to every registered listener.
 */
public interface BluetoothListener {

    /** Discovery started or stopped; isBle tells a BLE scan from a classic discovery. */
    void onDiscoveryStatus(boolean isBle, boolean started);

    /** The adapter was turned on or off. */
    void onAdapterStatus(boolean enabled);

    /** A device was found by a scan (null when a scan found nothing). */
    void onDiscovery(BluetoothDeviceExt device);

    /** The LE link of a tracked device came up or went down. */
    void onBleStatus(BluetoothDeviceExt device);

    /** A tracked device sent data. */
    void onDeviceData(BluetoothDeviceExt device);

    /** The SPP channel status of a device changed. */
    void onSppStatus(BluetoothDeviceExt device, int status);

    /** The data connection status of a device changed. */
    void onConnection(BluetoothDeviceExt device, int status);

    /** The bond state of a tracked device changed. */
    void onBondStatus(BluetoothDeviceExt device, int status);

    /** The hands-free connection state of a tracked device changed. */
    void onHfpStatus(BluetoothDeviceExt device, int status);

    /** The A2DP connection state of a tracked device changed. */
    void onA2dpStatus(BluetoothDeviceExt device, int status);

    /** The power mode of a device changed. */
    void onPowerMode();

    /** The system A2DP connection state of any device changed. */
    void onSystemA2dpStatus();

    /** The system hands-free connection state of any device changed. */
    void onSystemHfpStatus();

    /** The active A2DP device changed. */
    void onActiveDeviceChanged();

    /** An operation on a device failed (device may be null). */
    void onError(BluetoothDeviceExt device, BaseError error);

    /** A device sent a command. */
    void onDeviceCommand(BluetoothDeviceExt device, CommandBase command);
}
