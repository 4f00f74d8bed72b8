/*
 * Listens for Bluetooth profile services on behalf of the headset fragment. Kind 0 handles the
 * A2DP proxy, and any other kind handles the hands-free headset proxy. On connection, each path
 * stores its proxy on the fragment while holding that profile's lock. The headset path then gives
 * the proxy to the battery controller, sets up ANC control, finds the command service, records the
 * connection, and posts message 104 to the fragment's handler. On disconnection, the fragment's
 * closeProfiles is called with 1 for A2DP or 2 for the headset, again under the matching lock.
 */
package app.headset3;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import app.headset.ui.HeadsetBatteryController;
import headsetapi.CommandSenderBase;
import bz.zaa.mibudsm8.MiBudsApp;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;

import java.lang.ref.WeakReference;

public final class HeadsetProfileListener2 implements BluetoothProfile.ServiceListener {
    public final int kind;
    public final HeadsetFragment fragment;

    public HeadsetProfileListener2(HeadsetFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    private void onA2dpServiceConnected2(BluetoothProfile bluetoothProfile) {

        Log.d("M8MiHeadsetFragment", "onA2dpServiceConnected()");
        synchronized (fragment.a2dpLock) {
            try {
                // If the cast fails, the error is logged and the earlier proxy stays in place.
                fragment.a2dpProxy = (BluetoothA2dp) bluetoothProfile;
                // The flag is cleared on each A2DP connect and stays false afterwards.
                if (fragment.hasFeatureS) {
                    fragment.hasFeatureS = false;
                }
            } catch (Exception e) {
                Log.e("M8MiHeadsetFragment", "error: connect the device a2dp");
            }
        }
    }

    private void onA2dpServiceDisconnected2() {
        Log.d("M8MiHeadsetFragment", "onA2dpServiceDisconnected()");
        synchronized (fragment.a2dpLock) {
            fragment.closeProfiles(1);
        }


    }

    @Override // android.bluetooth.BluetoothProfile.ServiceListener
    public final void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
        switch (kind) {
            case 0:
                onA2dpServiceConnected2(bluetoothProfile);
                break;
            default:
                Log.d("M8MiHeadsetFragment", "onHfpServiceConnected()");
                synchronized (fragment.headsetLock) {
                    try {
                        fragment.headsetProxy = (BluetoothHeadset) bluetoothProfile;
                        HeadsetBatteryController headsetBatteryController = fragment.otaStatusChecker;
                        if (headsetBatteryController != null) {
                            // The controller holds only a weak reference, so it does not keep the
                            // proxy alive.
                            headsetBatteryController.activityRef = new WeakReference(fragment.headsetProxy);
                        }
                        fragment.initAncController();
                        // The returned state is thrown away. The call has no effect on this
                        // method's result.
                        fragment.headsetProxy.getConnectionState(fragment.bluetoothDevice);
                        // The service is looked up in order: first the activity, then the
                        // application-wide static. If both are null, the error is logged below.
                        if (fragment.serviceProxy == null) {
                            fragment.serviceProxy = ((MiuiHeadsetActivity) fragment.hostContext).getService();
                        }
                        if (fragment.serviceProxy == null) {
                            // getClass() throws if delegates is null. That sends control to the
                            // outer catch before the static service is read.
                            MiBudsApp.delegates.getClass();
                            fragment.serviceProxy = MiBudsApp.service;
                        }
                        if (fragment.serviceProxy != null) {
                            try {
                                ((CommandSenderBase) fragment.serviceProxy).recordConnect(fragment.bluetoothDevice);
                                ((CommandSenderBase) fragment.serviceProxy).sendDeviceRemoved(fragment.bluetoothDevice);
                                // Message 104 is sent only after both service calls succeed.
                                // Either call failing skips it and logs.
                                fragment.handler.sendMessage(fragment.handler.obtainMessage(104));
                                // Breaking out of the synchronized block releases the headset lock
                                // before the switch ends.
                                break;
                            } catch (Exception e) {
                                Log.e("M8MiHeadsetFragment", "connect the device mma");
                                break;
                            }
                        } else {
                            Log.e("M8MiHeadsetFragment", "service is null in onHfpServiceConnected");
                            break;
                        }
                    } catch (Exception e2) {
                        Log.e("M8MiHeadsetFragment", "error: connect the device mma");
                        break;
                    }
                }
        }
    }

    @Override // android.bluetooth.BluetoothProfile.ServiceListener
    public final void onServiceDisconnected(int i) {
        switch (kind) {
            case 0:
                onA2dpServiceDisconnected2();
                break;
            default:
                Log.d("M8MiHeadsetFragment", "onHfpServiceDisconnected()");
                synchronized (fragment.headsetLock) {
                    fragment.closeProfiles(2);
                }
                break;
        }
    }
}
