package command;

import java.util.Arrays;

/**
 * One device-config item: length byte, type (two bytes, big-endian), value. length counts the two
 * type bytes and the value, so it is data.length + 2.
 */
public class CommandFrame {
    public int length;
    public int type;
    public byte[] data;

    @Override
    public String toString() {
        return "CommandFrame{length=" + length + ", type=" + type + ", data=" + Arrays.toString(data) + '}';
    }
}
