package command;

import param.AuthResultParam;

import protocol.CommandWithParam;

/**
 * Result of the device's check of the phone's answer (opcode 0x51); 0 means passed.
 */
public class AuthResultCmd extends CommandWithParam {
    public AuthResultCmd(AuthResultParam param) {
        super(81, "AuthSendCalcResultCmd", param);
    }
}
