package command;

import param.EdrStatusParam;

import protocol.CommandWithParam;

/**
 * The device's notice of its classic (EDR) link state (opcode 7).
 */
public class ModeCommand extends CommandWithParam {
    public ModeCommand(EdrStatusParam param) {
        super(7, "NotifyEdrStatusCmd", param);
    }
}
