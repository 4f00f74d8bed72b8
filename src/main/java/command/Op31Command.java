package command;

import protocol.CommandWithResponse;

/**
 * Vendor command 0x31 (opcode 49), no parameter; the reply carries the status.
 */
public class Op31Command extends CommandWithResponse {
    public Op31Command() {
        super(49, "Op31Cmd");
    }
}
