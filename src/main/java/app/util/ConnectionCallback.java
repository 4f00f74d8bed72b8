package app.util;

import android.os.Handler;
import android.os.Message;

import app.ble.callback.BluetoothEngineImpl;
import app.dispatch3.MessageHandlerThread;
import app.headset.mma.MessageInfo;
import bluetooth.BluetoothDeviceInfo;
import mma.MmaCallback;

/**
 * A device's MMA message channel: incoming MMA messages are handed to a worker looper thread
 * (mode 1 of MessageHandlerThread), which passes each one to this channel's MmaCallback.
 */
public final class ConnectionCallback {
    public final BluetoothEngineImpl engine;
    public final BluetoothDeviceInfo deviceInfo;
    /** The MmaCallback that handles the messages and timer ticks of this device. */
    public Object mmaCallback;
    public MessageHandlerThread workThread;

    /** Creates the device's MmaCallback and starts the worker thread. */
    public ConnectionCallback(BluetoothEngineImpl engine, BluetoothDeviceInfo deviceInfo) {
        this.engine = engine;
        this.deviceInfo = deviceInfo;
        this.mmaCallback = new MmaCallback(engine, deviceInfo);
        this.workThread = new MessageHandlerThread(this, "MMA_Work_Thread", 1);
        this.workThread.start();
    }

    /** Queues the message for the worker thread (what 1). Dropped once the thread is stopped. */
    public final void onMessage(MessageInfo messageInfo) {
        MessageHandlerThread thread = this.workThread;
        if (thread == null) {
            return;
        }
        if (thread.handler == null) {
            thread.handler = new Handler(thread.getLooper(), thread);
        }
        Message message = thread.handler.obtainMessage(1, messageInfo);
        thread.handler.sendMessage(message);
    }

    /** Ends the worker thread; later messages are dropped. */
    public final void release() {
        MessageHandlerThread thread = this.workThread;
        this.workThread = null;
        if (thread != null) {
            thread.quitSafely();
        }
    }
}
