/*
 * Parses a target-info reply into device fields and lets the result travel through a Parcel. The
 * constructor walks the reply one attribute at a time and hands each type and value slice to
 * parseAttribute, which sets the matching field. u16 and versionText decode two-byte numbers and
 * version strings. Parcelling keeps only the raw reply, and CREATOR rebuilds through the same
 * constructor, so both sides parse the same way.
 */
package protocol.payload;

import android.os.Parcel;
import android.os.Parcelable;

import app.dispatch.Response;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reply to the target-info query: attributes of length byte, type byte and value, where length
 * counts the type. Types: 0 name (UTF-8), 1 firmware version (2 bytes, one digit per nibble),
 * 2 battery of a single device, 3 vendor and product id (2 bytes each), 4 mandatory-upgrade flag,
 * 5 codec type, 6 boot-loader version (2 bytes), 7 battery levels of left, right and case (bit 7
 * charging, 255 unknown), 8 power-mode support, 9 function-key support, 10 hot-word support,
 * 11 charset type, 12 colour type. Unknown types are skipped.
 */
public class TargetInfo extends Response implements Parcelable {
    public static final Parcelable.Creator<TargetInfo> CREATOR = new Parcelable.Creator<TargetInfo>() {
        @Override
        public TargetInfo createFromParcel(Parcel in) {
            // Rebuilding through the constructor runs the parse again on the bytes writeToParcel
            // stored.
            return new TargetInfo(in.createByteArray());
        }

        @Override
        public TargetInfo[] newArray(int size) {
            return new TargetInfo[size];
        }
    };

    public String name;
    public int versionCode;
    public String versionName;
    public int quantity;
    public int vendorId;
    public int productId;
    public int mandatoryUpgrade;
    public int codecType;
    public int ubootVersionCode;
    public String ubootVersionName;
    public int[] batteryLevels;
    public boolean supportPowerMode;
    public boolean supportFunctionKey;
    public boolean supportHotWord;
    public int charsetType;
    /**
     * Starts at -1 so that a reply with no type 12 attribute is told apart from colour type 0; the
     * other numbers default to 0.
     */
    public int colorType = -1;

    public TargetInfo(byte[] data) {
        super(data);
        if (data == null) {
            return;
        }
        int pos = 0;
        // At least a length and a type byte must remain. A zero length, or one running past the
        // end, stops the walk and keeps the attributes already read. Example: 03 01 01 05 gives
        // length 3, type 1 and value 01 05, then pos moves to 4.
        while (pos + 2 <= data.length) {
            int length = data[pos] & 0xff;
            if (length < 1 || pos + 1 + length > data.length) {
                break;
            }
            // The slice leaves out the type byte, so it is length minus one bytes long and starts
            // at index 0.
            parseAttribute(data[pos + 1] & 0xff, Arrays.copyOfRange(data, pos + 2, pos + 1 + length));
            pos += 1 + length;
        }
    }

    private void parseAttribute(int type, byte[] value) {
        int size = value.length;
        switch (type) {
            case 0:
                // The name takes the whole value, so an empty value gives an empty string.
                name = new String(value, StandardCharsets.UTF_8);
                break;
            case 1:
                // A value that is too short leaves the field unchanged, and a repeated attribute
                // overwrites the earlier one.
                if (size >= 2) {
                    versionCode = u16(value, 0);
                    // Value 01 05 gives versionCode 261 and versionName 0.1.0.5.
                    versionName = versionText(versionCode);
                }
                break;
            case 2:
                if (size >= 1) {
                    quantity = value[0] & 0xff;
                }
                break;
            case 3:
                if (size >= 4) {
                    vendorId = u16(value, 0);
                    productId = u16(value, 2);
                }
                break;
            case 4:
                if (size >= 1) {
                    mandatoryUpgrade = value[0] & 0xff;
                }
                break;
            case 5:
                if (size >= 1) {
                    codecType = value[0] & 0xff;
                }
                break;
            case 6:
                if (size >= 2) {
                    ubootVersionCode = u16(value, 0);
                    ubootVersionName = versionText(ubootVersionCode);
                }
                break;
            case 7:
                // Takes every byte the value holds, with no check for three, so an empty value
                // gives an empty array. Each level keeps bit 7, so byte E4 stays 228.
                batteryLevels = new int[size];
                for (int i = 0; i < size; i++) {
                    batteryLevels[i] = value[i] & 0xff;
                }
                break;
            case 8:
                // An empty value counts as unsupported, and any nonzero byte counts as support.
                supportPowerMode = size >= 1 && value[0] != 0;
                break;
            case 9:
                supportFunctionKey = size >= 1 && value[0] != 0;
                break;
            case 10:
                supportHotWord = size >= 1 && value[0] != 0;
                break;
            case 11:
                if (size >= 1) {
                    charsetType = value[0] & 0xff;
                }
                break;
            case 12:
                if (size >= 1) {
                    colorType = value[0] & 0xff;
                }
                break;
            // Unknown types change no field.
            default:
                break;
        }
    }

    private static int u16(byte[] value, int offset) {
        return ((value[offset] & 0xff) << 8) | (value[offset + 1] & 0xff);
    }

    /** 0x1234 gives "1.2.3.4". */
    private static String versionText(int code) {
        // Each nibble becomes one decimal component, so nibbles above 9 print as two digits:
        // 0x00A0 gives 0.0.10.0.
        return ((code >> 12) & 0xf) + "." + ((code >> 8) & 0xf) + "." + ((code >> 4) & 0xf) + "." + (code & 0xf);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Only the raw reply is written; the fields are parsed again when read back. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
    }

    @Override
    public String toString() {
        // Vendor and product ids are shown in hex.
        return "TargetInfo{name='" + name + "', versionCode=" + versionCode + ", versionName='" + versionName + "', quantity=" + quantity
                + ", vendorId=0x" + Integer.toHexString(vendorId) + ", productId=0x" + Integer.toHexString(productId)
                + ", mandatoryUpgrade=" + mandatoryUpgrade + ", codecType=" + codecType + ", ubootVersionCode=" + ubootVersionCode
                + ", ubootVersionName='" + ubootVersionName + "', batteryLevels=" + Arrays.toString(batteryLevels)
                + ", supportPowerMode=" + supportPowerMode + ", supportFunctionKey=" + supportFunctionKey
                + ", supportHotWord=" + supportHotWord + ", charsetType=" + charsetType + ", colorType=" + colorType + '}';
    }
}
