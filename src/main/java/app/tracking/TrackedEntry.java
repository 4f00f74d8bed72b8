package app.tracking;

/**
 * An entry of an EntryTracker, stored under its key.
 */
public class TrackedEntry {
    public Object key;
}
