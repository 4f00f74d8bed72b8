/*
 * Runs a headset fragment task chosen by kind. Kind 1 does nothing, kind 2 logs a missing
 * head-tracking checkbox, and any other kind starts a firmware flash when a file named OTA.bin
 * exists in the app's external files directory.
 */
package app.headset3;

import android.util.Log;

import app.dispatch2.ErrorLogger;

import java.io.File;

public final class OtaCheckTask implements Runnable {
    public final int kind;
    public final HeadsetFragment fragment;

    public OtaCheckTask(HeadsetFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        HeadsetFragment fragment = this.fragment;
        switch (kind) {
            case 1:
                break;
            case 2:
                Log.e("M8MiHeadsetFragment", "headTrackingCheckBox is null @@@@@@");
                break;
            default:
                if (fragment.hostContext != null) {
                    try {
                        // getExternalFilesDir returns null when shared storage is unavailable. The
                        // resulting exception is caught and logged, and no flash starts.
                        if (new File(fragment.hostContext.getExternalFilesDir(null).getAbsolutePath(), "OTA.bin").exists()) {
                            fragment.startFirmwareFlash();
                            break;
                        }
                    } catch (Exception e) {
                        ErrorLogger.log("error ", e, "M8MiHeadsetFragment");
                    }
                }
                break;
        }
    }
}
