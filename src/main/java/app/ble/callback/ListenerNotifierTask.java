/*
 * Runnable that reports adapter or discovery flags to each registered listener.
 * BluetoothConnectionManager.notifyEnabledChanged posts it with kind 0 on the main handler. Both
 * flags are fixed at construction, so listeners see the values from the time the event was posted,
 * not the current adapter state.
 */
package app.ble.callback;

import callbacks.BluetoothListener;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Kind 0 delivers both flags through onDiscoveryStatus. Any other kind delivers only onAdapterStatus
 * and ignores paired.
 */
public final class ListenerNotifierTask implements Runnable {
    public final int kind;

    public final BluetoothConnectionManager manager;
    public final boolean enabled;
    public final boolean paired;

    public ListenerNotifierTask(BluetoothConnectionManager manager, boolean enabled, boolean paired, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.enabled = enabled;
        this.paired = paired;
    }

    @Override
    public void run() {
        int kind = this.kind;
        boolean enabled = this.enabled;
        BluetoothConnectionManager manager = this.manager;
        // A null listener list means no calls at all. The loop walks a snapshot, so listeners
        // registering or unregistering inside a callback do not change this round.
        switch (kind) {
            case 0:
                CopyOnWriteArrayList listeners = manager.listeners;
                if (listeners != null) {
                    Iterator iterator = listeners.iterator();

                    while (iterator.hasNext()) {
                        BluetoothListener listener = (BluetoothListener) iterator.next();
                        listener.onDiscoveryStatus(enabled, paired);
                    }
                }

                return;
            default:
                CopyOnWriteArrayList otherListeners = manager.listeners;
                if (otherListeners != null) {
                    Iterator iterator = otherListeners.iterator();

                    while (iterator.hasNext()) {
                        BluetoothListener listener = (BluetoothListener) iterator.next();
                        listener.onAdapterStatus(enabled);
                    }
                }
        }
    }
}
