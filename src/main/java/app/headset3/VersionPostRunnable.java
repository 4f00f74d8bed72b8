package app.headset3;

import android.util.Log;

/**
 * Posted once the device reported its firmware version: shows the version on the page and starts
 * the online version check. Kind 0 is posted in region CN, kind 1 elsewhere; startOta picks the
 * check of the region.
 */
public final class VersionPostRunnable implements Runnable {
    public final HeadsetFragment fragment;
    public final int kind;

    public VersionPostRunnable(HeadsetFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        Log.d(HeadsetFragment.TAG, "version known, region " + (kind == 0 ? "CN" : "INTL"));
        fragment.updateVersionUi(fragment.localVersionName);
        fragment.startOta(0);
    }
}
