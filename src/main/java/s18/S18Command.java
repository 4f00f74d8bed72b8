package s18;

import app.filter.Param;

import protocol.CommandWithParamAndResponse;
import s18param.CustomOpParam;
import s18param.S18AddressParam;

/**
 * Vendor custom command of the S18 chip family (opcode 0xF0); the first parameter byte is the
 * custom opcode.
 */
public class S18Command extends CommandWithParamAndResponse {
    public S18Command(String name, Param param) {
        super(240, name, param);
    }

    public S18Command(int customOpCode) {
        this("S18CustomCmd", new CustomOpParam(customOpCode));
    }

    public S18Command(S18AddressParam param) {
        this("NotifyPhoneVirtualAddressCmd", (Param) param);
    }
}
