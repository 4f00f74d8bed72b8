package protocol.command;

import protocol.CommandWithParamAndResponse;
import protocol.param.BlockParam;

/**
 * Sends one block of the update file (opcode 0xE5); the reply is a BlockResponse naming the next
 * block.
 */
public class BlockCommand extends CommandWithParamAndResponse {
    public BlockCommand(BlockParam param) {
        super(229, "FirmwareUpdateBlockCmd", param);
    }
}
