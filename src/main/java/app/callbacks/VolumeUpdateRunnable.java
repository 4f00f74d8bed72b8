package app.callbacks;

import android.widget.AdapterView;

import app.anim.PoolBucket;
import app.ble.callback.OtaReconnectManager;
import app.headset3.HeadsetFragment;
import app.headset3.SpatialAudioFragment;

import bluetooth.BluetoothDeviceInfo;

import bz.zaa.lib.preference.DropDownPreferenceExt;
import bz.zaa.lib.preference.DropDownPreferenceWrap;
import bz.zaa.viewm8.preference.PreferenceDropdown;

/**
 * Deferred UI and link task chosen by kind. 13, 14 and 17 attach a dropdown's item listener once
 * the spinner has been laid out, so the initial selection reports nothing; 16 turns the head
 * tracking switch off; 25 reconnects the device of an OTA reconnect; 27 trims an object pool;
 * the fragment constructor refreshes the headset page after a codec change.
 */
public final class VolumeUpdateRunnable implements Runnable {
    /** Kind of the fragment constructor. */
    public static final int KIND_FRAGMENT = -1;

    public final int kind;
    public final Object target;

    public VolumeUpdateRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public VolumeUpdateRunnable(HeadsetFragment fragment) {
        this(KIND_FRAGMENT, fragment);
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 13: {
                DropDownPreferenceExt preference = (DropDownPreferenceExt) this.target;
                Object listener = preference.layoutListener;
                if (preference.spinner != null) {
                    preference.spinner.setOnItemSelectedListener((AdapterView.OnItemSelectedListener) listener);
                }
                return;
            }
            case 14: {
                DropDownPreferenceWrap preference = (DropDownPreferenceWrap) this.target;
                Object listener = preference.layoutListener;
                if (preference.spinner != null) {
                    preference.spinner.setOnItemSelectedListener((AdapterView.OnItemSelectedListener) listener);
                }
                return;
            }
            case 16: {
                SpatialAudioFragment fragment = (SpatialAudioFragment) this.target;
                // The headset reported head tracking as off.
                if (fragment.headTrackingSwitch != null) {
                    fragment.headTrackingSwitch.setChecked(false);
                }
                return;
            }
            case 17: {
                PreferenceDropdown dropdown = (PreferenceDropdown) this.target;
                Object listener = dropdown.callback;
                dropdown.spinner.setOnItemSelectedListener((AdapterView.OnItemSelectedListener) listener);
                return;
            }
            case 25: {
                OtaReconnectManager manager = (OtaReconnectManager) this.target;
                BluetoothDeviceInfo device = manager.connectedDevice;
                // Only a device still waiting for its reconnect is connected again.
                if (manager.hasActiveConnection()) {
                    manager.connectionManager.connect(device.deviceInfo);
                }
                return;
            }
            case 27: {
                PoolBucket bucket = (PoolBucket) this.target;
                // Keeps at most five pooled lists.
                synchronized (bucket) {
                    while (bucket.items.size() > 5) {
                        bucket.items.poll();
                    }
                }
                return;
            }
            default: {
                HeadsetFragment fragment = (HeadsetFragment) this.target;
                // Message 104 reads the cached device infos again.
                if (fragment.handler != null) {
                    fragment.handler.sendEmptyMessage(104);
                }
                return;
            }
        }
    }
}
