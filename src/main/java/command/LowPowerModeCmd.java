package command;

import param.LowPowerModeParam;

import protocol.CommandWithParam;

/**
 * The device's notice that it enters or leaves low-power mode (opcode 13).
 */
public class LowPowerModeCmd extends CommandWithParam {
    public LowPowerModeCmd(LowPowerModeParam param) {
        super(13, "NotifyLowPowerModeCmd", param);
    }
}
