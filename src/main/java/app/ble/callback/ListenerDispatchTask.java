/*
 * Runnable that reports a system profile change to each registered listener on whatever thread
 * runs it. The listener methods take no arguments, so the task keeps only its kind and the
 * manager. If the manager's listener list is null, nothing is called.
 */
package app.ble.callback;

import android.bluetooth.BluetoothDevice;

import callbacks.BluetoothListener;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Kind 0 tells listeners onSystemA2dpStatus. Any other kind tells them onSystemHfpStatus.
 */
public final class ListenerDispatchTask implements Runnable {
    public final int kind;

    public final BluetoothConnectionManager manager;

    public ListenerDispatchTask(BluetoothConnectionManager manager, BluetoothDevice device, int value, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public void run() {
        int kind = this.kind;
        BluetoothConnectionManager manager = this.manager;
        // Iteration walks a snapshot of the CopyOnWriteArrayList, so listeners may unregister
        // inside the callback. An exception from one listener ends the loop, and later listeners
        // are skipped.
        switch (kind) {
            case 0:
                CopyOnWriteArrayList listeners = manager.listeners;
                if (listeners != null) {
                    Iterator iterator = listeners.iterator();

                    while (iterator.hasNext()) {
                        BluetoothListener listener = (BluetoothListener) iterator.next();
                        listener.onSystemA2dpStatus();
                    }
                }

                return;
            default:
                CopyOnWriteArrayList otherListeners = manager.listeners;
                if (otherListeners != null) {
                    Iterator iterator = otherListeners.iterator();

                    while (iterator.hasNext()) {
                        BluetoothListener listener = (BluetoothListener) iterator.next();
                        listener.onSystemHfpStatus();
                    }
                }
        }
    }
}
