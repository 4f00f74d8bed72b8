/*
 * Carries every posted or delayed step of the Bluetooth engine in one Runnable type, and kind
 * selects the step. Whoever creates a task must pair the kind with the matching target and arg
 * types, or run fails on a cast. Kind 29 and any kind the switch does not list take the default
 * branch, the profile retry. A handler removes a task by identity; BluetoothDeviceHolder keeps its
 * pending retry in retryTask for that reason.
 */
package app.ble.callback;

import android.bluetooth.BluetoothDevice;

import bluetooth.BluetoothDeviceExt;
import bluetooth.BluetoothDeviceInfo;
import callback.CommandCallback;
import callbacks.BluetoothListener;
import common.Checks;
import protocol.BaseError;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Runnables of the Bluetooth engine; kind decides what target and arg are and what run does.
 * 20: hands a result to the consumers of an MmaManager result holder. 21: tells the listeners of a
 * BluetoothConnectionManager that the active A2DP device changed. 22: reconnects a device after
 * its classic link was dropped (BleCommandCallback). 24: moves a device from BLE to its SPP
 * channel (BleCommandCallback). 28: ends an OTA reconnect that timed out (OtaReconnectManager).
 * 29: retries the profile connection of a BluetoothDeviceHolder.
 */
public final class EngineTask implements Runnable {
    public final int kind;
    /**
     * Both fields are untyped, and run casts them anew for each kind.
     */
    public final Object target;
    public final Object arg;

    public EngineTask(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    /** Retry of connectByProfiles for the device of info, 5 s after a failed attempt. */
    public EngineTask(BluetoothDeviceHolder holder, BluetoothDeviceInfo info) {
        // The default branch reads this pair: target as the BluetoothDeviceHolder and arg as the
        // BluetoothDeviceInfo.
        this(29, holder, info);
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 20: {
                app.headset.mma.MmaManager manager = (app.headset.mma.MmaManager) this.target;
                // The manager's owner field holds the waiting consumers; when it is null the
                // result is dropped.
                Collection consumers = (Collection) manager.owner;
                if (consumers != null) {
                    for (Object consumer : consumers) {
                        ((Consumer<Object>) consumer).accept(this.arg);
                    }
                }
                return;
            }
            case 21: {
                BluetoothConnectionManager manager = (BluetoothConnectionManager) this.target;
                Checks.log(4, "M8BluetoothBase", "active device changed : " + (BluetoothDevice) this.arg);
                // A null listener list means nobody is told of the change.
                CopyOnWriteArrayList listeners = manager.listeners;
                if (listeners != null) {
                    for (Object listener : listeners) {
                        ((BluetoothListener) listener).onActiveDeviceChanged();
                    }
                }
                return;
            }
            case 22: {
                BleCommandCallback callback = (BleCommandCallback) this.target;
                BluetoothDeviceExt ext = (BluetoothDeviceExt) this.arg;
                Checks.log(4, "M8BluetoothBle", "-disconnectClassicBluetoothDeviceAndReconnect- reconnect : " + ext);
                // The device is handed back to the engine's connect, the same entry point used for
                // a first connection.
                callback.owner.manager.connect(ext);
                return;
            }
            case 24: {
                BleCommandCallback callback = (BleCommandCallback) this.target;
                BluetoothDeviceExt ext = (BluetoothDeviceExt) this.arg;
                BluetoothEngineImpl engine = callback.owner.manager;
                // The device is looked up again, because it may have left the engine between
                // posting and running.
                BluetoothDeviceInfo info = engine.connectedDevices.find(ext);
                if (info == null) {
                    Checks.logError("M8BluetoothBle", "-notifyCommunicationWay- device not found : " + ext);
                    return;
                }
                Checks.log(4, "M8BluetoothBle", "-notifyCommunicationWay- switch to spp : " + ext);
                // An open BLE link is closed before SPP starts; a bleStatus of 0 means there is
                // nothing to close.
                if (info.bleStatus != 0) {
                    callback.owner.disconnectDevice(info);
                }
                engine.statusNotifier.connectSpp(info);
                return;
            }
            case 28: {
                OtaReconnectManager manager = (OtaReconnectManager) this.target;
                CommandCallback callback = (CommandCallback) this.arg;
                Checks.logWarn("M8OtaReConnectManager", "-reconnect- timeout");
                BluetoothDeviceInfo device = manager.connectedDevice;
                // Clearing the field records that this timeout has already fired, before the
                // reconnect stops.
                manager.timeoutTask = null;
                manager.stopReconnect();
                ReconnectWaitThread thread = manager.waitThread;
                if (thread != null) {
                    // Wakes the thread waiting on the reconnect, so it does not keep waiting after
                    // the timeout.
                    thread.notifyWaiter();
                }
                if (callback != null) {
                    callback.onError(device != null ? device.deviceInfo : null, new BaseError(3, "reconnect device timeout.", 12295));
                }
                return;
            }
            default: {
                BluetoothDeviceHolder holder = (BluetoothDeviceHolder) this.target;
                BluetoothDeviceInfo info = (BluetoothDeviceInfo) this.arg;
                // Cleared first, because handleProfileStatus fails a connection only while
                // retryTask is null, so later profile drops are handled again.
                holder.retryTask = null;
                BluetoothDevice device = info.deviceInfo.edrDevice;
                Checks.log(4, "M8BluetoothEdr", "-retry connectByProfiles- device : " + device);
                // Both hidden connect calls returning false gives 1. The attempt is then failed
                // only if this device is still the pending one, with 512 added to its status code
                // and status 5 reported.
                if (holder.connectByProfiles(device) != 0 && holder.isConnectingDevice(info.deviceInfo)) {
                    holder.pendingDevice = null;
                    holder.requestingUuid = false;
                    info.deviceInfo.setFailedReason(info.deviceInfo.getStatusCode() | 512);
                    holder.engine.connectionBase.notifyConnectionStatus(info.deviceInfo, 5);
                }
            }
        }
    }
}
