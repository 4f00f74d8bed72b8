package app.dispatch;

import java.util.Arrays;

/**
 * Payload of a device reply, as carried by a command with response. data holds the raw bytes of
 * the reply after the status and sequence bytes; subclasses add the fields parsed from them.
 */
public class Response {
    public byte[] data;

    public Response() {
    }

    public Response(byte[] data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "Response{data=" + Arrays.toString(data) + '}';
    }
}
