package command;

import protocol.CommandWithResponse;

/**
 * Sends the app's info to the device (opcode 208), no parameter; the reply carries the status.
 */
public class OpD0Command extends CommandWithResponse {
    public OpD0Command() {
        super(208, "SetAppInfoCmd");
    }
}
