package command;

import packet.BytePacket;

import protocol.CommandWithParamAndResponse;

/**
 * Sets target-info attributes on the device (opcode 8); the bytes are type, length-free values
 * such as {2, 4, mode} for the noise mode.
 */
public class Op08Command extends CommandWithParamAndResponse {
    public Op08Command(BytePacket param) {
        super(8, "SetTargetInfoCmd", param);
    }
}
