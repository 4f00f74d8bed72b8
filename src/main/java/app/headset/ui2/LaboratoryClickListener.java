/*
 * Handles the laboratory screen's scan buttons, picked by mode: mode 0 starts a scan, and any
 * other mode stops scanning. In mode 0, the checked button of a toggle group chooses between the
 * screen's own AlertPresenter scanner and the engine's BleScanner. The engine path builds a
 * DeviceSnapshot config and then runs the scan start logic inline. It reads and writes state that
 * commandProcessor shares with the rest of the engine, such as the scanning and discovering flags,
 * the discovery receiver, scan sessions and timeout tasks. Timeouts are posted on
 * Checks.mainHandler.
 */
package app.headset.ui2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import bz.zaa.mibudsm8.ui.activities.LaboratoryActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import app.ble.callback.BleScanner;
import app.ble.callback.BluetoothConnectionManager;
import app.ble.callback.BluetoothEngineImpl;
import app.ble.callback.LastScan;
import bluetooth.BluetoothDeviceInfo;
import app.ble.callback.ScanTimeoutTask;
import bluetooth.DeviceExtra;
import bluetooth.DeviceSnapshot;
import kotlin.jvm.internal.Intrinsics;
import common.Checks;
import app.dispatch2.HeadsetEventReceiver;
import protocol.BaseError;
import androidx.core.content.ContextCompat;
import app.ble.callback.ScanCallbackForwarder;
import ble.scan.BleScanCallback;
import app.device.tasks.AlertPresenter;
import app.util.FragmentViewUtils;

import java.util.ArrayList;
import java.util.List;

public final class LaboratoryClickListener implements View.OnClickListener {
    public final LaboratoryActivity activity;
    public final BluetoothEngineImpl engine;
    /**
     * Selects the branch in onClick for the whole life of the listener: 0 starts a scan, and any
     * other value stops both scanners.
     */
    public final int mode;

