/*
 * Turns command replies and failures into results on the owning BleConnectionManager, for one of
 * several BLE connection flows picked by the caseId fixed at construction. onError and onResponse
 * switch on the same caseId, so each case in one method pairs with the same case in the other. In
 * cases 0 to 5 an error, and in most cases a non-zero statusCode, ends in owner.notifyResult with
 * a new BaseError. A success either sends the next command through the owner's
 * BluetoothEngineImpl, posts a delayed EngineTask or TaskRunnable on Checks.mainHandler, or
 * updates the BluetoothDeviceExt and reports connection status.
 */
package app.ble.callback;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import bluetooth.BluetoothDeviceExt;
import bluetooth.BluetoothDeviceInfo;
import callback.CommandCallback;
import command.RunInfoResponse;
import kotlin.jvm.internal.Intrinsics;
import app.dispatch.Response;
import app.dispatch.TaskRunnable;
import protocol.payload.RunInfo;
import common.Checks;
import protocol.BaseError;
import protocol.CommandBase;
import s18.S18Command;
import app.util.FragmentViewUtils;

public final class BleCommandCallback implements CommandCallback {
    /**
     * Selects the flow in both callbacks: 0 to 5 have their own branches, and any other value
     * reaches the default branches, which only log.
     */
    public final int caseId;
    /**
     * Receives results through notifyResult and provides the engine (manager) and disconnectTask
     * used for follow-up commands.
     */
    public final BleConnectionManager owner;

    public BleCommandCallback(BleConnectionManager connectionManager, int caseId) {
        this.caseId = caseId;
        this.owner = connectionManager;
    }

    @Override // callback.CommandCallback
    public void onError(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
        // The incoming error is only logged; cases 0 to 5 report a fresh BaseError to the owner
        // instead, so the original error never reaches notifyResult.
        switch (this.caseId) {
            case 0:
                Checks.log(5, "M8BluetoothBle", "-wakeupClassicBluetooth- onErrCode >>>>> " + baseError);
                // Cases 0 and 1 report the same text and code; cases 2 to 5 share code 12290 and
                // differ from them only in message text.
                this.owner.notifyResult(bluetoothDeviceExt, new BaseError(3, "send wakeup cmd failed.", 12290));
                return;
            case 1:
                Checks.log(5, "M8BluetoothBle", "-disconnectClassicBluetoothDeviceAndReconnect- error : " + baseError);
                this.owner.notifyResult(bluetoothDeviceExt, new BaseError(3, "send wakeup cmd failed.", 12290));
                return;
            case 2:
                Checks.log(5, "M8BluetoothBle", "-getDevicePrivateMsgForSppUpdate- spp error : " + baseError);
                this.owner.notifyResult(bluetoothDeviceExt, new BaseError(3, "send cmd failed.", 12290));
                return;
            case 3:
                Checks.log(5, "M8BluetoothBle", "-onErrCode- error : " + baseError);
                this.owner.notifyResult(bluetoothDeviceExt, new BaseError(3, "send cmd failed.", 12290));
                return;
            case 4:
                Checks.log(5, "M8BluetoothBle", "-notifyDeviceCommunicationWay- onErrCode >>>>> " + baseError);
                this.owner.notifyResult(bluetoothDeviceExt, new BaseError(3, "send cmd failed.", 12290));
                return;
            case 5:
                Checks.log(5, "M8BluetoothBle", "-notifyDeviceCommunicationWay- onErrCode >>>>> " + baseError);
                this.owner.notifyResult(bluetoothDeviceExt, new BaseError(3, "send cmd failed.", 12290));
                return;
            default:
                Checks.log(5, "M8BluetoothBle", "-notifyPhoneVirtualAddr- onErrCode : " + baseError);
                return;
        }
    }

