/*
 * Checks the response status, copies the TargetInfo payload onto the device's BluetoothDeviceExt,
 * then sends the follow-up query through the engine's RcspCommandHandler with bleManager.bondTask
 * as its callback. Both failure paths report through bleManager.notifyResult with error type 3,
 * each with its own code.
 */
package ble;

import app.ble.callback.BleConnectionManager;
import app.ble.callback.BluetoothEngineImpl;

import bluetooth.BluetoothDeviceExt;
import bluetooth.BluetoothDeviceInfo;
import bluetooth.rcsp.RcspCommandHandler;

import callback.CommandCallback;

import common.Checks;

import protocol.BaseError;
import protocol.CommandBase;
import protocol.CommandWithResponse;
import protocol.payload.TargetInfo;

/**
 * Answer to the target-info query sent once a BLE link is authenticated. The device's ids and
 * update flags are copied onto it, then its run info is asked for, whose answer completes the
 * connection. A failed query ends the connection attempt.
 */
public final class BleConnectedCallback implements CommandCallback {
    public final BleConnectionManager bleManager;
    public final BluetoothDeviceInfo device;

    public BleConnectedCallback(BleConnectionManager bleManager, BluetoothDeviceInfo device) {
        this.bleManager = bleManager;
        this.device = device;
    }

    @Override
    public void onResponse(BluetoothDeviceExt ext, CommandBase command) {
        // A nonzero status means the device rejected the query, so it reports code 12292 and sends
        // no follow-up query.
        if (command.statusCode != 0) {
            Checks.log(5, "M8BluetoothBle", "-handleBleConnectedEvent- target info status : " + command.statusCode);
            bleManager.notifyResult(ext, new BaseError(3, "get target info response is error.", 12292));
            return;
        }
        // The cast assumes a CommandWithResponse carrying a TargetInfo; a null payload skips the
        // copy, but the follow-up query is still sent.
        TargetInfo info = (TargetInfo) ((CommandWithResponse) command).getResponse();
        if (info != null) {
            // Fields are written to device.deviceInfo, not to the ext argument, which is used only
            // for reporting errors.
            BluetoothDeviceExt target = device.deviceInfo;
            target.vendorId = info.vendorId;
            target.productId = info.productId;
            target.mandatoryUpgrade = info.mandatoryUpgrade != 0;
            // A colour type of -1 leaves the earlier value in place.
            if (info.colorType != -1) {
                target.colorType = info.colorType;
            }
            target.extra = info;
        }
        Checks.log(3, "M8BluetoothBle", "-handleBleConnectedEvent- target info : " + info);
        BluetoothEngineImpl engine = bleManager.manager;
        RcspCommandHandler handler = engine.rcspCmdHandler;
        // Base protocol command 9 goes out with a 2000 timeout, and bleManager.bondTask receives
        // its answer.
        handler.sendCmdAsync(device, handler.createBaseProtocolCmd(device, 9, null), 2000, bleManager.bondTask);
    }

    @Override
    public void onError(BluetoothDeviceExt ext, BaseError error) {
        Checks.log(5, "M8BluetoothBle", "-handleBleConnectedEvent- onErrCode : " + error);
        // A failed send is reported as 12290, which differs from the 12292 of a bad status.
        bleManager.notifyResult(ext, new BaseError(3, "send cmd failed.", 12290));
    }
}
