/*
 * Implements ServiceCallback by only logging each event and its detail; no state is kept.
 */
package app.headset;

import android.util.Log;

import headsetapi.ServiceCallback;

public final class HeadsetServiceCallback implements ServiceCallback {
    @Override
    public final void onCallbackReceived(String event, String detail) {
        Log.d("M8BtHeadsetService", "service callback: " + event + "; " + detail);
    }
}