    @Override // callback.CommandCallback
    public void onResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
        switch (this.caseId) {
            case 0:
                FragmentViewUtils.appendAndLog(new StringBuilder("-wakeupClassicBluetooth- status : "), commandBase.statusCode, 3, "M8BluetoothBle");
                // Only statusCode 0 counts as success; any other value ends the flow with an error
                // code of 12292.
                if (commandBase.statusCode != 0) {
                    Checks.log(5, "M8BluetoothBle", "-wakeupClassicBluetooth- response failed. status : " + commandBase.statusCode);
                    this.owner.notifyResult(bluetoothDeviceExt, new BaseError(2, "wakeupClassicBluetooth response is error.", 12292));
                    return;
                }
                // With no channel type, executeCommand builds command 10 with no argument, and it
                // is sent with a 2000 ms timeout and owner.disconnectTask as its callback; with a
                // channel type the flow stops here without reporting.
                if (!bluetoothDeviceExt.hasChannelType()) {
                    BleConnectionManager connectionManager = this.owner;
                    BluetoothEngineImpl engine = connectionManager.manager;
                    engine.sendCommand(bluetoothDeviceExt, engine.executeCommand(bluetoothDeviceExt, 10, null), 2000, connectionManager.disconnectTask);
                    return;
                }
                return;
            case 1:
                FragmentViewUtils.appendAndLog(new StringBuilder("-disconnectClassicBluetoothDeviceAndReconnect- status : "), commandBase.statusCode, 3, "M8BluetoothBle");
                if (commandBase.statusCode == 0) {
                    // On success the next step runs 1000 ms later on the main handler as
                    // EngineTask case 22, carrying this callback and the device.
                    Checks.mainHandler.postDelayed(new EngineTask(22, this, bluetoothDeviceExt), 1000L);
                    return;
                } else {
                    Checks.logError("M8BluetoothBle", "-disconnectClassicBluetoothDeviceAndReconnect- response failed. status : " + commandBase.statusCode);
                    this.owner.notifyResult(bluetoothDeviceExt, new BaseError(2, "classic bluetooth is connected..", 8199));
                    return;
                }
            case 2: {
                int vendorId = bluetoothDeviceExt.vendorId;
                int productId = bluetoothDeviceExt.productId;
                // For this vendor and product pair the reply is cast to S18Command. Every other
                // device is cast to RunInfoResponse below, and a reply of any other type throws
                // ClassCastException.
                if (vendorId == 10007 && productId == 13500) {
                    Response response = ((S18Command) commandBase).response2;
                    Intrinsics.checkNotNull(response);
                    throw null;
                }
                // Neither this case nor case 3 checks statusCode; the edr and BLE addresses come
                // from the RunInfo payload of the reply.
                RunInfoResponse runInfoResponse = (RunInfoResponse) commandBase;
                int status = runInfoResponse.statusCode;
                Response payload = runInfoResponse.response2;
                RunInfo runInfo = (RunInfo) payload;
                String edrAddress = runInfo.edrAddress;
                String bleAddress = runInfo.bleAddress;
                Intrinsics.checkNotNull(payload);
                // The device record is looked up in the engine's connectedDevices by its ext and
                // flagged as updated; the if only skips rewriting a true flag.
                BluetoothDeviceInfo deviceInfo = this.owner.manager.connectedDevices.getByExt(bluetoothDeviceExt);
                if (!deviceInfo.isDeviceInfoUpdated) {
                    deviceInfo.isDeviceInfoUpdated = true;
                }
                Checks.log(4, "M8BluetoothBle", "-getDevicePrivateMsgForSppUpdate- spp status : " + status + ", response : " + ((String) null));
                // Both outcomes call notifyResult: a non-empty edr address outside op type 3, or
                // one equal to the BLE address in op type 3, gives 12292; otherwise 4116. Example:
                // edr "A", BLE "B", op type 3 makes the condition false and reports 4116.
                if (!TextUtils.isEmpty(edrAddress) && (bluetoothDeviceExt.currentOpType != 3 || edrAddress.equals(bleAddress))) {
                    Checks.log(5, "M8BluetoothBle", "getDevicePrivateMsgForSppUpdate ->>>> spp response error  null");
                    this.owner.notifyResult(bluetoothDeviceExt, new BaseError(3, "getDeviceRunInfoForSppUpgrade response is error.", 12292));
                    return;
                }
                this.owner.notifyResult(bluetoothDeviceExt, new BaseError(-1, "device report wrong address", 4116));
                return;
            }
            case 3: {
                int vendorId = bluetoothDeviceExt.vendorId;
                int productId = bluetoothDeviceExt.productId;
                if (vendorId == 10007 && productId == 13500) {
                    Response response = ((S18Command) commandBase).response2;
                    Intrinsics.checkNotNull(response);
                    throw null;
                }
                RunInfoResponse runInfoResponse = (RunInfoResponse) commandBase;
                Response payload = runInfoResponse.response2;
                RunInfo runInfo = (RunInfo) payload;
                String edrAddress = runInfo.edrAddress;
                String bleAddress = runInfo.bleAddress;
                // moduleType is used only when the device is registered as BLE-only below.
                int moduleType = runInfo.moduleType;
                Intrinsics.checkNotNull(payload);
                BluetoothDeviceInfo deviceInfo = this.owner.manager.connectedDevices.getByExt(bluetoothDeviceExt);
                if (!deviceInfo.isDeviceInfoUpdated) {
                    deviceInfo.isDeviceInfoUpdated = true;
                }
                // The ext's own BLE address is captured only for the failure log.
                String currentBleAddress = bluetoothDeviceExt.bleAddress;
                BluetoothEngineImpl engine = this.owner.manager;
                if (!TextUtils.isEmpty(edrAddress)) {
                    // In op type 3 the reported edr address must match the reported BLE address; a
                    // mismatch ends the flow with the wrong-address error.
                    if (bluetoothDeviceExt.currentOpType == 3 && !edrAddress.equals(bleAddress)) {
                        this.owner.notifyResult(bluetoothDeviceExt, new BaseError(-1, "device report wrong address", 4116));
                        return;
                    }
                    // The edr address is resolved to a BluetoothDevice through connectionBase; a
                    // null result ends the flow with code 8193.
                    BluetoothDevice remoteDevice = engine.connectionBase.getRemoteDevice(edrAddress);
                    if (remoteDevice == null) {
                        this.owner.notifyResult(bluetoothDeviceExt, new BaseError(-1, "getRemoteDevice failed", 8193));
                        return;
                    }
                    BluetoothDeviceInfo connectedInfo = engine.connectedDevices.getByExt(bluetoothDeviceExt);
                    BluetoothDeviceExt connectedExt;
                    // The edr address and device are stored on the ext only when a connected
                    // record exists and its own ext is marked mandatoryUpgrade and has a channel
                    // type; in every other case error 12292 is reported.
                    if (connectedInfo != null && (connectedExt = connectedInfo.deviceInfo).mandatoryUpgrade && connectedExt.hasChannelType()) {
                        bluetoothDeviceExt.edrAddress = edrAddress;
                        bluetoothDeviceExt.edrDevice = remoteDevice;
                    } else {
                        Checks.log(5, "M8BluetoothBle", "RunInfoOnBleConnectedCallBack ->>>> device ble address:" + currentBleAddress + " response error  null");
                        this.owner.notifyResult(bluetoothDeviceExt, new BaseError(3, "RunInfoOnBleConnectedCallBack response is error.", 12292));
                        return;
                    }
                } else {
                    Checks.log(5, "M8BluetoothBle", "-RunInfoOnBleConnectedCallBack- invalid edr address.Should be SingleBleModule Device");
                    // With an empty edr address the device is treated as BLE-only: the reported
                    // addresses are copied onto the ext and it is registered with its moduleType.
                    bluetoothDeviceExt.bleAddress = bleAddress;
                    bluetoothDeviceExt.edrAddress = edrAddress;
                    engine.connectionBase.registerBleOnlyDevice(bluetoothDeviceExt, moduleType);
                }
                // Both accepted paths end here with connection status 4; every error path returns
                // before this line.
                engine.connectionBase.notifyConnectionStatus(bluetoothDeviceExt, 4);
                return;
            }
            case 4:
                if (commandBase.statusCode == 0) {
                    Checks.log(3, "M8BluetoothBle", "-notifyCommWayChangeOnConnectingCallBack- commWay:" + (bluetoothDeviceExt.hasChannelType() ? "ble" : "spp"));
                    // A success with a channel type ends here; without one the record is checked,
                    // and unless isClosed is set TaskRunnable case 15 runs 500 ms later on the
                    // main handler.
                    if (bluetoothDeviceExt.hasChannelType()) {
                        return;
                    }
                    BluetoothDeviceInfo deviceInfo = this.owner.manager.connectedDevices.getByExt(bluetoothDeviceExt);
                    if (!deviceInfo.isClosed) {
                        Checks.mainHandler.postDelayed(new TaskRunnable(this, deviceInfo, bluetoothDeviceExt, 15), 500L);
                        return;
                    } else {
                        Checks.log(5, "M8BluetoothBle", "-notifyDeviceCommunicationWay- Normal Work Mode waif for connect spp.");
                        return;
                    }
                }
                Checks.log(5, "M8BluetoothBle", "-notifyDeviceCommunicationWay- status : " + commandBase.statusCode);
                // Any non-zero status reports error 12292 to the owner.
                this.owner.notifyResult(bluetoothDeviceExt, new BaseError(3, "notifyCommWayChangeOnConnecting response is error.", 12292));
                return;
            case 5:
                if (commandBase.statusCode == 0) {
                    Checks.log(3, "M8BluetoothBle", "-notifyCommunicationWayForSppMandatoryOnBleUpdateCallBack-");
                    // On success EngineTask case 24 runs 500 ms later on the main handler; a
                    // failure reports 12292.
                    Checks.mainHandler.postDelayed(new EngineTask(24, this, bluetoothDeviceExt), 500L);
                    return;
                } else {
                    Checks.log(5, "M8BluetoothBle", "-notifyDeviceCommunicationWay- status : " + commandBase.statusCode);
                    this.owner.notifyResult(bluetoothDeviceExt, new BaseError(3, "response is error.", 12292));
                    return;
                }
            default:
                // Any other caseId only logs the reply.
                Checks.log(3, "M8BluetoothBle", "-notifyPhoneVirtualAddr- response : " + commandBase);
                return;
        }
    }
}
