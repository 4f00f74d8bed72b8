package app.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * Cached record of one bonded headset, shared by the settings pages through
 * {@link cache.DeviceCache}. It keeps the device, its last known name and bond state.
 */
@SuppressLint("MissingPermission")
public class HeadsetService {
    public final Context context;
    public final BluetoothDevice device;
    public String name;
    public int bondState;

    public HeadsetService(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
        refresh();
    }

    /** Current bond state of the device (BluetoothDevice.BOND_NONE, BOND_BONDING or BOND_BONDED). */
    public int getBondState() {
        return device.getBondState();
    }

    /** Reads the device's name and bond state again into this record. */
    public void refresh() {
        String alias = device.getAlias();
        name = alias != null ? alias : device.getName();
        bondState = device.getBondState();
    }
}
