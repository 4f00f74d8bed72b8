package protocol.payload;

import app.dispatch.Response;

import command.CommandFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to the device-config query: items of length byte, type (two bytes, big-endian) and
 * value, where length counts the type and the value.
 */
public class DeviceConfigResponse extends Response {
    public final List<CommandFrame> frames = new ArrayList<>();

    public DeviceConfigResponse(byte[] data) {
        super(data);
        if (data == null) {
            return;
        }
        int pos = 0;
        // A length that would run past the end stops the walk; the items before it are kept.
        while (pos + 3 <= data.length) {
            int length = data[pos] & 0xff;
            if (length < 2 || pos + 1 + length > data.length) {
                break;
            }
            CommandFrame frame = new CommandFrame();
            frame.length = length;
            frame.type = ((data[pos + 1] & 0xff) << 8) | (data[pos + 2] & 0xff);
            frame.data = new byte[length - 2];
            System.arraycopy(data, pos + 3, frame.data, 0, length - 2);
            frames.add(frame);
            pos += 1 + length;
        }
    }

    @Override
    public String toString() {
        return "DeviceConfigResponse{frames=" + frames + '}';
    }
}
