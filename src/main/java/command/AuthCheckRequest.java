package command;

import payload.AuthPayload;

import protocol.CommandWithParamAndResponse;

/**
 * Authentication challenge (opcode 0x50), sent by either side; the answer carries the
 * encrypted challenge.
 */
public class AuthCheckRequest extends CommandWithParamAndResponse {
    public AuthCheckRequest(AuthPayload param) {
        super(80, "AuthCheckCmd", param);
    }
}
