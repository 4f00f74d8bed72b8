package app.packet;

/**
 * Text form of the flags byte of a command frame (byte 3 after the frame head).
 */
public final class OpCodes {
    private OpCodes() {
    }

    /**
     * Describes the flags: bit 7 command (1) or reply (0), bit 6 reply wanted, bits 3-0 the target
     * app. For example 0xC1 gives "command, response, target 1".
     */
    public static String describe(byte flags) {
        return (((flags >> 7) & 1) == 1 ? "command" : "reply")
                + (((flags >> 6) & 1) == 1 ? ", response" : ", no response")
                + ", target " + (flags & 0x0f);
    }
}
