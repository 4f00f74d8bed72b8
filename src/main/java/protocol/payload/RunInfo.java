package protocol.payload;

import app.dispatch.Response;

import java.util.Locale;

/**
 * Reply to the run-info query: attributes of length byte, type byte and value, where length counts
 * the type. Type 1 is the classic (EDR) address, 2 the BLE address (6 bytes each), 3 the module
 * type and 4 the wear state (0 worn); value stays -1 when the device does not report it.
 */
public class RunInfo extends Response {
    public String edrAddress;
    public String bleAddress;
    public int moduleType;
    public int value = -1;

    public RunInfo(byte[] data) {
        super(data);
        if (data == null) {
            return;
        }
        int pos = 0;
        while (pos + 2 <= data.length) {
            int length = data[pos] & 0xff;
            if (length < 1 || pos + 1 + length > data.length) {
                break;
            }
            int type = data[pos + 1] & 0xff;
            int start = pos + 2;
            int size = length - 1;
            if ((type == 1 || type == 2) && size == 6) {
                String address = toAddress(data, start);
                if (type == 1) {
                    edrAddress = address;
                } else {
                    bleAddress = address;
                }
            } else if (type == 3 && size >= 1) {
                moduleType = data[start] & 0xff;
            } else if (type == 4 && size >= 1) {
                value = data[start] & 0xff;
            }
            pos += 1 + length;
        }
    }

    private static String toAddress(byte[] data, int start) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format(Locale.US, "%02X", data[start + i] & 0xff));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "RunInfo{edrAddress=" + edrAddress + ", bleAddress=" + bleAddress + ", moduleType=" + moduleType + ", value=" + value + '}';
    }
}
