package packet;

import app.filter.Param;

/**
 * Parameter of one 32-bit value, big-endian; an attribute mask for the info queries, where -1
 * asks for every attribute.
 */
public class IntPacket extends Param {
    public int value;

    public IntPacket(int value) {
        this.value = value;
    }

    @Override
    public byte[] getParamData() {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    @Override
    public String toString() {
        return "IntPacket{value=0x" + Integer.toHexString(value) + '}';
    }
}
