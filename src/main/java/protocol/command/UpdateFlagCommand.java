package protocol.command;

import protocol.CommandWithParamAndResponse;
import protocol.param.UpdateFileFlagParam;

/**
 * Asks whether the device can take the update (opcode 0xE2), sending the part of the update file
 * it asked to check; the reply is an UpdateInfoResponse.
 */
public class UpdateFlagCommand extends CommandWithParamAndResponse {
    public UpdateFlagCommand(UpdateFileFlagParam param) {
        super(226, "InquireUpdateCmd", param);
    }
}
