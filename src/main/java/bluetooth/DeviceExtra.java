package bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Connection state kept with a device: its status, the first reason a connection failed, and
 * extra attributes (such as the address pair learned from a scan).
 */
public final class DeviceExtra implements Parcelable {
    public static final Parcelable.Creator<DeviceExtra> CREATOR = new Parcelable.Creator<DeviceExtra>() {
        @Override
        public DeviceExtra createFromParcel(Parcel in) {
            DeviceExtra extra = new DeviceExtra();
            extra.status = in.readInt();
            extra.failedReason = in.readInt();
            extra.attributes = in.readHashMap(DeviceExtra.class.getClassLoader());
            return extra;
        }

        @Override
        public DeviceExtra[] newArray(int size) {
            return new DeviceExtra[size];
        }
    };

    public int status;
    public int failedReason;
    public HashMap attributes;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeInt(failedReason);
        dest.writeMap(attributes);
    }

    @Override
    public String toString() {
        return "DeviceExtra{status=" + status + ", failedReason=" + failedReason + ", attributes=" + attributes + '}';
    }
}
