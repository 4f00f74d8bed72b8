package s18param;

/**
 * Custom command carrying one status byte. kind 1 is the communication-way notice (custom
 * opcode 7), kind 0 the answer to the device's Bluetooth-state notice (custom opcode 5).
 */
public class S18StatusParam extends CustomOpParam {
    public int status;

    public S18StatusParam(int status, int kind) {
        super(kind == 1 ? 7 : 5);
        this.status = status;
    }

    @Override
    public byte[] getParamData() {
        data = new byte[]{(byte) status};
        return super.getParamData();
    }
}
