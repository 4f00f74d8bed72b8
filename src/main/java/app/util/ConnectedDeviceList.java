package app.util;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import bluetooth.BluetoothDeviceExt;
import bluetooth.BluetoothDeviceInfo;

/**
 * kind 5: the engine's list of connected devices (list holds BluetoothDeviceInfo entries).
 * kind 6: a velocity tracker for animated values (records holds the recent samples, velocities
 * the last computed velocity of each dimension).
 */
public final class ConnectedDeviceList {
    public final int kind;
    public Object list;
    public Object records;
    public Object velocities;

    public ConnectedDeviceList(int kind) {
        this.kind = kind;
        if (kind == 6) {
            this.records = new LinkedList();
        } else {
            this.list = new ArrayList<BluetoothDeviceInfo>();
        }
    }

    /** Value change per second between two samples taken elapsedMs apart; 0 for no time. */
    public static float computeVelocity(double value, double previous, long elapsedMs) {
        return (float) (elapsedMs == 0 ? 0.0 : (value - previous) / (elapsedMs / 1000.0f));
    }

    @SuppressWarnings("unchecked")
    private List<BluetoothDeviceInfo> entries() {
        return (List<BluetoothDeviceInfo>) this.list;
    }

    /** Adds the entry unless it is already in the list. */
    public synchronized void add(BluetoothDeviceInfo info) {
        if (info != null && !entries().contains(info)) {
            entries().add(info);
        }
    }

    public synchronized boolean remove(BluetoothDeviceInfo info) {
        return entries().remove(info);
    }

    /** The entry whose device equals ext (same BLE and classic addresses), or null. */
    public synchronized BluetoothDeviceInfo find(BluetoothDeviceExt ext) {
        if (ext == null) {
            return null;
        }
        for (BluetoothDeviceInfo info : entries()) {
            if (ext.equals(info.deviceInfo)) {
                return info;
            }
        }
        return null;
    }

    /** The entry whose BLE or classic device has the device's address, or null. */
    public synchronized BluetoothDeviceInfo find(BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        String address = device.getAddress();
        for (BluetoothDeviceInfo info : entries()) {
            BluetoothDeviceExt ext = info.deviceInfo;
            if (ext == null) {
                continue;
            }
            if ((ext.bleDevice != null && address.equals(ext.bleDevice.getAddress()))
                    || (ext.edrDevice != null && address.equals(ext.edrDevice.getAddress()))) {
                return info;
            }
        }
        return null;
    }

    public BluetoothDeviceInfo findByExt(BluetoothDeviceExt ext) {
        return find(ext);
    }

    public BluetoothDeviceInfo getByExt(BluetoothDeviceExt ext) {
        return find(ext);
    }

    public BluetoothDeviceInfo findDevice(BluetoothDeviceExt ext) {
        return find(ext);
    }

    public BluetoothDeviceInfo getDeviceInfo(BluetoothDeviceExt ext) {
        return find(ext);
    }

    public BluetoothDeviceInfo findDeviceInfo(BluetoothDeviceExt ext) {
        return find(ext);
    }

    public BluetoothDeviceInfo findByDevice(BluetoothDevice device) {
        return find(device);
    }

    public BluetoothDeviceInfo getByDevice(BluetoothDevice device) {
        return find(device);
    }

    public BluetoothDeviceInfo findDevice(BluetoothDevice device) {
        return find(device);
    }
}
