package mma;

import app.ble.callback.BluetoothEngineImpl;
import app.dispatch2.DispatchTask;
import app.dispatch3.CommandThread;
import app.headset.mma.MessageInfo;
import bluetooth.BluetoothDeviceInfo;
import common.Checks;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MMA data session of one device, run on the device's MMA worker thread. Received messages (type
 * 1) are handed to the register manager on the main thread; outgoing messages are written to the
 * device, and a write that fails is tried again on the timer up to three times before its
 * callback learns of the failure.
 */
public final class MmaCallback {
    private static final int MAX_RETRIES = 3;

    public final BluetoothEngineImpl engine;
    public final BluetoothDeviceInfo connection;
    /** Outgoing messages whose write failed and waits for a retry. */
    public final CopyOnWriteArrayList<MessageInfo> pending = new CopyOnWriteArrayList<>();

    public MmaCallback(BluetoothEngineImpl engine, BluetoothDeviceInfo connection) {
        this.engine = engine;
        this.connection = connection;
    }

    public void handleMessage(MessageInfo message) {
        if (message == null) {
            return;
        }
        if (message.type == 1) {
            Checks.mainHandler.post(new DispatchTask(24, this, message));
            return;
        }
        onTimer();
        send(message);
    }

    /** Timer tick (also run before each new write): retries the writes that failed. */
    public void onTimer() {
        for (MessageInfo message : this.pending) {
            this.pending.remove(message);
            send(message);
        }
    }

    private void send(MessageInfo message) {
        message.timestamp = System.currentTimeMillis();
        if (CommandThread.writeToDevice(this.engine, this.connection, message.data)) {
            return;
        }
        message.count++;
        if (message.count <= MAX_RETRIES) {
            Checks.log(5, "M8MMADataHandler", "send failed, retry later : " + message);
            this.pending.add(message);
            return;
        }
        Checks.logError("M8MMADataHandler", "send data failed : " + message);
        Checks.mainHandler.post(new DispatchTask(23, this, message.callback));
    }
}
