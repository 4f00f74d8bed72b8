/*
 * Carries a countdown's status, total length and remaining minutes and seconds as five ints that
 * travel through an Android Parcel. writeToParcel emits them in a fixed order that ModelCreator
 * type 0 reads back in the same order, and toString prints them in that order for logs.
 */
package device.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class CountdownStatus implements Parcelable {
    /**
     * Type 0 selects the CountdownStatus branch in ModelCreator, so the write order below and that
     * branch must change together.
     */
    public static final Parcelable.Creator CREATOR = new ModelCreator(0);
    public int countdownMinute;
    public int countdownSecond;
    public int status;
    public int totalCountdownMinute;
    public int totalCountdownSecond;

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("CountdownStatus:");
        sb.append(this.status);
        sb.append(" totalCountdownMinute:");
        sb.append(this.totalCountdownMinute);
        sb.append(" totalCountdownSecond:");
        sb.append(this.totalCountdownSecond);
        sb.append(" countdownMinute:");
        sb.append(this.countdownMinute);
        sb.append(" countdownSecond:");
        sb.append(this.countdownSecond);
        return sb.toString();
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.status);
        parcel.writeInt(this.totalCountdownMinute);
        parcel.writeInt(this.totalCountdownSecond);
        parcel.writeInt(this.countdownMinute);
        parcel.writeInt(this.countdownSecond);
    }
}
