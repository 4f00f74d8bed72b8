/*
 * Holds the fields of one packet, which are public and set directly. A static table maps each
 * targetApp number to the package names of the apps a packet can be aimed at. toString renders
 * most fields in one line.
 */
package protocol;

import app.ui.AppProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 表示一个数据包的各字段.
 */
public final class BasePacket {
    public static final HashMap<Integer, List<String>> targetApps = new HashMap<>();

    static {
        ArrayList<String> apps = new ArrayList<>();
        ArrayList<String> apps2 = new ArrayList<>();
        ArrayList<String> apps3 = new ArrayList<>();
        apps3.add("com.miui.voiceassist");
        apps3.add("com.xiaomi.xiaoailite");
        targetApps.put(0, apps3);
        apps.add("com.xiaomi.bluetooth");
        apps.add(AppProvider.getApp().getPackageName());
        targetApps.put(1, apps);
        apps2.add("com.xiaomi.wearable");
        targetApps.put(2, apps2);
    }


    //对应的命令
    public CommandBase command;

    public int type;

    public int hasResponse;

    public int reserved;

    //目标APP, 对应 targetApps 的键
    public int targetApp = 1;

    //命令
    public int opCode;

    //参数长度
    public int paramLen;

    //执行状态
    public int status;

    //操作序列号
    public int opCodeSn = -1;


    public int xmOpCode;

    public int totalLen;

    public int extraValue;

    //原始的参数字节值
    public byte[] paramData;

    @Override
    public String toString() {
        // opCode is printed in hex, so 225 shows as "e1". reserved, totalLen, extraValue and
        // command are not printed, and a literal 0 is shown as "unused".
        return "BasePacket{" +
                "type=" + type +
                ", hasResponse=" + hasResponse +
                ", unused=" + 0 +
                ", targetApp=" + targetApp +
                ", opCode=" + Integer.toHexString(opCode) +
                ", paramLen=" + paramLen +
                ", status=" + status +
                ", opCodeSn=" + opCodeSn +
                ", xmOpCode=" + xmOpCode +
                ", paramData=" + Arrays.toString(paramData) +
                '}';
    }
}
