/*
 * Routes Android BLE scan callbacks to one of two consumers chosen by the mode. In mode 0 the
 * target is an AlertPresenter whose callback is a ConnectionContext; each scan record is parsed
 * into a BleScanMessage and looked up in DeviceRegistry, and a match fills the laboratory screen's
 * device text, stops that screen's scanner and enables its main button. In any other mode the
 * target is a BleScanner that gets the device, RSSI and raw record bytes of each result, and scan
 * failures reach its connection base as an error. Mode and target are fixed at construction, and
 * every callback casts target to the type its mode expects, so a mismatch throws
 * ClassCastException.
 */
package ble.scan;

import ble.AdvertisingParser;

import common.Checks;

import kotlin.jvm.internal.Intrinsics;

import app.device.tasks.AlertPresenter;

import app.headset.ui2.SettingsClickListener;
import app.headset.ui2.ConnectionContext;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.TextView;

import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.LaboratoryActivity;

import com.google.android.material.button.MaterialButton;

import app.collections.Function;

import java.util.Arrays;
import java.util.List;

import app.ble.callback.BleScanner;
import app.ble.callback.BluetoothEngineImpl;

import headset.database.BaseHeadsetPage;
import headset.database.DeviceRegistry;

import app.util.FragmentViewUtils;

import bluetooth.BleScanMessage;

import protocol.BaseError;

// Mode 0 serves the laboratory scanner, any other mode the device discovery
public final class BleScanCallback extends ScanCallback {
    /**
     * Chooses the branch in every callback; only the value 0 is tested, so all other values share
     * the discovery branch.
     */
    public final int mode;
    /**
     * Held as Object and cast per callback: an AlertPresenter in mode 0, a BleScanner otherwise.
     */
    public final Object target;

    public BleScanCallback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onBatchScanResults(List list) {
        int mode = this.mode;
        Object target = this.target;
        switch (mode) {
            case 0:
                super.onBatchScanResults(list);
                Log.d("M8BleScanner", "onBatchScanResults(),len=" + list.size());
                // The cast to ConnectionContext is only compared with null, so the batch is logged
                // only when the presenter has a callback; mode 0 does nothing else with batched
                // results.
                if (((ConnectionContext) ((AlertPresenter) target).callback) != null) {
                    Log.d("M8Laboratory", "a3 " + Arrays.toString((ScanResult[]) list.toArray(new ScanResult[0])));
                }
                return;
            default:
                // Each result is forwarded on its own, in list order, in the same way as a single
                // onScanResult in this mode.
                for (ScanResult scanResult : (List<ScanResult>) list) {
                    BluetoothDevice device = scanResult.getDevice();
                    int rssi = scanResult.getRssi();
                    ScanRecord scanRecord = scanResult.getScanRecord();
                    // Results without a scan record are dropped, because the scanner expects raw
                    // advertising bytes.
                    if (scanRecord != null) {
                        ((BleScanner) target).onScanResult(device, rssi, scanRecord.getBytes());
                    }
                }
                return;
        }
    }

