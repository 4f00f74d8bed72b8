package param;

import app.filter.Param;

/**
 * Authentication result: packet type (version) byte, then the result (0 passed).
 */
public class AuthResultParam extends Param {
    public int packetType;
    public int result;
    /** Set when this parameter answers the device's result instead of reporting one. */
    public boolean isResponse;

    public AuthResultParam(int packetType, int result) {
        this.packetType = packetType;
        this.result = result;
    }

    @Override
    public byte[] getParamData() {
        return new byte[]{(byte) packetType, (byte) result};
    }

    @Override
    public String toString() {
        return "AuthResultParam{packetType=" + packetType + ", result=" + result + ", isResponse=" + isResponse + '}';
    }
}
