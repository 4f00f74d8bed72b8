/*
 * Describes one Bluetooth device that may be reachable over BLE, classic EDR or both, with a
 * separate platform device, address and name kept for each transport. currentOpType chooses which
 * address and name getAddress and getName return: type 2 fills only the BLE slot, type 1 only the
 * EDR slot and type 3 both. Failure status lives in a DeviceExtra that the getters create lazily.
 * Equality and hashing rest on the two address strings plus the vendor and product ids. The object
 * is passed between processes as a Parcelable.
 */
package bluetooth;

import protocol.payload.TargetInfo;

import common.Checks;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;

public final class BluetoothDeviceExt implements Parcelable {
    /**
     * Rebuilds instances from a Parcel; its reads must follow the field order and value widths
     * that writeToParcel uses.
     */
    public static final Parcelable.Creator<BluetoothDeviceExt> CREATOR = new BluetoothDeviceExtCreator();

    public byte[] address;
    public BluetoothDevice bleDevice;
    public String bleAddress;
    public String bleName;
    public int currentOpType;
    public int connectType;
    public DeviceExtra failedState;
    public boolean boundByOtherDevice;
    public boolean directlyConnectSpp;
    public boolean edrConnectedByOtherDevice;
    public boolean isPaired;
    public boolean isSecure;
    public int channelType;
    public int productId;
    public int vendorId;
    public int powerMode;
    public int dualBackupFlag;
    public int colorType;
    public double distance;
    public double scale;
    public int rssi;
    public byte[] rawData;
    public int count;
    public TargetInfo extra;
    public boolean mandatoryUpgrade;
    public BluetoothDevice edrDevice;
    public String edrAddress;
    public String edrName;
    public boolean autoConnect;

    /**
     * Starts from sentinel values (65535 for the ids, -9999 for rssi and distance, -1 for the
     * channel and color types) so unset data can be told apart from real readings. The device's
     * own reported type then picks the transport slots.
     */
    public BluetoothDeviceExt(BluetoothDevice device) {
        vendorId = 65535;
        productId = 65535;
        dualBackupFlag = -1;
        powerMode = 0;
        mandatoryUpgrade = false;
        isPaired = false;
        isSecure = false;
        rssi = -9999;
        distance = -9999.0;
        scale = 1.0;
        connectType = 0;
        boundByOtherDevice = false;
        edrConnectedByOtherDevice = false;
        failedState = new DeviceExtra();
        autoConnect = true;
        channelType = -1;
        colorType = -1;
        if (device != null) {
            initBaseDevice(device.getType(), device);
        }
    }

    /**
     * Builds a scan result in which the device type decides the slots, and the advertising flags
     * settle the choice when the type is unknown or classic. Afterwards rssi, the ids and a
     * six-byte address are stored whatever the type was.
     */
    public BluetoothDeviceExt(BluetoothDevice dev, int vendor, int product, byte[] data, int rssiVal, int advFlags) {
        vendorId = 65535;
        productId = 65535;
        dualBackupFlag = -1;
        powerMode = 0;
        mandatoryUpgrade = false;
        isPaired = false;
        isSecure = false;
        rssi = -9999;
        distance = -9999.0;
        scale = 1.0;
        connectType = 0;
        boundByOtherDevice = false;
        edrConnectedByOtherDevice = false;
        failedState = new DeviceExtra();
        autoConnect = true;
        channelType = -1;
        colorType = -1;
        if (dev != null) {
            int type = dev.getType();
            // An unknown device type is resolved from the advertising flags
            if (type == 2 || (type == 0 && advFlags == 6)) {
                bleDevice = dev;
                bleAddress = dev.getAddress();
                bleName = dev.getName();
                currentOpType = 2;
            } else if (type == 3 || ((type == 1 || type == 0) && (advFlags == 26 || advFlags == 10))) {
                bleDevice = dev;
                edrDevice = dev;
                bleAddress = dev.getAddress();
                edrAddress = dev.getAddress();
                edrName = bleName = dev.getName();
                currentOpType = 3;
            } else if (type == 1) {
                edrDevice = dev;
                edrAddress = dev.getAddress();
                edrName = dev.getName();
                currentOpType = 1;
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("initBaseDevice: UnSupport device type:");
                sb.append(type);
                sb.append(", device:");
                sb.append(dev);
                sb.append(", adv flag:");
                sb.append(advFlags);
                Checks.log("M8BluetoothDeviceExt", sb.toString());
            }
        }
        rssi = rssiVal;
        productId = product;
        vendorId = vendor;
        // The address is always a six-byte array, zero-filled when no data is given; data shorter
        // than six bytes makes arraycopy throw.
        byte[] addr = new byte[6];
        address = addr;
        Arrays.fill(addr, (byte) 0);
        if (data != null) {
            System.arraycopy(data, 0, address, 0, 6);
        }
    }

    /**
     * A dual-mode device (3) answers with its EDR address; any other op type, including 0, is
     * logged and yields null.
     */
    public final String getAddress() {
        if (currentOpType == 2) return bleAddress;
        if (currentOpType == 1) return edrAddress;
        if (currentOpType == 3) return edrAddress;
        Checks.log("M8BluetoothDeviceExt", "getAddress: UnSupport device type, cur op type:" + currentOpType);
        return null;
    }

    /** The failure reason recorded for the device (0 when none). */
    public final int getStatusCode() {
        if (failedState == null) failedState = new DeviceExtra();
        return failedState.failedReason;
    }

    public final int getStatus() {
        if (failedState == null) failedState = new DeviceExtra();
        return failedState.status;
    }

    /**
     * Every op type other than 2, including 0 and 3, returns the EDR name.
     */
    public final String getName() {
        return (currentOpType == 2) ? bleName : edrName;
    }

