package support;

import java.util.List;

/**
 * Custom opcodes accepted from devices of the Air2s family; filled by the command handler on first use.
 */
public final class Air2sCustomOpCodes {
    public static List<Integer> opCodes;

    private Air2sCustomOpCodes() {
    }
}
