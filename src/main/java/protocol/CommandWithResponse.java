/*
 * Command that can hold a Response. Its type is 3, replacing the base constructor's 0.
 */
package protocol;

import app.dispatch.Response;

public class CommandWithResponse extends CommandBase {

    //返回数据
    public Response response;


    public CommandWithResponse(int opCode, String name) {
        super(opCode, name);
        this.type = 3;
    }


    /**
     * CommandWithParamAndResponse overrides these accessors to use its own field. Reading the
     * response field directly would miss that response.
     */
    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }


    @Override
    public String toString() {
        return "CommandWithResponse{" +
                "response=" + response +
                '}';
    }

    public CommandWithResponse() {
    }

}
