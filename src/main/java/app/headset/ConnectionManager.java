/*
 * Holds a device's connection state as public fields that callers fill in directly, and turns them
 * into two strings. getIdentifier joins classCode and shortId as upper-case hex. toBitString
 * writes one character per feature flag in a fixed order, so its result depends only on the flags
 * read when it is called. Neither method changes any field, so both can be called in any order and
 * as often as needed.
 */
package app.headset;

import android.os.ParcelUuid;

import java.util.Locale;

import bluetooth.BleUuids;

public final class ConnectionManager {
    /**
     * flagF, flagG and flagH have no position in toBitString; the feature flags start at flagI.
     */
    public boolean flagF;
    public boolean flagG;
    public boolean flagH;
    public boolean flagI;
    public boolean flagJ;
    public boolean flagK;
    public boolean flagL;
    public boolean flagM;
    public boolean flagN;
    public boolean flagO;
    public boolean flagP;
    public boolean flagQ;
    public boolean flagR;
    public boolean flagS;
    public boolean flagT;
    public boolean flagU;
    public boolean flagV;
    public boolean flagW;
    public boolean flagX;
    public boolean flagY;
    public boolean flagZ;
    public int intValue1;
    public int intValue2;
    public int intValue3;
    public int intValue4;
    public int countB;
    public boolean flagUpperA;
    /**
     * Becomes the first part of getIdentifier, padded to at least six hex digits.
     */
    public int classCode;
    /**
     * Becomes the last part of getIdentifier, padded to at least four hex digits.
     */
    public int shortId;

    public final String getIdentifier() {
        int i = this.classCode;
        int i2 = this.shortId;
        ParcelUuid parcelUuid = BleUuids.serviceUuid;
        Locale locale = Locale.US;
        // For example, classCode 0x1A2B and shortId 5 give "001A2B0005". %X pads but never
        // truncates, so the result is ten characters only while classCode fits in 24 bits and
        // shortId in 16. A negative value prints all 32 bits, for example FFFFFFFF.
        return String.format(locale, "%06X", Integer.valueOf(i)) + String.format(locale, "%04X", Integer.valueOf(i2));
    }

    // 24-character bit string; positions 7, 12-14 and 23 are always 0
    public final String toBitString() {
        // Character n mirrors feature bit n, read from the left: flagI..flagO are bits 0-6, flagP..flagS
        // bits 8-11, flagT bit 15, flagU..flagZ bits 16-21 and flagUpperA bit 22. For example, only
        // flagI and flagUpperA set gives "1", then 21 zeros, then "1", then "0". A new field must go at
        // its own position, or every later position shifts for readers.
        StringBuilder sb = new StringBuilder();
        if (this.flagI) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagJ) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagK) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagL) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagM) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagN) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagO) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        // Placeholder at position 7 keeps flagP to flagS at positions 8 to 11.
        sb.append("0");
        if (this.flagP) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagQ) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagR) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagS) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        // These three zeros fill positions 12 to 14, so flagT lands at 15.
        sb.append("0");
        sb.append("0");
        sb.append("0");
        if (this.flagT) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagU) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagV) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagW) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagX) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagY) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagZ) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagUpperA) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        sb.append("0");
        return sb.toString();
    }
}
