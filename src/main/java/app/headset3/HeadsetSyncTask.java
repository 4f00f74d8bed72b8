package app.headset3;

import android.util.Log;

/**
 * Posted when the device reports its head tracking state (GYR_CTRL): kind 2 is "off". The headset
 * page itself has no head tracking switch (it lives on the spatial audio page), so the state is
 * only logged here, as OtaCheckTask kind 2 does for "on".
 */
public final class HeadsetSyncTask implements Runnable {
    public final HeadsetFragment fragment;
    public final int kind;

    public HeadsetSyncTask(HeadsetFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 2) {
            Log.e(HeadsetFragment.TAG, "headTrackingCheckBox is null, head tracking off for " + fragment.bluetoothDevice);
        } else {
            Log.d(HeadsetFragment.TAG, "head tracking state " + kind);
        }
    }
}
