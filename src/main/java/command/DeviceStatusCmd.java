package command;

import param.DeviceStatusParam;

import protocol.CommandWithParamAndResponse;

/**
 * Asks the device to report its status (opcode 3); only the reply's status is used.
 */
public class DeviceStatusCmd extends CommandWithParamAndResponse {
    public DeviceStatusCmd(DeviceStatusParam param) {
        super(3, "GetDeviceStatusCmd", param);
    }
}