    /**
     * Unlike the scan constructor it ignores advertising flags. It assigns currentOpType even for
     * an unsupported type, so such a call keeps the earlier slots but still changes the op type.
     */
    public final void initBaseDevice(int deviceType, BluetoothDevice device) {
        if (device == null) return;
        if (deviceType == 2) {
            bleDevice = device;
            bleAddress = device.getAddress();
            bleName = device.getName();
        } else if (deviceType == 1) {
            edrDevice = device;
            edrAddress = device.getAddress();
            edrName = device.getName();
        } else if (deviceType == 3) {
            bleDevice = device;
            edrDevice = device;
            bleAddress = device.getAddress();
            edrAddress = device.getAddress();
            bleName = edrName = device.getName();
        } else {
            Checks.log("M8BluetoothDeviceExt", "initBaseDevice: UnSupport device type:" + deviceType + ", device:" + device);
        }
        currentOpType = deviceType;
    }

    /**
     * True only when a channel type has been set and is not 1: -1 and 1 give false, while 0 or 2
     * give true.
     */
    public final boolean hasChannelType() {
        if (channelType != -1) {
            return channelType != 1;
        }
        return false;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Requires equal vendor and product ids and addresses that match exactly, where two nulls
     * count as a match. For example, a BLE-only object never equals one built for the same device
     * as dual mode, because only the second has an EDR address.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof BluetoothDeviceExt) {
            BluetoothDeviceExt o = (BluetoothDeviceExt) obj;
            if (o.vendorId == vendorId && o.productId == productId) {
                if (o.bleAddress == null && bleAddress != null || o.edrAddress == null && edrAddress != null) {
                    return false;
                }
                if (o.bleAddress != null && !o.bleAddress.equals(bleAddress)) {
                    return false;
                }
                return o.edrAddress == null || o.edrAddress.equals(edrAddress);
            }
        }
        return false;
    }

    /**
     * Keeps the first non-zero reason: after 5, a later 7 is ignored, while 0 always clears the
     * value so that a new reason can be recorded.
     */
    public final void setFailedReason(int reason) {
        if (failedState == null) failedState = new DeviceExtra();
        if (failedState.failedReason != 0 && reason != 0) return;
        failedState.failedReason = reason;
    }

    @Override
    public final int hashCode() {
        // The EDR address takes precedence; vendor and product ids are used only when both
        // addresses are empty or null.
        if (!TextUtils.isEmpty(edrAddress)) {
            return edrAddress.hashCode();
        }
        if (!TextUtils.isEmpty(bleAddress)) {
            return bleAddress.hashCode();
        }
        // With both ids at their 65535 default this gives 31*65535+65535 = 2097120. Objects that
        // are equal share both addresses, so they always get the same hash.
        return 31 * vendorId + productId;
    }

    @Override
    public final String toString() {
        String sb = "bluetoothDeviceExt{ mCurrentOpType: " + currentOpType;
        if (bleDevice != null) {
            sb = sb + ", Device Ble=" + bleDevice.getName() + "; " + bleDevice.getAddress();
        }
        if (edrDevice != null) {
            sb = sb + ", Device Edr =" + edrDevice.getName() + "; " + edrDevice.getAddress();
        }
        return sb + ", vid:0x" + Integer.toHexString(vendorId)
                + ", pid:0x" + Integer.toHexString(productId)
                + ", Status : MandatoryUpgrade:" + mandatoryUpgrade
                + ", PowerMode:" + powerMode
                + ", mChannelType:" + channelType
                + ", DualBackupFlag:" + dualBackupFlag
                + ", mRssi:" + rssi
                + ", mConnectType:" + connectType
                + ", mIsBoundByOtherDevice:" + boundByOtherDevice
                + ", mIsDirectlyConnectSpp:" + directlyConnectSpp
                + ", mIsEdrConnectedByOtherDevice:" + edrConnectedByOtherDevice
                + ", color type:" + colorType
                + ", count:" + count
                + ", mFailedReason:0x" + (failedState == null
                        ? "Invalid" : Integer.toHexString(failedState.failedReason))
                + "}";
    }

    /**
     * The write order and the widths are the wire format: three booleans are written as bytes and
     * the other booleans as ints, so a reader must take the same widths in the same order.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bleDevice, flags);
        dest.writeParcelable(edrDevice, flags);
        dest.writeInt(currentOpType);
        dest.writeString(bleAddress);
        dest.writeString(edrAddress);
        dest.writeString(bleName);
        dest.writeString(edrName);
        dest.writeInt(vendorId);
        dest.writeInt(productId);
        dest.writeInt(dualBackupFlag);
        dest.writeInt(powerMode);
        dest.writeByte(mandatoryUpgrade ? (byte) 1 : 0);
        dest.writeByte(isPaired ? (byte) 1 : 0);
        dest.writeByte(isSecure ? (byte) 1 : 0);
        dest.writeInt(rssi);
        dest.writeDouble(distance);
        dest.writeDouble(scale);
        dest.writeByteArray(address);
        dest.writeInt(channelType);
        dest.writeInt(boundByOtherDevice ? 1 : 0);
        dest.writeInt(directlyConnectSpp ? 1 : 0);
        dest.writeInt(edrConnectedByOtherDevice ? 1 : 0);
        dest.writeParcelable(failedState, flags);
        dest.writeInt(autoConnect ? 1 : 0);
        dest.writeInt(colorType);
        dest.writeParcelable(extra, flags);
    }

    /**
     * Leaves every field at its Java default, including a null failedState, which is why the
     * status getters and setFailedReason create one on demand.
     */
    public BluetoothDeviceExt() {}
}
