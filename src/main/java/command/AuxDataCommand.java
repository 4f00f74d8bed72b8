package command;

import packet.BytePacket;

import protocol.CommandWithParamAndResponse;

/**
 * Sends the phone's 4-byte virtual address to the device (opcode 12).
 */
public class AuxDataCommand extends CommandWithParamAndResponse {
    public AuxDataCommand(BytePacket param) {
        super(12, "NotifyPhoneVirtualAddressCmd", param);
    }
}
