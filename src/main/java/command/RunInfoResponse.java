package command;

import packet.IntPacket;

import protocol.CommandWithParamAndResponse;

/**
 * Reads the device's run info (opcode 9). The parameter is the mask of attributes wanted; the
 * reply is a protocol.payload.RunInfo.
 */
public class RunInfoResponse extends CommandWithParamAndResponse {
    public RunInfoResponse(IntPacket param) {
        super(9, "GetDeviceRunInfoCmd", param);
    }
}
