package app.headset3;

import android.util.Log;

import bluetooth.BluetoothDeviceExt;
import callback.CommandCallback;
import protocol.BaseError;
import protocol.CommandBase;

/**
 * Result of the sound-effect config command sent by ConfigSelectListener. The dropdown already
 * shows the choice, so the result is only recorded in the log.
 */
public final class ConfigSetCallback implements CommandCallback {
    public final ConfigSelectListener listener;
    public final int value;

    public ConfigSetCallback(ConfigSelectListener listener, int value) {
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void onResponse(BluetoothDeviceExt device, CommandBase command) {
        Log.d("M8HeadsetSoundFrg", "set device config " + value + " done: " + command);
    }

    @Override
    public void onError(BluetoothDeviceExt device, BaseError error) {
        Log.d("M8HeadsetSoundFrg", "set device config " + value + " failed: " + error);
    }
}
