/*
 * Routes Bluetooth events (SPP status, connection, adapter, bond, A2DP/HFP and device commands) to
 * the one component this adapter was built for, casting target by type. Each callback switches on
 * type and looks up the BluetoothDeviceInfo for the event's device in the engine's
 * connectedDevices. It then updates that entry's status, auth stage, listeners or the manager's
 * connecting-device pointer. Those connecting-device fields on the SPP and BLE managers are shared
 * state: several callbacks clear them when the event's address matches, and an adapter switch-off
 * clears them as well. Type 0 also decodes battery and config notifications into comma-separated
 * strings passed to notifyAidlCallbacks.
 */
package app.bluetooth;

import app.util.BondHelper;

import app.headset.FragmentCommandSender;
import app.headset.HeadsetMessageHandler;

import app.headset.mma.MmaManager;
import app.headset.mma.MmaRegisterManager;

import app.callbacks.ActionTask;

import app.ble.callback.BleConnectionManager;
import app.ble.callback.BluetoothConnectionManager;
import app.ble.callback.BluetoothDeviceHolder;
import app.ble.callback.BluetoothEngineImpl;
import app.ble.callback.DeviceChangeListener;
import app.ble.callback.OtaReconnectManager;
import app.ble.callback.SppConnectionManager;
import app.ble.callback.ReconnectWaitThread;
import app.ble.callback.BleScanner;

import app.dispatch2.ErrorLogger;

import bluetooth.BluetoothDeviceExt;
import bluetooth.BluetoothDeviceInfo;

import protocol.BaseError;
import protocol.CommandBase;

import command.DeviceNotifyCmd;
import app.command.IntDataCommand;

import packet.BytePacket;
import packet.IntArrayPacket;

import ble.HexUtil;

import common.Checks;

import bluetooth.BleUuids;

import callbacks.BluetoothListener;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;



import com.xiaomi.aivsbluetoothsdk.impl.BluetoothAuth;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One adapter class serves several components, and type decides both the branch taken and the cast
 * applied to target. Type 0 uses ConnectManager, 1 BleConnectionManager, 2 BleScanner,
 * 3 BluetoothDeviceHolder, 4 BondHelper, 5 SppConnectionManager, 6 OtaReconnectManager, and any other type
 * MmaRegisterManager. A target of the wrong class throws ClassCastException on the first callback
 * that casts it.
 */
public final class BluetoothCallbackAdapter implements BluetoothListener {
    /* Selects which component the callbacks are routed to; target is that component. */
    public final int type;
    public final Object target;

