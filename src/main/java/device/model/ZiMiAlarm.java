/*
 * Holds an alarm's id, hour and minute, start date, repeat count, week mask, active flag, tone
 * sequence, after-activation action, lazy time and lazy repeat count, plus a byte array, and moves
 * them through an Android Parcel. writeToParcel fixes the order on the wire. The reading side is
 * the AlarmCreator built with code 29, not ModelCreator, so that class and this one must be
 * changed together.
 */
package device.model;

import android.os.Parcel;
import android.os.Parcelable;

import creators.AlarmCreator;

public final class ZiMiAlarm implements Parcelable {
    /**
     * Unlike ZiMiRemind and ZimiFunctionKey, this CREATOR is an AlarmCreator rather than a
     * ModelCreator.
     */
    public static final Parcelable.Creator CREATOR = new AlarmCreator(29);
    public int actived;
    public int afterActiveAction;
    public int alarmHour;
    public int alarmId;
    public int alarmMinute;
    public byte[] data;
    public int lazyRepeatTimes;
    public int lazyTime;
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
        StringBuilder sb = new StringBuilder("ZiMiAlarm{, alarmID='");
        sb.append(this.alarmId);
        sb.append("', alarmHour='");
        sb.append(this.alarmHour);
        sb.append("', alarmMinute=");
        sb.append(this.alarmMinute);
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
        sb.append("', actived=");
        sb.append(this.actived);
        sb.append("', toneSeq=");
        sb.append(this.toneSeq);
        sb.append("', afterActiveAction=");
        sb.append(this.afterActiveAction);
        sb.append("', lazyTime=");
        sb.append(this.lazyTime);
        sb.append("', lazyRepeatTimes=");
        sb.append(this.lazyRepeatTimes);
        sb.append("'}");
        return sb.toString();
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // Thirteen ints go out first, then the byte array; any reader must consume them in this
        // same order, and inserting a field anywhere shifts all later values.
        parcel.writeInt(this.alarmId);
        parcel.writeInt(this.alarmHour);
        parcel.writeInt(this.alarmMinute);
        parcel.writeInt(this.startYear);
        parcel.writeInt(this.startMonth);
        parcel.writeInt(this.startDay);
        parcel.writeInt(this.repeatTimes);
        parcel.writeInt(this.weekMask);
        parcel.writeInt(this.actived);
        parcel.writeInt(this.toneSeq);
        parcel.writeInt(this.afterActiveAction);
        parcel.writeInt(this.lazyTime);
        parcel.writeInt(this.lazyRepeatTimes);
        // data may be null; writeByteArray records that case, so the reader can tell it apart from
        // an empty array.
        parcel.writeByteArray(this.data);
    }
}
