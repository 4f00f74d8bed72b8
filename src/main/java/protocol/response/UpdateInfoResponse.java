package protocol.response;

import app.dispatch.Response;

/**
 * Reply to the update inquiry: flag 0 (or 3, 35) means the update may start, 1 battery too low,
 * 2 wrong firmware information.
 */
public class UpdateInfoResponse extends Response {
    public int flag;

    public UpdateInfoResponse(byte[] data) {
        super(data);
        flag = data != null && data.length > 0 ? data[0] & 0xff : -1;
    }

    @Override
    public String toString() {
        return "UpdateInfoResponse{flag=" + flag + '}';
    }
}
