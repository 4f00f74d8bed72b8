package command;

import protocol.CommandWithResponse;

/**
 * Asks the device to drop its classic (EDR) link (opcode 6), no parameter; the reply carries the status.
 */
public class Op06Command extends CommandWithResponse {
    public Op06Command() {
        super(6, "DisconnectClassicBluetoothCmd");
    }
}
