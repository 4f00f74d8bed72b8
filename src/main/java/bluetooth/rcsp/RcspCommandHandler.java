/*
 * Builds outgoing device protocol commands, dispatches incoming command packets, and sends
 * commands and replies for connected Bluetooth devices. It also provides log-channel listener
 * callbacks and command-result callbacks. The single object field target is cast by the methods to
 * the collaborator they need: the engine for building, sending and receiving, an auth, reconnect
 * or SPP manager for the command callbacks, a set for routes, and a thread for worker posting.
 * Incoming packets enter handleReceiveCmd, pass an authentication gate, and are split by opcode
 * into embedded custom opcodes, vendor custom commands or the generic table, with replies leaving
 * through sendCmdResponse. Outgoing commands come from createBaseProtocolCmd and leave through
 * sendCmdAsync; update-mode progress is shared through device fields such as isPaired and
 * dualBackupFlag and the reconnect manager's connectedDevice.
 */
package bluetooth.rcsp;

import command.AuthCheckRequest;
import command.AuthResultCmd;
import command.AuxDataCommand;
import command.CommandSender;
import command.ConfigResponse;
import command.DeviceNotifyCmd;
import command.DeviceStatusCmd;
import command.LowPowerModeCmd;
import command.ModeCommand;
import command.NotifyCommunicationWayCmd;
import command.NotifyUbootUpdateModeCmd;
import command.Op06Command;
import command.Op08Command;
import command.Op31Command;
import command.Op33Command;
import command.Op35Command;
import command.OpD0Command;
import command.OpD1Command;
import command.OpD2Command;
import command.OpE1Command;
import command.OtaResponse;
import command.RawCommand;
import command.RemoveVirtualAddressCmd;
import command.RunInfoResponse;
import command.SetDeviceConfigCmd;
import command.StateHolder;
import command.TargetInfoResponse;

import packet.BytePacket;
import packet.IntArrayPacket;
import packet.IntPacket;
import packet.ReadCommandPacket;

import param.AuthResultParam;
import param.CommunicationWayParam;
import param.DeviceStatusParam;
import param.EdrStatusParam;
import param.LowPowerModeParam;

import payload.AuthPayload;

import protocol.command.BlockCommand;
import protocol.command.EnterModeCommand;
import protocol.command.ExitModeCommand;
import protocol.command.UpdateFlagCommand;
import protocol.param.BlockParam;
import protocol.param.UpdateFileFlagParam;
import protocol.payload.TargetInfo;
import protocol.response.UpdateInfoResponse;

import response.OpE6Response;

import s18.S18Command;
import s18.S18ParamCommand;
import s18param.CustomOpParam;
import s18param.S18AddressParam;
import s18param.S18StatusParam;
import s18param.S18ValueParam;

import common.Checks;
import ble.HexUtil;
import callback.CommandCallback;
import com.microsoft.appcenter.channel.Channel;
import com.microsoft.appcenter.ingestion.models.Log;

import protocol.BaseError;
import protocol.BasePacket;
import protocol.CommandBase;
import protocol.CommandWithParam;

import custom.CustomCommand;

import bluetooth.BluetoothDeviceExt;
import bluetooth.BluetoothDeviceInfo;

import app.ble.callback.BluetoothConnectionManager;
import app.ble.callback.BluetoothEngineImpl;
import app.ble.callback.OtaReconnectManager;
import app.ble.callback.ReconnectWaitThread;
import app.dispatch.TaskRunnable;
import app.protocol.CommandCodec;
import app.dispatch3.DataInfo;
import app.filter.Param;
import app.headset.mma.MmaManager;
import app.util.FragmentViewUtils;

import support.Ai2000CustomOpCodes;
import support.Air2sCustomOpCodes;
import support.AnbeiCustomOpCodes;
import support.Nzbt01CustomOpCodes;
import support.S18CustomOpCodes;
import support.SupportedCommands;

import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import app.ble.callback.SppConnectionManager;

import com.microsoft.appcenter.analytics.Analytics;
import com.xiaomi.aivsbluetoothsdk.impl.BluetoothAuth;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

/**
 * Which object target must hold depends on the methods a given instance is used for. Calling a
 * method whose cast does not match the stored target throws ClassCastException.
 */
public final class RcspCommandHandler implements Channel.GroupListener, CommandCallback {
    /**
     * Read only by onError and onResponse, which pick their branch with it. Modes 4 and 6 have
     * their own branches, and every other value, including 8 and 9, takes the default branch.
     */
    public int mode;
    /**
     * Depending on the constructor it holds a LinkedHashSet of routes, a ThreadPoolExecutor, or
     * whatever object the two-argument constructor receives, and it is not replaced afterwards.
     */
    public final Object target;

    /**
     * Any mode other than 9 is stored as 8. For example, new RcspCommandHandler(4) ends up in mode
     * 8 with a pool target, so the mode 4 and 6 branches of the callbacks can only be
     * selected through RcspCommandHandler(int, Object).
     */
    public RcspCommandHandler(int mode) {
        // mode 9 keeps a set of routes; any other value holds a pool measured in minutes
        this(mode == 9 ? mode : 8, mode == 9 ? new LinkedHashSet<Object>() : new ThreadPoolExecutor(0, Integer.MAX_VALUE, 5, TimeUnit.MINUTES, new SynchronousQueue<Runnable>()));
    }

    /**
     * The caller must pair mode with a target that fits the branches it will reach. onError and
     * onResponse cast target to BluetoothAuth in mode 4, to SppConnectionManager in mode 6 and to
     * OtaReconnectManager otherwise, while the sending and receiving methods cast it to
     * BluetoothEngineImpl whatever the mode.
     */
    public RcspCommandHandler(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * The unit is checked before the pool is built, so a null unit fails here rather than inside
     * the pool.
     */
    public RcspCommandHandler(TimeUnit timeUnit) {
        this.mode = 8;
        Intrinsics.checkNotNullParameter(timeUnit, "timeUnit");
        // With zero core threads, an unbounded maximum and a SynchronousQueue, each submitted task
        // is handed to an idle thread or starts a new one and never waits in a queue. Idle threads
        // end after 5 of the given units.
        this.target = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 5, timeUnit, new SynchronousQueue<Runnable>());
    }

    /**
     * Keeps the caller's pool as given. Mode 8 means onError and onResponse take their default
     * branch if they are called on this instance.
     */
    public RcspCommandHandler(ThreadPoolExecutor pool) {
        this.mode = 8;
        this.target = pool;
    }

    /**
     * The three listener callbacks only cast target to Analytics and call getClass. That throws
     * ClassCastException for another target type and NullPointerException for a null target; the
     * event itself is not read.
     */
    @Override
    public final void onBeforeSending(Log event) {
        ((Analytics) this.target).getClass();
    }

    @Override
    public final void onSuccess(Log event) {
        ((Analytics) this.target).getClass();
    }

    /**
     * Synchronized on this instance so concurrent removals do not interleave on the set, since a
     * LinkedHashSet has no locking of its own. Only the single-int constructor with mode 9 stores
     * a set here. A null route throws before the set is touched, and removing a route that is not
     * present leaves the set unchanged.
     */
    public final synchronized void removeRoute(Object route) {
        Intrinsics.checkNotNullParameter(route, "route");
        ((Set) this.target).remove(route);
    }

    @Override
    public final void onFailure(Log event, Exception e) {
        ((Analytics) this.target).getClass();
    }

