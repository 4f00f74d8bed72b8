package support;

import java.util.List;

/**
 * Custom opcodes accepted from devices of the Anbei family; filled by the command handler on first use.
 */
public final class AnbeiCustomOpCodes {
    public static List<Integer> opCodes;

    private AnbeiCustomOpCodes() {
    }
}
