package protocol.command;

import protocol.CommandWithResponse;

/**
 * Takes the device out of firmware-update mode (opcode 228), no parameter; the reply carries the status.
 */
public class ExitModeCommand extends CommandWithResponse {
    public ExitModeCommand() {
        super(228, "ExitUpdateModeCmd");
    }
}
