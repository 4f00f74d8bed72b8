/*
 * Wraps a byte array as a parameter whose payload is those bytes, unchanged.
 */
package packet;

import app.filter.Param;

import java.util.Arrays;

/**
 * Parameter made of raw bytes, sent as they are.
 */
public class BytePacket extends Param {
    public byte[] data;

    public BytePacket(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public byte[] getParamData() {
        // A null array is sent as an empty payload, while getData still returns null.
        return data == null ? new byte[0] : data;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{data=" + Arrays.toString(data) + '}';
    }
}
