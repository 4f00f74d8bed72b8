/*
 * Passes the caller's opcode, name and item packet unchanged to the parameter-and-response command
 * base.
 */
package command;

import packet.ReadCommandPacket;

import protocol.CommandWithParamAndResponse;

/**
 * Writes device-config items (opcode 0xF2).
 */
public class SetDeviceConfigCmd extends CommandWithParamAndResponse {
    public SetDeviceConfigCmd(int opCode, String name, ReadCommandPacket param) {
        super(opCode, name, param);
    }
}
