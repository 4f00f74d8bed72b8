/*
 * Holds a reminder's id, hour and minute, start date, repeat count, week mask, tone sequence and a
 * byte array, and carries them through a Parcel using ModelCreator type 1. It has the same leading
 * fields as ZiMiAlarm but lacks the active flag, the after-activation action and the lazy fields,
 * so the two parcel formats are not interchangeable.
 */
package device.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class ZiMiRemind implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ModelCreator(1);
    public byte[] data;
    public int remindHour;
    public int remindId;
    public int remindMinute;
    public int repeatTimes;
    public int startDay;
    public int startMonth;
    public int startYear;
    public int toneSeq;
    public int weekMask;

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        // toString leaves out the byte array, so logs show only the int fields.
        StringBuilder sb = new StringBuilder("ZiMiRemind{, remindID='");
        sb.append(this.remindId);
        sb.append("', remindHour='");
        sb.append(this.remindHour);
        sb.append("', remindMinute=");
        sb.append(this.remindMinute);
        sb.append("', startYear=");
        sb.append(this.startYear);
        sb.append("', startMonth=");
        sb.append(this.startMonth);
        sb.append("', startDay=");
        sb.append(this.startDay);
        sb.append("', repeatTimes=");
        sb.append(this.repeatTimes);
        sb.append("', weekMask=");
        sb.append(this.weekMask);
        sb.append("', toneSeq=");
        sb.append(this.toneSeq);
        sb.append("'}");
        return sb.toString();
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // The order must stay remindId, remindHour, remindMinute, startYear, startMonth, startDay,
        // repeatTimes, weekMask, toneSeq, data, matching ModelCreator case 1 read for read.
        parcel.writeInt(this.remindId);
        parcel.writeInt(this.remindHour);
        parcel.writeInt(this.remindMinute);
        parcel.writeInt(this.startYear);
        parcel.writeInt(this.startMonth);
        parcel.writeInt(this.startDay);
        parcel.writeInt(this.repeatTimes);
        parcel.writeInt(this.weekMask);
        parcel.writeInt(this.toneSeq);
        parcel.writeByteArray(this.data);
    }
}
