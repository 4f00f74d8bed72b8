/*
 * Rebuilds parcelled device model objects, choosing the class by the int given to the constructor:
 * 0 gives CountdownStatus, 1 ZiMiRemind, 2 ZimiFunctionKey, and any other value falls through to
 * RawParcelData. Each of the three model classes holds one instance with its own code in its
 * CREATOR field. A Parcel carries no field names, so each branch must read the same count and
 * order of values that the matching writeToParcel wrote.
 */
package device.model;

import android.os.Parcel;
import android.os.Parcelable;

import common.RawParcelData;

public final class ModelCreator implements Parcelable.Creator {
    public final int type;

    public ModelCreator(int type) {
        this.type = type;
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // Example: a ZiMiRemind written as remindId, remindHour and so on up to toneSeq, then
        // data, is read back in exactly that order; reading one int out of step shifts every later
        // field.
        switch (this.type) {
            case 0:
                CountdownStatus countdownStatus = new CountdownStatus();
                countdownStatus.status = parcel.readInt();
                countdownStatus.totalCountdownMinute = parcel.readInt();
                countdownStatus.totalCountdownSecond = parcel.readInt();
                countdownStatus.countdownMinute = parcel.readInt();
                countdownStatus.countdownSecond = parcel.readInt();
                return countdownStatus;
            case 1:
                ZiMiRemind ziMiRemind = new ZiMiRemind();
                ziMiRemind.remindId = parcel.readInt();
                ziMiRemind.remindHour = parcel.readInt();
                ziMiRemind.remindMinute = parcel.readInt();
                ziMiRemind.startYear = parcel.readInt();
                ziMiRemind.startMonth = parcel.readInt();
                ziMiRemind.startDay = parcel.readInt();
                ziMiRemind.repeatTimes = parcel.readInt();
                ziMiRemind.weekMask = parcel.readInt();
                ziMiRemind.toneSeq = parcel.readInt();
                // createByteArray pairs with writeByteArray in ZiMiRemind and consumes the array
                // that follows the nine ints.
                ziMiRemind.data = parcel.createByteArray();
                return ziMiRemind;
            case 2:
                ZimiFunctionKey zimiFunctionKey = new ZimiFunctionKey();
                zimiFunctionKey.keyType = parcel.readInt();
                zimiFunctionKey.keyOperation = parcel.readInt();
                zimiFunctionKey.keyDefinition = parcel.readInt();
                zimiFunctionKey.keyExtend = parcel.readInt();
                return zimiFunctionKey;
            default:
                return new RawParcelData(parcel);
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        // The array element type follows the same type code, so callers get arrays of the class
        // the code stands for.
        switch (this.type) {
            case 0:
                return new CountdownStatus[size];
            case 1:
                return new ZiMiRemind[size];
            case 2:
                return new ZimiFunctionKey[size];
            default:
                return new RawParcelData[size];
        }
    }
}
