package command;

import param.CommunicationWayParam;

import protocol.CommandWithParamAndResponse;

/**
 * Tells the device which channel (SPP or BLE) the app talks over (opcode 10).
 */
public class NotifyCommunicationWayCmd extends CommandWithParamAndResponse {
    public NotifyCommunicationWayCmd(CommunicationWayParam param) {
        super(10, "NotifyCommunicationWayCmd", param);
    }
}
