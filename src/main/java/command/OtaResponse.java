package command;

import protocol.CommandWithResponse;

/**
 * Asks for the result of a firmware update (opcode 0xE6); the reply is an OpE6Response.
 */
public class OtaResponse extends CommandWithResponse {
    public OtaResponse() {
        super(230, "QueryUpdateResultCmd");
    }
}
