/*
 * Coordinates Bluetooth connections and command traffic for a set of devices. The constructor
 * builds the connection manager, BLE and SPP connection managers, profile holder, bond helper and
 * command handler, each given this engine. It also registers a broadcast receiver for adapter,
 * bond, profile and ACL events. Per-device state lives in connectedDevices: connect and
 * registerDevice add or reuse an entry and copy the caller's settings into it through
 * mergeDeviceInfo. Command methods look the device up in the same list, then either pass the
 * command to RcspCommandHandler or, in sendCommandAsync, encode, queue and write the packet inline
 * and report failures through callbacks.
 */
package app.ble.callback;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.headset3.BluetoothServiceListener;
import app.headset3.SpatialAudioFragment;

import app.bluetooth.BluetoothCallbackAdapter;
import common.Checks;
import app.dispatch2.HeadsetEventReceiver;
import app.dispatch3.CommandThread;
import app.dispatch3.DataInfo;
import app.filter.Param;
import app.headset.mma.LogCallback;
import app.headset.mma.MmaManager;
import app.headset.mma.MmaRegisterManager;
import callbacks.BluetoothListener;
import callback.CommandCallback;
import app.packet.OpCodes;
import app.protocol.CommandCodec;
import app.util.BondHelper;
import app.util.ConnectedDeviceList;
import app.util.ConnectionCallback;
import app.util.FragmentViewUtils;
import app.util.SettingsCallbacks;

import bluetooth.BluetoothDeviceExt;
import bluetooth.EngineOptions;
import bluetooth.BluetoothDeviceInfo;
import bluetooth.DeviceExtra;
import bluetooth.rcsp.RcspCommandHandler;

import com.xiaomi.aivsbluetoothsdk.impl.BluetoothAuth;

