package tasks;

import android.bluetooth.BluetoothDevice;

import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;

/**
 * Posted by the service after an AT settings report with the head-tracking feature bit: sends
 * the head-tracking on/off command to the earbuds (kind 1).
 */
public final class HeadTrackCommandTask implements Runnable {
    public final BluetoothHeadsetService service;
    public final BluetoothDevice device;
    public final boolean enabled;
    public final int kind;

    public HeadTrackCommandTask(BluetoothHeadsetService service, BluetoothDevice device, boolean enabled, int kind) {
        this.service = service;
        this.device = device;
        this.enabled = enabled;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.service.sendHeadTrackCommand(this.device, this.enabled);
    }
}
