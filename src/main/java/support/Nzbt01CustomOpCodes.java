package support;

import java.util.List;

/**
 * Custom opcodes accepted from devices of the NZBT01 family; filled by the command handler on first use.
 */
public final class Nzbt01CustomOpCodes {
    public static List<Integer> opCodes;

    private Nzbt01CustomOpCodes() {
    }
}
