/*
 * Command that carries a Param. Its type is set to 1 after the base constructor has set it to 0.
 */
package protocol;

import app.filter.Param;

public class CommandWithParam extends CommandBase {

    public Param param;


    public CommandWithParam(int opCode, String name, Param param) {
        super(opCode, name);
        this.type = 1;
        this.param = param;

    }

    @Override
    public final String toString() {
        return "CommandWithParam{" +
                "param=" + param +
                '}';
    }

}
