package tasks;

import java.util.HashMap;

/**
 * Process-wide cache of loaded entries by key.
 */
public final class CacheHolder {
    public static final HashMap entries = new HashMap();

    private CacheHolder() {
    }
}
