/*
 * Receives the platform's callbacks for the A2DP and headset profile proxies that the settings
 * fragment requests, chosen by profileType (0 for A2DP, otherwise headset). Each proxy is stored
 * on the fragment under that profile's lock and released there when the service disconnects. When
 * the headset proxy arrives, the fragment's preferences are enabled or disabled according to the
 * device's connection state. The app service is then told about the device, and message 104 goes
 * to the fragment's message handler.
 */
package app.headset3;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import app.headset.HeadsetBinder;
import bz.zaa.mibudsm8.MiBudsApp;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;

public final class ProfileServiceListener implements BluetoothProfile.ServiceListener {
    public final HeadsetMoreSettingsFragment fragment;
    /**
     * 0 makes this a listener for the A2DP proxy; any other value makes it a listener for the
     * headset proxy.
     */
    public final int profileType;

    public ProfileServiceListener(HeadsetMoreSettingsFragment fragment, int profileType) {
        this.profileType = profileType;
        this.fragment = fragment;
    }

    private void handleA2dpConnected(BluetoothProfile profileProxy) {
        Log.d("M8MiHeadsetMoreSetFrag", "onA2dpServiceConnected()");
        // The lock is the fragment's A2DP lock, so storing the proxy does not interleave with the
        // disconnect path below, which takes the same lock.
        synchronized (fragment.a2dpLock) {
            try {
                fragment.a2dpProfile = (BluetoothA2dp) profileProxy;
                // A pending request is only marked as done here; nothing else is started once the
                // proxy arrives.
                if (fragment.pending) {
                    fragment.pending = false;
                }
            } catch (Exception e) {
                Log.e("M8MiHeadsetMoreSetFrag", "error: connect the device a2dp");
            }
        }
    }

    private void handleA2dpDisconnected() {
        Log.d("M8MiHeadsetMoreSetFrag", "onA2dpServiceDisconnected()");
        synchronized (fragment.a2dpLock) {
            // Proxy cleanup happens in the fragment; 1 is the argument this listener uses for
            // A2DP, and 2 below for the headset.
            fragment.closeProfileProxies(1);
        }
    }


    @Override
    public final void onServiceConnected(int profile, BluetoothProfile profileProxy) {
        switch (profileType) {
            case 0:
                handleA2dpConnected(profileProxy);
                break;
            default:
                Log.d("M8MiHeadsetMoreSetFrag", "onHfpServiceConnected()");
                synchronized (fragment.headsetLock) {
                    try {
                        fragment.headsetProfile = (BluetoothHeadset) profileProxy;

                        // State 2 is the platform's connected state. Only then are the in-ear,
                        // auto-ack and silent-upgrade preferences enabled, each guarded by its
                        // feature flag.
                        if (fragment.headsetProfile.getConnectionState(fragment.device) == 2) {
                            if (fragment.hasAutoAck && fragment.inEarTestPref != null) {
                                fragment.inEarTestPref.setEnabled(true);
                            }
                            if (fragment.autoAckVisible && fragment.autoAckPref != null) {
                                fragment.autoAckPref.setEnabled(true);
                            }
                            if (fragment.hasMultiConnect && fragment.silentUpgradePref != null) {
                                fragment.silentUpgradePref.setEnabled(true);
                            }
                        } else {
                            if (fragment.hasAutoAck && fragment.inEarTestPref != null) {
                                fragment.inEarTestPref.setEnabled(false);
                            }
                            if (fragment.autoAckVisible && fragment.autoAckPref != null) {
                                fragment.autoAckPref.setEnabled(false);
                            }
                            if (fragment.hasMultiConnect && fragment.silentUpgradePref != null) {
                                // When the device is not connected, silent upgrade is also
                                // unchecked before it is locked, so it is off on reconnect.
                                fragment.silentUpgradePref.setChecked(false);
                                fragment.silentUpgradePref.setEnabled(false);
                            }
                        }
                        // The service is looked up first from the host activity, and then from the
                        // application-wide reference if that gave none.
                        if (fragment.service == null) {
                            fragment.service = ((MiuiHeadsetActivity) fragment.hostActivity).getService();
                        }
                        if (fragment.service == null) {
                            MiBudsApp.delegates.getClass();
                            fragment.service = MiBudsApp.service;
                        }
                        if (fragment.service != null) {
                            try {
                                ((HeadsetBinder) fragment.service).recordConnect(fragment.device);
                                ((HeadsetBinder) fragment.service).sendDeviceRemoved(fragment.device);
                                // The early returns skip the trailing break; the service calls and
                                // message 104 run only when a service was found.
                                fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(104));
                                return;
                            } catch (Exception e) {
                                Log.e("M8MiHeadsetMoreSetFrag", "connect the device mma");
                                return;
                            }
                        } else {
                            Log.e("M8MiHeadsetMoreSetFrag", "service is null in onHfpServiceConnected");
                        }

                    } catch (Exception e) {
                        Log.e("M8MiHeadsetMoreSetFrag", "error: connect the device mma");
                    }
                }
                break;
        }


    }

    @Override
    public final void onServiceDisconnected(int profileType) {
        // The platform's profile argument is ignored; the field set at construction decides which
        // proxy is released.
        switch (this.profileType) {
            case 0:
                handleA2dpDisconnected();
                break;
            default:
                Log.d("M8MiHeadsetMoreSetFrag", "onHfpServiceDisconnected()");
                synchronized (fragment.headsetLock) {
                    fragment.closeProfileProxies(2);
                }
        }
    }


}
