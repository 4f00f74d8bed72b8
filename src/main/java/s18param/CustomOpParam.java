/*
 * Serialises a custom command's parameter as one opcode byte followed by the data bytes;
 * subclasses fill data and then call this getParamData.
 */
package s18param;

import app.filter.Param;

import java.util.Arrays;

/**
 * Parameter of the vendor custom commands (opcodes 0xF0/0xF1): the custom opcode, then its data.
 */
public class CustomOpParam extends Param {
    public int customOpCode;
    public byte[] data;

    public CustomOpParam(int customOpCode) {
        this.customOpCode = customOpCode;
    }

    @Override
    public byte[] getParamData() {
        byte[] body = data == null ? new byte[0] : data;
        byte[] out = new byte[body.length + 1];
        // Only the low 8 bits of the opcode are sent, so 0x107 becomes 0x07, and null data sends
        // the opcode byte alone.
        out[0] = (byte) customOpCode;
        System.arraycopy(body, 0, out, 1, body.length);
        return out;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{customOpCode=" + customOpCode + ", data=" + Arrays.toString(data) + '}';
    }
}
