package support;

import java.util.Set;

/**
 * Opcodes the app accepts from a device; filled by the command handler on first use.
 */
public final class SupportedCommands {
    public static Set<Integer> opCodes;

    private SupportedCommands() {
    }
}
