/*
 * Runs on the main handler and turns one device event into listener callbacks. Kinds 0 to 5 each
 * forward the event to a single BluetoothListener method and return. Kind 6, set by the
 * three-argument constructor and posted by notifyConnectionStatus, takes the full connection path,
 * as does any kind outside 0 to 5. That path fills in the classic name and stores the virtual
 * address. It then updates the shared BluetoothDeviceInfo in the engine's connectedDevices and
 * cancels a matching connect timeout. Last, it calls onConnection unless the state did not change.
 */
package app.ble.callback;

import android.content.SharedPreferences;
import android.text.TextUtils;

import bluetooth.BluetoothDeviceExt;
import bluetooth.BluetoothDeviceInfo;
import callbacks.BluetoothListener;
import common.Checks;
import ble.HexUtil;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConnectionStateTask implements Runnable {
    public final int kind;
    public final BluetoothConnectionManager manager;
    public final int status;
    public final BluetoothDeviceExt device;


    /**
     * setDeviceState uses kind 1 and notifyDeviceUpdate uses kind 2; kinds 0, 3 and 5 pass the
     * status to onHfpStatus, onA2dpStatus and onBondStatus.
     */
    public ConnectionStateTask(BluetoothConnectionManager manager, BluetoothDeviceExt device, int status, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.device = device;
        this.status = status;
    }

    // Connection state change of the device.
    public ConnectionStateTask(int status, BluetoothDeviceExt device, BluetoothConnectionManager manager) {
        this.kind = 6;
        this.manager = manager;
        this.status = status;
        this.device = device;
    }

    @Override
    public void run() {
        int kind = this.kind;
        BluetoothConnectionManager manager = this.manager;
        int status = this.status;
        BluetoothDeviceExt device = this.device;
        CopyOnWriteArrayList listeners;
        // Kinds 0 to 5 return right after their callback, so none of the state handling below runs
        // for them.
        switch (kind) {
            case 0:
                listeners = manager.listeners;
                if (listeners != null) {
                    Iterator iterator = listeners.iterator();

                    while (iterator.hasNext()) {
                        BluetoothListener listener = (BluetoothListener) iterator.next();
                        listener.onHfpStatus(device, status);
                    }
                }

                return;
            case 1:
                listeners = manager.listeners;
                if (listeners != null) {
                    Iterator iterator = listeners.iterator();

                    while (iterator.hasNext()) {
                        BluetoothListener listener = (BluetoothListener) iterator.next();
                        listener.onPowerMode();
                    }
                }

                return;
            case 2:
                listeners = manager.listeners;
                if (listeners != null) {
                    Iterator iterator = listeners.iterator();

                    while (iterator.hasNext()) {
                        BluetoothListener listener = (BluetoothListener) iterator.next();
                        listener.onSppStatus(device, status);
                    }
                }

                return;
            case 3:
                listeners = manager.listeners;
                if (listeners != null) {
                    Iterator iterator = listeners.iterator();

                    while (iterator.hasNext()) {
                        BluetoothListener listener = (BluetoothListener) iterator.next();
                        listener.onA2dpStatus(device, status);
                    }
                }

                return;
            case 4:
                listeners = manager.listeners;
                if (listeners != null) {
                    Iterator iterator = listeners.iterator();

                    while (iterator.hasNext()) {
                        BluetoothListener listener = (BluetoothListener) iterator.next();
                        listener.onBleStatus(device);
                    }
                }

                return;
            case 5:
                listeners = manager.listeners;
                if (listeners != null) {
                    Iterator iterator = listeners.iterator();

                    while (iterator.hasNext()) {
                        BluetoothListener listener = (BluetoothListener) iterator.next();
                        listener.onBondStatus(device, status);
                    }
                }

                return;
            default:
                break;
        }

        // For status 2 or 4, a missing edrName is taken from the classic device, and an existing
        // name is kept.
        if ((status == 4 || status == 2) && device != null && TextUtils.isEmpty(device.edrName) && device.edrDevice != null) {
            device.edrName = device.edrDevice.getName();
        }

        // Remember the device's virtual address under its BLE address.
        if ((status == 4 || status == 2) && device != null && device.bleAddress != null && device.rawData != null) {
            String bleAddress = device.bleAddress;
            byte[] rawData = device.rawData;
            String virtualAddress = HexUtil.toHexString(rawData.length, rawData);
            Checks.log(4, "M8BluetoothConnectionManager", "Set Device bleAddress:" + bleAddress + " sVirtualAddress:" + virtualAddress);
            // Mode 0 is Context.MODE_PRIVATE; apply writes asynchronously, and a later event for
            // the same BLE address overwrites the stored string.
            SharedPreferences.Editor editor = Checks.appContext.getSharedPreferences("AIVS_preference", 0).edit();
            editor.putString(bleAddress, virtualAddress);
            editor.apply();
        }

        BluetoothEngineImpl engine = manager.host;
        BluetoothDeviceInfo deviceInfo = engine.connectedDevices.findDeviceInfo(device);
        // Both flags compare the new status with channelStatus before it is updated below. A
        // status 4 while channelStatus is already 2 sets alreadyConnected. Status 2 on a channel
        // at 2, and status 5 on a channel at 0, are not flagged and still reach listeners.
        int alreadyConnected = 0;
        int alreadyDisconnected = 0;
        if (deviceInfo != null) {
            if (status == 4 && deviceInfo.channelStatus == 2) {
                alreadyConnected = 1;
            }

            if (status == 0 && deviceInfo.channelStatus == 0) {
                alreadyDisconnected = 1;
            }

            // Mapping: status 0 and 5 give channelStatus 0, 1 gives 1, and 2 and 4 give 2; any
            // other status leaves it unchanged.
            if (status != 0) {
                if (status == 1) {
                    deviceInfo.channelStatus = 1;
                } else if (status == 2 || status == 4) {
                    deviceInfo.channelStatus = 2;
                } else if (status == 5) {
                    deviceInfo.channelStatus = 0;
                }
            } else {
                deviceInfo.channelStatus = 0;
            }

            // authStage resets on the same two statuses that set channelStatus to 0.
            if (status == 5 || status == 0) {
                deviceInfo.authStage = 0;
            }
        } else {
            Checks.logMessage("M8BluetoothConnectionManager", "onConnection Find device :" + device + " failed.");
        }

        // A state change of the device being connected ends its connect timeout.
        ConnectCallbackTask timeoutTask = manager.connectTimeoutTask;
        // A device matches by classic or BLE MAC address, and status 1 leaves the timeout running.
        // This runs before the duplicate checks, so even a suppressed callback cancels the
        // timeout.
        if (timeoutTask != null && device != null && status != 1 && (BluetoothConnectionManager.sameAddress(device.edrDevice, timeoutTask.device.edrDevice) || BluetoothConnectionManager.sameAddress(device.bleDevice, timeoutTask.device.bleDevice))) {
            timeoutTask = manager.connectTimeoutTask;
            if (timeoutTask != null) {
                Checks.mainHandler.removeCallbacks(timeoutTask);
                manager.connectTimeoutTask = null;
                Checks.log(3, "M8BluetoothConnectionManager", "stop connect timeout task.");
            }
        }

        String message;
        // Suppressed duplicates are only logged; otherwise each registered listener gets
        // onConnection with the raw status.
        if (alreadyConnected != 0) {
            message = "onConnection: already connected, not handle callback.";
        } else {
            if (alreadyDisconnected == 0) {
                listeners = manager.listeners;
                if (listeners != null) {
                    Iterator iterator = listeners.iterator();

                    while (iterator.hasNext()) {
                        BluetoothListener listener = (BluetoothListener) iterator.next();
                        listener.onConnection(device, status);
                    }
                }

                return;
            }

            message = "onConnection: already disconnected, not handle callback.";
        }

        Checks.log(3, "M8BluetoothConnectionManager", message);
    }
}
