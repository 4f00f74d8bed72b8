package command;

import packet.BytePacket;

import protocol.CommandWithParamAndResponse;

/**
 * Sends a block of data to the device (opcode 4).
 */
public class CommandSender extends CommandWithParamAndResponse {
    public CommandSender(BytePacket param) {
        super(4, "SendDataCmd", param);
    }
}