import protocol.BaseError;
import protocol.BasePacket;
import protocol.CommandBase;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BluetoothEngineImpl  {
    public final Context context;
    public final EngineOptions options;
    public final String packageName;
    public final BluetoothConnectionManager connectionBase;
    public final BluetoothAuth auth;
    public final OtaReconnectManager commandSender;
    public final BleScanner commandProcessor;
    public final BondHelper pairManager;
    public final BluetoothDeviceHolder profileManager;
    public final BleConnectionManager connectionManager;
    public final SppConnectionManager statusNotifier;
    public final RcspCommandHandler rcspCmdHandler;
    /**
     * One entry per device passed to connect or registerDevice, created with argument 5. Every
     * lookup by BluetoothDeviceExt or BluetoothDevice in this class goes through this list.
     */
    public final ConnectedDeviceList connectedDevices;

    public BluetoothEngineImpl(Context context, EngineOptions options) {
        // Created before any collaborator that receives this engine is built.
        this.connectedDevices = new ConnectedDeviceList(5);
        this.options = options;
        // The log level and optional log callback go into Checks statics, so they apply to every
        // later Checks.log call in the process, not only to this engine.
        int logLevel = options.getInt("rcsp.log.level");
        Checks.logCallback = (LogCallback) options.options.get("rcsp.log.callback");
        Checks.logLevel = logLevel;
        this.connectionBase = new BluetoothConnectionManager(context, this);
        this.commandSender = new OtaReconnectManager(this);
        this.commandProcessor = new BleScanner(this);
        this.auth = new BluetoothAuth(this);
        this.pairManager = new BondHelper(this);
        // The profile holder gets its service listener and engine before init() runs. Its adapter is
        // registered through addListener, which needs connectionBase, so BluetoothConnectionManager must be
        // created first.
        BluetoothDeviceHolder manager = new BluetoothDeviceHolder();
        manager.serviceListener = new BluetoothServiceListener(2, manager);
        BluetoothCallbackAdapter adapter = new BluetoothCallbackAdapter(3, manager);
        manager.engine = this;
        addListener(adapter);
        // init runs only after serviceListener and engine are set, and profileManager is assigned
        // only after init returns.
        manager.init();
        this.profileManager = manager;
        this.connectionManager = new BleConnectionManager(this);
        this.statusNotifier = new SppConnectionManager(this);
        this.rcspCmdHandler = new RcspCommandHandler(5, this);
        // The broadcast receiver is registered only once per connectionBase. It is registered with
        // Checks.appContext, not with the context passed in here.
        if (connectionBase.receiver == null) {
            connectionBase.receiver = new HeadsetEventReceiver(7, connectionBase);
            // Covers adapter state, bonding and pairing requests, UUID results, A2DP and HFP
            // connection and active-device changes, A2DP playing state, and ACL link up and down.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            intentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
            intentFilter.addAction("android.bluetooth.device.action.UUID");
            intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
            intentFilter.addAction("android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED");
            intentFilter.addAction("android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED");
            intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
            intentFilter.addAction("android.bluetooth.hfp.profile.action.ACTIVE_DEVICE_CHANGED");
            intentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
            intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            // ContextCompat chooses the registration call for the running SDK level and applies
            // the exported flag.
            ContextCompat.registerReceiver(Checks.appContext, connectionBase.receiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
        }
        // context and packageName are assigned last, so anything reading them from this engine
        // during the constructor sees null.
        this.packageName = context.getPackageName();
        this.context = context;
    }

    /**
     * Adds or reuses the list entry, merges the caller's settings into it and hands it to the
     * profile holder's connect. Unlike connect, it sends no status notification, starts no timeout
     * and makes no BLE or SPP choice.
     */
    public final void registerDevice(BluetoothDeviceExt deviceExt) {
        ConnectedDeviceList connectedDevices = this.connectedDevices;
        BluetoothDeviceInfo deviceInfo = connectedDevices.find(deviceExt);
        if (deviceInfo == null) {
            deviceInfo = new BluetoothDeviceInfo(deviceExt);
            connectedDevices.add(deviceInfo);
        }
        mergeDeviceInfo(deviceInfo, deviceExt);
        profileManager.connect(deviceInfo);
    }

    /**
     * Starts a connection attempt. Status 1 is reported at once, and a 60 s timeout task replaces
     * any pending one. If the stored device is already connected, the attempt ends with status 2.
     * Otherwise settings are merged and the attempt goes to bonding, SPP or BLE. Missing device
     * handles end with failed reason 774 and status 5.
     */
    public final void connect(BluetoothDeviceExt device) {
        ConnectedDeviceList connectedDevices = this.connectedDevices;
        BluetoothDeviceInfo deviceInfo = connectedDevices.find(device);
        if (deviceInfo == null) {
            deviceInfo = new BluetoothDeviceInfo(device);
            Checks.log(4, "M8BluetoothEngineImpl", "Device:" + device.bleDevice + " not found on Connected list.add New");
            connectedDevices.add(deviceInfo);
        } else {
            Checks.log(5, "M8BluetoothEngineImpl", "Device:" + device + "already on Connected list.Reconnect\nfind device:" + deviceInfo.deviceInfo + "\ndevice info:" + deviceInfo);
        }
        BluetoothConnectionManager connectionBase = this.connectionBase;
        connectionBase.notifyConnectionStatus(device, 1);
        // There is one timeout task per connectionBase. A pending task from an earlier attempt is
        // removed from the main handler so it cannot fire during this attempt.
        ConnectCallbackTask connectCallbackTask = connectionBase.connectTimeoutTask;
        if (connectCallbackTask != null) {
            Checks.mainHandler.removeCallbacks(connectCallbackTask);
            connectionBase.connectTimeoutTask = null;
            Checks.log(3, "M8BluetoothConnectionManager", "stop connect timeout task.");
        }
        ConnectCallbackTask connectCallbackTask2 = new ConnectCallbackTask(connectionBase, device);
        connectionBase.connectTimeoutTask = connectCallbackTask2;
        // The task is kept in connectTimeoutTask so that the next connect call can cancel it.
        Checks.mainHandler.postDelayed(connectCallbackTask2, 60000L);
        List<BluetoothDeviceExt> connectedDevices2 = getConnectedDevices();
        BluetoothDeviceExt bluetoothDeviceExt = deviceInfo.deviceInfo;
        // The check uses the stored object deviceInfo.deviceInfo, not the argument. It returns
        // before mergeDeviceInfo, so a device that is already connected keeps its stored settings.
        if (connectedDevices2.contains(bluetoothDeviceExt)) {
            connectionBase.notifyConnectionStatus(bluetoothDeviceExt, 2);
            return;
        }
        mergeDeviceInfo(deviceInfo, device);
        // An unpaired classic device has to be bonded before it can be connected
        if (device.currentOpType == 3 && device.edrDevice != null && !BondHelper.isPaired(device.edrDevice)) {
            this.pairManager.createBond(device.edrDevice);
            return;
        }
        // The SPP path is taken when directlyConnectSpp is set, or when currentOpType is 3 with a
        // non-zero channelType. It needs edrDevice, and BLE is not tried even when bleDevice is
        // set.
        if ((device.directlyConnectSpp || (device.currentOpType == 3 && device.channelType != 0))) {
            if (device.edrDevice == null) {
                Checks.logError("M8BluetoothEngineImpl", "not found bluetooth Device in deviceInfo.please check param");
                device.setFailedReason(774);
                connectionBase.notifyConnectionStatus(device, 5);
                return;
            }
        } else if (device.bleDevice != null) {
            this.connectionManager.connectBleDevice(deviceInfo);
            return;
        } else if (device.edrDevice == null) {
            Checks.logError("M8BluetoothEngineImpl", "not found bluetooth Device in deviceInfo.please check param");
            device.setFailedReason(774);
            connectionBase.notifyConnectionStatus(device, 5);
            return;
        }
        this.statusNotifier.connectSpp(deviceInfo);
    }

    /**
     * Tears down the device's links. The failedReason from the argument is copied onto the entry,
     * then BLE is disconnected if bleStatus is non-zero and SPP if sppStatus is non-zero.
     */
    public final void refreshDeviceStatus(BluetoothDeviceExt bluetoothDeviceExt) {
        BluetoothDeviceInfo deviceInfo = this.connectedDevices.find(bluetoothDeviceExt);
        if (deviceInfo == null) {
            Checks.logError("M8BluetoothEngineImpl", "DeviceExt:" + bluetoothDeviceExt + " not on Connected List ");
            return;
        }
        // failedState is created on the argument so the read below cannot hit null. A fresh
        // DeviceExtra supplies its default failedReason.
        if (bluetoothDeviceExt.failedState == null) {
            bluetoothDeviceExt.failedState = new DeviceExtra();
        }
        deviceInfo.setFailedReason(bluetoothDeviceExt.failedState.failedReason);
        if (deviceInfo.bleStatus != 0) {
            this.connectionManager.disconnectDevice(deviceInfo);
        }
        if (deviceInfo.sppStatus != 0) {
            this.statusNotifier.disconnectSppDevice(deviceInfo);
        }
    }

    /**
     * Does the same teardown as refreshDeviceStatus. It then asks the profile holder to disconnect
     * the classic device when opCount or retries is non-zero.
     */
    public final void updateDeviceStatus(BluetoothDeviceExt device) {
        BluetoothDeviceInfo deviceInfo = connectedDevices.find(device);
        if (deviceInfo == null) {
            Checks.logError("M8BluetoothEngineImpl", "DeviceExt:" + device + " not on Connected List ");
            return;
        }
        if (device.failedState == null) {
            device.failedState = new DeviceExtra();
        }
        deviceInfo.setFailedReason(device.failedState.failedReason);
        if (deviceInfo.bleStatus != 0) {
            connectionManager.disconnectDevice(deviceInfo);
        }
        if (deviceInfo.sppStatus != 0) {
            statusNotifier.disconnectSppDevice(deviceInfo);
        }
        if (deviceInfo.opCount != 0 || deviceInfo.retries != 0) {
            // edrDevice is passed as it is, even when it is null.
            BluetoothDevice bluetoothDevice = deviceInfo.deviceInfo.edrDevice;
            BluetoothDeviceHolder profileManager = this.profileManager;
            profileManager.disconnect(bluetoothDevice);
        }
    }

    /**
     * Builds a new list on each call from the entries whose active link has status 4. That link is
     * bleStatus when hasChannelType() is true and sppStatus otherwise. Example: hasChannelType()
     * true, bleStatus 4 and sppStatus 0 is included; bleStatus 2 is excluded whatever sppStatus
     * is.
     */
    public final ArrayList getConnectedDevices() {
        ArrayList arrayList = new ArrayList();
        for (BluetoothDeviceInfo bluetoothDeviceInfo : (List<BluetoothDeviceInfo>) this.connectedDevices.list) {
            if (bluetoothDeviceInfo.deviceInfo.hasChannelType() ? bluetoothDeviceInfo.bleStatus == 4 : bluetoothDeviceInfo.sppStatus == 4) {
                arrayList.add(bluetoothDeviceInfo.deviceInfo);
            }
        }
        return arrayList;
    }

    /**
     * Matches only among connected devices. It compares with bleDevice when set and with edrDevice
     * otherwise, so a device with a bleDevice is never matched by its classic handle.
     */
    public final BluetoothDeviceExt findDevice(BluetoothDevice bluetoothDevice) {
        for (BluetoothDeviceExt bluetoothDeviceExt : (ArrayList<BluetoothDeviceExt>) getConnectedDevices()) {
            BluetoothDevice bluetoothDevice2 = bluetoothDeviceExt.bleDevice;
            if (bluetoothDevice2 == null) {
                bluetoothDevice2 = bluetoothDeviceExt.edrDevice;
            }
            if (bluetoothDevice2 != null && bluetoothDevice2.equals(bluetoothDevice)) {
                return bluetoothDeviceExt;
            }
        }
        return null;
    }

    /**
     * Passes the command to sendCmdAsync for a listed device. An unlisted device gets error 60929,
     * which carries the command's opCode when a command exists. That error is delivered only if a
     * callback was given.
     */
    public final void sendCommand(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase, int timeout, CommandCallback commandCallback) {
        BluetoothDeviceInfo deviceInfo = this.connectedDevices.find(bluetoothDeviceExt);
        if (deviceInfo != null) {
            this.rcspCmdHandler.sendCmdAsync(deviceInfo, commandBase, timeout, commandCallback);
            return;
        }
        Checks.logError("M8BluetoothEngineImpl", "not found device:" + bluetoothDeviceExt);
        if (commandCallback != null) {
            BaseError baseError = new BaseError(3, "device not found on list.", 60929);
            if (commandBase != null) {
                baseError.opCode = commandBase.opCode;
            }
            commandCallback.onError(bluetoothDeviceExt, baseError);
        }
    }

    /**
     * Sends inline rather than through sendCmdAsync. It checks authentication, handles the
     * update-mode opcode, assigns a sequence number, encodes the packet, queues a DataInfo on the
     * device's CommandThread and writes the bytes through MmaRegisterManager. The error paths call
     * commandCallback without a null check, and settingsCallbacks is read before the write, so
     * callers pass both as non-null.
     */
    public final void sendCommandAsync(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase, int timeout, CommandCallback commandCallback, SettingsCallbacks settingsCallbacks) {
        BluetoothDeviceInfo bluetoothDeviceInfo = this.connectedDevices.find(bluetoothDeviceExt);
        if (bluetoothDeviceInfo != null) {
            RcspCommandHandler handler = this.rcspCmdHandler;
            BluetoothDeviceExt device = bluetoothDeviceInfo.deviceInfo;
            if (commandBase != null) {
                // handler.target is cast to this class. It supplies the reconnect manager, the
                // channel owner and the error reporting used below.
                BluetoothEngineImpl engine = (BluetoothEngineImpl) handler.target;
                // The command is encoded only when BluetoothAuth.isAuthenticated accepts the entry. Otherwise
                // the callback gets error 12290.
                if (BluetoothAuth.isAuthenticated(bluetoothDeviceInfo)) {
                    // Opcode 227 switches the device into update mode
                    if (commandBase.opCode == 227) {
                        FragmentViewUtils.appendAndLog(new StringBuilder("isEnterUpdateMode : ").append(device.isPaired).append(", dualBackupFlag : "),
                                device.dualBackupFlag, 5, "M8BluetoothRcspCmds");
                        // Only the first update-mode command for a device can divert, because
                        // isPaired is set to true here. With dualBackupFlag 0 the command goes to
                        // startReconnect. Example: isPaired false and dualBackupFlag 1 sets
                        // isPaired, then falls through, and the command is encoded and sent
                        // normally.
                        if (!device.isPaired) {
                            device.isPaired = true;
                            if (device.dualBackupFlag == 0) {
                                device.isSecure = true;
                                engine.commandSender.startReconnect(bluetoothDeviceInfo, commandBase, timeout, commandCallback);
                                return;
                            }
                        }
                    }
                    // A new sequence number is assigned on every send, so resending the same
                    // CommandBase gives it a fresh opCodeSn.
                    commandBase.opCodeSn = BluetoothDeviceInfo.nextSequence();
                    BasePacket packet = CommandCodec.toPacket(commandBase, 1);
                    // A null packet means the command could not be converted. That case skips to
                    // parameter error 4097, which goes to connectionBase.notifyDeviceAction, not
                    // to commandCallback.
                    if (packet != null) {
                        byte[] data = CommandCodec.encode(packet);
                        DataInfo dataInfo = new DataInfo();
                        dataInfo.reSendCount = 0;
                        dataInfo.basePacket = packet;
                        dataInfo.timeoutMs = timeout;
                        dataInfo.callback = commandCallback;
                        // The channel and the connection callback are created on first use and
                        // cached on the entry, so later sends reuse them.
                        MmaManager channel = bluetoothDeviceInfo.mmaManager;
                        if (channel == null) {
                            channel = new MmaManager(engine, bluetoothDeviceInfo);
                            bluetoothDeviceInfo.mmaManager = channel;
                        }
                        OpCodes.describe(data[3]);
                        byte opCode = data[3];
                        if (bluetoothDeviceInfo.callback == null) {
                            bluetoothDeviceInfo.callback = new ConnectionCallback(engine, bluetoothDeviceInfo);
                        }
                        // Writes go to bleDevice when present, otherwise to edrDevice.
                        BluetoothDevice target = device.bleDevice;
                        if (target == null) {
                            target = device.edrDevice;
                        }
                        // channel.helper is cast to CommandThread. Its two lists hold packets
                        // awaiting a response and packets sent without one.
                        CommandThread dataHandler = (CommandThread) channel.helper;
                        // A packet expecting a response is marked sent and stamped with the
                        // current time in milliseconds. For a one-way packet, this DataInfo is
                        // removed from noResponseDataList if it is there.
                        if (dataInfo.basePacket.hasResponse == 1) {
                            dataInfo.isSend = true;
                            dataInfo.sendTime = Calendar.getInstance().getTimeInMillis();
                        } else {
                            CopyOnWriteArrayList noResponseList = dataHandler.noResponseDataList;
                            if (noResponseList != null) {
                                noResponseList.remove(dataInfo);
                            }
                        }
                        BasePacket queuedPacket = dataInfo.basePacket;
                        if (queuedPacket != null) {
                            CopyOnWriteArrayList queue;
                            String message;
                            // The queues are capped at 30 response-expecting packets and 60
                            // one-way packets. A full queue only logs and drops the DataInfo, and
                            // the bytes are still written below. Example: with 30 entries queued,
                            // a 31st command is sent but not tracked. A null haveResponseDataList
                            // skips queuing without a log.
                            if (queuedPacket.hasResponse == 1) {
                                CopyOnWriteArrayList responseList = dataHandler.haveResponseDataList;
                                if (responseList != null) {
                                    if (responseList.size() >= 30) {
                                        message = "-handlerQueue- haveResponseDataList is busy. drop data.";
                                        Checks.log(5, "M8DataHandler", message);
                                    } else {
                                        queue = dataHandler.haveResponseDataList;
                                        queue.add(dataInfo);
                                    }
                                }
                            } else {
                                CopyOnWriteArrayList noResponseList = dataHandler.noResponseDataList;
                                if (noResponseList == null || noResponseList.size() >= 60) {
                                    message = "-handlerQueue- noResponseDataList is busy. drop data.";
                                    Checks.log(5, "M8DataHandler", message);
                                } else {
                                    queue = dataHandler.noResponseDataList;
                                    queue.add(dataInfo);
                                }
                            }
                        }
                        // Every case writes the same bytes to the same target through the shared
                        // MmaRegisterManager, and only the default case also logs. Each case
                        // returns right after the write.
                        switch (settingsCallbacks.type) {
                            case 1:
                                {
                                    MmaRegisterManager.getDefault().sendData(target, data);
                                    return;
                                }
                            case 5:
                                {
                                    int mode = SpatialAudioFragment.DEFAULT_FLAG;
                                    MmaRegisterManager.getDefault().sendData(target, data);
                                    return;
                                }
                            case 6:
                                {
                                    MmaRegisterManager.getDefault().sendData(target, data);
                                    return;
                                }
                            default:
                                {
                                    MmaRegisterManager.getDefault().sendData(target, data);
                                    Log.e("M8MmaCommandTools", "send data succeed");
                                    return;
                                }
                        }
                    }
                    Checks.logError("M8BluetoothRcspCmds",
                            "-sendCmdAsync- ConvertCommand " + commandBase.toString() + "to sendPacket error.Param error...");
                    BaseError paramError = new BaseError(3, "parameter error..", 4097);
                    paramError.opCode = commandBase.opCode;
                    engine.connectionBase.notifyDeviceAction(device, paramError);
                    return;
                }
            }
            // Reached when commandBase is null or authentication fails. Error 12290 goes to the
            // callback together with the stored device.
            Checks.logError("M8BluetoothRcspCmds", "-sendCmdAsync- send command failed");
            BaseError sendError = new BaseError(3, "send command failed.", 12290);
            if (commandBase != null) {
                sendError.opCode = commandBase.opCode;
            }
            commandCallback.onError(device, sendError);
            return;
        }
        // Unlisted device: error 60929 is reported with the argument device, not a stored one.
        Checks.logError("M8BluetoothEngineImpl", "not found device:" + bluetoothDeviceExt);
        BaseError baseError = new BaseError(3, "device not found on list.", 60929);
        if (commandBase != null) {
            baseError.opCode = commandBase.opCode;
        }
        commandCallback.onError(bluetoothDeviceExt, baseError);
    }

    /**
     * Replies to a device-initiated command through the handler. For an unlisted device the reply
     * is only logged and nothing is sent.
     */
    public final void sendCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
        BluetoothDeviceInfo deviceInfo = this.connectedDevices.find(bluetoothDeviceExt);
        if (deviceInfo != null) {
            this.rcspCmdHandler.sendCmdResponse(deviceInfo, commandBase);
        } else {
            Checks.logError("M8BluetoothEngineImpl", "sendCmdResponse or not found device:" + bluetoothDeviceExt);
        }
    }

    /**
     * Builds a command for opCode and param through the handler without sending it. Returns null
     * when the device is not listed.
     */
    public final CommandBase executeCommand(BluetoothDeviceExt bluetoothDeviceExt, int opCode, Param param) {
        BluetoothDeviceInfo deviceInfo = this.connectedDevices.find(bluetoothDeviceExt);
        if (deviceInfo != null) {
            return this.rcspCmdHandler.createBaseProtocolCmd(deviceInfo, opCode, param);
        }
        Checks.logError("M8BluetoothEngineImpl", "DeviceExt:" + bluetoothDeviceExt + " not on Connected List ");
        return null;
    }

    /**
     * Listeners are kept in connectionBase.listeners, created on first use as a
     * CopyOnWriteArrayList, so iteration can go on while listeners change. Null is ignored, and a
     * listener added twice is held twice.
     */
    public final void addListener(BluetoothListener bluetoothListener) {
        BluetoothConnectionManager bluetoothBase = this.connectionBase;
        if (bluetoothListener == null) {
            return;
        }
        if (bluetoothBase.listeners == null) {
            bluetoothBase.listeners = new CopyOnWriteArrayList();
        }
        bluetoothBase.listeners.add(bluetoothListener);
    }

    /**
     * remove deletes only the first matching occurrence, so a listener added twice needs two
     * calls.
     */
    public final void removeListener(BluetoothListener bluetoothListener) {
        BluetoothConnectionManager bluetoothBase = this.connectionBase;
        if (bluetoothListener != null) {
            CopyOnWriteArrayList copyOnWriteArrayList = bluetoothBase.listeners;
            if (copyOnWriteArrayList != null) {
                copyOnWriteArrayList.remove(bluetoothListener);
            }
        }
    }

    /**
     * Asks the A2DP proxy for its active device and maps it back to the stored BluetoothDeviceExt.
     * Returns null when the proxy is absent, the SDK is below 28, or the reflective call throws or
     * returns null. It also returns null when the device is not in connectedDevices.
     */
    public final BluetoothDeviceExt getActiveA2dpDevice() {
        BluetoothA2dp bluetoothA2dp;
        BluetoothDeviceHolder profileManager = this.profileManager;
        BluetoothDevice bluetoothDevice = null;
        if (profileManager.a2dp == null) {
            Checks.logError("M8BluetoothEdr", "getActiveDeviceA2dp mBluetoothA2dp is null");
        } else if (Build.VERSION.SDK_INT >= 28) {
            try {
                bluetoothA2dp = profileManager.a2dp;
                // getActiveDevice is looked up by reflection and made accessible. Any failure is
                // logged and leaves bluetoothDevice null.
                Method method = BluetoothA2dp.class.getMethod("getActiveDevice", new Class[0]);
                method.setAccessible(true);
                bluetoothDevice = (BluetoothDevice) method.invoke(bluetoothA2dp, new Object[0]);
            } catch (Exception e) {
                Checks.logError("M8BluetoothEdr", "getActiveDeviceA2dp have an exception : " + e.toString());
                e.printStackTrace();
            }
            Checks.log(4, "M8BluetoothEdr", "getActiveDeviceA2dp activeDevice : " + bluetoothDevice);
        } else {
            Checks.logError("M8BluetoothEdr", "getActiveDeviceA2dp: getActiveDevice not supported before Android P");
        }
        if (bluetoothDevice == null) {
            return null;
        }
        // Unlike findDevice, this lookup searches the whole list and is not limited to
        // getConnectedDevices.
        BluetoothDeviceInfo deviceInfo = this.connectedDevices.findByDevice(bluetoothDevice);
        if (deviceInfo == null) {
            return null;
        }
        return deviceInfo.deviceInfo;
    }

    /**
     * Same steps as getActiveA2dpDevice, using the headset proxy instead.
     */
    public final BluetoothDeviceExt getActiveHfpDevice() {
        BluetoothDeviceHolder profileManager = this.profileManager;
        BluetoothDevice bluetoothDevice = null;
        if (profileManager.headset == null) {
            Checks.logError("M8BluetoothEdr", "getActiveDeviceHfp BluetoothHfp is null");
        } else if (Build.VERSION.SDK_INT >= 28) {
            try {
                Method method = BluetoothHeadset.class.getMethod("getActiveDevice", new Class[0]);
                method.setAccessible(true);
                bluetoothDevice = (BluetoothDevice) method.invoke(profileManager.headset, new Object[0]);
            } catch (Exception e) {
                Checks.logError("M8BluetoothEdr", "getActiveDeviceHfp have an exception : " + e.toString());
                e.printStackTrace();
            }
            Checks.log(4, "M8BluetoothEdr", "getActiveDeviceHfp activeDevice : " + bluetoothDevice);
        } else {
            Checks.logError("M8BluetoothEdr", "getActiveDeviceHfp: getActiveDevice not supported before Android P");
        }
        if (bluetoothDevice == null) {
            return null;
        }
        BluetoothDeviceInfo deviceInfo = this.connectedDevices.findByDevice(bluetoothDevice);
        if (deviceInfo == null) {
            return null;
        }
        return deviceInfo.deviceInfo;
    }

    /**
     * Copies connection settings from the caller's BluetoothDeviceExt into the stored one held by
     * the entry, and clears the failed reason and status. A null argument leaves the entry
     * unchanged.
     */
    public final void mergeDeviceInfo(BluetoothDeviceInfo bluetoothDeviceInfo, BluetoothDeviceExt bluetoothDeviceExt) {
        if (bluetoothDeviceExt != null) {
            bluetoothDeviceInfo.setCurrentOpType(bluetoothDeviceExt.currentOpType);
            String address = bluetoothDeviceExt.bleAddress;
            BluetoothDeviceExt bluetoothDeviceExt2 = bluetoothDeviceInfo.deviceInfo;
            // When the BLE address changes and a BLE device was stored, a PairTask with op 1 is
            // queued for the old address's device. The new address and bleDevice then replace the
            // old ones. Example: stored A with bleDevice set and incoming B queues a task for A,
            // then stores B.
            if (address != null && !address.equals(bluetoothDeviceExt2.bleAddress)) {
                if (bluetoothDeviceExt2.bleDevice != null) {
                    // Looks up the stored, old address before it is overwritten below.
                    BluetoothDevice remoteDevice = this.connectionBase.getRemoteDevice(bluetoothDeviceExt2.bleAddress);
                    BondHelper bondHelper = this.pairManager;
                    if (remoteDevice != null) {
                        bondHelper.addTask(new PairTask(bondHelper, 1, remoteDevice));
                    }
                }
                bluetoothDeviceExt2.bleAddress = address;
                bluetoothDeviceExt2.bleDevice = bluetoothDeviceExt.bleDevice;
            }
            if (bluetoothDeviceExt.failedState == null) {
                bluetoothDeviceExt.failedState = new DeviceExtra();
            }
            HashMap hashMap = bluetoothDeviceExt.failedState.attributes;
            if (bluetoothDeviceExt2.failedState == null) {
                bluetoothDeviceExt2.failedState = new DeviceExtra();
            }
            DeviceExtra deviceExtra = bluetoothDeviceExt2.failedState;
            // The attributes map is shared, not copied: afterwards both failedState objects refer
            // to the same HashMap.
            deviceExtra.attributes = hashMap;
            bluetoothDeviceExt2.directlyConnectSpp = bluetoothDeviceExt.directlyConnectSpp;
            bluetoothDeviceExt2.connectType = bluetoothDeviceExt.connectType;
            bluetoothDeviceInfo.setFailedReason(0);
            // bluetoothDeviceExt3 is the same stored object as bluetoothDeviceExt2. Every merge
            // resets failedReason and failedState.status to 0.
            BluetoothDeviceExt bluetoothDeviceExt3 = bluetoothDeviceInfo.deviceInfo;
            if (bluetoothDeviceExt3.failedState == null) {
                bluetoothDeviceExt3.failedState = new DeviceExtra();
            }
            bluetoothDeviceExt3.failedState.status = 0;
            // currentOpType 3 with a non-zero channelType forces 1. Otherwise the channelType is
            // copied unless it is -1, in which case the option is used. Example: currentOpType 1,
            // channelType -1 and option 2 stores 2.
            if (bluetoothDeviceExt.currentOpType == 3 && bluetoothDeviceExt.channelType != 0) {
                bluetoothDeviceExt3.channelType = 1;
            } else {
                int channelType = bluetoothDeviceExt.channelType;
                if (channelType != -1) {
                    bluetoothDeviceExt3.channelType = channelType;
                } else {
                    // Fall back to the configured communication way
                    int commWay = this.options.getInt("rcsp.comm.way");
                    bluetoothDeviceInfo.deviceInfo.channelType = commWay;
                }
            }
            bluetoothDeviceExt2.autoConnect = bluetoothDeviceExt.autoConnect;
        }
    }
}
