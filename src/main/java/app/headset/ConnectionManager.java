package app.headset;

import android.os.ParcelUuid;

import java.util.Locale;

import headsetapi.UuidConstants;

public final class ConnectionManager {
    public boolean enabled;
    public boolean available;
    public boolean active;
    public boolean featureBit0;
    public boolean featureBit1;
    public boolean featureBit2;
    public boolean featureBit3;
    public boolean featureBit4;
    public boolean featureBit5;
    public boolean featureBit6;
    public boolean featureBit8;
    public boolean featureBit9;
    public boolean featureBit10;
    public boolean featureBit11;
    public boolean featureBit15;
    public boolean featureBit16;
    public boolean featureBit17;
    public boolean featureBit18;
    public boolean featureBit19;
    public boolean featureBit20;
    public boolean featureBit21;
    public int status;
    public int mode;
    public int level;
    public int version;
    public int count;
    public boolean featureBit22;
    public int classCode;
    public int shortId;

    /**
     * Six upper-case hex digits of classCode followed by four of shortId, zero-padded. For
     * example, classCode 0x1A2B and shortId 5 give "001A2B0005". Wider values are not truncated,
     * and a negative one prints as eight digits. Locale.US keeps the digits ASCII on any device
     * locale.
     */
    public final String getIdentifier() {
        int i = this.classCode;
        int i2 = this.shortId;
        ParcelUuid parcelUuid = UuidConstants.uuid;
        Locale locale = Locale.US;
        return String.format(locale, "%06X", Integer.valueOf(i)) + String.format(locale, "%04X", Integer.valueOf(i2));
    }

    // 24-character bit string; positions 7, 12-14 and 23 are always 0
    public final String toBitString() {
        // Character n mirrors featureBit n, read from the left. For example, only featureBit0 and
        // featureBit22 set gives "1", then 21 zeros, then "1", then "0". A new field must go at
        // its own position, or every later position shifts for readers.
        StringBuilder sb = new StringBuilder();
        if (this.featureBit0) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.featureBit1) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.featureBit2) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.featureBit3) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.featureBit4) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.featureBit5) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.featureBit6) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        // Placeholder at position 7 keeps featureBit8 to featureBit11 at their numbered positions.
        sb.append("0");
        if (this.featureBit8) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.featureBit9) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.featureBit10) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.featureBit11) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        // Positions 12 to 14.
        sb.append("0");
        sb.append("0");
        sb.append("0");
        if (this.featureBit15) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.featureBit16) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.featureBit17) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.featureBit18) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.featureBit19) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.featureBit20) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.featureBit21) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.featureBit22) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        // Position 23, closing the 24 characters.
        sb.append("0");
        return sb.toString();
    }
}
