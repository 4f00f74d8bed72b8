package compat;

import android.os.Build;

/**
 * Platform level the activity-recreation path is chosen by.
 */
public final class ConfigHolder {
    public static final int version = Build.VERSION.SDK_INT;

    private ConfigHolder() {
    }
}
