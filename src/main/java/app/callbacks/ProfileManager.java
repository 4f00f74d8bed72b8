package app.callbacks;

import android.app.Activity;

/**
 * Runs the pending "fully drawn" report of an activity on its next drawn frame; activity is the
 * activity it reports for.
 */
public final class ProfileManager {
    public Runnable pendingRunnable;
    public Activity activity;
}
