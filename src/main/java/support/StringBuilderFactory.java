package support;

/**
 * Helpers for 1-based state codes (states numbered from 1, 0 meaning none).
 */
public final class StringBuilderFactory {
    private StringBuilderFactory() {
    }

    /** The 0-based ordinal of a 1-based state code; a missing state (0) throws. */
    public static int ordinal(int state) {
        if (state == 0) {
            throw new NullPointerException("state is null");
        }
        return state - 1;
    }
}