    /**
     * Maps an opcode and an optional parameter to a command object. It returns null when the
     * opcode is unknown or when it needs a parameter that is missing. The vendor/product pair
     * 10007/13500 gets its own command classes for opcodes 9 to 13 and 231; every other device and
     * opcode uses the generic table below. Only opcode 12 without a parameter reads target,
     * casting it to BluetoothEngineImpl. Parameters are cast to the class each opcode expects, so
     * a parameter of the wrong type throws ClassCastException.
     */
    public final CommandBase createBaseProtocolCmd(BluetoothDeviceInfo bluetoothDeviceInfo, int i, Param param) {
        BluetoothDeviceExt bluetoothDeviceExt = bluetoothDeviceInfo.deviceInfo;
        boolean isS18 = bluetoothDeviceExt.vendorId == 10007 && bluetoothDeviceExt.productId == 13500;
        // Both conditions must hold. For this device any other opcode, such as 2 or 226, still
        // goes to the generic table.
        if (isS18 && (i == 9 || i == 10 || i == 11 || i == 12 || i == 13 || i == 231)) {
            if (i == 231) {
                return new S18Command(3);
            }
            if (i != 9) {
                if (i == 10) {
                    // The status is 1 when the device has no channel type and 0 when it has one.
                    // This is the reverse of the generic command at case 10, which sends 1 for a
                    // device that has a channel type.
                    return new S18Command("NotifyCommunicationWayCmd", new S18StatusParam(!bluetoothDeviceExt.hasChannelType() ? 1 : 0, 1));
                }
                if (i == 11) {
                    return new S18Command(1);
                }
                // Of the listed opcodes only 13 reaches this point. It logs and returns null,
                // which is also what the generic table would do, since it has no case for 13.
                if (i != 12) {
                    Checks.logError("M8BluetoothRcspCmds", "Current not Support create this Jieli Command:" + Integer.toHexString(i));
                    return null;
                }
                // A parameter supplied by the caller must be an S18AddressParam and is used
                // unchanged. Only a null parameter falls back to the stored phone virtual address.
                if (param != null) {
                    return new S18Command((S18AddressParam) param);
                }
                byte[] phoneVirtualAddress = ((BluetoothEngineImpl) this.target).connectionBase.getPhoneVirtualAddress();
                // The stored address is accepted only when it has exactly 4 bytes. A null address
                // or one of any other length logs and returns null, so callers must handle a null
                // command.
                if (phoneVirtualAddress == null || phoneVirtualAddress.length != 4) {
                    Checks.logError("M8BluetoothRcspCmds", "-notifyPhoneVirtualAddr- error: invalid mPhoneVirtualAddr");
                    return null;
                }
                S18AddressParam s18AddressParam = new S18AddressParam(9);
                s18AddressParam.address = phoneVirtualAddress;
                return new S18Command(s18AddressParam);
            }
            // Opcode 9 without a parameter gets a value parameter built with 2 and value -1. A
            // parameter that is given must be an S18ValueParam.
            if (param == null) {
                S18ValueParam s18ValueParam = new S18ValueParam(2);
                s18ValueParam.value = -1;
                return new S18ParamCommand(s18ValueParam);
            }
            return new S18ParamCommand((S18ValueParam) param);
        }
        Checks.log(3, "M8BluetoothRcspCmds", "-createBaseProtocolCmd- deviceinfo: " + bluetoothDeviceInfo + ", i = " + i + ", param =  " + param);
        // Opcode 1 requires a parameter but only passes it to throwIfNonNullCast. The RawCommand
        // itself is built with a null parameter.
        if (i == 1) {
            if (param == null) {
                return null;
            }
            FragmentViewUtils.throwIfNonNullCast(param);
            return new RawCommand(1, "DataCmd", null);
        }
        if (i == 2) {
            // Without a parameter the response wraps IntPacket(-1). Case 9 below uses the same
            // default.
            return param == null ? new TargetInfoResponse(new IntPacket(-1)) : new TargetInfoResponse((IntPacket) param);
        }
        if (i == 3) {
            // A null parameter gets a fresh DeviceStatusParam, so opcode 3 never returns null.
            return param == null ? new DeviceStatusCmd(new DeviceStatusParam()) : new DeviceStatusCmd((DeviceStatusParam) param);
        }
        if (i == 4) {
            // Opcodes 1, 4, 8, 16, 49, 51, 53, 80, 81, 226, 229, 242, 243 and 244 return null when
            // no parameter is given. A caller cannot tell this from an unknown opcode by the
            // return value alone.
            if (param != null) {
                return new CommandSender((BytePacket) param);
            }
            return null;
        }
        if (i == 6) {
            return new Op06Command();
        }
        // Opcodes 49, 51 and 53 share one pattern: the parameter is required and passed through
        // throwIfNonNullCast, but the command is built without it.
        if (i == 49) {
            if (param != null) {
                FragmentViewUtils.throwIfNonNullCast(param);
                return new Op31Command();
            }
            return null;
        }
        if (i == 51) {
            if (param != null) {
                FragmentViewUtils.throwIfNonNullCast(param);
                return new Op33Command();
            }
            return null;
        }
        if (i == 53) {
            if (param != null) {
                FragmentViewUtils.throwIfNonNullCast(param);
                return new Op35Command();
            }
            return null;
        }
        if (i == 15) {
            return new RemoveVirtualAddressCmd();
        }
        if (i == 16) {
            if (param != null) {
                FragmentViewUtils.throwIfNonNullCast(param);
                return new RawCommand(16, "NotifyA2fStatusCmd", null);
            }
            return null;
        }
        if (i == 80) {
            if (param != null) {
                return new AuthCheckRequest((AuthPayload) param);
            }
            return null;
        }
        if (i == 81) {
            if (param != null) {
                return new AuthResultCmd((AuthResultParam) param);
            }
            return null;
        }
        // Opcodes not handled by the checks above land here. Each case that needs a parameter
        // breaks to the final return null when the parameter is missing.
        switch (i) {
            case 8:
                if (param != null) {
                    return new Op08Command((BytePacket) param);
                }
                break;
            case 9:
                return param == null ? new RunInfoResponse(new IntPacket(-1)) : new RunInfoResponse((IntPacket) param);
            case 10:
                // Unlike the device-specific path, this sends 1 when the device has a channel type
                // and 0 otherwise, and uses 0 instead of 1 as the second field.
                return new NotifyCommunicationWayCmd(new CommunicationWayParam(bluetoothDeviceExt.hasChannelType() ? 1 : 0, 0));
            case 11:
                return new StateHolder();
            case 12:
                // Mirrors the device-specific address path. A BytePacket parameter is used as is;
                // otherwise the stored 4-byte virtual address is wrapped in a new BytePacket, and
                // an invalid stored address breaks out to return null.
                if (param != null) {
                    return new AuxDataCommand((BytePacket) param);
                }
                byte[] phoneVirtualAddress2 = ((BluetoothEngineImpl) this.target).connectionBase.getPhoneVirtualAddress();
                if (phoneVirtualAddress2 == null || phoneVirtualAddress2.length != 4) {
                    Checks.logError("M8BluetoothRcspCmds", "-notifyPhoneVirtualAddr- error: invalid mPhoneVirtualAddr");
                    break;
                }
                return new AuxDataCommand(new BytePacket(phoneVirtualAddress2));
            case 208:
                return new OpD0Command();
            case 209:
                return new OpD1Command();
            case 210:
                return new OpD2Command();
            case 225:
                return new OpE1Command();
            case 226:
                if (param != null) {
                    return new UpdateFlagCommand((UpdateFileFlagParam) param);
                }
                break;
            case 227:
                return new EnterModeCommand();
            case 228:
                return new ExitModeCommand();
            case 229:
                if (param != null) {
                    return new BlockCommand((BlockParam) param);
                }
                break;
            case 230:
                return new OtaResponse();
            case 231:
                // For 231 the command depends on the device: NotifyUbootUpdateModeCmd on this
                // generic path, or an S18Command built with 3 for the device matched at the top.
                // onResponse builds 231 through this method after a target-info reply, so the
                // device decides which of the two is sent.
                return new NotifyUbootUpdateModeCmd();
            case 242:
                if (param != null) {
                    return new SetDeviceConfigCmd(242, "SetDeviceConfigCmd", (ReadCommandPacket) param);
                }
                break;
            case 243:
                if (param != null) {
                    return new ConfigResponse(243, "GetDeviceConfigCmd", (IntArrayPacket) param);
                }
                break;
            case 244:
                // Opcode 244 is logged as an error on every call, yet a command is still returned
                // when a BytePacket is given.
                Checks.logError("M8BluetoothRcspCmds", "createBaseProtocolCmd: app can't send notify command:" + i);
                if (param != null) {
                    return new DeviceNotifyCmd((BytePacket) param);
                }
                break;
            default:
                // Unknown opcodes are logged in hex, so opcode 300 appears as 12c.
                Checks.logError("M8BluetoothRcspCmds", "Current not Support create this  Command:" + Integer.toHexString(i));
                break;
        }
        return null;
    }

    /**
     * Handles one vendor custom opcode that has already passed its product's supported list. A
     * response packet (type 0) is only logged. A device-initiated command (type 1) is handed to
     * the connection manager on the main thread as a TaskRunnable of kind 11, the same kind used
     * for unhandled generic commands. Any other type is ignored.
     */
    public final void handleCustomCmd(BluetoothDeviceInfo bluetoothDeviceInfo, CommandBase commandBase, BasePacket basePacket, int i) {
        int i2 = basePacket.type;
        if (i2 == 0) {
            Checks.log(3, "M8BluetoothRcspCmds", "=====parseReceiveCmdResponse======::customOpCode:" + Integer.toHexString(i));
        } else if (i2 == 1) {
            Checks.log(3, "M8BluetoothRcspCmds", "=====parseReceiveCmd======::customOpCode:" + Integer.toHexString(i));
            Checks.log(3, "M8BluetoothRcspCmds", "Handler::customOpCode:" + Integer.toHexString(i) + " to Upper App Process");
            BluetoothConnectionManager bluetoothConnectionManager = ((BluetoothEngineImpl) this.target).connectionBase;
            BluetoothDeviceExt bluetoothDeviceExt = bluetoothDeviceInfo.deviceInfo;
            // getClass only forces a null check on the manager, so a missing manager fails here on
            // the calling thread before anything is posted.
            bluetoothConnectionManager.getClass();
            Checks.mainHandler.post(new TaskRunnable(bluetoothConnectionManager, bluetoothDeviceExt, commandBase, 11));
        }
    }

