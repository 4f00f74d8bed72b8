package app.connect;

import android.bluetooth.BluetoothDevice;
import android.util.Log;
import android.util.Pair;

import app.bluetooth.ConnectManager;
import app.ble.callback.BluetoothEngineImpl;
import app.headset.HeadsetMessageHandler;
import bluetooth.BluetoothDeviceExt;

import java.util.HashMap;
import java.util.Locale;

/**
 * Two roles share this class. Built with a ConnectManager, it is the MMA service callback a device
 * is registered with: status changes keep the manager's device cache up to date. Built with no
 * arguments, it holds the settings screen's language list.
 */
public final class ConnectCallback {
    /** The ConnectManager whose engine serves the registered device (service role). */
    public Object engineHolder;
    public Object registerManager;

    /** The settings activity (language role). */
    public Object activity;
    /** Language list by index: language tag and its Locale (language role). */
    public HashMap<Integer, Pair<String, Locale>> locales;

    public ConnectCallback() {
    }

    public ConnectCallback(ConnectManager connectManager, Object registerManager) {
        this.engineHolder = connectManager;
        this.registerManager = registerManager;
    }

    /**
     * Service status of a registered device: 1 connecting, 2 or 4 connected, 0 disconnected, 5
     * failed. A connected device enters the manager's cache, and the service asks it for its target
     * info (MSG_GET_TARGET_INFO) and its device config (124, which the main page's connect path
     * asks before the link is up); a disconnected or failed one leaves it.
     */
    public void onStatusChanged(int status, BluetoothDevice device) {
        Log.d("M8ConnectManager", "onMMAServiceStatus device=" + device + " status=" + status);
        ConnectManager manager = (ConnectManager) this.engineHolder;
        if (manager == null || device == null) {
            return;
        }
        if (status == 2 || status == 4) {
            if (manager.findCachedDevice(device) == null) {
                BluetoothDeviceExt ext = manager.findEngineDevice(device);
                if (ext == null) {
                    BluetoothEngineImpl engine = manager.engine;
                    ext = engine != null ? engine.findDevice(device) : null;
                }
                if (ext != null) {
                    manager.devices.add(ext);
                    HeadsetMessageHandler handler = manager.mmaManager == null ? null : manager.mmaManager.handler;
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(120, device));
                        handler.sendMessage(handler.obtainMessage(124, device));
                    }
                }
            }
        } else if (status == 0 || status == 5) {
            BluetoothDeviceExt cached = manager.findCachedDevice(device);
            if (cached != null) {
                manager.devices.remove(cached);
            }
        }
    }

    /** The Locale at key in the language list. */
    public Locale getLocale(int key) {
        return locales.get(key).second;
    }

    /**
     * The flag emoji of a two-letter region code ("BR" gives the regional indicators B and R);
     * any other text is returned unchanged.
     */
    public static String formatCode(String code) {
        if (code == null || code.length() != 2) {
            return code;
        }
        String upper = code.toUpperCase(Locale.ROOT);
        char first = upper.charAt(0);
        char second = upper.charAt(1);
        if (first < 'A' || first > 'Z' || second < 'A' || second > 'Z') {
            return code;
        }
        int base = 0x1F1E6;
        return new String(Character.toChars(base + (first - 'A'))) + new String(Character.toChars(base + (second - 'A')));
    }
}
