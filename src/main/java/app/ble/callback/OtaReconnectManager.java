/*
 * Coordinates reconnection of a device around an update. startReconnect sends a target-info
 * command, arms a 30 second timeout task and starts a ReconnectWaitThread that blocks on lock
 * while the recorded device's isSecure flag stays set. onUpdateFailed clears that flag through
 * stopReconnect and wakes the waiter, which then sends the caller's command only if the timeout
 * task is still pending. checkNeedReconnect, for devices with isSecure set, schedules
 * reconnectTask on the main handler 500 ms later once bleStatus or sppStatus, whichever
 * hasChannelType selects, is 0.
 */
package app.ble.callback;

import android.bluetooth.BluetoothDevice;

import protocol.CommandBase;
import callback.CommandCallback;
import common.Checks;
import app.callbacks.VolumeUpdateRunnable;
import app.bluetooth.BluetoothCallbackAdapter;
import bluetooth.BluetoothDeviceExt;
import bluetooth.BluetoothDeviceInfo;
import bluetooth.rcsp.RcspCommandHandler;
import app.util.FragmentViewUtils;
import command.TargetInfoResponse;
import packet.IntPacket;

public final class OtaReconnectManager {

    public final BluetoothEngineImpl connectionManager;

    public final BluetoothCallbackAdapter stateCallback = new BluetoothCallbackAdapter(6, this);

    /**
     * Monitor shared with ReconnectWaitThread; its wait and notify both run while holding it.
     */
    public final Object lock = new Object();

    public BluetoothDeviceInfo connectedDevice;

    /**
     * Pending 30 second timeout posted by startReconnect; ReconnectWaitThread treats a non-null
     * value as permission to send its command.
     */
    public Runnable timeoutTask;

    /**
     * Non-null while a wait is in progress, which makes startReconnect do nothing; the thread
     * clears it when it ends.
     */
    public ReconnectWaitThread waitThread;

    public int reconnectStatus;

    public final RcspCommandHandler failureCallback = new RcspCommandHandler(7, this);

    public final VolumeUpdateRunnable reconnectTask = new VolumeUpdateRunnable(25, this);
    public boolean reconnecting;

    public BluetoothDeviceInfo pendingDevice;

