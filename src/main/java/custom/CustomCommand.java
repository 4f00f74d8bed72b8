package custom;

import protocol.CommandWithParamAndResponse;
import s18param.CustomOpParam;

/**
 * Vendor custom command from the device (opcode 0xF1).
 */
public class CustomCommand extends CommandWithParamAndResponse {
    public CustomOpParam customParam;

    public CustomCommand(CustomOpParam customParam) {
        super(241, "CustomCmd", customParam);
        this.customParam = customParam;
    }
}
