package packet;

import app.filter.Param;

import java.util.Arrays;

/**
 * Parameter holding a list of small values. Sent as config types, two bytes big-endian each (the
 * device-config query); when parsed from a device report it holds one value per byte.
 */
public class IntArrayPacket extends Param {
    public int[] values;

    public IntArrayPacket(int[] values) {
        this.values = values;
    }

    @Override
    public byte[] getParamData() {
        if (values == null) {
            return new byte[0];
        }
        byte[] out = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            out[i * 2] = (byte) (values[i] >> 8);
            out[i * 2 + 1] = (byte) values[i];
        }
        return out;
    }

    @Override
    public String toString() {
        return "IntArrayPacket{values=" + Arrays.toString(values) + '}';
    }
}
