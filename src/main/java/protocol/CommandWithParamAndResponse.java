/*
 * Command with both a Param and a Response. Its type becomes 2, overwriting the 3 set by
 * CommandWithResponse.
 */
package protocol;

import app.dispatch.Response;
import app.filter.Param;

public class CommandWithParamAndResponse extends CommandWithResponse {

    public Param param;

    public Response response2;


    public CommandWithParamAndResponse(int opCode, String name, Param param) {
        super(opCode, name);
        this.type = 2;
        this.param = param;

    }

    /**
     * Both accessors use response2, so the inherited response field is never touched through them.
     */
    @Override
    public Response getResponse() {
        return response2;
    }

    @Override
    public final void setResponse(Response response) {
        this.response2 = response;
    }

    public Param getParam() {
        return param;
    }

    @Override
    public String toString() {
        return "CommandWithParamAndResponse{" +
                "param=" + param +
                ", response=" + response2 +
                '}';
    }

    /**
     * Leaves param and response2 null and type 0.
     */
    public CommandWithParamAndResponse() {
    }
}
