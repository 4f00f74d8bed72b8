package support;

import java.util.List;

/**
 * Custom opcodes accepted from devices of the S18 chip family; filled by the command handler on first use.
 */
public final class S18CustomOpCodes {
    public static List<Integer> opCodes;

    private S18CustomOpCodes() {
    }
}
