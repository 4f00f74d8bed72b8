package command;

import protocol.CommandWithResponse;

/**
 * Vendor command 0xD2 (opcode 210), no parameter; the reply carries the status.
 */
public class OpD2Command extends CommandWithResponse {
    public OpD2Command() {
        super(210, "OpD2Cmd");
    }
}