    public OtaReconnectManager(BluetoothEngineImpl connectionManager) {
        if (connectionManager != null) {
            this.connectionManager = connectionManager;
            this.connectionManager.addListener(stateCallback);
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Null devices and devices without isSecure are ignored. A device whose hasChannelType is true
     * needs bleStatus 0; otherwise it needs sppStatus 0 and neither A2DP nor HFP at status 2.
     */
    public final void checkNeedReconnect(BluetoothDeviceInfo device) {
        if (device != null) {
            boolean reconnectEnabled = false;
            BluetoothDeviceExt deviceExt = device.deviceInfo;
            if (deviceExt.isSecure) {
                reconnectEnabled = true;
            }

            if (reconnectEnabled) {
                StringBuilder message = new StringBuilder()
                        .append("-checkNeedReConnect- isUseBle : ");
                message.append(deviceExt.hasChannelType() ? "ble" : "spp");
                message.append(" , status : ");
                message.append(0);
                message.append(" , mConnectedDevice : ");
                message.append(device.toString());
                Checks.log(4, "M8OtaReConnectManager", message.toString());
                VolumeUpdateRunnable task;
                if (deviceExt.hasChannelType()) {
                    if (device.bleStatus != 0) {
                        return;
                    }

                    // Removing before posting keeps one pending run: three calls within 500 ms
                    // still lead to a single reconnectTask run, 500 ms after the last call.
                    Checks.mainHandler.removeCallbacks(reconnectTask);
                    task = reconnectTask;
                    Checks.mainHandler.postDelayed(task, 500);
                } else {
                    BluetoothDevice edrDevice = deviceExt.edrDevice;
                    BluetoothEngineImpl engine = connectionManager;
                    int a2dpStatus = engine.profileManager.getA2dpStatus(edrDevice);
                    int hfpStatus = engine.profileManager.getHfpStatus(edrDevice);
                    FragmentViewUtils.appendAndLog(new StringBuilder("-checkNeedReConnect- spp priority.Device: ")
                            .append(edrDevice).append(" deviceA2dpStatus: ").append(a2dpStatus)
                            .append(",deviceHfpStatus: "), hfpStatus, 4, "M8OtaReConnectManager");
                    // A connected A2DP or HFP profile takes priority over reconnecting SPP
                    if (a2dpStatus == 2 || hfpStatus == 2) {
                        return;
                    }

                    int sppStatus = device.sppStatus;
                    if (sppStatus != 0) {
                        // With sppStatus 2 or 4 and no mandatory upgrade the engine is told the
                        // device disconnected; every non-zero status ends the check without
                        // scheduling.
                        if (!deviceExt.mandatoryUpgrade && (sppStatus == 2 || sppStatus == 4)) {
                            engine.statusNotifier.onDeviceDisconnected(device);
                        }
                        return;
                    }

                    Checks.mainHandler.removeCallbacks(this.reconnectTask);
                    task = this.reconnectTask;
                    Checks.mainHandler.postDelayed(task, 500);
                }
            }
        }

    }

    /**
     * Acts only while a wait is active. Cancelling timeoutTask before waking the waiter means the
     * waiter finds it null and sends no command.
     */
    public final void onUpdateFailed() {
        Checks.logWarn("M8OtaReConnectManager", ">>>>>>>>>>>>>>>>>>> failedToUpdate <<<<<<<<<<<<<<<<<<<<<<<<<<<");
        if (hasActiveConnection()) {
            Checks.logWarn("M8OtaReConnectManager", "-failedToUpdate- >>>>> stop reconnect -----");
            if (timeoutTask != null) {
                Checks.mainHandler.removeCallbacks(timeoutTask);
                timeoutTask = null;
            }

            // Clears isSecure first, because the waiter re-checks hasActiveConnection after waking
            // and would wait again if the flag were still set.
            stopReconnect();
            ReconnectWaitThread thread = waitThread;
            if (thread != null) {
                thread.notifyWaiter();
            }

            BluetoothDeviceInfo device = connectedDevice;
            if (device != null) {
                device.deviceInfo.isPaired = false;
            }

            connectedDevice = null;
        }

    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        BluetoothCallbackAdapter callback = this.stateCallback;
        BluetoothEngineImpl engine = this.connectionManager;
        engine.removeListener(callback);
    }

    /**
     * True while a device is recorded and its isSecure flag is set; this is the loop condition of
     * ReconnectWaitThread.
     */
    public final boolean hasActiveConnection() {
        BluetoothDeviceInfo device = connectedDevice;
        return (device != null) && device.deviceInfo.isSecure;
    }

    /**
     * Does not notify the waiter; notifyWaiter must follow, as in onUpdateFailed, for the waiting
     * thread to see the cleared flag.
     */
    public final void stopReconnect() {
        BluetoothDeviceInfo device = connectedDevice;
        if (device != null) {
            device.deviceInfo.isSecure = false;
        }

        reconnecting = false;
    }

    /**
     * Ignored while a previous wait thread is still set. command, timeout and callback are held by
     * the wait thread and used only when its wait ends with timeoutTask still pending; callback
     * also goes to the timeout task.
     */
    public final void startReconnect(BluetoothDeviceInfo device, CommandBase command, int timeout, CommandCallback callback) {
        if (waitThread == null) {
            this.connectedDevice = device;
            this.reconnecting = true;
            // Sent with a 2000 ms timeout; failureCallback receives its outcome.
            connectionManager.rcspCmdHandler.sendCmdAsync(device, new TargetInfoResponse(new IntPacket(-1)), 2000, failureCallback);
            if (timeoutTask != null) {
                Checks.mainHandler.removeCallbacks(timeoutTask);
                timeoutTask = null;
            }

            timeoutTask = new EngineTask(28, this, callback);
            Checks.mainHandler.postDelayed(this.timeoutTask, 30000L);
            waitThread = new ReconnectWaitThread(this, command, timeout, callback);
            waitThread.start();
        }

    }
}
