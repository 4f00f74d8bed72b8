/*
 * Describes a function key by four ints, namely type, operation, definition and extension, and
 * carries them through a Parcel using ModelCreator type 2.
 */
package device.model;

import app.util.FragmentViewUtils;

import android.os.Parcel;
import android.os.Parcelable;

public final class ZimiFunctionKey implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ModelCreator(2);
    public int keyDefinition;
    public int keyExtend;
    public int keyOperation;
    public int keyType;

    /**
     * Builds a key directly; the no-arg constructor lets ModelCreator create an empty instance and
     * assign the fields as it reads them.
     */
    public ZimiFunctionKey(int keyType, int keyOperation, int keyDefinition, int keyExtend) {
        this.keyType = keyType;
        this.keyOperation = keyOperation;
        this.keyDefinition = keyDefinition;
        this.keyExtend = keyExtend;
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ZimiFunctionKey{mKeyType=");
        sb.append(this.keyType);
        sb.append(", mKeyOperation=");
        sb.append(this.keyOperation);
        sb.append(", mKeyDefinition=");
        sb.append(this.keyDefinition);
        sb.append(", mKeyExtend=");
        return FragmentViewUtils.appendIntAndChar(sb, this.keyExtend, '}');
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // The write order keyType, keyOperation, keyDefinition, keyExtend matches the reads in
        // ModelCreator case 2.
        parcel.writeInt(this.keyType);
        parcel.writeInt(this.keyOperation);
        parcel.writeInt(this.keyDefinition);
        parcel.writeInt(this.keyExtend);
    }

    public ZimiFunctionKey() {
    }
}
