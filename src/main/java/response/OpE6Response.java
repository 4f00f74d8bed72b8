package response;

import app.dispatch.Response;

/**
 * Result of a firmware update: 0 succeeded, anything else is the device's error code.
 */
public class OpE6Response extends Response {
    public int result;

    public OpE6Response(byte[] data) {
        super(data);
        result = data != null && data.length > 0 ? data[0] & 0xff : -1;
    }

    @Override
    public String toString() {
        return "OpE6Response{result=" + result + '}';
    }
}
