/*
 * Builds a BluetoothDeviceExt field by field from a Parcel, reading the nested parcelables with
 * the class loader of their own type. The reads must follow exactly the order and types that the
 * write side uses.
 */
package bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import protocol.payload.TargetInfo;

/**
 * Reads a BluetoothDeviceExt back in the order its writeToParcel writes the fields.
 */
public final class BluetoothDeviceExtCreator implements Parcelable.Creator<BluetoothDeviceExt> {
    @Override
    public BluetoothDeviceExt createFromParcel(Parcel in) {
        // This loader is used only for failedState, which is read near the end.
        ClassLoader loader = BluetoothDeviceExt.class.getClassLoader();
        BluetoothDeviceExt ext = new BluetoothDeviceExt();
        // The two devices come first and may be null when none was written.
        ext.bleDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        ext.edrDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        ext.currentOpType = in.readInt();
        ext.bleAddress = in.readString();
        ext.edrAddress = in.readString();
        ext.bleName = in.readString();
        ext.edrName = in.readString();
        ext.vendorId = in.readInt();
        ext.productId = in.readInt();
        ext.dualBackupFlag = in.readInt();
        ext.powerMode = in.readInt();
        // These three flags are read as bytes, while the flags from channel type onward are read
        // as ints; each must match how it was written.
        ext.mandatoryUpgrade = in.readByte() != 0;
        ext.isPaired = in.readByte() != 0;
        ext.isSecure = in.readByte() != 0;
        ext.rssi = in.readInt();
        ext.distance = in.readDouble();
        ext.scale = in.readDouble();
        // createByteArray returns null when a null array was written.
        ext.address = in.createByteArray();
        ext.channelType = in.readInt();
        ext.boundByOtherDevice = in.readInt() != 0;
        ext.directlyConnectSpp = in.readInt() != 0;
        ext.edrConnectedByOtherDevice = in.readInt() != 0;
        ext.failedState = in.readParcelable(loader);
        ext.autoConnect = in.readInt() != 0;
        ext.colorType = in.readInt();
        // extra is read as a TargetInfo, the same type that BleConnectedCallback stores there.
        ext.extra = in.readParcelable(TargetInfo.class.getClassLoader());
        return ext;
    }

    @Override
    public BluetoothDeviceExt[] newArray(int size) {
        return new BluetoothDeviceExt[size];
    }
}
