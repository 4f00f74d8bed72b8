/*
 * Runnable posted on the main handler. Kind 0 reports the device to each listener through
 * onDiscovery. Any other kind, including the 1 set by the two-argument constructor, handles a
 * connect timeout: it records failure reason 772 on the device, reports status 5, and has the
 * engine refresh the device and its profile manager handle the timeout.
 */
package app.ble.callback;

import bluetooth.BluetoothDeviceExt;
import callbacks.BluetoothListener;
import common.Checks;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConnectCallbackTask implements Runnable {

    public final BluetoothConnectionManager manager;
    public final BluetoothDeviceExt device;
    public int kind;

    // Connect timeout task.
    public ConnectCallbackTask(BluetoothConnectionManager manager, BluetoothDeviceExt device) {
        this(1, device, manager);
    }

    public ConnectCallbackTask(int kind, BluetoothDeviceExt device, BluetoothConnectionManager manager) {
        this.kind = kind;
        this.manager = manager;
        this.device = device;
    }

    @Override
    public void run() {
        int kind = this.kind;
        BluetoothConnectionManager manager = this.manager;
        BluetoothDeviceExt device = this.device;
        switch (kind) {
            case 0:
                CopyOnWriteArrayList listeners = manager.listeners;
                if (listeners != null) {
                    Iterator iterator = listeners.iterator();

                    while (iterator.hasNext()) {
                        BluetoothListener listener = (BluetoothListener) iterator.next();
                        listener.onDiscovery(device);
                    }
                }

                return;
            default:
                // With no device, a timeout does nothing.
                if (device != null) {
                    Checks.log(5, "M8BluetoothConnectionManager", "-ConnectTaskTimeout- connect timeout, deviceExt : " + device.getName());
                    device.setFailedReason(772);
                    // notifyConnectionStatus posts a further task, so onConnection reaches
                    // listeners only after this run ends, whereas the engine refresh and
                    // onConnectTimeout run right away.
                    manager.notifyConnectionStatus(device, 5);
                    BluetoothEngineImpl engine = manager.host;
                    engine.refreshDeviceStatus(device);
                    engine.profileManager.onConnectTimeout(device);
                }
        }
    }
}
