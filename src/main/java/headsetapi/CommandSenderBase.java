package headsetapi;

import android.bluetooth.BluetoothDevice;

/**
 * Commands a client sends to the headset service. Implemented by the service's binder; screens
 * hold it once the service is bound.
 */
public interface CommandSenderBase {
    /** Runs client command code for device with argument str and returns its answer ("" if none). */
    String handleCommand(int code, BluetoothDevice device, String str);

    /** Records a connection of device and asks the service to fetch its status. */
    void recordConnect(BluetoothDevice device);

    /** Tells the service that device was removed. */
    void sendDeviceRemoved(BluetoothDevice device);

    /** Sends an ANC level such as "0101" to device. */
    void sendAncLevel(BluetoothDevice device, String level);

    /** Sends ANC mode to device. */
    void sendPowerState(int mode, BluetoothDevice device);

    /** Sends a key-function change (type, code) to device. */
    void sendStateChange(int type, int code, BluetoothDevice device);
}
