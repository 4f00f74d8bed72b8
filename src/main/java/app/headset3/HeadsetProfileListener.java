/*
 * Receives Bluetooth profile proxy callbacks for the fragment. Kind 0 handles the A2DP proxy and
 * any other kind handles the headset (HFP) proxy. On connection the proxy is stored on the
 * fragment under that profile's lock, and on disconnection it is released through
 * closeProfileProxies, with 1 for A2DP and 2 for headset. When the headset proxy arrives, the
 * listener enables or disables the head-tracking switch, the virtual-surround switch and the sound
 * dropdown according to the device's connection state. It then resolves the command service,
 * records the connection and sends message 104 to the fragment's handler.
 */
package app.headset3;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.preference.Preference;

import app.headset.HeadsetBinder;
import headsetapi.CommandSenderBase;
import app.work.CompatUtils;

import bz.zaa.mibudsm8.MiBudsApp;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;

public final class HeadsetProfileListener implements BluetoothProfile.ServiceListener {
    public final int kind;

    public final SpatialAudioFragment fragment;

    public HeadsetProfileListener(SpatialAudioFragment spatialAudioFragment, int n) {
        this.kind = n;
        this.fragment = spatialAudioFragment;
    }

    /**
     * Holding a2dpLock keeps this release from interleaving with setA2dpProxy on the same
     * fragment.
     */
    private void handleA2dpDisconnected() {
        Log.d("M8HeadsetSoundFrg", "onA2dpServiceDisconnected()");
        synchronized (this.fragment.a2dpLock) {
            this.fragment.closeProfileProxies(1);
            return;
        }
    }

    private void setA2dpProxy(BluetoothProfile profile) {
        Log.d("M8HeadsetSoundFrg", "onA2dpServiceConnected()");
        synchronized (this.fragment.a2dpLock) {
            try {
                SpatialAudioFragment spatialAudioFragment = this.fragment;
                // If a different profile type arrives, the cast throws before assignment, so the
                // previous proxy stays and the catch logs the error.
                spatialAudioFragment.a2dpProfile = (BluetoothA2dp) profile;
                // A newly arrived A2DP proxy always leaves pendingRefresh false.
                if (spatialAudioFragment.pendingRefresh) {
                    spatialAudioFragment.pendingRefresh = false;
                }
            }
            catch (Exception exception) {
                Log.e("M8HeadsetSoundFrg", "error: connect the device a2dp");
            }
        }
    }

    @Override
    public final void onServiceConnected(int profileType, BluetoothProfile bluetoothProfile) {
        // profileType is not checked. The kind fixed at construction alone picks the handler.
        switch (this.kind) {
            case 0:
                this.setA2dpProxy(bluetoothProfile);
                return;
            default: {
                Log.d("M8HeadsetSoundFrg", "onHfpServiceConnected()");
                synchronized (this.fragment.headsetLock) {
                    try {
                        SpatialAudioFragment spatialAudioFragment = this.fragment;
                        spatialAudioFragment.headsetProfile = (BluetoothHeadset) bluetoothProfile;
                        // A result of 2 is STATE_CONNECTED. Connecting, disconnecting and
                        // disconnected all take the disabling branch.
                        if (spatialAudioFragment.headsetProfile.getConnectionState(spatialAudioFragment.device) == 2) {
                            if (spatialAudioFragment.supportsHeadTrack) {
                                Preference headTrackingSwitch = spatialAudioFragment.headTrackingSwitch;
                                if (headTrackingSwitch != null && spatialAudioFragment.headTrackEnabled) {
                                    headTrackingSwitch.setEnabled(true);
                                }
                            }
                            if (this.fragment.virtualSurroundSwitch != null) {
                                // Virtual surround is disabled while getLdacCodecStatus returns 1
                                // and enabled for any other result.
                                if (CompatUtils.getLdacCodecStatus(this.fragment.deviceInfo) == 1) {
                                    this.fragment.virtualSurroundSwitch.setEnabled(false);
                                } else {
                                    this.fragment.virtualSurroundSwitch.setEnabled(true);
                                }
                            }
                            View soundDropdown = this.fragment.soundDropdown;
                            if (soundDropdown != null) {
                                soundDropdown.setEnabled(true);
                            }
                        } else {
                            // Only supported, enabled head tracking is disabled here, mirroring
                            // the condition in the connected branch.
                            if (spatialAudioFragment.supportsHeadTrack) {
                                Preference headTrackingSwitch = spatialAudioFragment.headTrackingSwitch;
                                if (headTrackingSwitch != null && spatialAudioFragment.headTrackEnabled) {
                                    headTrackingSwitch.setEnabled(false);
                                }
                            }
                            Preference virtualSurroundSwitch = this.fragment.virtualSurroundSwitch;
                            if (virtualSurroundSwitch != null) {
                                virtualSurroundSwitch.setEnabled(false);
                            }
                            View soundDropdown = this.fragment.soundDropdown;
                            if (soundDropdown != null) {
                                soundDropdown.setEnabled(false);
                            }
                        }
                        // Any service already set is kept. Otherwise the host activity's service
                        // is tried first, then the application's static one. A null host activity
                        // makes this throw, and the outer catch logs it.
                        if (this.fragment.service == null) {
                            this.fragment.service = ((MiuiHeadsetActivity) this.fragment.hostActivity).getService();
                        }
                        if (this.fragment.service == null) {
                            this.fragment.service = MiBudsApp.service;
                        }
                        CommandSenderBase service = this.fragment.service;
                        String message;
                        if (service != null) {
                            // The service must be a HeadsetBinder. recordConnect and then
                            // sendDeviceRemoved are called for the fragment's device before
                            // message 104 is queued. Any failure, including a null messageHandler,
                            // is logged as an error.
                            try {
                                ((HeadsetBinder) service).recordConnect(this.fragment.device);
                                ((HeadsetBinder) this.fragment.service).sendDeviceRemoved(this.fragment.device);
                                Handler handler = this.fragment.messageHandler;
                                handler.sendMessage(handler.obtainMessage(104));
                                return;
                            }
                            catch (Exception exception) {
                                message = "connect the device mma";
                            }
                        }
                        else {
                            message = "service is null in onHfpServiceConnected";
                        }
                        Log.e("M8HeadsetSoundFrg", message);
                    }
                    catch (Exception exception) {
                        Log.e("M8HeadsetSoundFrg", "error: connect the device mma");
                    }
                    return;
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(int profileType) {
        switch (this.kind) {
            case 0:
                this.handleA2dpDisconnected();
                return;
            default: {
                Log.d("M8HeadsetSoundFrg", "onHfpServiceDisconnected()");
                // headsetLock is the same lock that onServiceConnected holds while storing the
                // headset proxy, so release and setup do not overlap.
                synchronized (this.fragment.headsetLock) {
                    this.fragment.closeProfileProxies(2);
                    return;
                }
            }
        }
    }
}