    /**
     * Checks a custom opcode against the supported list shared by the products routed here, then
     * passes it on to handleCustomCmd. The static list is filled with 1 and 2 on the first call
     * and reused afterwards. An unsupported opcode is dropped. If the packet asks for a response,
     * a reply with status 2 is sent carrying the packet's outer opcode and echoing its sequence
     * number.
     */
    public final void handleAi2000Cmd(BluetoothDeviceInfo bluetoothDeviceInfo, CommandBase commandBase, BasePacket basePacket, int i) {
        if (Ai2000CustomOpCodes.opCodes == null) {
            ArrayList arrayList = new ArrayList();
            Ai2000CustomOpCodes.opCodes = arrayList;
            arrayList.add(1);
            Ai2000CustomOpCodes.opCodes.add(2);
        }
        if (!Ai2000CustomOpCodes.opCodes.contains(Integer.valueOf(i))) {
            Checks.log(5, "M8BluetoothRcspCmds", "=====JieLi AI2000 parseReceiveUnSupportCmd======::customOpCode:" + Integer.toHexString(i));
            if (basePacket.hasResponse == 1) {
                CommandBase commandBase2 = new CommandBase(basePacket.opCode, "unknownCommand " + Integer.toHexString(i));
                commandBase2.opCodeSn = basePacket.opCodeSn;
                commandBase2.statusCode = 2;
                sendCmdResponse(bluetoothDeviceInfo, commandBase2);
            }
            return;
        }
        handleCustomCmd(bluetoothDeviceInfo, commandBase, basePacket, i);
    }

    /**
     * Status 0 is logged as entering low power mode and 1 as leaving it; any other value does
     * nothing. Entering sets device state 1. Leaving sets state 0, calls removeLinkedDevice on the
     * profile manager, and registers the device again when it has an EDR device and either opCount
     * or retries is 0. Example: opCount 3 with retries 0 still re-registers, while opCount 3 with
     * retries 2 does not.
     */
    public final void handleLowPowerMode(BluetoothDeviceInfo bluetoothDeviceInfo, int i) {
        if (i == 0) {
            Checks.log(4, "M8BluetoothRcspCmds", "Device enter Low Power Mode.disconnect edr:" + bluetoothDeviceInfo.getAddress());
            ((BluetoothEngineImpl) this.target).connectionBase.setDeviceState(bluetoothDeviceInfo.deviceInfo, 1);
        } else if (i == 1) {
            Checks.log(4, "M8BluetoothRcspCmds", "Device exit Low Power Mode:" + bluetoothDeviceInfo.getAddress());
            BluetoothEngineImpl bluetoothEngineImpl = (BluetoothEngineImpl) this.target;
            BluetoothConnectionManager bluetoothConnectionManager = bluetoothEngineImpl.connectionBase;
            BluetoothDeviceExt bluetoothDeviceExt = bluetoothDeviceInfo.deviceInfo;
            bluetoothConnectionManager.setDeviceState(bluetoothDeviceExt, 0);
            bluetoothEngineImpl.profileManager.removeLinkedDevice(bluetoothDeviceInfo);
            if (bluetoothDeviceExt.edrDevice != null && (bluetoothDeviceInfo.opCount == 0 || bluetoothDeviceInfo.retries == 0)) {
                bluetoothEngineImpl.registerDevice(bluetoothDeviceExt);
            }
        }
    }

    /**
     * Reports a failed command according to the instance's mode. Mode 4 logs and has the
     * BluetoothAuth target send an auth failure for the device. Mode 6 sets failed reason 771,
     * refreshes the device status through the SPP manager's engine and reports the send-failed
     * error 12290. Every other mode logs and calls onUpdateFailed on an OtaReconnectManager
     * target. The default label is written before case 6, but Java still matches 6 by its value,
     * and every branch returns.
     */
    @Override
    public final void onError(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
        switch (this.mode) {
            case 4:
                Checks.logError("M8BluetoothAuth", "sendAuthCalcResult: onErrCode:" + baseError);
                ((BluetoothAuth) this.target).sendAuthFailure(bluetoothDeviceExt);
                return;
            default:
                Checks.log(5, "M8OtaReConnectManager", "mCommandCallback -onErrCode- " + baseError);
                OtaReconnectManager otaReconnectManager = (OtaReconnectManager) this.target;
                otaReconnectManager.onUpdateFailed();
                return;
            case 6:
                Checks.log(5, "M8BluetoothSpp", "-notifyDeviceCommunicationWay- onErrCode >>>>> " + baseError);
                SppConnectionManager sppManager = (SppConnectionManager) this.target;
                BaseError baseError2 = new BaseError(3, "send cmd failed.", 12290);
                // Only a null check on the manager. The calls below cast its engine field to
                // BluetoothEngineImpl.
                sppManager.getClass();
                bluetoothDeviceExt.setFailedReason(771);
                ((BluetoothEngineImpl) sppManager.engine).updateDeviceStatus(bluetoothDeviceExt);
                ((BluetoothEngineImpl) sppManager.engine).connectionBase.notifyDeviceAction(bluetoothDeviceExt, baseError2);
                return;
        }
    }

    /**
     * Acts on the device's reply to the uboot update mode notification, reached from generic
     * opcode 231 responses and from responses carrying embedded custom opcode 6. Status 0 marks
     * the device secure and records it as the reconnect manager's connected device. It then either
     * reschedules the reconnect task, when the device has a channel type, or tries to drop the EDR
     * link and falls back to closing SPP. Any other status calls onUpdateFailed.
     */
    public final void handleUbootUpdateMode(BluetoothDeviceInfo bluetoothDeviceInfo, BasePacket basePacket) {
        int status = basePacket.status;
        BluetoothEngineImpl bluetoothEngineImpl = (BluetoothEngineImpl) this.target;
        if (status == 0) {
            BluetoothDeviceExt bluetoothDeviceExt = bluetoothDeviceInfo.deviceInfo;
            boolean isConnectEdr = true;
            bluetoothDeviceExt.isSecure = true;
            // Stored here so that a later update flag response with flag 0 finds this device in
            // connectedDevice and clears its isPaired.
            bluetoothEngineImpl.commandSender.connectedDevice = bluetoothDeviceInfo;
            BluetoothDevice edrDevice = bluetoothDeviceExt.edrDevice;
            StringBuilder builder = new StringBuilder("-disconnect- mEdrDevice : ").append(bluetoothDeviceInfo.deviceInfo.edrAddress)
                    .append(", CommWay : ");
            BluetoothDeviceExt bluetoothDeviceExt2 = bluetoothDeviceInfo.deviceInfo;
            Checks.log(3, "M8BluetoothRcspCmds", builder.append(bluetoothDeviceExt2.hasChannelType() ? "ble" : "spp").toString());
            // hasChannelType selects the path, and the log line above prints ble when it is true
            // and spp otherwise.
            if (bluetoothDeviceExt2.hasChannelType()) {
                // BLE: restart the delayed reconnect task
                OtaReconnectManager otaReconnectManager = bluetoothEngineImpl.commandSender;
                Handler handler = Checks.mainHandler;
                Runnable reconnectTask = otaReconnectManager.reconnectTask;
                // Removing the task first keeps a single pending reconnect even if this status
                // arrives more than once. The task runs 5000 ms after the latest arrival.
                handler.removeCallbacks(reconnectTask);
                Checks.mainHandler.postDelayed(reconnectTask, 5000);
            } else {
                if (edrDevice != null) {
                    // Any connection state other than 2 counts as not connected.
                    if (bluetoothEngineImpl.profileManager.getConnectionState(edrDevice) != 2) {
                        isConnectEdr = false;
                    }
                    FragmentViewUtils.logWithBoolean("-handle CMD_OTA_NOTIFY_UBOOT_UPDATE_MODE- isConnectEdr : ", isConnectEdr, 4, "M8BluetoothRcspCmds");
                    if (!isConnectEdr) {
                        // The reconnect check runs only when retries or opCount is 0. With both
                        // nonzero the method returns without acting.
                        if (bluetoothDeviceInfo.retries != 0 && bluetoothDeviceInfo.opCount != 0) {
                            return;
                        }
                        bluetoothEngineImpl.commandSender.checkNeedReconnect(bluetoothDeviceInfo);
                        return;
                    }
                    boolean disconnectEdrRet = bluetoothEngineImpl.profileManager.disconnectEdr(edrDevice);
                    FragmentViewUtils.logWithBoolean("-handle CMD_OTA_NOTIFY_UBOOT_UPDATE_MODE- disconnectEdrRet : ", disconnectEdrRet, 4,
                            "M8BluetoothRcspCmds");
                    // A successful EDR disconnect ends the handling. Only a failed one falls
                    // through to the SPP disconnect, and only while sppStatus is 2 or 4.
                    if (disconnectEdrRet) {
                        return;
                    }
                    int linkState = bluetoothDeviceInfo.sppStatus;
                    if (linkState != 2 && linkState != 4) {
                        return;
                    }
                    Checks.log(4, "M8BluetoothRcspCmds",
                            "-handle CMD_OTA_NOTIFY_UBOOT_UPDATE_MODE- disconnectSppDevice due to disconnectEdrRet failed..");
                } else {
                    // With no EDR device the SPP link is closed directly, again only for sppStatus
                    // 2 or 4. Other states return without any change.
                    int linkState = bluetoothDeviceInfo.sppStatus;
                    if (linkState != 2 && linkState != 4) {
                        return;
                    }
                    Checks.log(4, "M8BluetoothRcspCmds",
                            "-handle CMD_OTA_NOTIFY_UBOOT_UPDATE_MODE- disconnectSppDevice due to mEdrDevice null ");
                }
                bluetoothEngineImpl.statusNotifier.disconnectSppDevice(bluetoothDeviceInfo);
            }
        } else {
            Checks.log(5, "M8BluetoothRcspCmds", "CMD_OTA_NOTIFY_UBOOT_UPDATE_MODE -Error- ");
            bluetoothEngineImpl.commandSender.onUpdateFailed();
        }
    }

