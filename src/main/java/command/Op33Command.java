package command;

import protocol.CommandWithResponse;

/**
 * Vendor command 0x33 (opcode 51), no parameter; the reply carries the status.
 */
public class Op33Command extends CommandWithResponse {
    public Op33Command() {
        super(51, "Op33Cmd");
    }
}
