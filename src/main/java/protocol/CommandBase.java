/*
 * Base command record with an opCode, name, type, sequence number, status and target app. The
 * named constructor sets targetApp to 1 and type to 0. Subclass constructors then overwrite type
 * with 1 (param), 3 (response) or 2 (param and response).
 */
package protocol;

public class CommandBase {

    /**
     * 命令opCode
     */
    public int opCode;

    /**
     * 命令类型
     */
    public int type;


    /**
     * 操作系列号
     */
    public int opCodeSn;


    public int timestamp;


    /**
     * 状态码
     */
    public int statusCode;


    public int flags;


    /**
     * name
     */
    public String name;


    /**
     * 选择发给哪个APP ["com.miui.voiceassist" : 0,  "com.xiaomi.bluetooth" : 1, "com.xiaomi.wearable" : 2]
     */
    public int targetApp;


    public CommandBase(int opCode, String name) {
        this.targetApp = 1;
        this.opCode = opCode;
        this.name = name;
        this.type = 0;
    }


    @Override
    public String toString() {
        return "CommandBase{" +
                ", opCode=" + opCode +
                "  opCodeSn=" + opCodeSn +
                ", name='" + name + '\'' +
                ", targetAPP ='" + targetApp + '\'' +
                ", type=" + type +
                ", status=" + statusCode +
                '}';
    }

    /**
     * Leaves every field at its default, so targetApp is 0 here, not 1.
     */
    public CommandBase() {
    }
}