    /**
     * Handles a command response according to the instance's mode. Mode 4 only logs. In mode 6,
     * status 0 notifies connection status 4, and any other status sets failed reason 771 and
     * reports error 12292. Every other mode reacts only to opcode 2. A failed reply or a device
     * that cannot be found calls onUpdateFailed, a nonzero mandatoryUpgrade stops reconnecting,
     * and zero sends opcode 231 to the device.
     */
    @Override
    public final void onResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
        switch (this.mode) {
            case 4:
                Checks.log(3, "M8BluetoothAuth", "sendAuthCalcResult: get response:" + commandBase);
                return;
            default:
                if (commandBase.opCode == 2) {
                    TargetInfoResponse targetInfoResponse = (TargetInfoResponse) commandBase;
                    Checks.log(5, "M8OtaReConnectManager", "recv ... CMD_GET_TARGET_INFO :: " + targetInfoResponse);
                    OtaReconnectManager otaReconnectManager;
                    // statusCode is checked before response2 is read, so a failed reply never
                    // touches the target info.
                    if (targetInfoResponse.statusCode != 0) {
                        Checks.log(4, "M8OtaReConnectManager", "get target info response is failed.");
                        otaReconnectManager = (OtaReconnectManager) this.target;
                    } else {
                        // With a forced upgrade the reconnect is stopped only when there is an
                        // active connection, and a waiting thread, if any, is woken. Nothing is
                        // reported as failed on this path.
                        if (((TargetInfo) targetInfoResponse.response2).mandatoryUpgrade != 0) {
                            Checks.log(5, "M8OtaReConnectManager", "enter update mode... 1");
                            OtaReconnectManager otaReconnectManager2 = (OtaReconnectManager) this.target;
                            if (otaReconnectManager2.hasActiveConnection()) {
                                Checks.logError("M8OtaReConnectManager", "-Mandatory upgrade- >>>>> stop reconnect -----");
                                otaReconnectManager2.stopReconnect();
                                ReconnectWaitThread reconnectWaitThread = otaReconnectManager2.waitThread;
                                if (reconnectWaitThread != null) {
                                    reconnectWaitThread.notifyWaiter();
                                    return;
                                }
                            }
                            return;
                        }
                        Checks.log(5, "M8OtaReConnectManager", "enter update mode... 0");
                        otaReconnectManager = (OtaReconnectManager) this.target;
                        BluetoothDeviceInfo connectedDevice = otaReconnectManager.connectionManager.connectedDevices.findDevice(bluetoothDeviceExt);
                        if (connectedDevice != null) {
                            // The 231 command goes through the connection manager's rcspCmdHandler
                            // rather than this instance. Here this instance's target is cast to
                            // OtaReconnectManager, while createBaseProtocolCmd and sendCmdAsync
                            // cast their target to BluetoothEngineImpl. The send uses a 2000 ms
                            // timeout and the manager's failureCallback.
                            RcspCommandHandler rcspCommandHandler = otaReconnectManager.connectionManager.rcspCmdHandler;
                            rcspCommandHandler.sendCmdAsync(connectedDevice, rcspCommandHandler.createBaseProtocolCmd(connectedDevice, 231, null), 2000, otaReconnectManager.failureCallback);
                            return;
                        }
                        Checks.log(4, "M8OtaReConnectManager", "Bluetooth deivceInfo is null.");
                    }
                    otaReconnectManager.onUpdateFailed();
                }
                return;
            case 6:
                if (commandBase.statusCode == 0) {
                    Checks.log(4, "M8BluetoothSpp", "-notifyCommunicationWayForSppMandatoryUpdateOnSppCallBack-  ");
                    SppConnectionManager sppManager = (SppConnectionManager) this.target;
                    ((BluetoothEngineImpl) sppManager.engine).connectionBase.notifyConnectionStatus(bluetoothDeviceExt, 4);
                    return;
                }
                FragmentViewUtils.appendAndLog(new StringBuilder("-notifyDeviceCommunicationWay- status : "), commandBase.statusCode, 5, "M8BluetoothSpp");
                SppConnectionManager sppManager = (SppConnectionManager) this.target;
                BaseError baseError = new BaseError(3, "response is error.", 12292);
                sppManager.getClass();
                bluetoothDeviceExt.setFailedReason(771);
                ((BluetoothEngineImpl) sppManager.engine).updateDeviceStatus(bluetoothDeviceExt);
                ((BluetoothEngineImpl) sppManager.engine).connectionBase.notifyDeviceAction(bluetoothDeviceExt, baseError);
                return;
        }
    }

    /**
     * Runs priorityRunnable on the HandlerThread held in target. The lock on the thread object
     * serializes callers, and when the thread is not alive nothing is run or posted. Called on the
     * worker thread itself, the runnable runs at once, before this method returns. From any other
     * thread it is posted to the end of the worker's looper queue through a new Handler.
     */
    public final void runOnWorker(Runnable priorityRunnable, Runnable runnable) {
        HandlerThread handlerWorker = (HandlerThread) this.target;
        synchronized (handlerWorker) {
            if (handlerWorker.isAlive()) {
                Runnable priorityRunnable2 = priorityRunnable;
                if (Thread.currentThread() == handlerWorker) {
                    priorityRunnable.run();
                } else {
                    new Handler(handlerWorker.getLooper()).post(priorityRunnable2);
                }
            }
        }
    }

    /**
     * Dispatches one received packet for a device. After the auth gate it splits on the outer
     * opcode. Opcode 240 carries a custom opcode in the first byte of paramData. Opcode 241
     * carries a CustomCommand whose custom opcode is checked against a list chosen by vendor and
     * product. Every other opcode goes through the generic supported set. Type 0 packets are
     * handled as responses and type 1 as commands from the device. Replies go out through
     * sendCmdResponse with the packet's sequence number copied in.
     */
    public final void handleReceiveCmd(BluetoothDeviceInfo bluetoothDeviceInfo, CommandBase commandBase, BasePacket basePacket) {
        BluetoothEngineImpl bluetoothEngineImpl = (BluetoothEngineImpl) this.target;
        BluetoothAuth auth = bluetoothEngineImpl.auth;
        int i = basePacket.opCode;
        // getClass only null-checks auth. The gate below reads a static field and per-device
        // fields, not the auth instance.
        auth.getClass();
        // until authentication passes only the auth commands (80, 81) are processed
        if (BluetoothAuth.libraryLoadState == -1 || bluetoothDeviceInfo.authStage != 3 && bluetoothDeviceInfo.authCmd && i != 80 && i != 81) {
            // Reached when libraryLoadState is -1, which drops every packet including opcodes 80
            // and 81 because && binds tighter than ||. It is also reached when authStage is not 3,
            // authCmd is set and the opcode is neither 80 nor 81.
            Checks.logError("M8BluetoothRcspCmds", "device not auth, skip command process.");
            return;
        }
        int i2 = basePacket.opCode;
        // Opcode 240 packets carry their own custom opcode as the first paramData byte. A second
        // byte is read only for custom opcode 5.
        if (i2 == 240) {
            int type = basePacket.type;
            int hasResponse = basePacket.hasResponse;
            byte[] paramData = basePacket.paramData;
            if (paramData != null && paramData.length > 0) {
                Checks.log(3, "M8BluetoothRcspCmds", "-handleJLS18Cmd- pack : " + basePacket.toString());
                int length = paramData.length;
                byte firstByte = paramData[0];
                char[] digits = HexUtil.HEX_DIGITS;
                // Masking turns the signed byte into 0 to 255, so a first byte of -16 becomes 240
                // instead of a negative code.
                int customOpCode = firstByte & 0xff;
                // Filled once with 1, 2, 3, 5, 6, 7 and 9 and reused afterwards; codes outside the
                // list are refused below.
                if (S18CustomOpCodes.opCodes == null) {
                    ArrayList arrayList = new ArrayList();
                    S18CustomOpCodes.opCodes = arrayList;
                    arrayList.add(1);
                    S18CustomOpCodes.opCodes.add(2);
                    S18CustomOpCodes.opCodes.add(3);
                    S18CustomOpCodes.opCodes.add(5);
                    S18CustomOpCodes.opCodes.add(6);
                    S18CustomOpCodes.opCodes.add(7);
                    S18CustomOpCodes.opCodes.add(9);
                }
                // The reply for a refused code is a RawCommand with opcode 240 and a CustomOpParam
                // holding the custom opcode, plus status 2 and the packet's sequence number. It is
                // sent only when hasResponse is 1.
                if (!S18CustomOpCodes.opCodes.contains(Integer.valueOf(customOpCode))) {
                    Checks.logError("M8BluetoothRcspCmds", "-handleJLS18Cmd- receive invalid customOpCode : " + Integer.toHexString(customOpCode));
                    if (hasResponse == 1) {
                        CommandBase rawCommand = new RawCommand(240, "unknownCommand", new CustomOpParam(customOpCode));
                        rawCommand.opCodeSn = basePacket.opCodeSn;
                        rawCommand.statusCode = 2;
                        sendCmdResponse(bluetoothDeviceInfo, rawCommand);
                    }
                } else {
                    String s;
                    // Among responses only custom opcode 6 is acted on, through the same
                    // handleUbootUpdateMode used for a generic opcode 231 response. Other
                    // supported codes are only logged.
                    if (type == 0) {
                        Checks.log(3, "M8BluetoothRcspCmds", "=====parseJieliReceiveCmdResponse======::opCode:" + Integer.toHexString(customOpCode));
                        if (customOpCode == 6) {
                            handleUbootUpdateMode(bluetoothDeviceInfo, basePacket);
                            return;
                        }
                        s = "Receive jieli Command response With No process";
                    } else {
                        // Types other than 0 and 1 return without logging.
                        if (type != 1) {
                            return;
                        }
                        Checks.log(3, "M8BluetoothRcspCmds", "=====parseJieliReceiveCmd======::opCode:" + Integer.toHexString(customOpCode));
                        // Custom opcode 5 needs at least two bytes; the second, masked to 0..255,
                        // is the low power status. The acknowledgement goes out before
                        // handleLowPowerMode runs. Example: paramData {5, 1} replies with status 0
                        // and then runs the exit branch, while {5} alone does nothing.
                        if (customOpCode == 5) {
                            if (length > 1) {
                                int notifyStatus = paramData[1] & 0xff;
                                CommandBase notifyCommand = new S18Command("DeviceBluetoothNotifyCmd", new S18StatusParam(notifyStatus, 0));
                                notifyCommand.opCodeSn = basePacket.opCodeSn;
                                if (hasResponse == 1) {
                                    notifyCommand.statusCode = 0;
                                    sendCmdResponse(bluetoothDeviceInfo, notifyCommand);
                                }
                                handleLowPowerMode(bluetoothDeviceInfo, notifyStatus);
                            }
                            return;
                        }
                        s = "Receive jieli Command With No process";
                    }
                    Checks.log(5, "M8BluetoothRcspCmds", s);
                }
            } else {
                // Null or empty paramData is logged and dropped without any reply, even when
                // hasResponse is 1.
                Checks.logError("M8BluetoothRcspCmds", "Invalid paramData:" + basePacket.toString());
            }
        } else if (i2 != 241) {
            // Built once as a HashSet and reused afterwards. 240 and 241 are in it although those
            // opcodes are handled before this check.
            if (SupportedCommands.opCodes == null) {
                HashSet hashSet = new HashSet();
                SupportedCommands.opCodes = hashSet;
                hashSet.add(1);
                SupportedCommands.opCodes.add(2);
                SupportedCommands.opCodes.add(3);
                SupportedCommands.opCodes.add(4);
                SupportedCommands.opCodes.add(5);
                SupportedCommands.opCodes.add(6);
                SupportedCommands.opCodes.add(7);
                SupportedCommands.opCodes.add(8);
                SupportedCommands.opCodes.add(9);
                SupportedCommands.opCodes.add(10);
                SupportedCommands.opCodes.add(11);
                SupportedCommands.opCodes.add(12);
                SupportedCommands.opCodes.add(13);
                SupportedCommands.opCodes.add(14);
                SupportedCommands.opCodes.add(15);
                SupportedCommands.opCodes.add(16);
                SupportedCommands.opCodes.add(208);
                SupportedCommands.opCodes.add(209);
                SupportedCommands.opCodes.add(210);
                SupportedCommands.opCodes.add(211);
                SupportedCommands.opCodes.add(225);
                SupportedCommands.opCodes.add(226);
                SupportedCommands.opCodes.add(227);
                SupportedCommands.opCodes.add(228);
                SupportedCommands.opCodes.add(229);
                SupportedCommands.opCodes.add(230);
                SupportedCommands.opCodes.add(231);
                SupportedCommands.opCodes.add(48);
                SupportedCommands.opCodes.add(49);
                SupportedCommands.opCodes.add(50);
                SupportedCommands.opCodes.add(51);
                SupportedCommands.opCodes.add(52);
                SupportedCommands.opCodes.add(53);
                SupportedCommands.opCodes.add(240);
                SupportedCommands.opCodes.add(241);
                SupportedCommands.opCodes.add(80);
                SupportedCommands.opCodes.add(81);
                SupportedCommands.opCodes.add(242);
                SupportedCommands.opCodes.add(243);
                SupportedCommands.opCodes.add(244);
            }
            // Unsupported generic opcodes get a status 2 reply carrying the packet's opcode and
            // sequence number when hasResponse is 1, and are otherwise ignored.
            if (!SupportedCommands.opCodes.contains(Integer.valueOf(i2))) {
                Checks.log(5, "M8BluetoothRcspCmds", "=====parseReceiveUnSupportCmd======::opCode:" + Integer.toHexString(i2));
                if (basePacket.hasResponse == 1) {
                    CommandBase commandBase3 = new CommandBase(i2, "unknownCommand " + Integer.toHexString(i2));
                    commandBase3.opCodeSn = basePacket.opCodeSn;
                    commandBase3.statusCode = 2;
                    sendCmdResponse(bluetoothDeviceInfo, commandBase3);
                }
            } else if (i2 == 1) {
                Checks.log(3, "M8BluetoothRcspCmds", "packet.getXmOpCode() : " + Integer.toHexString(basePacket.xmOpCode));
                if (basePacket.xmOpCode == 208) {
                    Checks.log(3, "M8BluetoothRcspCmds", "handleBaseDataCmd::XmOpCode:" + Integer.toHexString(basePacket.xmOpCode) + " is not supported");
                } else {
                    BluetoothConnectionManager bluetoothConnectionManager = bluetoothEngineImpl.connectionBase;
                    BluetoothDeviceExt bluetoothDeviceExt = bluetoothDeviceInfo.deviceInfo;
                    byte[] data = basePacket.paramData;
                    bluetoothConnectionManager.getClass();
                    Checks.mainHandler.post(new TaskRunnable(bluetoothConnectionManager, bluetoothDeviceExt, data, 12));
                }
            } else {
                // Type 0 responses update local state, and type 1 commands from the device are
                // acknowledged or forwarded. Other types fall through without action.
                int i7 = basePacket.type;
                if (i7 == 0) {
                    Checks.log(3, "M8BluetoothRcspCmds", "=====parseReceiveCmdResponse======::opCode:" + Integer.toHexString(i2));
                    // Several responses clear isPaired, which sendCmdAsync sets when it first
                    // sends opcode 227. Opcode 3 clears it only after a success status, because a
                    // nonzero status returns first.
                    if (i2 == 3) {
                        if (basePacket.status != 0) {
                            return;
                        }
                        bluetoothEngineImpl.updateDeviceStatus(bluetoothDeviceInfo.deviceInfo);
                        BluetoothDeviceExt bluetoothDeviceExt3 = bluetoothDeviceInfo.deviceInfo;
                        if (bluetoothDeviceExt3.isPaired) {
                            bluetoothDeviceExt3.isPaired = false;
                        }
                    } else if (i2 == 5) {
                        Checks.log(3, "M8BluetoothRcspCmds", "setMaxCommunicationMtu is Deprecated. ");
                    } else if (i2 == 15) {
                        BluetoothConnectionManager bluetoothConnectionManager2 = bluetoothEngineImpl.connectionBase;
                        String str = bluetoothDeviceInfo.deviceInfo.bleAddress;
                        bluetoothConnectionManager2.getClass();
                        if (str != null) {
                            Checks.log(4, "M8BluetoothBase", "Remove DeviceVirtualAddress".concat(str));
                            SharedPreferences.Editor edit = Checks.appContext.getSharedPreferences("AIVS_preference", 0).edit();
                            edit.remove(str);
                            edit.apply();
                        }
                    } else if (i2 == 208 || i2 == 209 || i2 == 210) {
                        return;
                    } else if (i2 == 226) {
                        UpdateFlagCommand opE2Command = (UpdateFlagCommand) commandBase;
                        if (opE2Command.statusCode == 0) {
                            UpdateInfoResponse opE2Response = (UpdateInfoResponse) opE2Command.response2;
                            if (opE2Response != null) {
                                int state = opE2Response.flag;
                                if (state == 0) {
                                    bluetoothDeviceInfo.deviceInfo.dualBackupFlag = 0;
                                    Checks.log(3, "M8BluetoothRcspCmds", "-releaseWaitingForUpdateLock- >>>> ");
                                    OtaReconnectManager reconnectManager = bluetoothEngineImpl.commandSender;
                                    reconnectManager.getClass();
                                    Checks.log(4, "M8OtaReConnectManager", "-releaseWaitingForUpdateLock-");
                                    // The pending timeout is cancelled, reconnecting stopped and a
                                    // waiter woken only when there is an active connection.
                                    // timeoutTask is set to null so a later release does not try
                                    // to cancel it again.
                                    if (reconnectManager.hasActiveConnection()) {
                                        Runnable runnable = reconnectManager.timeoutTask;
                                        if (runnable != null) {
                                            Checks.mainHandler.removeCallbacks(runnable);
                                            reconnectManager.timeoutTask = null;
                                        }
                                        reconnectManager.stopReconnect();
                                        ReconnectWaitThread reconnectWaitThread = reconnectManager.waitThread;
                                        if (reconnectWaitThread != null) {
                                            reconnectWaitThread.notifyWaiter();
                                        }
                                    }
                                    // connectedDevice is the device stored by
                                    // handleUbootUpdateMode after a successful status.
                                    BluetoothDeviceInfo bluetoothDeviceInfo2 = reconnectManager.connectedDevice;
                                    if (bluetoothDeviceInfo2 != null) {
                                        BluetoothDeviceExt bluetoothDeviceExt4 = bluetoothDeviceInfo2.deviceInfo;
                                        if (bluetoothDeviceExt4.isPaired && bluetoothDeviceInfo2 != null) {
                                            bluetoothDeviceExt4.isPaired = false;
                                        }
                                    }
                                }
                                if (state == 3) {
                                    bluetoothDeviceInfo.deviceInfo.dualBackupFlag = 1;
                                }
                            }
                        }
                    } else if (i2 == 227) {
                        if (((EnterModeCommand) commandBase).statusCode != 0) {
                            BluetoothDeviceExt bluetoothDeviceExt5 = bluetoothDeviceInfo.deviceInfo;
                            if (bluetoothDeviceExt5.isPaired) {
                                bluetoothDeviceExt5.isPaired = false;
                            }
                        }
                        Checks.log(3, "M8BluetoothRcspCmds", "Enter Update Mode Response.");
                    } else if (i2 == 228) {
                        BluetoothDeviceExt bluetoothDeviceExt6 = bluetoothDeviceInfo.deviceInfo;
                        if (bluetoothDeviceExt6.isPaired) {
                            bluetoothDeviceExt6.isPaired = false;
                        }
                    } else if (i2 == 229) {
                        return;
                    } else if (i2 == 230) {
                        // Failed reason 1031 is set only when the response status and its result
                        // are both 0. isPaired is cleared in every case.
                        OtaResponse otaResponse = (OtaResponse) commandBase;
                        if (otaResponse.statusCode == 0) {
                            OpE6Response opE6Response = (OpE6Response) otaResponse.response;
                            if (opE6Response != null && opE6Response.result == 0) {
                                bluetoothDeviceInfo.setFailedReason(1031);
                            }
                        }
                        BluetoothDeviceExt bluetoothDeviceExt7 = bluetoothDeviceInfo.deviceInfo;
                        if (bluetoothDeviceExt7.isPaired) {
                            bluetoothDeviceExt7.isPaired = false;
                        }
                    } else if (i2 == 231) {
                        handleUbootUpdateMode(bluetoothDeviceInfo, basePacket);
                    } else {
                        Checks.log(5, "M8BluetoothRcspCmds", "Receive Command " + Integer.toHexString(i2) + " response with no process");
                    }
                } else if (i7 == 1) {
                    Checks.log(3, "M8BluetoothRcspCmds", "=====parseReceiveCmd======::opCode:" + Integer.toHexString(i2));
                    // Opcode 7 is acknowledged whenever the device asks. The EDR status is acted
                    // on only while isClosed is true, and isClosed is then set to false, so later
                    // opcode 7 commands only get the acknowledgement. Status 0 reports an EDR
                    // disconnect. For status 1, a profile state other than 2 refreshes the device
                    // and reports error 8200, while a connected device without a channel type is
                    // passed to handleEdrConnected. Other statuses are ignored.
                    if (i2 == 7) {
                        ModeCommand modeCommand = (ModeCommand) commandBase;
                        modeCommand.opCodeSn = basePacket.opCodeSn;
                        if (basePacket.hasResponse == 1) {
                            modeCommand.statusCode = 0;
                            sendCmdResponse(bluetoothDeviceInfo, modeCommand);
                        }
                        boolean isClosed = bluetoothDeviceInfo.isClosed;
                        if (isClosed) {
                            bluetoothDeviceInfo.isClosed = !isClosed;
                            BluetoothDeviceExt bluetoothDeviceExt8 = bluetoothDeviceInfo.deviceInfo;
                            BluetoothDevice bluetoothDevice = bluetoothDeviceExt8.edrDevice;
                            int edrStatus = ((EdrStatusParam) modeCommand.param).status;
                            if (edrStatus == 0) {
                                Checks.log(5, "M8BluetoothRcspCmds", "CMD_F2A_EDR_STATUS --> DISCONNECTED.");
                                bluetoothEngineImpl.profileManager.onEdrDisconnected(bluetoothDeviceInfo);
                            } else if (edrStatus == 1) {
                                Checks.log(5, "M8BluetoothRcspCmds", "CMD_F2A_EDR_STATUS --> CONNECTED.");
                                if (2 != bluetoothEngineImpl.profileManager.getConnectionState(bluetoothDevice)) {
                                    bluetoothEngineImpl.updateDeviceStatus(bluetoothDeviceExt8);
                                    BaseError baseError = new BaseError(2, "Cannot connect Edr, need to reset device", 8200);
                                    bluetoothEngineImpl.connectionBase.notifyDeviceAction(bluetoothDeviceExt8, baseError);
                                } else if (!bluetoothDeviceExt8.hasChannelType()) {
                                    bluetoothEngineImpl.statusNotifier.handleEdrConnected(bluetoothDeviceInfo);
                                }
                            }
                        }
                    } else if (i2 == 13) {
                        // The acknowledgement is sent before the mode is applied. The mode goes to
                        // handleLowPowerMode unchanged, so only 0 and 1 have any effect.
                        LowPowerModeCmd lowPowerModeCmd = (LowPowerModeCmd) commandBase;
                        lowPowerModeCmd.opCodeSn = basePacket.opCodeSn;
                        if (basePacket.hasResponse == 1) {
                            lowPowerModeCmd.statusCode = 0;
                            sendCmdResponse(bluetoothDeviceInfo, lowPowerModeCmd);
                        }
                        handleLowPowerMode(bluetoothDeviceInfo, ((LowPowerModeParam) lowPowerModeCmd.param).mode);
                    } else if (i2 == 80) {
                        bluetoothEngineImpl.auth.handleAuthCheck(bluetoothDeviceInfo, commandBase);
                    } else if (i2 == 81) {
                        BluetoothAuth bluetoothAuth = bluetoothEngineImpl.auth;
                        bluetoothAuth.getClass();
                        if (bluetoothDeviceInfo.authStage != 2) {
                            Checks.logError("M8BluetoothAuth", "handleReceiveAuthSendCalcResult: unknown auth stage:" + bluetoothDeviceInfo.authStage);
                        } else {
                            CommandWithParam commandWithParam = (AuthResultCmd) commandBase;
                            AuthResultParam authResultParam = (AuthResultParam) commandWithParam.param;
                            int result = authResultParam.result;
                            authResultParam.isResponse = true;
                            authResultParam.packetType = 1;
                            commandWithParam.param = authResultParam;
                            BluetoothDeviceExt bluetoothDeviceExt9 = bluetoothDeviceInfo.deviceInfo;
                            bluetoothAuth.hostImpl.sendCommandResponse(bluetoothDeviceExt9, commandBase);
                            if (result == 0) {
                                Checks.log(3, "M8BluetoothAuth", "handleReceiveAuthSendCalcResult: ---AUTH_STAGE_OK-- >>> auth ok");
                                bluetoothDeviceInfo.authStage = 3;
                                bluetoothAuth.startAuthProcess(bluetoothDeviceInfo);
                            } else {
                                Checks.logError("M8BluetoothAuth", "handleReceiveAuthSendCalcResult: result:" + result);
                                bluetoothAuth.sendAuthFailure(bluetoothDeviceExt9);
                            }
                        }
                    } else {
                        // Any other supported device command is posted to the main thread for the
                        // connection manager as task kind 11.
                        Checks.log(5, "M8BluetoothRcspCmds", "Handler::opCode:" + Integer.toHexString(i2) + " to Upper App Process");
                        BluetoothConnectionManager bluetoothConnectionManager3 = bluetoothEngineImpl.connectionBase;
                        BluetoothDeviceExt bluetoothDeviceExt10 = bluetoothDeviceInfo.deviceInfo;
                        bluetoothConnectionManager3.getClass();
                        Checks.mainHandler.post(new TaskRunnable(bluetoothConnectionManager3, bluetoothDeviceExt10, commandBase, 11));
                    }
                }
            }
        } else {
            // opcode 241 carries a vendor specific custom opcode
            int i3 = ((CustomCommand) commandBase).customParam.customOpCode;
            // The custom opcode list depends on vendor and product. Vendor 1494 accepts only
            // product 8452. Vendor 10007 splits among products 8452, 13503 and 20506, 20508 or
            // 20512. Vendor 23117 accepts 44033, 47620, 59905 and 59906. Any other pair is logged
            // and dropped with no reply, even when the packet asks for one.
            BluetoothDeviceExt bluetoothDeviceExt2 = bluetoothDeviceInfo.deviceInfo;
            int i4 = bluetoothDeviceExt2.vendorId;
            if (i4 == 1494) {
                if (bluetoothDeviceExt2.productId != 8452) {
                    Checks.log(5, "M8BluetoothRcspCmds", "OneMore invalid product ID ");
                } else {
                    // Product 8452 uses the same two-entry list under vendor 1494 and vendor
                    // 10007.
                    handleAi2000Cmd(bluetoothDeviceInfo, commandBase, basePacket, i3);
                }
            } else if (i4 == 10007) {
                int i5 = bluetoothDeviceExt2.productId;
                if (i5 == 8452) {
                    handleAi2000Cmd(bluetoothDeviceInfo, commandBase, basePacket, i3);
                } else if (i5 == 13503) {
                    // Each list below is built on first use and kept for later packets. An opcode
                    // outside its list gets a status 2 reply echoing the sequence number when one
                    // is requested; an opcode inside goes on to handleCustomCmd.
                    if (AnbeiCustomOpCodes.opCodes == null) {
                        ArrayList arrayList = new ArrayList();
                        AnbeiCustomOpCodes.opCodes = arrayList;
                        arrayList.add(1);
                    }
                    if (!AnbeiCustomOpCodes.opCodes.contains(Integer.valueOf(i3))) {
                        Checks.log(5, "M8BluetoothRcspCmds", "=====JieLi Anbei parseReceiveUnSupportCmd======::customOpCode:" + Integer.toHexString(i3));
                        if (basePacket.hasResponse == 1) {
                            CommandBase commandBase4 = new CommandBase(basePacket.opCode, "unknownCommand " + Integer.toHexString(i3));
                            commandBase4.opCodeSn = basePacket.opCodeSn;
                            commandBase4.statusCode = 2;
                            sendCmdResponse(bluetoothDeviceInfo, commandBase4);
                        }
                    } else {
                        handleCustomCmd(bluetoothDeviceInfo, commandBase, basePacket, i3);
                    }
                } else if (i5 == 20506 || i5 == 20508 || i5 == 20512) {
                    // These three products share one list holding 1 and 2.
                    if (Air2sCustomOpCodes.opCodes == null) {
                        ArrayList arrayList2 = new ArrayList();
                        Air2sCustomOpCodes.opCodes = arrayList2;
                        arrayList2.add(1);
                        Air2sCustomOpCodes.opCodes.add(2);
                    }
                    if (!Air2sCustomOpCodes.opCodes.contains(Integer.valueOf(i3))) {
                        Checks.log(5, "M8BluetoothRcspCmds", "=====OneMore_Air2s parseReceiveUnSupportCmd======::customOpCode:" + Integer.toHexString(i3));
                        if (basePacket.hasResponse == 1) {
                            CommandBase commandBase5 = new CommandBase(basePacket.opCode, "unknownCommand " + Integer.toHexString(i3));
                            commandBase5.opCodeSn = basePacket.opCodeSn;
                            commandBase5.statusCode = 2;
                            sendCmdResponse(bluetoothDeviceInfo, commandBase5);
                        }
                    } else {
                        handleCustomCmd(bluetoothDeviceInfo, commandBase, basePacket, i3);
                    }
                } else {
                    Checks.log(5, "M8BluetoothRcspCmds", "OneMore invalid product ID ");
                }
            } else if (i4 != 23117) {
                Checks.log(5, "M8BluetoothRcspCmds", "invalid vendor ID " + Integer.toHexString(bluetoothDeviceInfo.deviceInfo.vendorId));
            } else {
                int i6 = bluetoothDeviceExt2.productId;
                if (i6 == 44033 || i6 == 47620 || i6 == 59905 || i6 == 59906) {
                    // This list holds 1 to 24, 66 and 81 to 86.
                    if (Nzbt01CustomOpCodes.opCodes == null) {
                        ArrayList arrayList3 = new ArrayList();
                        Nzbt01CustomOpCodes.opCodes = arrayList3;
                        arrayList3.add(1);
                        Nzbt01CustomOpCodes.opCodes.add(2);
                        Nzbt01CustomOpCodes.opCodes.add(3);
                        Nzbt01CustomOpCodes.opCodes.add(4);
                        Nzbt01CustomOpCodes.opCodes.add(5);
                        Nzbt01CustomOpCodes.opCodes.add(6);
                        Nzbt01CustomOpCodes.opCodes.add(7);
                        Nzbt01CustomOpCodes.opCodes.add(8);
                        Nzbt01CustomOpCodes.opCodes.add(9);
                        Nzbt01CustomOpCodes.opCodes.add(10);
                        Nzbt01CustomOpCodes.opCodes.add(11);
                        Nzbt01CustomOpCodes.opCodes.add(12);
                        Nzbt01CustomOpCodes.opCodes.add(13);
                        Nzbt01CustomOpCodes.opCodes.add(14);
                        Nzbt01CustomOpCodes.opCodes.add(15);
                        Nzbt01CustomOpCodes.opCodes.add(15);
                        Nzbt01CustomOpCodes.opCodes.add(16);
                        Nzbt01CustomOpCodes.opCodes.add(17);
                        Nzbt01CustomOpCodes.opCodes.add(18);
                        Nzbt01CustomOpCodes.opCodes.add(19);
                        Nzbt01CustomOpCodes.opCodes.add(20);
                        Nzbt01CustomOpCodes.opCodes.add(21);
                        Nzbt01CustomOpCodes.opCodes.add(22);
                        Nzbt01CustomOpCodes.opCodes.add(23);
                        Nzbt01CustomOpCodes.opCodes.add(24);
                        Nzbt01CustomOpCodes.opCodes.add(66);
                        Nzbt01CustomOpCodes.opCodes.add(81);
                        Nzbt01CustomOpCodes.opCodes.add(82);
                        Nzbt01CustomOpCodes.opCodes.add(83);
                        Nzbt01CustomOpCodes.opCodes.add(84);
                        Nzbt01CustomOpCodes.opCodes.add(85);
                        Nzbt01CustomOpCodes.opCodes.add(86);
                    }
                    if (!Nzbt01CustomOpCodes.opCodes.contains(Integer.valueOf(i3))) {
                        Checks.log(5, "M8BluetoothRcspCmds", "=====ZiMi_NZBT01 parseReceiveUnSupportCmd======::customOpCode:" + Integer.toHexString(i3));
                        if (basePacket.hasResponse == 1) {
                            CommandBase commandBase6 = new CommandBase(basePacket.opCode, "unknownCommand " + Integer.toHexString(i3));
                            commandBase6.opCodeSn = basePacket.opCodeSn;
                            commandBase6.statusCode = 2;
                            sendCmdResponse(bluetoothDeviceInfo, commandBase6);
                        }
                    } else {
                        handleCustomCmd(bluetoothDeviceInfo, commandBase, basePacket, i3);
                    }
                } else {
                    Checks.log(5, "M8BluetoothRcspCmds", "ZiMi invalid vendor ID");
                }
            }
        }
    }

    /**
     * Sends a command and reports the outcome through commandCallback. A null command, a null
     * device or an unauthenticated device calls onError with 12290 and the command's opcode when
     * it is known; the device passed to onError may then be null. Otherwise the command gets a new
     * sequence number and a target app, is encoded as a request packet, and is queued with its
     * timeout and callback on the device's MmaManager.
     */
    public final void sendCmdAsync(BluetoothDeviceInfo bluetoothDeviceInfo, CommandBase commandBase, int i, CommandCallback commandCallback) {
        if (commandBase != null && bluetoothDeviceInfo != null) {
            BluetoothEngineImpl bluetoothEngineImpl = (BluetoothEngineImpl) this.target;
            bluetoothEngineImpl.auth.getClass();
            if (BluetoothAuth.isAuthenticated(bluetoothDeviceInfo)) {
                int opCode = commandBase.opCode;
                BluetoothDeviceExt bluetoothDeviceExt = bluetoothDeviceInfo.deviceInfo;
                if (opCode == 227) {
                    FragmentViewUtils.appendAndLog(new StringBuilder("isEnterUpdateMode : ").append(bluetoothDeviceExt.isPaired).append(", dualBackupFlag : "), bluetoothDeviceExt.dualBackupFlag,
                            5, "M8BluetoothRcspCmds");
                    // The first 227 sent while isPaired is false sets it. With dualBackupFlag 0
                    // the device is marked secure and the whole send is handed to the reconnect
                    // manager with the same timeout and callback, skipping the sequence and queue
                    // steps below. With a dual backup, or when isPaired is already true, 227 is
                    // sent directly like any other command.
                    if (!bluetoothDeviceExt.isPaired) {
                        bluetoothDeviceExt.isPaired = true;
                        // without a dual backup the update goes through the reconnect manager
                        if (bluetoothDeviceExt.dualBackupFlag == 0) {
                            bluetoothDeviceExt.isSecure = true;
                            bluetoothEngineImpl.commandSender.startReconnect(bluetoothDeviceInfo, commandBase, i, commandCallback);
                            return;
                        }
                    }
                }
                // Assigned before encoding so that the packet carries it. Replies from
                // sendCmdResponse instead keep the sequence number copied from the incoming
                // packet.
                commandBase.opCodeSn = BluetoothDeviceInfo.nextSequence();
                setTargetApp(commandBase);
                // The second argument is 1 here and 0 in sendCmdResponse. DataInfo type 0, the
                // timeout and the callback are set only for requests.
                BasePacket packet = CommandCodec.toPacket(commandBase, 1);
                if (packet != null) {
                    DataInfo dataInfo = new DataInfo();
                    dataInfo.type = 0;
                    dataInfo.basePacket = packet;
                    dataInfo.timeoutMs = i;
                    dataInfo.callback = commandCallback;
                    MmaManager mmaManager = bluetoothDeviceInfo.mmaManager;
                    // One MmaManager is kept per device info and created on its first send, so
                    // commands and replies for a device go through the same manager.
                    if (mmaManager == null) {
                        mmaManager = new MmaManager(bluetoothEngineImpl, bluetoothDeviceInfo);
                        bluetoothDeviceInfo.mmaManager = mmaManager;
                    }
                    mmaManager.postData(dataInfo);
                    return;
                }
                // If encoding fails, error 4097 goes only to notifyDeviceAction; commandCallback
                // is not called on this path.
                Checks.logError("M8BluetoothRcspCmds", "-sendCmdAsync- ConvertCommand " + commandBase.toString() + "to sendPacket error.Param error...");
                BaseError baseError = new BaseError(3, "parameter error..", 4097);
                baseError.opCode = commandBase.opCode;
                bluetoothEngineImpl.connectionBase.notifyDeviceAction(bluetoothDeviceExt, baseError);
                return;
            }
        }
        Checks.logError("M8BluetoothRcspCmds", "-sendCmdAsync- send command failed");
        if (commandCallback != null) {
            BaseError baseError2 = new BaseError(3, "send command failed.", 12290);
            if (commandBase != null) {
                baseError2.opCode = commandBase.opCode;
            }
            commandCallback.onError(bluetoothDeviceInfo == null ? null : bluetoothDeviceInfo.deviceInfo, baseError2);
        }
    }

    /**
     * Sends a reply without a callback or timeout. The caller sets opCodeSn and statusCode
     * beforehand, as the handlers in handleReceiveCmd do from the incoming packet. The same null
     * and authentication checks as sendCmdAsync apply. A failed encoding reports 12293 and a
     * refused send reports 12290, both through notifyDeviceAction.
     */
    public final void sendCmdResponse(BluetoothDeviceInfo bluetoothDeviceInfo, CommandBase commandBase) {
        if (commandBase != null && bluetoothDeviceInfo != null) {
            BluetoothEngineImpl bluetoothEngineImpl = (BluetoothEngineImpl) this.target;
            bluetoothEngineImpl.auth.getClass();
            if (BluetoothAuth.isAuthenticated(bluetoothDeviceInfo)) {
                setTargetApp(commandBase);
                BasePacket packet = CommandCodec.toPacket(commandBase, 0);
                if (packet != null) {
                    Checks.log(3, "M8BluetoothRcspCmds", "-sendCmdResponse- type " + commandBase.type + " opCode:" + Integer.toHexString(commandBase.opCode) + " status " + commandBase.statusCode);
                    DataInfo dataInfo = new DataInfo();
                    dataInfo.basePacket = packet;
                    MmaManager mmaManager = bluetoothDeviceInfo.mmaManager;
                    if (mmaManager == null) {
                        mmaManager = new MmaManager(bluetoothEngineImpl, bluetoothDeviceInfo);
                        bluetoothDeviceInfo.mmaManager = mmaManager;
                    }
                    mmaManager.postData(dataInfo);
                    return;
                }
                Checks.logError("M8BluetoothRcspCmds", "-sendCmdResponse- ConvertCommand " + commandBase.toString() + "to sendPacket error.Param error...");
                BaseError baseError2 = new BaseError(3, "command format is error..", 12293);
                baseError2.opCode = commandBase.opCode;
                bluetoothEngineImpl.connectionBase.notifyDeviceAction(bluetoothDeviceInfo.deviceInfo, baseError2);
                return;
            }
        }
        Checks.logError("M8BluetoothRcspCmds", "-sendCmdResponse- Current DeviceStatus not support sendData or Invalid Command");
        BaseError baseError = new BaseError(3, "send command failed.", 12290);
        if (commandBase != null) {
            baseError.opCode = commandBase.opCode;
        }
        ((BluetoothEngineImpl) this.target).connectionBase.notifyDeviceAction(bluetoothDeviceInfo.deviceInfo, baseError);
    }

    /**
     * Finds the target app code for the engine's package name. The code is the key of the first
     * entry in BasePacket.targetApps, in the map's iteration order, whose list contains that name.
     * Example: with an entry 2 mapping to a list that holds the package name, targetApp becomes 2;
     * when no list matches it stays 0.
     */
    public final void setTargetApp(CommandBase commandBase) {
        String packageName = ((BluetoothEngineImpl) this.target).packageName;
        Iterator it = BasePacket.targetApps.entrySet().iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Map.Entry entry = (Map.Entry) it.next();
            if (((List) entry.getValue()).contains(packageName)) {
                i = (Integer) entry.getKey();
                break;
            }
        }
        commandBase.targetApp = i;
    }
}
