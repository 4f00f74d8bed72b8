package s18param;

/**
 * Custom command carrying one byte value (-1 asks for everything).
 */
public class S18ValueParam extends CustomOpParam {
    public int value;

    public S18ValueParam(int customOpCode) {
        super(customOpCode);
    }

    @Override
    public byte[] getParamData() {
        data = new byte[]{(byte) value};
        return super.getParamData();
    }
}
