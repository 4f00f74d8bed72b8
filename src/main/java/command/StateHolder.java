package command;

import protocol.CommandWithResponse;

/**
 * Asks the device to switch to the channel agreed by the communication-way notice (opcode 11), no parameter; the reply carries the status.
 */
public class StateHolder extends CommandWithResponse {
    public StateHolder() {
        super(11, "SwitchCommunicationWayCmd");
    }
}
