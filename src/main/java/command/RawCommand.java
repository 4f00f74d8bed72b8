package command;

import app.filter.Param;

import protocol.CommandWithParamAndResponse;

/**
 * Command of any opcode with an optional parameter; the reply, if any, is kept raw.
 */
public class RawCommand extends CommandWithParamAndResponse {
    public RawCommand(int opCode, String name, Param param) {
        super(opCode, name, param);
    }
}
