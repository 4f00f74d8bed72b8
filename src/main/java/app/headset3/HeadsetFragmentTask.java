package app.headset3;

import android.util.Log;

import app.dispatch2.ErrorLogger;

/**
 * Kind 1 refreshes the head tracking (gyro) state of the page's device: it reads the state from the
 * service (binder 112) and handles it as the GYR_CTRL callback does ("1" on, anything else off).
 */
public final class HeadsetFragmentTask implements Runnable {
    public final HeadsetFragment fragment;
    public final int kind;

    public HeadsetFragmentTask(HeadsetFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 1 || fragment.serviceProxy == null || fragment.bluetoothDevice == null || fragment.uiHandler == null) {
            Log.e(HeadsetFragment.TAG, "refreshGyrStatus: no service, device or handler");
            return;
        }
        try {
            String state = fragment.serviceProxy.handleCommand(112, fragment.bluetoothDevice, "");
            Log.d(HeadsetFragment.TAG, "refreshGyrStatus: " + state);
            if ("1".equals(state)) {
                fragment.uiHandler.postDelayed(new OtaCheckTask(fragment, 2), 10L);
            } else {
                fragment.uiHandler.postDelayed(new HeadsetSyncTask(fragment, 2), 10L);
            }
        } catch (Exception e) {
            ErrorLogger.logError("refreshGyrStatus error ", e, HeadsetFragment.TAG);
        }
    }
}
