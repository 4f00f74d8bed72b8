/*
 * Handles a selection in the sound dropdown. It updates the dropdown's selected index and reminder
 * text, then packs the matching numeric value into a one-byte command frame and sends it to the
 * headset asynchronously. The names and values arrays are parallel and are read at the same index.
 * The result goes to a ConfigSetCallback built with the chosen value, and 2000 is passed alongside
 * it to sendCommandAsync.
 */
package app.headset3;

import android.util.Log;

import app.ble.callback.BluetoothEngineImpl;
import app.util.SettingsCallbacks;
import command.CommandFrame;
import dropdown.ValueChangeListener;
import packet.ReadCommandPacket;

import bluetooth.BluetoothDeviceExt;

public final class ConfigSelectListener implements ValueChangeListener {
    public final SpatialAudioFragment fragment;

    public final String[] names;

    public final String[] values;

    public final BluetoothDeviceExt engine;

    public final BluetoothEngineImpl helper;

    public ConfigSelectListener(SpatialAudioFragment spatialAudioFragment, String[] strArray, String[] strArray2, BluetoothDeviceExt bluetoothDeviceExt, BluetoothEngineImpl bluetoothEngineImpl) {
        this.fragment = spatialAudioFragment;
        this.names = strArray;
        this.values = strArray2;
        this.engine = bluetoothDeviceExt;
        this.helper = bluetoothEngineImpl;
    }

    @Override
    public final void onValueChange(int n) {
        BluetoothEngineImpl bluetoothEngineImpl = this.helper;
        String[] strArray = this.names;
        // An index at or past the end of names is ignored before any UI change is made.
        if (n >= strArray.length) {
            return;
        }
        SpatialAudioFragment spatialAudioFragment = this.fragment;
        spatialAudioFragment.soundDropdown.setSelectedIndex(n);
        spatialAudioFragment.soundDropdown.setRemindText(strArray[n]);
        // The value string is parsed as a decimal int and narrowed to one byte below, so "3"
        // becomes byte 3. A non-numeric entry throws here, after the dropdown has already been
        // updated.
        int value = Integer.parseInt(this.values[n]);
        BluetoothDeviceExt bluetoothDeviceExt = this.engine;
        try {
            if (bluetoothDeviceExt != null) {
                // The packet holds this single frame: type 7, length 3, with the one value byte as
                // its data.
                byte[] payload = {(byte) value};
                CommandFrame frame = new CommandFrame();
                frame.type = 7;
                frame.length = 3;
                frame.data = payload;
                ReadCommandPacket readCommandPacket = new ReadCommandPacket(new CommandFrame[]{frame});
                // connect is called on the device before executeCommand builds command 242 and
                // sendCommandAsync queues it.
                bluetoothEngineImpl.connect(bluetoothDeviceExt);
                BluetoothDeviceExt device = this.engine;
                bluetoothEngineImpl.sendCommandAsync(device, bluetoothEngineImpl.executeCommand(device, 242, readCommandPacket), 2000,
                        new ConfigSetCallback(this, value), new SettingsCallbacks(6));
            } else {
                Log.d("M8HeadsetSoundFrg", "bluetooth engine is null");
            }
        }
        catch (Exception exception) {
            Log.d("M8HeadsetSoundFrg", "failed to set device config " + exception);
        }
    }
}
