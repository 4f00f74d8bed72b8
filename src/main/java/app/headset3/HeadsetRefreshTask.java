/*
 * Runnable carrying one of three head-tracking refreshes for the fragment, chosen by kind. Kind 0
 * asks the service for the state returned by command 112 and mirrors it into the switch. Kind 1
 * pushes the switch's checked state to the AudioManager as the spatial_audio_enable parameter. Any
 * other kind forces the switch on.
 */
package app.headset3;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import androidx.preference.TwoStatePreference;

import app.headset.HeadsetBinder;
import headsetapi.CommandSenderBase;

public final class HeadsetRefreshTask
implements Runnable {
    public final int kind;

    public final SpatialAudioFragment fragment;

    public HeadsetRefreshTask(SpatialAudioFragment spatialAudioFragment, int n) {
        this.kind = n;
        this.fragment = spatialAudioFragment;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Kind 0 is skipped when head tracking is unsupported or the switch is absent.
                if (!this.fragment.supportsHeadTrack || this.fragment.headTrackingSwitch == null) break;
                CommandSenderBase service = this.fragment.service;
                if (service == null) {
                    Log.e("M8HeadsetSoundFrg", "refreshGyrStatus but mService is null");
                    break;
                }
                try {
                    BluetoothDevice device = this.fragment.device;
                    String state = ((HeadsetBinder) service).handleCommand(112, device, "");
                    Log.w("M8HeadsetSoundFrg", " get gyr stat : " + state);
                    // Only the exact reply "1" checks the switch. A null reply, "0" or anything
                    // else unchecks it.
                    boolean enabled = state != null && state.equals("1");
                    this.fragment.headTrackingSwitch.setChecked(enabled);
                    break;
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                    break;
                }
            }
            case 1: {
                // When the switch is checked, the parameter string is "spatial_audio_enable=true".
                this.fragment.audioManager.setParameters("spatial_audio_enable=" + this.fragment.headTrackingSwitch.isChecked());
                break;
            }
            default: {
                TwoStatePreference headTrackingSwitch = this.fragment.headTrackingSwitch;
                if (headTrackingSwitch != null) {
                    headTrackingSwitch.setChecked(true);
                    break;
                }
                Log.e("MiuiHeadsetFragment", "headTrackingCheckBox is null @@@@@@");
            }
        }
    }
}
