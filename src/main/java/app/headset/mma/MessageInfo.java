package app.headset.mma;

import java.util.Arrays;
import callback.CommandCallback;
import ble.HexUtil;

public final class MessageInfo {
    public CommandCallback callback;
    public int count;
    public final byte[] data;
    public boolean enabled;
    public final int recordType;
    public final int responseFlag;
    public final int targetType;
    public long timestamp;
    /** Time in ms the message may wait for its reply. */
    public int timeout;
    public int type;

    /**
     * raw must hold at least four bytes, or reading raw[3] throws ArrayIndexOutOfBoundsException.
     */
    public MessageInfo(byte[] raw) {
        // The caller's array is kept, not copied, so later writes to it show through data.
        this.data = raw;
        // Bit 7 of the fourth byte holds the record type, bit 6 the response flag, the low three bits the target
        byte[] bits = HexUtil.toBitsLowFirst(raw[3]);
        this.recordType = bits[7] & 255;
        this.responseFlag = bits[6] & 255;
        // Masking with 7 keeps targetType in 0 to 7, e.g. 0x8D gives 5.
        this.targetType = raw[3] & 7;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("MiuiMMADataInfo{type=");
        sb.append(this.type);
        sb.append("recType=");
        sb.append(this.recordType);
        sb.append(", data=");
        sb.append(Arrays.toString(this.data));
        sb.append(", haveResponse=");
        sb.append(this.responseFlag);
        sb.append(", targetType=");
        sb.append(this.targetType);
        sb.append(", callback=");
        sb.append(this.callback);
        sb.append('}');
        return sb.toString();
    }
}
