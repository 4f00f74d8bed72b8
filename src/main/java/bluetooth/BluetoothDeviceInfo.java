/*
 * Tracks the live connection state of one device: a private copy of its BluetoothDeviceExt plus
 * the GATT handle, socket streams, worker thread, callback and status counters. Name, address,
 * failure reason and op type are read or written through that copy, so deviceInfo must be set
 * before any of them are used. nextSequence hands out a process-wide counter that wraps within 0
 * to 255.
 */
package bluetooth;

import app.util.ConnectionCallback;

import app.headset.mma.MmaManager;

import common.Checks;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class BluetoothDeviceInfo {
    /**
     * Created lazily by nextSequence and shared by all instances.
     */
    public static AtomicInteger sequence;

    public boolean authCmd;
    /** Set while a BLE connection is being set up, until the link is authenticated. */
    public boolean connecting;
    public int authStage;
    public int bleStatus;
    public int channelStatus;
    public ConnectionCallback callback;
    public BluetoothDeviceExt deviceInfo;
    public BluetoothGatt gatt;
    public InputStream inputStream;
    public boolean isClosed;
    public boolean isConnected;
    public boolean isDeviceInfoUpdated;
    public int lastError;
    public int opCount;
    public OutputStream outputStream;
    public int retries;
    public int retryCount;
    public BluetoothSocket socket;
    public int sppStatus;
    public MmaManager mmaManager;
    public Thread workerThread;

    /**
     * Copies only selected fields from the given device into a freshly defaulted
     * BluetoothDeviceExt, so later changes to the copy's fields leave the source's fields alone.
     * The rawData array and the attributes map of failedState, however, are shared by reference.
     */
    public BluetoothDeviceInfo(BluetoothDeviceExt ext) {
        authStage = 0;
        isDeviceInfoUpdated = false;
        isConnected = false;
        isClosed = false;
        opCount = 0;
        bleStatus = 0;
        channelStatus = 0;
        retries = 0;
        authCmd = false;
        sppStatus = 0;

        BluetoothDeviceExt copy = new BluetoothDeviceExt();
        copy.vendorId = 65535;
        copy.productId = 65535;
        copy.dualBackupFlag = -1;
        copy.powerMode = 0;
        copy.mandatoryUpgrade = false;
        copy.isPaired = false;
        copy.isSecure = false;
        copy.rssi = -9999;
        copy.distance = -9999.0;
        copy.scale = 1.0;
        copy.connectType = 0;
        copy.boundByOtherDevice = false;
        copy.edrConnectedByOtherDevice = false;
        copy.failedState = new DeviceExtra();
        copy.autoConnect = true;
        copy.channelType = -1;
        copy.colorType = -1;

        // Devices of unknown type are treated as BLE or EDR by the slot they came from
        BluetoothDevice bleDev = ext.bleDevice;
        if (bleDev != null) {
            int type = bleDev.getType() == 0 ? 2 : ext.bleDevice.getType();
            copy.initBaseDevice(type, bleDev);
        }
        BluetoothDevice edrDev = ext.edrDevice;
        if (edrDev != null) {
            int type = edrDev.getType() == 0 ? 1 : ext.edrDevice.getType();
            copy.initBaseDevice(type, edrDev);
        }
        copy.productId = ext.productId;
        copy.vendorId = ext.vendorId;
        // Assigned after both initBaseDevice calls, each of which overwrites currentOpType; this
        // restores the source's op type, for example 3 for a dual-mode device.
        copy.currentOpType = ext.currentOpType;
        copy.connectType = ext.connectType;
        copy.rawData = ext.rawData;
        copy.channelType = ext.channelType;
        copy.directlyConnectSpp = ext.directlyConnectSpp;
        copy.colorType = ext.colorType;
        // Creates a DeviceExtra on the source object itself when it has none, so the constructor
        // can change its argument.
        if (ext.failedState == null) {
            ext.failedState = new DeviceExtra();
        }
        HashMap attributes = ext.failedState.attributes;
        if (copy.failedState == null) {
            copy.failedState = new DeviceExtra();
        }
        copy.failedState.attributes = attributes;
        deviceInfo = copy;
    }

    /**
     * Uses the same rule as BluetoothDeviceExt.getAddress: op type 3 returns the EDR address, and
     * 0 or any unknown value returns null.
     */
    public final String getAddress() {
        if (deviceInfo.currentOpType == 2) return deviceInfo.bleAddress;
        if (deviceInfo.currentOpType == 1) return deviceInfo.edrAddress;
        if (deviceInfo.currentOpType == 3) return deviceInfo.edrAddress;
        Checks.log("M8BluetoothDeviceInfo", "UnSupport device type");
        return null;
    }

    public final String getName() {
        return (deviceInfo.currentOpType == 2) ? deviceInfo.bleName : deviceInfo.edrName;
    }

    // Wraps back to 0 once 256 values have been handed out
    public static int nextSequence() {
        // For example, once 256 calls have returned 0 to 255, the next call sees 256, resets the
        // counter and returns 0, which leaves 1 for the call after it.
        if (sequence == null) sequence = new AtomicInteger(0);
        int i = sequence.getAndIncrement();
        if (i < 256) return i;
        sequence.set(0);
        return sequence.getAndIncrement();
    }

    public final void setFailedReason(int value) {
        deviceInfo.setFailedReason(value);
    }

    public final void setSppStatus(int value) {
        // Status 5 is stored as 0, the same as 0 itself; any other value is kept as given.
        sppStatus = (value == 0 || value == 5) ? 0 : value;
    }

    /**
     * Compares the wrapped devices by the same rule as BluetoothDeviceExt.equals: equal ids and
     * exactly matching BLE and EDR addresses.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof BluetoothDeviceInfo) {
            BluetoothDeviceInfo o = (BluetoothDeviceInfo) obj;
            BluetoothDeviceExt other = o.deviceInfo;
            if (other.vendorId == deviceInfo.vendorId && other.productId == deviceInfo.productId) {
                if (other.bleAddress == null && deviceInfo.bleAddress != null
                        || other.edrAddress == null && deviceInfo.edrAddress != null) {
                    return false;
                }
                if (other.bleAddress != null && !other.bleAddress.equals(deviceInfo.bleAddress)) {
                    return false;
                }
                return other.edrAddress == null || other.edrAddress.equals(deviceInfo.edrAddress);
            }
        }
        return false;
    }

    /**
     * Only 1, 2 and 3 are accepted; any other value, such as 0, leaves the current op type
     * unchanged.
     */
    public final void setCurrentOpType(int deviceType) {
        if (deviceType == 1 || deviceType == 3) {
            deviceInfo.currentOpType = deviceType;
        } else if (deviceType == 2) {
            deviceInfo.currentOpType = 2;
        }
    }

    @Override
    public final String toString() {
        String sb = "BluetoothDeviceInfo{ mCurrentOpType: " + deviceInfo.currentOpType;
        if (deviceInfo.bleDevice != null) {
            sb = sb + " Device Ble='" + deviceInfo.bleDevice.getName() + "; " + deviceInfo.bleDevice.getAddress();
        }
        if (deviceInfo.edrDevice != null) {
            sb = sb + " Device Edr ='" + deviceInfo.edrDevice.getName() + "; " + deviceInfo.edrDevice.getAddress();
        }
        if (deviceInfo.failedState == null) {
            deviceInfo.failedState = new DeviceExtra();
        }
        return sb + " vid:0x" + Integer.toHexString(deviceInfo.vendorId)
                + " pid:0x" + Integer.toHexString(deviceInfo.productId)
                + " MandatoryUpgrade:" + deviceInfo.mandatoryUpgrade
                + " channelStatus:" + channelStatus
                + "bleStatus:" + bleStatus
                + " sppStatus:" + sppStatus
                + " authStage:" + authStage
                + " PowerMode:" + deviceInfo.powerMode
                + " mBackUpMode:" + deviceInfo.dualBackupFlag
                + " isDeviceInfoUpdated:" + isDeviceInfoUpdated
                + " authCmd:" + authCmd
                + " FailedReason:0x" + Integer.toHexString(deviceInfo.failedState.failedReason)
                + "}";
    }

    /**
     * Leaves deviceInfo null; the getters, equals, toString and setFailedReason all dereference
     * it, so it must be assigned before any of them run.
     */
    public BluetoothDeviceInfo() {}
}
