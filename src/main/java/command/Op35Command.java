package command;

import protocol.CommandWithResponse;

/**
 * Vendor command 0x35 (opcode 53), no parameter; the reply carries the status.
 */
public class Op35Command extends CommandWithResponse {
    public Op35Command() {
        super(53, "Op35Cmd");
    }
}
