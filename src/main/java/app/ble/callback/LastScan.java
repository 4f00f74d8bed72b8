package app.ble.callback;

/**
 * Holds information about the most recent scan.
 */
public final class LastScan {
    /** How long the scan lasted. */
    public long durationMs;
    /** When the scan took place. */
    public long timestampMs;

    /**
     * Prints both fields as raw numbers, with no unit or date formatting.
     */
    @Override
    public final String toString() {
        return "LastScan{" +
                "duration=" + durationMs +
                ", timestamp=" + timestampMs +
                '}';
    }
}
