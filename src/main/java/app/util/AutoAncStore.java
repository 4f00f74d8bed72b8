package app.util;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Per-device integer settings kept in the "sharedpreConfig" preferences file. Every key is the
 * device address followed by the setting name, for example "AA:BB:CC:DD:EE:FFautoanc".
 */
public final class AutoAncStore {
    public static final String PREFS_NAME = "sharedpreConfig";

    public Object device;
    public SharedPreferences.Editor editor;
    public SharedPreferences preferences;

    /** The device is set afterwards through the public field. */
    public AutoAncStore(int unused) {
    }

    public AutoAncStore(BluetoothDevice device) {
        this.device = device;
    }

    private SharedPreferences prefs(Context context) {
        if (this.preferences == null) {
            this.preferences = context.getSharedPreferences(PREFS_NAME, 0);
        }
        return this.preferences;
    }

    private String keyOf(String key) {
        BluetoothDevice bluetoothDevice = (BluetoothDevice) this.device;
        return (bluetoothDevice == null ? "" : bluetoothDevice.getAddress()) + key;
    }

    /** Stored value of the setting for this device, 0 when it was never stored. */
    public int getInt(Context context, String key) {
        int value = prefs(context).getInt(keyOf(key), 0);
        Log.d("M8MiHeadsetPrefConfig", "get " + keyOf(key) + " = " + value);
        return value;
    }

    public int getValue(Context context, String key) {
        return getInt(context, key);
    }

    /** Stores the value for this device and commits it asynchronously. */
    public void putInt(int value, String key, Context context) {
        if (this.editor == null) {
            this.editor = prefs(context).edit();
        }
        Log.d("M8MiHeadsetPrefConfig", "put " + keyOf(key) + " = " + value);
        this.editor.putInt(keyOf(key), value);
        this.editor.apply();
    }

    public void putValue(int value, String key, Context context) {
        putInt(value, key, context);
    }

    public void save(int value, String key, Context context) {
        putInt(value, key, context);
    }

    /** Records a state the earbuds reported. */
    public void pushEvent(int value, String key, Context context) {
        putInt(value, key, context);
    }

    /** Reads back the stored state after a report was handled. */
    public int sendEvent(Context context, String key) {
        return getInt(context, key);
    }
}
