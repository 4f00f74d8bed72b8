package app.tracking;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the current entry per key and a generation counter; work posted for an entry runs only
 * while both are unchanged.
 */
public abstract class EntryTracker {
    public int generation;
    public final Map<Object, TrackedEntry> entries = new HashMap<>();

    /** Does the pending work of an entry that is still current. */
    public abstract void handleEntry(TrackedEntry entry);
}
