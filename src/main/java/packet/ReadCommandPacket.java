/*
 * Serialises an array of config frames back to back into one parameter payload: per frame, a
 * length byte, a big-endian two-byte type, then the value bytes.
 */
package packet;

import app.filter.Param;

import command.CommandFrame;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Device-config items to set: each frame is written as length, type (two bytes) and value.
 */
public class ReadCommandPacket extends Param {
    public CommandFrame[] frames;

    public ReadCommandPacket(CommandFrame[] frames) {
        this.frames = frames;
    }

    @Override
    public byte[] getParamData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null frames array yields an empty payload.
        if (frames != null) {
            for (CommandFrame frame : frames) {
                // A frame with null data still writes its header, followed by no value bytes.
                byte[] value = frame.data == null ? new byte[0] : frame.data;
                // The stored length is written as is and is not checked against the value size;
                // write(int) keeps only the low eight bits, so type 0x0102 writes 01 then 02.
                out.write(frame.length);
                out.write(frame.type >> 8);
                out.write(frame.type);
                out.write(value, 0, value.length);
            }
        }
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return "ReadCommandPacket{frames=" + Arrays.toString(frames) + '}';
    }
}
