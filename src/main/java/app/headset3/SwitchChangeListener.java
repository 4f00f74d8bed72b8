/*
 * Reacts to preference toggles on the spatial audio screen, with kind choosing the switch. Kind 0,
 * the head-tracking switch, sends command 113 with "1" or "0" and returns false, so the preference
 * does not take the new value itself. Its checked state is set elsewhere, for example by the
 * AT-event receiver. Any other kind applies the new value through a reflected method on the
 * feature checker, sends the fragment's switch state to the headset, saves it in a global setting
 * and then accepts the change.
 */
package app.headset3;

import android.bluetooth.BluetoothDevice;
import android.provider.Settings;
import android.util.Log;

import androidx.preference.Preference;

import app.dispatch2.ErrorLogger;
import app.headset.HeadsetBinder;
import app.headset.SpatialSoundWrapper;
import headsetapi.CommandSenderBase;

import java.io.Serializable;
import java.lang.reflect.Method;

public final class SwitchChangeListener implements Preference.OnPreferenceChangeListener {
    public final int kind;

    public final SpatialAudioFragment fragment;

    public SwitchChangeListener(SpatialAudioFragment spatialAudioFragment, int n) {
        this.kind = n;
        this.fragment = spatialAudioFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object serializable) {
        SpatialAudioFragment fragment = this.fragment;
        switch (this.kind) {
            case 0: {
                int flag = SpatialAudioFragment.DEFAULT_FLAG;
                boolean enabled = (Boolean)serializable;
                // With no service, the change is dropped and still rejected.
                if (fragment.service != null) {
                    try {
                        Log.e("M8HeadsetSoundFrg", "headTrackingCheckBox setCommonCommand " + serializable);
                        CommandSenderBase service = fragment.service;
                        String value = enabled ? "1" : "0";
                        BluetoothDevice device = fragment.device;
                        ((HeadsetBinder) service).handleCommand(113, device, value);
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                return false;
            }
            default: {
                int flag = SpatialAudioFragment.DEFAULT_FLAG;
                // The Boolean is passed to the reflected method as 1 or 0.
                int enabled = ((Boolean)serializable).booleanValue() ? 1 : 0;
                SpatialSoundWrapper featureChecker = fragment.featureChecker;
                Object method = featureChecker.g;
                // A missing reflected method skips the call. Invocation errors are printed and do
                // not stop the headset update below.
                if ((Method) method != null) {
                    try {
                        ((Method) method).invoke(featureChecker.j, enabled);
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                Log.d("M8HeadsetSoundFrg",
                        new StringBuilder("setHeadsetInfo ").append(fragment.service == null).append(", ")
                        .append(fragment.device == null).toString());
                try {
                    // Both device and service are required. The debug log above records which of
                    // them was null.
                    if (fragment.device != null && fragment.service != null) {
                        // The switch state is converted to a hex tag, sent with the "F2|29|"
                        // prefix as command 132, and stored unprefixed under
                        // mi_headset_spatial_audio.
                        String tag = SpatialAudioFragment.BinaryToHexString(fragment.getSwitchState());
                        CommandSenderBase service = fragment.service;
                        String command = "F2|29|" + tag;
                        BluetoothDevice device = fragment.device;
                        ((HeadsetBinder) service).handleCommand(132, device, command);
                        Log.d("M8HeadsetSoundFrg", "saveSwitchState: spatial audio's set tag to: " + tag);
                        Settings.Global.putString(fragment.hostActivity.getContentResolver(), "mi_headset_spatial_audio", tag);
                    }
                }
                catch (Exception exception) {
                    ErrorLogger.log("get connected status failed ", exception, "M8HeadsetSoundFrg");
                }
                // Returning true lets the preference store the new value, even if sending or
                // saving failed.
                return true;
            }
        }
    }
}
