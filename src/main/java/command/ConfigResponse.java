package command;

import packet.IntArrayPacket;

import protocol.CommandWithParamAndResponse;

/**
 * Reads device-config items by type (opcode 0xF3); the reply is a
 * protocol.payload.DeviceConfigResponse.
 */
public class ConfigResponse extends CommandWithParamAndResponse {
    public ConfigResponse(int opCode, String name, IntArrayPacket param) {
        super(opCode, name, param);
    }
}
