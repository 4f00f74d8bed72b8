package command;

import protocol.CommandWithResponse;

/**
 * Sets the communication MTU (opcode 209), no parameter; the reply carries the status.
 */
public class OpD1Command extends CommandWithResponse {
    public OpD1Command() {
        super(209, "SetCommunicationMtuCmd");
    }
}
