package s18param;

/**
 * Custom command carrying the phone's 4-byte virtual address.
 */
public class S18AddressParam extends CustomOpParam {
    public byte[] address;

    public S18AddressParam(int customOpCode) {
        super(customOpCode);
    }

    @Override
    public byte[] getParamData() {
        data = address;
        return super.getParamData();
    }
}
