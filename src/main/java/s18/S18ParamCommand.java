package s18;

import protocol.CommandWithParamAndResponse;
import s18param.S18ValueParam;

/**
 * S18 custom query carrying a value (opcode 0xF0); the reply is kept raw.
 */
public class S18ParamCommand extends CommandWithParamAndResponse {
    public S18ParamCommand(S18ValueParam param) {
        super(240, "S18GetRunInfoCmd", param);
    }
}
