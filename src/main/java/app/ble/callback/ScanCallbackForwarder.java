package app.ble.callback;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Forwards {@link android.bluetooth.BluetoothAdapter.LeScanCallback} results to
 * {@link BleScanner#onScanResult(BluetoothDevice, int, byte[])}.
 */
public final class ScanCallbackForwarder implements BluetoothAdapter.LeScanCallback {

    /** The scanner that receives each advertising result. */
    public final BleScanner scanManager;

    public ScanCallbackForwarder(BleScanner scanManager) {
        this.scanManager = scanManager;
    }

    @Override
    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Every result is passed on unfiltered, with its rssi and raw scan record unchanged.
        scanManager.onScanResult(device, rssi, scanRecord);
    }
}
