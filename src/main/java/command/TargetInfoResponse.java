package command;

import packet.IntPacket;

import protocol.CommandWithParamAndResponse;

/**
 * Reads the device's target info (opcode 2). The parameter is the mask of attributes wanted; the
 * reply is a protocol.payload.TargetInfo.
 */
public class TargetInfoResponse extends CommandWithParamAndResponse {
    public TargetInfoResponse(IntPacket param) {
        super(2, "GetTargetInfoCmd", param);
    }
}
