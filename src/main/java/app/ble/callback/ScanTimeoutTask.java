package app.ble.callback;

import common.Checks;
import bluetooth.BluetoothDeviceExt;
import protocol.BaseError;

import java.util.Vector;

/**
 * Runnable posted to {@link Checks#handler} for the scanner's timed work.
 *
 * The {@link #taskType} field selects the behavior:
 * <ul>
 *   <li>{@link #SCAN_CYCLE}: periodic refresh while a BLE scan is running.
 *       Devices not reported again since the last cycle are removed; if any
 *       were removed, listeners are notified. The refresh is then posted
 *       again.</li>
 *   <li>{@link #STOP_BLE_SCAN}: ends a running BLE scan on timeout.  If
 *       nothing was discovered, it reports {@code 8195}.</li>
 *   <li>Any other value: ends a running Classic Bluetooth (EDR) discovery
 *       in the same way.</li>
 * </ul>
 */
public final class ScanTimeoutTask implements Runnable {

    static final int SCAN_CYCLE = 0;
    static final int STOP_BLE_SCAN = 1;

    public final BleScanner scanManager;
    public final int taskType;
    public ScanTimeoutTask(BleScanner scanManager, int taskType) {
        this.scanManager = scanManager;
        this.taskType = taskType;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case SCAN_CYCLE: {
                // Each branch checks its flag first. A task that fires after the scan stopped does
                // nothing, and a SCAN_CYCLE run is then not posted again.
                if (!scanManager.scanning) {
                    return;
                }
                Checks.log(3, "M8BluetoothDiscovery", "-startDiscovery- >>>>>> refresh scan result");

                // Drop the devices that weren't reported again since the
                // last cycle.  If any were dropped, notify listeners.
                boolean cleared = false;
                // pendingDevices holds what was reported during the previous cycle. Example:
                // pending {A, B} and reported {B, C} removes A from devices, and pending becomes
                // {B, C}.
                Vector<BluetoothDeviceExt> records = scanManager.pendingDevices;
                for (BluetoothDeviceExt device : records) {
                    if (!scanManager.reportedDevices.contains(device)) {
                        scanManager.devices.remove(device);
                        cleared = true;
                    }
                }
                records.clear();
                records.addAll(scanManager.reportedDevices);
                scanManager.reportedDevices.clear();

                if (cleared) {
                    Checks.logError("M8BluetoothDiscovery", "ONDISCOVERY NULL");
                    BluetoothEngineImpl manager = scanManager.context;
                    BluetoothConnectionManager base = manager.connectionBase;
                    // Listeners get a ConnectCallbackTask of type 0 with no device, posted to the
                    // handler rather than run inline.
                    Checks.mainHandler.post(new ConnectCallbackTask(0, null, base));
                }

                // Posts scanManager.scanTimeoutTask again after scanTimeout ms, so refreshes
                // repeat until scanning is false.
                Checks.mainHandler.postDelayed(
                        scanManager.scanTimeoutTask,
                        scanManager.scanTimeout);
                break;
            }
            case STOP_BLE_SCAN: {
                if (!scanManager.scanning) {
                    return;
                }
                scanManager.stopBleScan();
                Checks.log(3, "M8BluetoothDiscovery", "-stopBleScan- >>>>>> timeout");
                // Clearing scanning makes any later SCAN_CYCLE or STOP_BLE_SCAN run return early.
                scanManager.scanning = false;
                if (scanManager.devices.size() == 0) {
                    BluetoothEngineImpl manager = scanManager.context;
                    BluetoothConnectionManager base = manager.connectionBase;
                    base.notifyDeviceAction(
                            null, new BaseError(
                                    2, "scan ble device timeout.nothing found", 0x2003));
                }
                break;
            }
            default: {
                if (!scanManager.discovering) {
                    return;
                }
                scanManager.cancelClassicDiscovery();
                scanManager.discovering = false;
                // Classic discovery checks deviceQueue, not devices, for an empty result.
                if (scanManager.deviceQueue.size() == 0) {
                    BluetoothEngineImpl manager = scanManager.context;
                    BluetoothConnectionManager base = manager.connectionBase;
                    base.notifyDeviceAction(
                            null, new BaseError(
                                    2, "scan edr device timeout.nothing found", 0x2003));
                }
                break;
            }
        }
    }
}
