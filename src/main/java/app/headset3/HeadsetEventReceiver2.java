/*
 * Receives broadcasts for the headset fragment, with kind choosing one of two roles. Kind 0 reads
 * vendor-specific headset AT events and only logs them: after checking the device extra, the
 * "+XIAOMI" command and a single argument, it reports whether the argument marks the gyro as
 * enabled or disabled. Any other kind handles two broadcasts. On an A2DP codec change it debounces
 * a refresh task on the fragment's handler. On a headset connection change for the fragment's own
 * device it resets the OTA UI when the device disconnects, then posts a ConnectionStateTask 500 ms
 * later for either disconnect or connect.
 */
package app.headset3;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.callbacks.VolumeUpdateRunnable;

public final class HeadsetEventReceiver2 extends BroadcastReceiver {
    public final int kind;
    public final HeadsetFragment fragment;

    public HeadsetEventReceiver2(HeadsetFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int kind = this.kind;
        HeadsetFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                // With a null context or intent, control falls through to the break and nothing is
                // done.
                if (context != null && intent != null) {
                    String action = intent.getAction();
                    if (action != null && "android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT".equals(action)) {
                        if (intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE") == null) {
                            Log.e("M8MiHeadsetFragment", "handleAtCommand dev is null");
                            return;
                        }
                        String stringExtra = intent.getStringExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD");
                        if ("+XIAOMI".equals(stringExtra)) {
                            // The arguments are read as an Object array, and exactly one element
                            // is required. Its first element is cast to String below.
                            Object[] objArr = (Object[]) intent.getExtras().get("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS");
                            if (objArr != null && objArr.length == 1) {
                                // Upper-casing makes the hex pattern match regardless of the
                                // letter case the headset sends.
                                String upperCase = ((String) objArr[0]).toUpperCase();
                                Log.d("M8MiHeadsetFragment", "recieve AT command " + upperCase);
                                // The disable pattern is tested first, so an argument holding both
                                // patterns logs as disable.
                                Log.d("M8MiHeadsetFragment", upperCase.contains("FF01020103020500FF") ? "headset disable gyr" : upperCase.contains("FF01020103020501FF") ? "headset enable gyr" : "ignore this AT command ");
                                return;
                            }
                            return;
                        }
                        Log.e("M8MiHeadsetFragment", "command is not XIAOMI @" + stringExtra);
                        return;
                    }
                }
                break;
            default:
                // Unlike kind 0, this branch does not check intent for null before using it.
                Log.d("M8MiHeadsetFragment", "LDAC: mBluetoothA2dpReceiver.onReceive intent=" + intent);
                String action2 = intent.getAction();
                if ("android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED".equals(action2)) {
                    Log.d("M8MiHeadsetFragment", "Received BluetoothCodecStatus=" + intent.getParcelableExtra("android.bluetooth.extra.CODEC_STATUS"));
                    // The handler and the runnable are created once and then reused, which lets
                    // the removeCallbacks below find the earlier post.
                    if (fragment.uiHandler == null) {
                        fragment.uiHandler = new Handler();
                    }
                    if (fragment.bondListener == null) {
                        fragment.bondListener = new VolumeUpdateRunnable(fragment);
                    }
                    fragment.uiHandler.removeCallbacks(fragment.bondListener);
                    // Removing before posting debounces the refresh. Codec changes at 0, 600 and
                    // 1200 ms give one run, 1500 ms after the last, at 2700 ms.
                    fragment.uiHandler.postDelayed(fragment.bondListener, 1500L);
                } else if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action2)) {
                    // Profile proxies are requested only when both are missing, so a single live
                    // proxy does not trigger another registration.
                    if (fragment.headsetProxy == null && fragment.a2dpProxy == null) {
                        Log.d("M8MiHeadsetFragment", "getProfileProxy.");
                        fragment.registerProfileProxies();
                    }
                    // A missing state defaults to 0 (STATE_DISCONNECTED), but the device must
                    // still match. State 2 is STATE_CONNECTED, and other states, such as
                    // connecting, are ignored.
                    int intExtra = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
                    BluetoothDevice parcelableExtra = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    if (intExtra == 0 && parcelableExtra != null && parcelableExtra.equals(fragment.bluetoothDevice)) {
                        fragment.resetOtaUi();
                        // The task gets this receiver and code 0 for disconnect or 1 for connect.
                        new Handler(Looper.getMainLooper()).postDelayed(new ConnectionStateTask(this, 0), 500L);
                        return;
                    } else if (intExtra == 2 && parcelableExtra != null && parcelableExtra.equals(fragment.bluetoothDevice)) {
                        new Handler(Looper.getMainLooper()).postDelayed(new ConnectionStateTask(this, 1), 500L);
                        return;
                    } else {
                        return;
                    }
                }
                break;
        }
    }
}