    public LaboratoryClickListener(LaboratoryActivity laboratoryActivity, BluetoothEngineImpl bluetoothEngineImpl, int mode) {
        this.mode = mode;
        this.activity = laboratoryActivity;
        this.engine = bluetoothEngineImpl;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int currentMode = this.mode;
        BluetoothEngineImpl bluetoothEngineImpl = this.engine;
        LaboratoryActivity laboratoryActivity = this.activity;
        switch (currentMode) {
            case 0:
                int scanDefault = LaboratoryActivity.DEFAULT_INT;
                // Before any scan starts, the result text is cleared and a button is disabled,
                // whichever scanner is chosen.
                Intrinsics.checkNotNullParameter(laboratoryActivity, "this$0");
                ((TextView) laboratoryActivity.findViewById(2131362512)).setText("");
                ((MaterialButton) laboratoryActivity.findViewById(2131361940)).setEnabled(false);
                // The checked button decides the next step. 2131361944 goes to the AlertPresenter
                // scan after this block, and 2131361945 runs the engine scan. Any other id,
                // including -1 when nothing is checked, does nothing more.
                int checkedButtonId = ((MaterialButtonToggleGroup) laboratoryActivity.findViewById(2131361947)).getCheckedButtonId();
                if (checkedButtonId != 2131361944) {
                    if (checkedButtonId == 2131361945) {
                        // In this config, timeoutMs carries the scan type (0 selects BLE below),
                        // and retryLimit is the overall scan timeout in ms. sequenceNo becomes
                        // minRssi, and autoReconnect chooses low-power mode and the longer check
                        // timeout.
                        DeviceSnapshot deviceSnapshot = new DeviceSnapshot();
                        deviceSnapshot.state = new DeviceExtra();
                        deviceSnapshot.timeoutMs = 0;
                        deviceSnapshot.retryLimit = 50000;
                        deviceSnapshot.sequenceNo = -50;
                        deviceSnapshot.autoReconnect = true;
                        BleScanner commandProcessor = bluetoothEngineImpl.commandProcessor;
                        String message;
                        // The nested conditional maps scanning to 0, discovering to 1 and idle to
                        // 2. Any value other than 2 means a scan is already running, so the
                        // request is only logged.
                        if ((commandProcessor.scanning ? 0 : commandProcessor.discovering ? 1 : 2) != 2) {
                            message = " other scan process ongoing...";
                        } else {
                            BluetoothConnectionManager connectionManager = bluetoothEngineImpl.connectionBase;
                            // With Bluetooth off, the engine is told through
                            // notifyEnabledChanged(true, false) and nothing starts.
                            if (!connectionManager.isBluetoothEnabled()) {
                                connectionManager.notifyEnabledChanged(true, false);
                                return;
                            }
                            BluetoothDeviceInfo activeDevice = bluetoothEngineImpl.commandSender.connectedDevice;
                            // Scanning goes ahead only when there is no connected device or that
                            // device is not paired. With a paired connected device, the request is
                            // logged as unsupported and dropped.
                            if (activeDevice == null || !activeDevice.deviceInfo.isPaired) {
                                FragmentViewUtils.appendAndLog(new StringBuilder("---scan--- type : ").append(deviceSnapshot.timeoutMs)
                                        .append(",timeout : "), deviceSnapshot.retryLimit, 4, "M8BluetoothEngineImpl");
                                // A non-positive timeout falls back to 12000 ms; with the 50000
                                // set above, it stays 50000.
                                if (deviceSnapshot.retryLimit <= 0) {
                                    deviceSnapshot.retryLimit = 12000;
                                }
                                // The config is stored on commandProcessor before either scan type
                                // starts.
                                commandProcessor.config = deviceSnapshot;
                                int scanType = deviceSnapshot.timeoutMs;
                                BluetoothEngineImpl scanEngine = commandProcessor.context;
                                // scan type 1: classic discovery
                                if (scanType == 1) {
                                    long timeout = deviceSnapshot.retryLimit;
                                    // The discovery receiver is created and registered on
                                    // Checks.appContext only while receiver is null, and reused
                                    // otherwise. It listens for discovery started, discovery
                                    // finished and device found broadcasts.
                                    if (commandProcessor.receiver == null) {
                                        commandProcessor.receiver = new HeadsetEventReceiver(8, commandProcessor);
                                        IntentFilter filter = new IntentFilter();
                                        filter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
                                        filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
                                        filter.addAction("android.bluetooth.device.action.FOUND");
                                        ContextCompat.registerReceiver(Checks.appContext, commandProcessor.receiver, filter, ContextCompat.RECEIVER_EXPORTED);
                                    }
                                    BluetoothAdapter discoveryAdapter = scanEngine.connectionBase.adapter;
                                    boolean discoveryStarted;
                                    // A null adapter means the device has no Bluetooth support, so
                                    // discovery counts as failed.
                                    if (discoveryAdapter != null) {
                                        discoveryStarted = discoveryAdapter.startDiscovery();
                                    } else {
                                        Checks.logError("M8BluetoothBase", "this device is not supported bluetooth.");
                                        discoveryStarted = false;
                                    }
                                    FragmentViewUtils.logWithBoolean("-startDiscovery- >>>>>> bRet : ", discoveryStarted, 5,
                                            "M8BluetoothDiscovery");
                                    // On failure, the receiver is unregistered and cleared so the
                                    // next attempt registers a new one, and the engine is notified
                                    // with notifyEnabledChanged(false, false).
                                    if (!discoveryStarted) {
                                        HeadsetEventReceiver receiver = commandProcessor.receiver;
                                        if (receiver != null) {
                                            Checks.appContext.unregisterReceiver(receiver);
                                            commandProcessor.receiver = null;
                                        }
                                        scanEngine.connectionBase.notifyEnabledChanged(false, false);
                                        return;
                                    }
                                    // On success, discovering is set, and any pending cancelTask
                                    // is removed before it is posted again. That leaves a single
                                    // discovery timeout, firing timeout ms after this start.
                                    commandProcessor.discovering = true;
                                    Handler mainHandler = Checks.mainHandler;
                                    ScanTimeoutTask discoveryTimeoutTask = commandProcessor.cancelTask;
                                    mainHandler.removeCallbacks(discoveryTimeoutTask);
                                    Checks.mainHandler.postDelayed(discoveryTimeoutTask, timeout);
                                    return;
                                }
                                // scan type 0: BLE scan
                                if (scanType == 0) {
                                    // A second BLE start while a scan is running is only logged;
                                    // the running scan and its timers are left unchanged.
                                    if (commandProcessor.scanning) {
                                        Checks.log(5, "M8BluetoothDiscovery",
                                                "startBleScan: is already scanning. config:" + deviceSnapshot);
                                        return;
                                    }
                                    // Two timers are reset here. stopScanTask fires after
                                    // retryLimit ms (50000 with this config), and scanTimeoutTask
                                    // fires after scanTimeout (11000 ms when autoReconnect is
                                    // true, otherwise 3000 ms). Removing each before posting keeps
                                    // one pending instance of each.
                                    Handler mainHandler = Checks.mainHandler;
                                    ScanTimeoutTask bleScanTimeoutTask = commandProcessor.stopScanTask;
                                    mainHandler.removeCallbacks(bleScanTimeoutTask);
                                    Checks.mainHandler.postDelayed(bleScanTimeoutTask, deviceSnapshot.retryLimit);
                                    Handler checkHandler = Checks.mainHandler;
                                    ScanTimeoutTask scanCheckTask = commandProcessor.scanTimeoutTask;
                                    checkHandler.removeCallbacks(scanCheckTask);
                                    commandProcessor.scanTimeout = deviceSnapshot.autoReconnect ? 11000 : 3000;
                                    Checks.mainHandler.postDelayed(scanCheckTask, commandProcessor.scanTimeout);
                                    // Records this scan's start time as a new LastScan session
                                    // with zero duration.
                                    long elapsedRealtime = SystemClock.elapsedRealtime();
                                    LastScan lastScan = new LastScan();
                                    lastScan.durationMs = 0L;
                                    lastScan.timestampMs = elapsedRealtime;
                                    commandProcessor.session = lastScan;
                                    // The frequency check needs at least 5 sessions. If the oldest
                                    // one, at index 0, started less than 30000 ms ago, error code
                                    // 8214 is reported through notifyDeviceAction. For example, 5
                                    // sessions with the first one 12000 ms old trigger it, and the
                                    // scan start continues afterwards.
                                    ArrayList scanHistory = commandProcessor.sessions;
                                    if (scanHistory.size() >= 5) {
                                        int size = scanHistory.size();
                                        long elapsed = SystemClock.elapsedRealtime() - ((LastScan) scanHistory.get(0)).timestampMs;
                                        if (elapsed < 30000L) {
                                            Checks.logError("M8BluetoothDiscovery",
                                                    "isScanningTooFrequently: time elapsed:" + elapsed
                                                    + ", total scan times:" + size);
                                            scanEngine.connectionBase.notifyDeviceAction(null, new BaseError(2, "", 8214));
                                        }
                                    }
                                    // From here the scan counts as running: scanning is set and
                                    // listeners get notifyEnabledChanged(true, true) before the
                                    // start is tried. The three device collections are emptied so
                                    // results from an earlier scan are not mixed in.
                                    commandProcessor.scanning = true;
                                    BluetoothConnectionManager engineConnection = scanEngine.connectionBase;
                                    engineConnection.notifyEnabledChanged(true, true);
                                    commandProcessor.devices.clear();
                                    commandProcessor.reportedDevices.clear();
                                    commandProcessor.pendingDevices.clear();
                                    // Advertisements are filtered against minRssi, which takes
                                    // sequenceNo, -50 with this config.
                                    commandProcessor.minRssi = deviceSnapshot.sequenceNo;
                                    boolean bleStarted;
                                    try {
                                        // API 23 and above use BluetoothLeScanner with explicit
                                        // settings. Older versions use the adapter's startLeScan
                                        // with the legacy callback.
                                        int sdkInt = Build.VERSION.SDK_INT;
                                        if (sdkInt >= 23) {
                                            ScanSettings.Builder builder = new ScanSettings.Builder();
                                            // 0 = SCAN_MODE_LOW_POWER, 2 = SCAN_MODE_LOW_LATENCY
                                            builder.setScanMode(deviceSnapshot.autoReconnect ? 0 : 2);
                                            // Every matching advertisement is reported, using
                                            // aggressive matching.
                                            builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                                            builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
                                            ScanSettings leSettings = builder.build();
                                            BluetoothAdapter leAdapter = engineConnection.adapter;
                                            BluetoothLeScanner leScanner;
                                            if (leAdapter == null) {
                                                Checks.logError("M8BluetoothBase",
                                                        "this device is not supported bluetooth.");
                                                leScanner = null;
                                            } else if (sdkInt >= 23) {
                                                leScanner = leAdapter.getBluetoothLeScanner();
                                            } else {
                                                leScanner = null;
                                            }
                                            if (leScanner != null) {
                                                Checks.log(5, "M8BluetoothDiscovery",
                                                        "-startBleScan- getBluetoothLeScanner -> startLeScan");
                                                // The BleScanCallback forwarder is created once and
                                                // cached in leScanCallback, so later starts pass the
                                                // same instance. The null filter list scans for all
                                                // devices.
                                                BleScanCallback forwarder = commandProcessor.leScanCallback;
                                                if (forwarder == null && sdkInt >= 23) {
                                                    forwarder = new BleScanCallback(1, commandProcessor);
                                                    commandProcessor.leScanCallback = forwarder;
                                                }
                                                leScanner.startScan(null, leSettings, forwarder);
                                                bleStarted = true;
                                            } else {
                                                Checks.logError("M8BluetoothDiscovery",
                                                        "-startBleScan- cannot get BluetoothLeScanner");
                                                bleStarted = false;
                                            }
                                        } else {
                                            ScanCallbackForwarder legacyCallback = commandProcessor.legacyCallback;
                                            BluetoothAdapter leAdapter = engineConnection.adapter;
                                            if (leAdapter != null) {
                                                bleStarted = leAdapter.startLeScan(legacyCallback);
                                            } else {
                                                Checks.logError("M8BluetoothBase",
                                                        "this device is not supported bluetooth.");
                                                bleStarted = false;
                                            }
                                        }
                                    } catch (Exception scanError) {
                                        // Any exception while starting counts as a failed start
                                        // and is logged with its stack trace.
                                        scanError.printStackTrace();
                                        Checks.logThrowable(5, "M8BluetoothDiscovery",
                                                "-startBleScan- failed" + scanError.getMessage(), scanError);
                                        bleStarted = false;
                                    }
                                    FragmentViewUtils.logWithBoolean("-startBleScan- >>>>>> bRet : ", bleStarted, 5, "M8BluetoothDiscovery");
                                    // A successful start returns here; on failure, the only
                                    // further step is notifyEnabledChanged(true, false).
                                    if (bleStarted) {
                                        return;
                                    }
                                    engineConnection.notifyEnabledChanged(true, false);
                                }
                                return;
                            }
                            message = " enter update mode.not support scan request";
                        }
                        Checks.log(5, "M8BluetoothEngineImpl", message);
                        return;
                    }
                    return;
                }
                // The screen's own scanner needs a leScanner and an enabled adapter. Without them,
                // ConnectionContext.logState(1) is called and no scan starts.
                AlertPresenter bleScanner = laboratoryActivity.bleScanner;
                if (bleScanner != null) {
                    BluetoothLeScanner bluetoothLeScanner = (BluetoothLeScanner) bleScanner.leScanner;
                    if (bluetoothLeScanner == null) {
                        ConnectionContext.logState(1);
                    } else {
                        BluetoothAdapter bluetoothAdapter = (BluetoothAdapter) bleScanner.bluetoothAdapter;
                        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                            try {
                                Log.d("M8BleScanner", "StartScan");
                                ScanSettings settings = new ScanSettings.Builder().build();
                                BluetoothLeScanner bluetoothLeScanner2 = (BluetoothLeScanner) bleScanner.leScanner;
                                Object scanCallback = bleScanner.scanCallback;
                                // Any scan already running with the same callback is stopped
                                // before starting again, so repeated taps restart the scan instead
                                // of registering the callback twice. Default settings and no
                                // filter are used.
                                bluetoothLeScanner2.stopScan((ScanCallback) scanCallback);
                                ((BluetoothLeScanner) bleScanner.leScanner).startScan((List<ScanFilter>) null, settings, (ScanCallback) scanCallback);
                                bleScanner.scanning = true;
                            } catch (Exception e) {
                                // A failed start clears the scanning flag and logs the error.
                                bleScanner.scanning = false;
                                ConnectionContext.logState(1);
                                Log.e("M8BleScanner", e.toString());
                            }
                        } else {
                            ConnectionContext.logState(1);
                        }
                    }
                    // This log is written after every attempt, whether or not a scan started.
                    Log.d("M8BleScanner", "mBluetoothScanner.startScan()");
                    return;
                }
                return;
            default:
                // Any mode other than 0 resets the screen's scanner when it exists and then stops
                // all engine scans, so both scanners are stopped by one tap.
                int stopDefault = LaboratoryActivity.DEFAULT_INT;
                Intrinsics.checkNotNullParameter(laboratoryActivity, "this$0");
                AlertPresenter bleScanner2 = laboratoryActivity.bleScanner;
                if (bleScanner2 != null) {
                    bleScanner2.reset();
                }
                bluetoothEngineImpl.commandProcessor.stopAllScans();
                return;
        }
    }
}
