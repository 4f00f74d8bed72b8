package protocol.command;

import protocol.CommandWithResponse;

/**
 * Puts the device into firmware-update mode (opcode 227), no parameter; the reply carries the status.
 */
public class EnterModeCommand extends CommandWithResponse {
    public EnterModeCommand() {
        super(227, "EnterUpdateModeCmd");
    }
}
