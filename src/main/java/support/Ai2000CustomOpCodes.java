package support;

import java.util.List;

/**
 * Custom opcodes accepted from devices of the AI2000 family; filled by the command handler on first use.
 */
public final class Ai2000CustomOpCodes {
    public static List<Integer> opCodes;

    private Ai2000CustomOpCodes() {
    }
}
