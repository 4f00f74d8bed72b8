package app.command;

import packet.IntArrayPacket;

import protocol.CommandWithParam;

/**
 * The device's status report (opcode 14); values holds the battery levels of left, right and
 * case.
 */
public class IntDataCommand extends CommandWithParam {
    public IntDataCommand(IntArrayPacket param) {
        super(14, "ReportDeviceStatusCmd", param);
    }
}