    /**
     * No validation is done: type and target are kept exactly as given and never change, so the
     * routing of an instance is fixed at construction.
     */
    public BluetoothCallbackAdapter(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Ignored for every type. Only onSppStatus, onConnection, onAdapterStatus, onBondStatus,
     * onA2dpStatus, onHfpStatus and onDeviceCommand have bodies.
     */
    @Override
    public void onDiscoveryStatus(boolean isBle, boolean started) {}

    @Override
    public void onSppStatus(final BluetoothDeviceExt data, final int status) {
        // Only type 5 handles SPP status; every other type returns before target is cast.
        switch (this.type) {
            case 5:
                break;
            default:
                return;
        }
        SppConnectionManager sppManager = (SppConnectionManager) this.target;
        // The entry is found by its EDR device. A missing entry only logs an error, so the status
        // is dropped and no listener is told.
        BluetoothDeviceInfo info = sppManager.engine.connectedDevices.findByDevice(data.edrDevice);
        if (info != null) {
            // The raw status is written before any branch, so statuses that are later logged as
            // wrong, such as 3 or 4, still stay recorded on info.
            info.setSppStatus(status);
            // Status 1 returns before sppManager.connectingDevice is compared, so a connecting report never
            // clears it.
            if (1 == status) {
                Checks.log(4, "M8BluetoothSpp", "-onSppStatus- CONNECTION_CONNECTING ");
                return;
            }
            // For every status except 1, a matching address ends the pending connect attempt,
            // whether the outcome is 0, 2 or 5.
            if (sppManager.connectingDevice != null) {
                BluetoothConnectionManager bluetoothConnectionManager = sppManager.engine.connectionBase;
                BluetoothDevice bluetoothDevice = data.edrDevice;
                BluetoothDevice bluetoothDevice2 = sppManager.connectingDevice.deviceInfo.edrDevice;
                if (bluetoothConnectionManager.sameAddress(bluetoothDevice, bluetoothDevice2)) {
                    sppManager.connectingDevice = null;
                }
            }
            // Statuses 0 and 5 are handled alike: SPP status is set to 0 and connectionBase is
            // told. It receives the original status, so listeners can tell 0 from 5.
            if (status == 0) {
                info.setSppStatus(0);
                sppManager.engine.connectionBase.notifyConnectionStatus(info.deviceInfo, status);
                return;
            }
            // Status 2 is driven by info.authStage. Stage 3 means authentication is already done
            // and goes straight to onAuthenticated. Stage 0 starts a fresh auth. Any other stage
            // is only logged as in progress.
            if (status == 2) {
                int stage = info.authStage;
                if (stage == 3) {
                    sppManager.onAuthenticated(info);
                    return;
                }
                if (stage == 0) {
                    Checks.log(4, "M8BluetoothSpp", "-startAuthSppDevice- process begin");
                    BluetoothAuth auth = sppManager.engine.auth;
                    // Auth starts only when BluetoothAuth.libraryLoadState is not -1; otherwise it is logged as a
                    // native init failure and the device stays at its current stage.
                    if (BluetoothAuth.libraryLoadState != -1) {
                        Checks.log(3, "M8BluetoothAuth", "-startAuthSppDevice- device : " + info.getName());
                        // Any earlier SPP auth for the device is stopped and the stage reset to 0
                        // before auth.host is set to 1 and a new run starts. A repeated status 2
                        // at stage 0 therefore goes through stop-then-start again.
                        auth.stopSppAuth(info);
                        info.authStage = 0;
                        auth.host = 1;
                        // With authCmd set, auth.startAuth(info) is called at once. Otherwise an
                        // ActionTask is posted after 500 ms and also stored in auth.sppStopTask.
                        if (info.authCmd) {
                            auth.startAuth(info);
                            return;
                        }
                        ActionTask task = auth.sppStopTask = new ActionTask(auth, info, 0);
                        Checks.mainHandler.postDelayed(task, 500L);
                        return;
                    }
                    Checks.error("M8BluetoothAuth", "-startAuthSppDevice- native init error");
                    return;
                }
                Checks.log(5, "M8BluetoothSpp", "-startAuthSppDevice- Auth on progress, stage=" + info.authStage);
                return;
            }
            if (status == 5) {
                info.setSppStatus(0);
                sppManager.engine.connectionBase.notifyConnectionStatus(info.deviceInfo, status);
                return;
            }
            // Reached for statuses other than 0, 1, 2 and 5; no listener is notified.
            Checks.error("M8BluetoothSpp", "onSppStatus : " + data + " received wrong status: " + status);
        } else {
            Checks.error("M8BluetoothSpp", "onSppStatus  Error.get deviceInfo by ext failed");
        }
    }

    @Override
    public void onDiscovery(BluetoothDeviceExt data) {}

    @Override
    public void onConnection(BluetoothDeviceExt data, int status) {
        // Only type 6 reads isReconnectDevice. It starts true and is cleared when the connected
        // entry is not the manager's own connectedDevice.
        boolean isReconnectDevice = true;
        // Types 0, 2 and 3 ignore connection events; types 1, 4, 5, 6 and the default each run
        // their own branch below.
        switch (this.type) {
            case 0:
                return;
            case 1: {
                // A device without a BLE side is skipped here before target is even cast.
                if (data.bleDevice == null) {
                    Checks.log(3, "M8BluetoothBle", "Device not have ble device.no need process ble connection event");
                    return;
                }
                BleConnectionManager bleConnectionManager = (BleConnectionManager) this.target;
                BluetoothDeviceInfo info = bleConnectionManager.manager.connectedDevices.findByExt(data);
                if (info == null) {
                    Checks.error("M8BluetoothBle", "Fatal Error.get deviceInfo by ext failed");
                    return;
                }
                Checks.log(3, "M8BluetoothBle", "Device " + data.getName() + " Status: " + status);
                // Any status other than 1 that matches the pending BLE device ends the attempt and
                // stops BLE auth for it. Status 1 leaves the pending device in place.
                if (status != 1 && bleConnectionManager.connectingDevice != null) {
                    BluetoothConnectionManager bluetoothConnectionManager = bleConnectionManager.manager.connectionBase;
                    BluetoothDevice bluetoothDevice = data.bleDevice;
                    BluetoothDevice bluetoothDevice2 = bleConnectionManager.connectingDevice.deviceInfo.bleDevice;
                    if (bluetoothConnectionManager.sameAddress(bluetoothDevice, bluetoothDevice2)) {
                        bleConnectionManager.connectingDevice = null;
                        bleConnectionManager.manager.auth.stopBleAuth(info);
                    }
                }
                // Teardown nulls mmaManager and callback after stopping them, so a second
                // disconnect event for the same device does nothing here.
                if (status == 5 || status == 0) {
                    // The manager's own disconnect runs only when bleStatus is 2 or 4. Other
                    // states skip straight to releasing mmaManager and callback.
                    if (info.bleStatus == 2 || info.bleStatus == 4) {
                        bleConnectionManager.disconnectDevice(info);
                    }
                    if (info.mmaManager != null) {
                        info.mmaManager.stopDataHandler();
                        info.mmaManager = null;
                    }
                    if (info.callback != null) {
                        info.callback.release();
                        info.callback = null;
                        return;
                    }
                    return;
                }
                return;
            }
            case 2:
            case 3:
                return;
            case 4:
                // Status 1 is ignored. Every other status refreshes the resolved device in
                // BondHelper and tells its listener, if one is set.
                if (status != 1) {
                    BluetoothDevice bluetoothDevice3;
                    // currentOpType picks the side of the device: 2 gives the BLE device, while 1
                    // and any other value give the EDR device. For example, opType 3 resolves to
                    // edrDevice.
                    if (data.currentOpType == 1) {
                        bluetoothDevice3 = data.edrDevice;
                    } else if (data.currentOpType == 2) {
                        bluetoothDevice3 = data.bleDevice;
                    } else {
                        bluetoothDevice3 = data.edrDevice;
                    }
                    BondHelper bondHelper = (BondHelper) this.target;
                    bondHelper.refreshDevice(bluetoothDevice3);
                    DeviceChangeListener listener = (DeviceChangeListener) bondHelper.listener;
                    if (listener != null) {
                        listener.onDeviceChanged(bluetoothDevice3);
                    }
                    return;
                }
                return;
            case 5: {
                String str;
                // The checks run in order: a device with a channel type is logged and skipped,
                // then one without an EDR device. Both cases return before target is cast.
                if (data.hasChannelType()) {
                    str = "Device tunnel use ble, no need process spp event";
                } else if (data.edrDevice == null) {
                    str = "Device not have edr device.no Need process spp event";
                } else {
                    SppConnectionManager sppManager = (SppConnectionManager) this.target;
                    BluetoothDeviceInfo info = sppManager.engine.connectedDevices.findByDevice(data.edrDevice);
                    if (info == null) {
                        Checks.error("M8BluetoothSpp", "Fatel Error.get deviceInfo by ext failed");
                        return;
                    }
                    Checks.log(4, "M8BluetoothSpp", "Device " + data.getName() + " Status: " + status);
                    // As in the BLE branch, every status except 1 clears sppManager.connectingDevice when the
                    // address matches, and auth.stopSppAuth is run for the device.
                    if (status != 1 && sppManager.connectingDevice != null) {
                        BluetoothConnectionManager bluetoothConnectionManager2 = sppManager.engine.connectionBase;
                        BluetoothDevice bluetoothDevice4 = data.edrDevice;
                        BluetoothDevice bluetoothDevice5 = sppManager.connectingDevice.deviceInfo.edrDevice;
                        if (bluetoothConnectionManager2.sameAddress(bluetoothDevice4, bluetoothDevice5)) {
                            sppManager.connectingDevice = null;
                            sppManager.engine.auth.stopSppAuth(info);
                        }
                    }
                    if (status == 5 || status == 0) {
                        // Unlike the BLE branch, SPP status 1 also triggers disconnectSppDevice,
                        // so an attempt still in progress is torn down on disconnect too.
                        if (info.sppStatus == 2 || info.sppStatus == 4 || info.sppStatus == 1) {
                            sppManager.disconnectSppDevice(info);
                        }
                        if (info.mmaManager != null) {
                            info.mmaManager.stopDataHandler();
                            info.mmaManager = null;
                        }
                        if (info.callback != null) {
                            info.callback.release();
                            info.callback = null;
                            return;
                        }
                        return;
                    }
                    return;
                }
                Checks.log(3, "M8BluetoothSpp", str);
                return;
            }
            case 6:
                // Only statuses 4, 5 and 0 matter here, and data.isSecure is read as the
                // waiting-for-update flag.
                if (data == null) {
                    Checks.log(5, "M8OtaReConnectManager", "-onConnection- device is null");
                    return;
                }
                if (status == 4) {
                    boolean waitingForUpdate = data.isSecure;
                    OtaReconnectManager otaReconnectManager = (OtaReconnectManager) this.target;
                    BluetoothDeviceInfo info = otaReconnectManager.connectionManager.connectedDevices.findByExt(data);
                    // The event counts as the reconnect device only when the connected entry is
                    // the very same object as otaReconnectManager.connectedDevice. A null on
                    // either side also clears the flag.
                    if (info == null || otaReconnectManager.connectedDevice == null || info != otaReconnectManager.connectedDevice) {
                        isReconnectDevice = false;
                    }
                    Checks.log(5, "M8OtaReConnectManager", "-onConnection- ok , isWaitingForUpdate : " + waitingForUpdate + " , isReConnectDevice : " + isReconnectDevice);
                    if (waitingForUpdate && isReconnectDevice) {
                        // reconnectStatus is reset and stopReconnect has returned before
                        // waitThread is woken, so the waiting thread resumes only after the
                        // reconnect loop was told to stop.
                        otaReconnectManager.reconnectStatus = 0;
                        Checks.log(5, "M8OtaReConnectManager", "-wait for update- continue...");
                        otaReconnectManager.stopReconnect();
                        ReconnectWaitThread reconnectWaitThread = otaReconnectManager.waitThread;
                        if (reconnectWaitThread != null) {
                            reconnectWaitThread.notifyWaiter();
                            return;
                        }
                        return;
                    }
                    return;
                } else if (status == 5 || status == 0) {
                    // On disconnect, a device still waiting for update is passed to
                    // checkNeedReconnect, if it is found. Otherwise a set isPaired flag is cleared
                    // to leave update mode.
                    if (data.isSecure) {
                        OtaReconnectManager otaReconnectManager2 = (OtaReconnectManager) this.target;
                        BluetoothDeviceInfo info = otaReconnectManager2.connectionManager.connectedDevices.findByExt(data);
                        if (info != null) {
                            otaReconnectManager2.checkNeedReconnect(info);
                            return;
                        }
                        return;
                    } else if (data.isPaired) {
                        Checks.log(5, "M8OtaReConnectManager", "-onConnection- disconnected and exit update mode...");
                        data.isPaired = false;
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            default: {
                BluetoothDevice bluetoothDevice6;
                // Status is mapped onto onServiceStatus with the EDR device: 0, 1 and 5 pass
                // through unchanged, while 2 and 4 are both reported as 4. For example, status 2
                // calls onServiceStatus(4, edrDevice).
                Log.w("M8MMARegisterManager", "-onConnection- status : " + status);
                bluetoothDevice6 = data.edrDevice;
                // On status 0 the service is told first. The device is then removed from the
                // payload list of the MmaManager returned by getInstance.
                if (status == 0) {
                    MmaRegisterManager mmaRegisterManager = (MmaRegisterManager) this.target;
                    mmaRegisterManager.onServiceStatus(0, bluetoothDevice6);
                    MmaManager mmaManager = MmaManager.getInstance((Context) mmaRegisterManager.context);
                    if (((List) mmaManager.payload).contains(data)) {
                        Checks.log(5, "M8MMAManager", "remove DeviceExt:" + data);
                        ((List) mmaManager.payload).remove(data);
                    }
                    return;
                } else if (status == 1) {
                    ((MmaRegisterManager) this.target).onServiceStatus(1, bluetoothDevice6);
                    return;
                } else if (status == 2 || status == 4) {
                    MmaRegisterManager mmaRegisterManager2 = (MmaRegisterManager) this.target;
                    MmaManager mmaManager2 = MmaManager.getInstance((Context) mmaRegisterManager2.context);
                    Checks.log(5, "M8MMAManager", "Add DeviceExt:" + data);
                    // The contains check keeps the list free of duplicates when both 2 and 4
                    // arrive for one device. The Add log is written even when nothing is added.
                    if (!((List) mmaManager2.payload).contains(data)) {
                        ((List) mmaManager2.payload).add(data);
                    }
                    mmaRegisterManager2.onServiceStatus(4, bluetoothDevice6);
                    return;
                } else if (status == 5) {
                    ((MmaRegisterManager) this.target).onServiceStatus(5, bluetoothDevice6);
                    return;
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public void onError(BluetoothDeviceExt data, BaseError err) {}

    @Override
    public void onPowerMode() {}

    @Override
    public void onAdapterStatus(boolean enabled) {
        // Only a switch-off does anything, and only for types 1, 2 and 5; turning the adapter on
        // is ignored by all types.
        switch (this.type) {
            case 0:
            case 3:
            case 4:
            default:
                return;
            case 1:
                if (!enabled && ((BleConnectionManager) this.target).connectingDevice != null) {
                    ((BleConnectionManager) this.target).connectingDevice = null;
                    return;
                }
                return;
            case 2:
                // Scans are stopped before the four device collections are emptied, so no devices
                // found before the switch-off remain afterwards.
                if (!enabled) {
                    BleScanner holder = (BleScanner) this.target;
                    holder.stopAllScans();
                    holder.devices.clear();
                    holder.pendingDevices.clear();
                    holder.reportedDevices.clear();
                    holder.deviceQueue.clear();
                    return;
                }
                return;
            case 5:
                if (!enabled) {
                    ((SppConnectionManager) this.target).connectingDevice = null;
                    return;
                }
                return;
        }
    }

    @Override
    public void onBleStatus(BluetoothDeviceExt data) {}

    @Override
    public void onSystemA2dpStatus() {}

    @Override
    public void onBondStatus(BluetoothDeviceExt data, int status) {
        // Each type filters bond events by device side. Type 1 needs a BLE device with opType 2 or
        // 3, and type 5 needs an EDR device with opType 1 or 3.
        switch (this.type) {
            case 1: {
                if (data != null && data.bleDevice != null && (data.currentOpType == 2 || data.currentOpType == 3)) {
                    BleConnectionManager bleConnectionManager = (BleConnectionManager) this.target;
                    BluetoothDeviceInfo info = bleConnectionManager.manager.connectedDevices.findByDevice(data.bleDevice);
                    if (info == null) {
                        Checks.error("M8BluetoothBle", "--Bond ble get device failed--");
                        return;
                    }
                    BluetoothDeviceExt deviceExt = info.deviceInfo;
                    if (bleConnectionManager.connectingDevice != null) {
                        BluetoothConnectionManager bluetoothConnectionManager = bleConnectionManager.manager.connectionBase;
                        BluetoothDevice bluetoothDevice = bleConnectionManager.connectingDevice.deviceInfo.bleDevice;
                        BluetoothDevice bluetoothDevice2 = data.bleDevice;
                        if (bluetoothConnectionManager.sameAddress(bluetoothDevice, bluetoothDevice2)) {
                            Checks.log(4, "M8BluetoothBle", "-onBondStatus- >>>> status : " + status + ", mConnectingBleDevice : " + bleConnectionManager.connectingDevice + " ,device : " + info);
                            // Status 10 for the pending device is retried. connectRetry is
                            // incremented, and a new createBond is tried only if under 5000 ms
                            // have passed since connectStartTime and the count is below 3.
                            // Example: a first failure after 1.2 s gives count 1, so the thread
                            // sleeps, resets the start time and bonds again. A third failure gives
                            // count 3 and falls through to the failure report.
                            if (status == 10) {
                                long elapsed = Math.abs(Calendar.getInstance().getTimeInMillis() - bleConnectionManager.connectStartTime);
                                int failedCount = ++bleConnectionManager.connectRetry;
                                if (elapsed < 5000L && failedCount < 3) {
                                    // SystemClock.sleep blocks the calling thread for 500 ms
                                    // before the retry.
                                    SystemClock.sleep(500L);
                                    bleConnectionManager.connectStartTime = Calendar.getInstance().getTimeInMillis();
                                    BluetoothDevice bleDevice = data.bleDevice;
                                    if (bleDevice != null) {
                                        boolean createBond = bleDevice.createBond();
                                        Checks.log(5, "M8BluetoothBle", "-onBondStatus- isStartBond..." + createBond + " ,failedCount : " + bleConnectionManager.connectRetry);
                                        if (createBond) {
                                            bleConnectionManager.connectingDevice = info;
                                            return;
                                        }
                                    }
                                }
                                Checks.log(5, "M8BluetoothBle", "-callbackConnectBleFailed- device : " + data);
                                bleConnectionManager.connectRetry = 0;
                                bleConnectionManager.connectingDevice = null;
                                // The failure reason ORs 256 into the status code, so code 3
                                // becomes 259. The manager is then told with status 5.
                                info.setFailedReason(deviceExt.getStatusCode() | 256);
                                bleConnectionManager.onConnectionStatus(info, 5);
                            }
                        }
                    }
                    // Past this point, bonded handling continues in two cases. Either the pending
                    // BLE device matches and its own opType is 2, or the entry's bleStatus is 2 or
                    // 4.
                    if (bleConnectionManager.connectingDevice == null || !bleConnectionManager.manager.connectionBase.sameAddress(bleConnectionManager.connectingDevice.deviceInfo.bleDevice, data.bleDevice) || deviceExt.currentOpType != 2) {
                        if (info.bleStatus != 2 && info.bleStatus != 4) {
                            return;
                        }
                    }
                    // Status 12 first clears the retry state, then picks the next step from what
                    // exists. With no GATT yet, one is connected. At authStage 3 nothing is
                    // needed. A connected entry starts auth. Otherwise notifications are enabled,
                    // using the auth notify UUID when authCmd is set.
                    if (status == 12) {
                        bleConnectionManager.connectRetry = 0;
                        bleConnectionManager.connectingDevice = null;
                        if (info.gatt == null) {
                            Checks.log(3, "M8BluetoothBle", "-onBondStatus- bond success connect gatt");
                            bleConnectionManager.connectGatt(info);
                            return;
                        } else if (info.authStage == 3) {
                            return;
                        } else {
                            if (info.isConnected) {
                                bleConnectionManager.startAuth(info);
                                return;
                            } else {
                                bleConnectionManager.enableNotification(info, info.authCmd ? BleUuids.AUTH_NOTIFY_UUID : BleUuids.NOTIFY_UUID);
                                return;
                            }
                        }
                    }
                    return;
                }
                return;
            }
            case 3:
                // The EDR holder reacts only to status 10. With a channel type and opType 2, an
                // EDR link whose connection state is 2 is disconnected. Otherwise, a device the
                // holder is connecting with opType 3 or 1 is failed: 512 is ORed into its status
                // code and status 0 is notified.
                if (data != null && 10 == status) {
                    if (data.hasChannelType() && data.currentOpType == 2) {
                        if (data.edrDevice != null && ((BluetoothDeviceHolder) this.target).getConnectionState(data.edrDevice) == 2) {
                            Checks.log(5, "M8BluetoothEdr", "-onBondStatus- disconnectEdrDevice");
                            ((BluetoothDeviceHolder) this.target).disconnectEdr(data.edrDevice);
                            return;
                        }
                        return;
                    } else if (((BluetoothDeviceHolder) this.target).isConnectingDevice(data) && (data.currentOpType == 3 || data.currentOpType == 1)) {
                        data.setFailedReason(data.getStatusCode() | 512);
                        ((BluetoothDeviceHolder) this.target).engine.connectionBase.notifyConnectionStatus(data, 0);
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 4: {
                Checks.log(4, "M8BluetoothPair", "-onBondStatus- device : " + data + ", status : " + status);
                BondHelper bondHelper = (BondHelper) this.target;
                // Both 10 and 12 refresh the resolved device and notify the listener. Status 10
                // with a null data returns here, before the check below reads data.currentOpType.
                if (status == 10 || status == 12) {
                    BluetoothDevice bluetoothDevice3;
                    if (data == null) {
                        return;
                    }
                    if (data.currentOpType == 1) {
                        bluetoothDevice3 = data.edrDevice;
                    } else if (data.currentOpType == 2) {
                        bluetoothDevice3 = data.bleDevice;
                    } else {
                        bluetoothDevice3 = data.edrDevice;
                    }
                    bondHelper.refreshDevice(bluetoothDevice3);
                    DeviceChangeListener listener = (DeviceChangeListener) bondHelper.listener;
                    if (listener != null) {
                        listener.onDeviceChanged(bluetoothDevice3);
                    }
                }
                // A status 10 with opType 3 reports failure only under all of these: the entry's
                // channelStatus is 1, and the status notifier, profile manager and connection
                // manager are all idle. The report ORs 512 into the status code and sends status
                // 5.
                if (status == 10 && data.currentOpType == 3) {
                    BluetoothEngineImpl engine = (BluetoothEngineImpl) bondHelper.engine;
                    BluetoothDeviceInfo bondDeviceInfo = engine.connectedDevices.findByExt(data);
                    if (bondDeviceInfo != null && bondDeviceInfo.channelStatus == 1 && !engine.statusNotifier.isRunning() && !engine.profileManager.isProfileConnecting() && !engine.connectionManager.isConnecting()) {
                        data.setFailedReason(data.getStatusCode() | 512);
                        engine.connectionBase.notifyConnectionStatus(data, 5);
                        return;
                    }
                    return;
                }
                return;
            }
            case 5: {
                SppConnectionManager sppManager = (SppConnectionManager) this.target;
                Checks.log(5, "M8BluetoothSpp", "-onBondStatus- device : " + data + ", status : " + status + ", mConnectingSppDevice : " + sppManager.connectingDevice);
                if (data != null && data.edrDevice != null && (data.currentOpType == 1 || data.currentOpType == 3)) {
                    BluetoothDeviceInfo info = sppManager.engine.connectedDevices.findByDevice(data.edrDevice);
                    if (info == null) {
                        Checks.error("M8BluetoothSpp", "onBondStatus find device not found.");
                        return;
                    }
                    int sppStatus = info.sppStatus;
                    // Only the device held in sppManager.connectingDevice is acted on, and only while its SPP
                    // status is not 2 or 4.
                    if (sppStatus != 2 && sppStatus != 4 && info.equals(sppManager.connectingDevice)) {
                        // Status 12 goes on to connectAfterBond unless the SPP status is already
                        // 1. Status 10 reports status 5, with the code ORed with 512, only when
                        // connectThread is null.
                        if (status == 12) {
                            if (info.sppStatus != 1) {
                                sppManager.connectAfterBond(info);
                            } else {
                                Checks.log(5, "M8BluetoothSpp", "onBondStatus: device is connecting spp.");
                            }
                        } else if (status == 10 && sppManager.connectThread == null) {
                            data.setFailedReason(data.getStatusCode() | 512);
                            sppManager.engine.connectionBase.notifyDeviceUpdate(info.deviceInfo, 5);
                        }
                    }
                }
                return;
            }
            case 6:
                if (data != null) {
                    // The unpair wait needs three things to end: the event's device is the same
                    // object as pendingDevice.deviceInfo, the status is 10, and the opType is 1 or
                    // 3. Other events leave pendingDevice set.
                    if (((OtaReconnectManager) this.target).pendingDevice != null && status == 10 && data == ((OtaReconnectManager) this.target).pendingDevice.deviceInfo && (data.currentOpType == 1 || data.currentOpType == 3)) {
                        Checks.log(5, "M8OtaReConnectManager", "-onBondStatus- mUnPairDevice OK.");
                        ((OtaReconnectManager) this.target).pendingDevice = null;
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onDeviceData(BluetoothDeviceExt data) {}

    @Override
    public void onA2dpStatus(BluetoothDeviceExt data, int status) {
        switch (this.type) {
            case 3:
                // Type 3 only: the entry is looked up by ext and handed to handleA2dpStatus. A
                // missing entry is logged with its EDR address and dropped.
                BluetoothDeviceInfo info = ((BluetoothDeviceHolder) this.target).engine.connectedDevices.findByExt(data);
                if (info == null) {
                    Checks.error("M8BluetoothEdr", "device:" + data.edrAddress + " not found on connected list");
                    return;
                } else {
                    ((BluetoothDeviceHolder) this.target).handleA2dpStatus(info, status);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onHfpStatus(BluetoothDeviceExt data, int status) {
        switch (this.type) {
            case 3:
                // Same lookup as onA2dpStatus, but the entry is handed to handleHfpStatus.
                BluetoothDeviceInfo info = ((BluetoothDeviceHolder) this.target).engine.connectedDevices.findByExt(data);
                if (info == null) {
                    Checks.error("M8BluetoothEdr", "device:" + data.edrAddress + " not found on connected list");
                    return;
                } else {
                    ((BluetoothDeviceHolder) this.target).handleHfpStatus(info, status);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onSystemHfpStatus() {}

    @Override
    public void onDeviceCommand(BluetoothDeviceExt data, CommandBase cmd) {
        switch (this.type) {
            case 0: {
                ConnectManager connectManager = (ConnectManager) this.target;
                BluetoothEngineImpl bluetoothEngineImpl = connectManager.engine;
                // sendCommandResponse is skipped when engine is null, yet the opcode handling
                // below still runs.
                if (bluetoothEngineImpl != null) {
                    bluetoothEngineImpl.sendCommandResponse(data, cmd);
                }
                // Every command is answered through the engine first. Only opcodes 14 and 244 get extra
                // handling here.
                int opCode = cmd.opCode;
                if (opCode == 14) {
                    if (data != null) {
                        // The battery param must hold exactly three levels. They are joined with
                        // commas, followed by a plus sign and empty fields, sent to
                        // notifyAidlCallbacks and cached in statusCache keyed by the device.
                        IntArrayPacket batteryParam = (IntArrayPacket) ((IntDataCommand) cmd).param;
                        if (batteryParam != null) {
                            FragmentCommandSender service = connectManager.mmaManager;
                            if (service != null) {
                                HeadsetMessageHandler handler = service.handler;
                                try {
                                    int[] levels = batteryParam.values;
                                    if (levels != null && levels.length == 3) {
                                        CopyOnWriteArrayList callbacks = handler.headsetService.listeners;
                                        // With no listeners registered, nothing is notified,
                                        // cached or saved, so a battery report that arrives before
                                        // any listener exists is not kept.
                                        if (callbacks != null && callbacks.size() != 0) {
                                            handler.notifyAidlCallbacks(data.getAddress(), levels[0] + "," + levels[1] + "," + levels[2] + ",+,,,,,,,,,,,,");
                                            handler.headsetService.statusCache.put(data, levels[0] + "," + levels[1] + "," + levels[2] + ",+,,,,,,,,,,,,");
                                            String batteryLevel = levels[0] + "," + levels[1] + "," + levels[2];
                                            Log.d("M8FragmentHandler", "cacheBatteryLevel c: " + batteryLevel);
                                            // A level string containing 255 is not saved as the
                                            // last level. Example: levels 80, 75 and 255 give
                                            // 80,75,255, which is sent and cached but not saved.
                                            if (!batteryLevel.contains("255")) {
                                                handler.saveLastBatteryLevel(batteryLevel, data.bleDevice, false);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    ErrorLogger.log("error ", e, "M8FragmentHandler");
                                }
                            }
                        }
                    }
                } else if (opCode == 244 && data != null) {
                    BytePacket byteParam = (BytePacket) ((DeviceNotifyCmd) cmd).param;
                    if (byteParam != null && connectManager.mmaManager != null) {
                        byte[] paramData = byteParam.getData();
                        // Bytes 1 and 2 are combined into the notify type. A too-short array
                        // throws inside the try and is only logged, and so does substring(6) on a
                        // hex string shorter than six characters.
                        Log.d("M8ConnectManager", "-notifyDeviceConfig- paramData : [" + HexUtil.toHexString(paramData.length, paramData) + "]");
                        FragmentCommandSender configService = connectManager.mmaManager;
                        try {
                            int notifyType = HexUtil.combineBytes(paramData[1], paramData[2]);
                            HeadsetMessageHandler configHandler = configService.handler;
                            String key;
                            String value;
                            // Types 6, 9, 13 and 37 build a key and value and fall through to one
                            // shared notifyAidlCallbacks call. Types 11, 33, 34 and 15 finish
                            // their own work and return. Unknown types return without notifying.
                            if (notifyType == 6) {
                                // The hex text after its first six characters becomes the value,
                                // placed in a later comma field with all other fields empty.
                                String fitness = HexUtil.toHexString(paramData.length, paramData).substring(6);
                                Log.d("M8FragmentHandler", "NOTIFY_TYPE_FITNESS_CHECK value=" + fitness);
                                key = data.getAddress();
                                value = ",,,,,,,,,,,,,,," + fitness;
                            } else if (notifyType == 11) {
                                String ancLevel = HexUtil.toHexString(paramData.length, paramData).substring(6);
                                Log.d("M8FragmentHandler", "NOTIFY_TYPE_ANC_LEVEL value=" + ancLevel);
                                // The ANC level is saved and sent in its own field. If it starts
                                // with 01, the windNoiseMode last stored by a type 15 notification
                                // is saved too, so a type 15 must come first for that saved mode
                                // to be current.
                                configHandler.saveLastAncLevel(ancLevel, data.getAddress());
                                configHandler.notifyAidlCallbacks(data.getAddress(), ",,,,,,," + ancLevel + ",,,,,,,,");
                                if (!TextUtils.isEmpty(ancLevel) && ancLevel.startsWith("01")) {
                                    configHandler.saveLastWindNoiseAncLevel(configHandler.windNoiseMode, data.getAddress());
                                }
                                return;
                            } else if (notifyType == 9) {
                                String findDevice = HexUtil.toHexString(paramData.length, paramData).substring(6);
                                Log.d("M8FragmentHandler", "SET_FIND_DEVICE_CMD value=" + findDevice);
                                key = data.getAddress();
                                value = ",,,,,,,,,," + findDevice + ",,,,,";
                            } else if (notifyType == 33) {
                                // Three floats are read at byte offsets 4, 8 and 12 and passed to
                                // the audio manager as yaw, pitch and row parameters.
                                String gyro = "yaw=" + HeadsetMessageHandler.bytesToFloat(configHandler, paramData, 4) + ";pitch=" + HeadsetMessageHandler.bytesToFloat(configHandler, paramData, 8)
                                        + ";row=" + HeadsetMessageHandler.bytesToFloat(configHandler, paramData, 12) + ";";
                                Log.d("M8FragmentHandler", "NOTIFY_TYPE_GYRO_DATA String=" + gyro);
                                configHandler.audioManager.setParameters(gyro);
                                return;
                            } else if (notifyType == 34) {
                                Log.d("M8FragmentHandler", "NOTIFY_TYPE_NOISY_DATA value=" + HexUtil.toHexString(paramData.length, paramData));
                                Intent intent = new Intent();
                                intent.setAction("com.miui.misound.hearingprotection.MonitorNoise");
                                intent.setPackage("com.miui.misound");
                                intent.putExtra("noiseReduceSupport", configHandler.noiseReduceSupport);
                                intent.putExtra("detectNoiseTime", System.currentTimeMillis());
                                // The float read at offset 3 is truncated to int for the
                                // noiseDecibel extra; detectNoiseTime is the current wall-clock
                                // time.
                                intent.putExtra("noiseDecibel", (int) HeadsetMessageHandler.bytesToFloat(configHandler, paramData, 3));
                                configHandler.headsetService.startService(intent);
                                return;
                            } else if (notifyType == 15) {
                                String windNoise = HexUtil.toHexString(paramData.length, paramData).substring(6);
                                Log.d("M8FragmentHandler", "ANC_WIND_NOISE_MODE value=" + windNoise);
                                configHandler.notifyAidlCallbacks("WIND_NOISE" + data.getAddress(), windNoise);
                                // windNoiseMode stays on the handler and is read by later type 11
                                // notifications.
                                configHandler.windNoiseMode = windNoise;
                                return;
                            } else if (notifyType == 13) {
                                String pickFree = HexUtil.toHexString(paramData.length, paramData);
                                Log.d("M8FragmentHandler", "Intelligentpickfree value=" + pickFree);
                                // Types 13 and 37 put a fixed tag before the address to form the
                                // key. Their values stay apart from the plain address keys used by
                                // types 6 and 9.
                                value = pickFree.substring(6);
                                key = "Intelligentpickfree" + data.getAddress();
                            } else if (notifyType == 37) {
                                String autoAnc = HexUtil.toHexString(paramData.length, paramData);
                                Log.d("M8FragmentHandler", "AUTOANCSTATE value=" + autoAnc);
                                value = autoAnc.substring(6);
                                key = "AUTOANCSTATE" + data.getAddress();
                            } else {
                                return;
                            }
                            configHandler.notifyAidlCallbacks(key, value);
                        } catch (Exception e) {
                            ErrorLogger.log("aidl callback ", e, "M8FragmentHandler");
                        }
                    }
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onActiveDeviceChanged() {}
}
