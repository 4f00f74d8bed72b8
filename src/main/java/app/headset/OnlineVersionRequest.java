package app.headset;

import android.bluetooth.BluetoothDevice;

/**
 * Online firmware-version check for one device, queued to the service handler as message 119.
 * The four strings are passed on unchanged to HeadsetNotifications.requestFirmwareInfo.
 */
public final class OnlineVersionRequest {
    public final String model;
    public final String softwareVersion;
    public final String hardwareVersion;
    public final String channel;
    public final BluetoothDevice device;

    public OnlineVersionRequest(String model, String softwareVersion, String hardwareVersion, String channel, BluetoothDevice device) {
        this.model = model;
        this.softwareVersion = softwareVersion;
        this.hardwareVersion = hardwareVersion;
        this.channel = channel;
        this.device = device;
    }
}
