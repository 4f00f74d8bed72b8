/*
 * Runs a one-off action, chosen by kind, that applies the stored boolean to the stored target.
 * Kind 0 does nothing, and kind 1 sets the checked state of a settings fragment's in-ear test
 * preference. Kind 2 calls a reflected spatial-audio switch with the service's application
 * context. Any other kind passes the flag to Material's ViewUtils.showKeyboard for a View. The
 * target must have the type its kind expects, because it is cast without a check.
 */
package app.headset3;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.preference.TwoStatePreference;

import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;
import com.google.android.material.internal.ViewUtils;

import java.lang.reflect.Method;

public final class DeferredToggleTask implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean enabled;

    public DeferredToggleTask(Object target, boolean enabled, int kind) {
        this.kind = kind;
        this.target = target;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        boolean enabled = this.enabled;
        Object target = this.target;
        switch (kind) {
            case 0:
                break;
            case 1:
                // A target of another type throws ClassCastException here. If the preference has
                // not been created yet, nothing happens.
                HeadsetMoreSettingsFragment headsetMoreSettingsFragment = (HeadsetMoreSettingsFragment) target;
                TwoStatePreference twoStatePreference = headsetMoreSettingsFragment.inEarTestPref;
                if (twoStatePreference != null) {
                    twoStatePreference.setChecked(enabled);
                    break;
                } else {
                    return;
                }
            case 2:
                BluetoothHeadsetService service = (BluetoothHeadsetService) target;
                Context applicationContext = service.getApplicationContext();
                // the spatial audio switch is a hidden method called through reflection
                Method method = (Method) service.headTracker.switchSpatialAudioMethod;
                if (method == null) {
                    Log.e("M8SpatialSoundWrapper", "switchSpatialAudio meth is null");
                } else {
                    try {
                        // The null receiver makes this a static call, with the application context
                        // and the flag as arguments. Any reflective or thrown failure is printed
                        // and swallowed, so the switch quietly stays as it was.
                        method.invoke(null, applicationContext, enabled);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            default:
                View view = (View) target;
                // The flag is passed straight through as the second argument.
                ViewUtils.showKeyboard(view, enabled);
                break;
        }
    }
}
