/*
 * Runs a looper thread whose handler passes queued messages to one of two owners, chosen by mode.
 * In mode 0 the owner is an MmaManager, and each message's DataInfo goes to handleData on its
 * helper, cast to CommandThread. In any other mode the owner is a ConnectionCallback, and a
 * MessageInfo goes to handleMessage on its mmaCallback. The handler field stays null until
 * onLooperPrepared runs on the started thread, so nothing can be posted before then.
 */
package app.dispatch3;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import app.headset.mma.MessageInfo;
import mma.MmaCallback;
import app.headset.mma.MmaManager;
import app.util.ConnectionCallback;

public final class MessageHandlerThread extends HandlerThread implements Handler.Callback {
    public Handler handler;
    public final int mode;
    public final Object owner;

    /**
     * The second HandlerThread argument is the thread priority. owner must be an MmaManager when
     * mode is 0 and a ConnectionCallback otherwise, or the casts in handleMessage throw
     * ClassCastException.
     */
    public MessageHandlerThread(Object obj, String name, int mode) {
        super(name, 10);
        this.mode = mode;
        this.owner = obj;
    }

    @Override
    public final boolean handleMessage(Message message) {
        int mode = this.mode;
        Object owner = this.owner;
        // In both modes, what 2 forwards obj only when it is non-null, while what 1 forwards it
        // even if null. Any other what value is ignored.
        switch (mode) {
            case 0:
                if (message != null) {
                    int what = message.what;
                    if (what == 2) {
                        DataInfo obj = (DataInfo) message.obj;
                        CommandThread commandThread = (CommandThread) ((MmaManager) owner).helper;
                        if (commandThread != null && obj != null) {
                            commandThread.handleData(obj);
                        }
                    } else if (what == 1) {
                        DataInfo obj = (DataInfo) message.obj;
                        CommandThread commandThread = (CommandThread) ((MmaManager) owner).helper;
                        if (commandThread != null) {
                            commandThread.handleData(obj);
                        }
                    }
                }
                // Returning false lets Handler.dispatchMessage go on to the Handler's own
                // handleMessage, which does nothing for a plain Handler.
                return false;
            default:
                if (message != null) {
                    int what = message.what;
                    if (what == 1) {
                        MessageInfo obj = (MessageInfo) message.obj;
                        MmaCallback mmaCallback = (MmaCallback) ((ConnectionCallback) owner).mmaCallback;
                        if (mmaCallback != null) {
                            mmaCallback.handleMessage(obj);
                        }
                    } else if (what == 2) {
                        MessageInfo obj = (MessageInfo) message.obj;
                        MmaCallback mmaCallback = (MmaCallback) ((ConnectionCallback) owner).mmaCallback;
                        if (mmaCallback != null && obj != null) {
                            mmaCallback.handleMessage(obj);
                        }
                    }
                }
                return false;
        }
    }

    @Override
    public final void onLooperPrepared() {
        // Both branches do the same thing: the Handler is bound to this thread's looper with this
        // object as callback, so every message is handled on this thread.
        switch (mode) {
            case 0:
                super.onLooperPrepared();
                handler = new Handler(getLooper(), this);
                break;
            default:
                super.onLooperPrepared();
                handler = new Handler(getLooper(), this);
        }
    }
}
