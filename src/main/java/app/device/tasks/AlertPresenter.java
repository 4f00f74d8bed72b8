package app.device.tasks;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.os.Handler;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * BLE scanner of the laboratory page. The page fills the adapter, the LE scanner, the scan
 * callback and the callback context; the click listener starts the scan and sets scanning.
 */
public final class AlertPresenter {
    public boolean scanning;
    public BluetoothLeScanner leScanner;
    public BluetoothAdapter bluetoothAdapter;
    /** Context the scan results are reported to (the page's ConnectionContext). */
    public Object callback;
    public ScanCallback scanCallback;
    public WeakReference<Handler> handlerRef;

    /** Stops a running scan; a scanner or callback that is missing leaves nothing to stop. */
    public final void reset() {
        if (this.leScanner != null && this.scanCallback != null) {
            try {
                this.leScanner.stopScan(this.scanCallback);
                Log.d("M8BleScanner", "mBluetoothScanner.stopScan()");
            } catch (Exception e) {
                Log.e("M8BleScanner", e.toString());
            }
        }
        this.scanning = false;
    }

    /** Stops the scan once a device has been found. */
    public final void stop() {
        reset();
    }
}
