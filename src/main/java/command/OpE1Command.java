package command;

import protocol.CommandWithResponse;

/**
 * Opens a firmware update (opcode 0xE1): the device answers with a BlockResponse naming the part
 * of the update file it wants to check first.
 */
public class OpE1Command extends CommandWithResponse {
    public OpE1Command() {
        super(225, "GetUpdateFileOffsetCmd");
    }
}
