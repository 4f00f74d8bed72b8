package cache;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.service.HeadsetService;

/** The records of the headsets the pages have opened, one per device. */
public class DeviceCache {
    public final Context context;
    public final List<HeadsetService> devices = new ArrayList<>();

    public DeviceCache(Context context) {
        this.context = context;
    }

    /** The record of device, or null when none was added yet. */
    public synchronized HeadsetService findDevice(BluetoothDevice device) {
        for (HeadsetService record : devices) {
            if (record.device.equals(device)) {
                return record;
            }
        }
        return null;
    }

    /** Creates and keeps a new record for device. */
    public synchronized HeadsetService addDevice(BluetoothDevice device) {
        HeadsetService record = new HeadsetService(context, device);
        devices.add(record);
        return record;
    }
}
