package app.prefs;

import androidx.preference.PreferenceGroup;

/** Helpers for the more-settings preference screen. */
public final class PreferenceHelper {
    /** Whether the more-settings screen was set up; cleared each time the screen is rebuilt. */
    public static boolean initialized;

    private PreferenceHelper() {
    }

    /** Removes group, with all its entries, from the group that holds it. */
    public static void removeFromGroup(PreferenceGroup group) {
        if (group != null && group.getParent() != null) {
            group.getParent().removePreference(group);
        }
    }
}
