package command;

import protocol.CommandWithResponse;

/**
 * Tells the device to restart into its boot loader for the update (opcode 231), no parameter; the reply carries the status.
 */
public class NotifyUbootUpdateModeCmd extends CommandWithResponse {
    public NotifyUbootUpdateModeCmd() {
        super(231, "NotifyUbootUpdateModeCmd");
    }
}
