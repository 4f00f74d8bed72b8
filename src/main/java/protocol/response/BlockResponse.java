package protocol.response;

import app.dispatch.Response;

/**
 * The device's request for a part of the update file: status byte, offset (4 bytes), length
 * (2 bytes) and the delay in ms before sending it (2 bytes), all big-endian. Offset and length 0
 * mean the whole file has been received.
 */
public class BlockResponse extends Response {
    public int status;
    public int offset;
    public int length;
    public int delay;

    public BlockResponse(byte[] data) {
        super(data);
        if (data == null || data.length < 7) {
            status = -1;
            return;
        }
        status = data[0] & 0xff;
        offset = ((data[1] & 0xff) << 24) | ((data[2] & 0xff) << 16) | ((data[3] & 0xff) << 8) | (data[4] & 0xff);
        length = ((data[5] & 0xff) << 8) | (data[6] & 0xff);
        if (data.length >= 9) {
            delay = ((data[7] & 0xff) << 8) | (data[8] & 0xff);
        }
    }

    @Override
    public String toString() {
        return "BlockResponse{status=" + status + ", offset=" + offset + ", length=" + length + ", delay=" + delay + '}';
    }
}
