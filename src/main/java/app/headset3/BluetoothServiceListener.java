/*
 * Receives Android Bluetooth profile proxy callbacks and stores each proxy on an owner whose kind
 * is chosen by type. For a FitFragment owner, type 0 sets the A2DP proxy under playbackLock, type
 * 1 sets the headset proxy under headsetLock, and a disconnect of either calls resetProfiles. For
 * any other type the owner is cast to BluetoothDeviceHolder and the profile id picks the field to
 * set or clear. A disconnect of that kind also zeroes the counters of the devices in the engine's
 * connected list. The owner must match the type, or the casts throw ClassCastException.
 */
package app.headset3;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import bluetooth.BluetoothDeviceInfo;
import app.ble.callback.BluetoothDeviceHolder;
import common.Checks;

import java.util.List;

public final class BluetoothServiceListener implements BluetoothProfile.ServiceListener {
    // 0: A2DP listener of a FitFragment, 1: HFP listener of a FitFragment, otherwise listener of a BluetoothDeviceHolder
    public final int type;
    /**
     * The owner is cast to FitFragment for types 0 and 1 and to BluetoothDeviceHolder otherwise,
     * without any check first.
     */
    public final Object owner;

    public BluetoothServiceListener(final int type, final Object owner) {
        this.type = type;
        this.owner = owner;
    }

    private void onA2dpConnected(final BluetoothProfile a2dp) {
        Log.d("M8MiHeadsetFitFrag", "onA2dpServiceConnected()");
        // The proxy is published under playbackLock, so readers that take the same lock see the
        // assigned value.
        synchronized (((FitFragment)this.owner).playbackLock) {
            ((FitFragment)this.owner).a2dpProfile = (BluetoothA2dp)a2dp;
        }
    }

    private void onA2dpDisconnected() {
        Log.d("M8MiHeadsetFitFrag", "onA2dpServiceDisconnected()");
        synchronized (((FitFragment)this.owner).playbackLock) {
            ((FitFragment)this.owner).resetProfiles();
        }
    }

    @Override
    public void onServiceConnected(final int n, final BluetoothProfile bluetoothProfile) {
        switch (this.type) {
            case 0: {
                this.onA2dpConnected(bluetoothProfile);
                break;
            }
            case 1: {
                Log.d("M8MiHeadsetFitFrag", "onHfpServiceConnected()");
                synchronized (((FitFragment)this.owner).headsetLock) {
                    ((FitFragment)this.owner).headset = (BluetoothHeadset)bluetoothProfile;
                    // This break leaves the switch even though it is inside the synchronized
                    // block, so the HFP case never falls into the default case, and the lock is
                    // released on the way out.
                    break;
                }
            }
            default: {
                Checks.log(4, "M8BluetoothEdr", "------------onServiceConnected--------profile=" + n);
                // The ids follow BluetoothProfile: 2 is A2DP and 1 is HEADSET. Any other profile
                // id is only logged and leaves the holder unchanged.
                if (2 == n) {
                    ((BluetoothDeviceHolder)this.owner).a2dp = (BluetoothA2dp)bluetoothProfile;
                }
                else if (1 == n) {
                    ((BluetoothDeviceHolder)this.owner).headset = (BluetoothHeadset)bluetoothProfile;
                }
                break;
            }
        }
    }

    @Override
    public void onServiceDisconnected(final int n) {
        switch (this.type) {
            case 0: {
                this.onA2dpDisconnected();
                break;
            }
            case 1: {
                Log.d("M8MiHeadsetFitFrag", "onHfpServiceDisconnected()");
                // This is the same reset as the A2DP disconnect, but it is held under headsetLock
                // rather than playbackLock.
                synchronized (((FitFragment)this.owner).headsetLock) {
                    ((FitFragment)this.owner).resetProfiles();
                    break;
                }
            }
            default: {
                Checks.log(4, "M8BluetoothEdr", "------------onServiceDisconnected--------");
                if (2 == n) {
                    ((BluetoothDeviceHolder)this.owner).a2dp = null;
                }
                else if (1 == n) {
                    ((BluetoothDeviceHolder)this.owner).headset = null;
                }
                // The counters are cleared for every listed device whichever profile went away,
                // even an unmatched id. The cast assumes the list holds BluetoothDeviceInfo
                // entries.
                for (final BluetoothDeviceInfo bluetoothDeviceInfo : (List<BluetoothDeviceInfo>)((BluetoothDeviceHolder)this.owner).engine.connectedDevices.list) {
                    bluetoothDeviceInfo.opCount = 0;
                    bluetoothDeviceInfo.retries = 0;
                }
                break;
            }
        }
    }
}
