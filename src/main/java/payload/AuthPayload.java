package payload;

import app.filter.Param;

import java.util.Arrays;

/**
 * Authentication challenge: a version byte and the random challenge. When it is turned into the
 * answer (response set), it carries the status byte and the encrypted challenge instead.
 */
public class AuthPayload extends Param {
    public int version;
    public byte[] requestData;
    public boolean response;
    public int status;
    public byte[] responseData;

    public AuthPayload(int version, byte[] requestData) {
        this.version = version;
        this.requestData = requestData;
    }

    @Override
    public byte[] getParamData() {
        byte[] body = response ? responseData : requestData;
        if (body == null) {
            body = new byte[0];
        }
        byte[] out = new byte[body.length + 1];
        out[0] = (byte) (response ? status : version);
        System.arraycopy(body, 0, out, 1, body.length);
        return out;
    }

    @Override
    public String toString() {
        return "AuthPayload{version=" + version + ", requestData=" + Arrays.toString(requestData) + ", response=" + response
                + ", status=" + status + ", responseData=" + Arrays.toString(responseData) + '}';
    }
}