    @Override
    public final void onScanFailed(int errorCode) {
        int mode = this.mode;
        // Default status for codes the chain below does not list, for example errorCode 6 keeps
        // status 2.
        int status = 2;
        Object target = this.target;
        switch (mode) {
            case 0:
                // Codes 1 and 3 return before logging, so they never reach the status mapping or
                // ConnectionContext.
                if (errorCode == 3 || errorCode == 1) {
                    return;
                }
                FragmentViewUtils.logDebugWithInt("onScanFailed: ", errorCode, "M8BleScanner");
                // Map the scan error code to a status value
                if (errorCode == -1) {
                    status = 1;
                } else if (errorCode == 1) {
                    status = 3;
                } else if (errorCode == 2) {
                    // Example: errorCode 2 skips the -1 and 1 checks, matches here and logs status
                    // 4.
                    status = 4;
                } else if (errorCode == 3) {
                    status = 5;
                } else if (errorCode == 4) {
                    status = 6;
                } else if (errorCode == 5) {
                    status = 7;
                }
                ((ConnectionContext) ((AlertPresenter) target).callback).getClass();
                // The getClass call on the callback throws NullPointerException when the presenter
                // has no callback, so the static log only runs when one is set.
                ConnectionContext.logState(status);
                return;
            default:
                // In this mode every failure code is reported; none is filtered as in mode 0.
                Checks.log(5, "M8BluetoothDiscovery", "--SCAN_MODE_LOW_POWER failed errorCode:" + errorCode);
                BleScanner scanner = (BleScanner) target;
                // The enabled-state notice is sent before the device action that carries the
                // error.
                scanner.context.connectionBase.notifyEnabledChanged(true, false);
                // The error passes a null device, code 2 and the scan's errorCode.
                scanner.context.connectionBase.notifyDeviceAction(null, new BaseError(2, "", errorCode));
                return;
        }
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        int mode = this.mode;
        Object target = this.target;
        switch (mode) {
            case 0:
                super.onScanResult(callbackType, result);
                Log.d("M8BleScanner", "onScanResult: " + callbackType + " ScanResult:" + result);
                BluetoothDevice device = result.getDevice();
                // Results without a scan record are ignored; the checkNotNull below then cannot
                // fail.
                if (result.getScanRecord() != null) {
                    ConnectionContext context = (ConnectionContext) ((AlertPresenter) target).callback;
                    ScanRecord scanRecord = result.getScanRecord();
                    context.getClass();
                    Intrinsics.checkNotNull(scanRecord, "scanRecord");
                    String name;
                    if (device != null) {
                        // The device name is only used for logging, so any exception from getName
                        // is caught and the name logged as null.
                        try {
                            name = device.getName();
                        } catch (Exception e) {
                            e.printStackTrace();
                            name = null;
                        }
                    } else {
                        name = null;
                    }
                    Log.d("M8Laboratory", "a1 " + device + " " + name);
                    byte[] bytes = scanRecord.getBytes();
                    BluetoothEngineImpl engine = context.btEngine;
                    engine.getClass();
                    BleScanMessage bleScanMessage = new BleScanMessage();
                    // The message is kept only when parseScanData returns true; otherwise
                    // parsedMessage is null and nothing further happens.
                    BleScanMessage parsedMessage = AdvertisingParser.parseScanData(bleScanMessage, bytes) ? bleScanMessage : null;
                    if (parsedMessage != null) {
                        ScanRecord parsedRecord = ScanRecord.parseFromBytes(scanRecord.getBytes());
                        Log.d("M8Laboratory", "MIUI Fast Adv Data = " + parsedMessage + "\nScanRecord.parseFromBytes = " + parsedRecord);
                        DeviceRegistry registry = DeviceRegistry.getInstance();
                        int vendorId = parsedMessage.vendorID;
                        int productId = parsedMessage.productID;
                        int color = parsedMessage.color;
                        registry.getClass();
                        // Vendor ID, product ID and color from the advertisement must all match a
                        // registry entry for the screen to change.
                        BaseHeadsetPage model = DeviceRegistry.findByVidPid(vendorId, productId, color);
                        if (model != null) {
                            Function deviceHolder = context.btDevice;
                            // Stores the matched device in the shared holder that the main
                            // button's listener also receives.
                            deviceHolder.value = device;
                            String title = model.name;
                            String idText = "vid: " + model.vid + " pid: " + model.pid;
                            String colorText = "color: " + model.colorType;
                            String batteryText = "L: " + parsedMessage.leftBatteryInfo + " R: " + parsedMessage.rightBatteryInfo + " Case: " + parsedMessage.boxBatteryInfo;
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                            StyleSpan styleSpan = new StyleSpan(1);
                            // Both start offsets are 0 because the builder is still empty, so both
                            // spans cover the title and its newline; a title "X" gives spans over
                            // 0 to 2.
                            int length = spannableStringBuilder.length();
                            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.2f);
                            int length2 = spannableStringBuilder.length();
                            spannableStringBuilder.append((CharSequence) title).append((CharSequence) "\n");
                            spannableStringBuilder.setSpan(relativeSizeSpan, length2, spannableStringBuilder.length(), 17);
                            spannableStringBuilder.setSpan(styleSpan, length, spannableStringBuilder.length(), 17);
                            // Lines after the title carry no span; the last line is a fixed text,
                            // not taken from the advertisement.
                            SpannableStringBuilder details = spannableStringBuilder.append((CharSequence) idText).append((CharSequence) "\n").append((CharSequence) colorText).append((CharSequence) "\n").append((CharSequence) batteryText).append((CharSequence) "\n").append((CharSequence) "id: 0:0").append((CharSequence) "\n");
                            LaboratoryActivity laboratoryActivity = context.activity;
                            // Each view is null-checked, so a layout without it skips that step
                            // without failing.
                            TextView textView = (TextView) laboratoryActivity.findViewById(R.id.textDeviceInfo);
                            if (textView != null) {
                                textView.setText(details);
                            }
                            AlertPresenter presenter = laboratoryActivity.bleScanner;
                            if (presenter != null) {
                                // Stopping the screen's scanner after the first match leaves this
                                // device's details on screen.
                                presenter.stop();
                            }
                            MaterialButton materialButton = (MaterialButton) laboratoryActivity.findViewById(R.id.mainButton);
                            if (materialButton != null) {
                                materialButton.setEnabled(true);
                                // The listener gets the engine and the device holder, so it acts
                                // on the device stored above.
                                materialButton.setOnClickListener(new SettingsClickListener(0, engine, deviceHolder));
                            }
                        }
                    }
                }
                return;
            default:
                BluetoothDevice device2 = result.getDevice();
                ScanRecord scanRecord2 = result.getScanRecord();
                // As in the batch branch, only results with a scan record are forwarded.
                if (scanRecord2 != null) {
                    byte[] bytes2 = scanRecord2.getBytes();
                    ((BleScanner) target).onScanResult(device2, result.getRssi(), bytes2);
                }
                return;
        }
    }
}
