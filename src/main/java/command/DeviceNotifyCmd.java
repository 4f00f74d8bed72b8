package command;

import packet.BytePacket;

import protocol.CommandWithParam;

/**
 * The device's notice of a changed config item (opcode 0xF4): length, type (two bytes), value.
 */
public class DeviceNotifyCmd extends CommandWithParam {
    public DeviceNotifyCmd(BytePacket param) {
        super(244, "NotifyDeviceConfigCmd", param);
    }
}
