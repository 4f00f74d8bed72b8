/*
 * One BroadcastReceiver class serves four roles, chosen by kind. Kind 0 parses vendor-specific
 * headset AT events and mirrors the reported head-tracking state into the fragment's switch and
 * audio parameters. Kind 1 follows A2DP codec changes and headset connection changes. Kind 2 and
 * any other kind only log MultiA2dp and HFP audio-state intents. Every kind reads or writes state
 * on the shared SpatialAudioFragment, and the connection branch posts ActivityUpdateTask to toggle
 * the activity placeholder after a delay.
 */
package app.headset3;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import app.util.FragmentViewUtils;

public final class HeadsetEventReceiver extends BroadcastReceiver {
    public final int kind;

    public final SpatialAudioFragment fragment;

    public HeadsetEventReceiver(SpatialAudioFragment spatialAudioFragment, int n) {
        this.kind = n;
        this.fragment = spatialAudioFragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        SpatialAudioFragment spatialAudioFragment = this.fragment;
        switch (this.kind) {
            case 0: {
                boolean enabled = false;
                // A null context or intent, or any action other than the vendor-specific headset
                // event, ends the branch without logging.
                if (context != null && intent != null) {
                    String action = intent.getAction();
                    if (action != null
                            && "android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT".equals(action)) {
                        int flag = SpatialAudioFragment.DEFAULT_FLAG;
                        String message;
                        // Each rejection below stores a message, and that message is logged once
                        // as an error at the end of the branch.
                        if (intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE") == null) {
                            message = "handleAtCommand dev is null";
                        } else {
                            String command = intent.getStringExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD");
                            if (!"+XIAOMI".equals(command)) {
                                message = "command is not XIAOMI @" + command;
                            } else {
                                Object[] args = (Object[]) intent.getExtras()
                                        .get("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS");
                                // Exactly one argument is required. Missing, null or multiple
                                // arguments return without logging an error.
                                if (args == null || args.length != 1) {
                                    return;
                                }
                                // Upper-casing makes the payload match regardless of case. args[0]
                                // must be a String, or the cast throws.
                                String atCommand = ((String) args[0]).toUpperCase();
                                Log.d("M8HeadsetSoundFrg", "recieve AT command " + atCommand);
                                // AT payloads reporting the headset's gyroscope state
                                if (atCommand.contains("FF01020103020500FF")) {
                                    Log.d("M8HeadsetSoundFrg", "headset disable gyr");
                                } else {
                                    // Only these two payloads are acted on: the first leaves
                                    // enabled false and the second sets it true. Any other AT text
                                    // is logged and ignored.
                                    if (!atCommand.contains("FF01020103020501FF")) {
                                        Log.d("M8HeadsetSoundFrg", "ignore this AT command ");
                                        return;
                                    }
                                    Log.d("M8HeadsetSoundFrg", "headset enable gyr");
                                    enabled = true;
                                }
                                TwoStatePreference headTrackingSwitch = spatialAudioFragment.headTrackingSwitch;
                                // The switch is updated before the refresh task is posted, because
                                // HeadsetRefreshTask kind 1 reads isChecked to build the audio
                                // parameter.
                                if (headTrackingSwitch == null) {
                                    return;
                                }
                                headTrackingSwitch.setChecked(enabled);
                                // Both the AudioManager and the message handler must exist.
                                // Otherwise the switch keeps its new state, the audio parameter is
                                // not sent, and the message below is logged.
                                if (spatialAudioFragment.audioManager != null) {
                                    Handler handler = spatialAudioFragment.messageHandler;
                                    if (handler != null) {
                                        handler.post(new HeadsetRefreshTask(spatialAudioFragment, 1));
                                        return;
                                    }
                                }
                                message = "set spatial_audio_enable " + enabled + " but AudioManager or mWorkHandler is null ";
                            }
                        }
                        Log.e("M8HeadsetSoundFrg", message);
                    }
                }
                return;
            }
            case 1: {
                Log.d("M8HeadsetSoundFrg", "LDAC: mBluetoothA2dpReceiver.onReceive intent=" + intent);
                String action = intent.getAction();
                if ("android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED".equals(action)) {
                    Log.d("M8HeadsetSoundFrg",
                            "Received BluetoothCodecStatus="
                            + String.valueOf(intent.getParcelableExtra("android.bluetooth.extra.CODEC_STATUS")));
                    // A codec change only creates the fragment's handler lazily. The codec status
                    // is logged and otherwise unused.
                    if (spatialAudioFragment.handler == null) {
                        spatialAudioFragment.handler = new Handler();
                    }
                } else if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                    // Proxies are requested only when neither the headset nor the A2DP proxy is
                    // held yet, so repeated connection broadcasts do not register them again.
                    if (spatialAudioFragment.headsetProfile == null && spatialAudioFragment.a2dpProfile == null) {
                        Log.d("M8HeadsetSoundFrg", "getProfileProxy.");
                        spatialAudioFragment.registerProfileProxies();
                    }
                    // State 0 is BluetoothProfile.STATE_DISCONNECTED and state 2 is
                    // STATE_CONNECTED. A missing extra defaults to 0 and so reads as a disconnect.
                    // Intermediate states, and events for any device other than the fragment's
                    // own, are ignored.
                    int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
                    BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    if (state == 0 && device != null && device.equals(spatialAudioFragment.device)) {
                        spatialAudioFragment.resetHeadTracking();
                        if (spatialAudioFragment.headTrackingSwitch != null) {
                            Log.w("M8HeadsetSoundFrg", "disconnect,reset headTrackingCheckBox");
                            spatialAudioFragment.headTrackingSwitch.setChecked(false);
                        }
                        // After 500 ms on the main looper, ActivityUpdateTask kind 0 shows the
                        // placeholder. On connect, kind 1 hides it.
                        new Handler(Looper.getMainLooper()).postDelayed(new ActivityUpdateTask(this, 0), 500L);
                    } else if (state == 2 && device != null && device.equals(spatialAudioFragment.device)) {
                        new Handler(Looper.getMainLooper()).postDelayed(new ActivityUpdateTask(this, 1), 500L);
                        // The switch is re-enabled only when the device supports head tracking and
                        // the feature is enabled. A disconnect unchecks it but does not disable it
                        // here.
                        if (spatialAudioFragment.supportsHeadTrack) {
                            Preference headTrackingSwitch = spatialAudioFragment.headTrackingSwitch;
                            if (headTrackingSwitch != null && spatialAudioFragment.headTrackEnabled) {
                                headTrackingSwitch.setEnabled(true);
                            }
                        }
                    }
                }
                return;
            }
            case 2: {
                Log.d("M8HeadsetSoundFrg", "mBluetoothMultiA2DPStateResultReceiver.Receive intent=" + intent);
                String action = intent.getAction();
                // The reset-state action is only logged and has no further effect.
                if (action == null) {
                    Log.e("M8HeadsetSoundFrg", "Received intent with null action");
                } else if (action.equals("MultiA2dp.ACTION.RESET_STATE_CHANGED")) {
                    Log.d("M8HeadsetSoundFrg", "action == ACTION_MULTIA2DP_STATE_RESULT_CHANGED");
                }
                return;
            }
            default: {
                if (intent.getAction() == null) {
                    Log.e("M8HeadsetSoundFrg", "Received mBluetoothHfpAudioStateReceiver intent with null action");
                } else {
                    // Logs the profile state extra, or -1 when the intent lacks it.
                    FragmentViewUtils.logDebugWithInt("mBluetoothHfpAudioStateReceiver BluetoothProfile.EXTRA_STATE =",
                            intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1), "M8HeadsetSoundFrg");
                }
                return;
            }
        }
    }
}
