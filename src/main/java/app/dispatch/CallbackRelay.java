/*
 * Relays a font-loading result onward according to kind. Kind 0 passes it to a single
 * HandlerCallback. Every other kind uses its data string as a key into the shared pending-replies
 * map and notifies each listener waiting on that key.
 */
package app.dispatch;

import java.util.ArrayList;

import app.callback.ResultListener;
import app.collection.PendingMap;
import app.util.HandlerCallback;

public final class CallbackRelay implements ResultListener {
    public final int kind;
    public final Object data;

    public CallbackRelay(int kind, Object data) {
        this.kind = kind;
        this.data = data;
    }

    @Override
    public final void onResult(Object obj) {
        switch (this.kind) {
            case 0:
                handleResult((FontResult) obj);
                return;
            default:
                handleResult((FontResult) obj);
                return;
        }
    }

    public final void handleResult(FontResult result) {
        switch (this.kind) {
            case 0: {
                // A missing result is reported with code -3.
                FontResult step = result == null ? new FontResult(-3) : result;
                ((HandlerCallback) this.data).deliverResult(step);
                return;
            }
            default: {
                ArrayList list;
                int i;
                // The list is read and its key removed while holding the shared lock, so a second
                // result for the same key finds nothing and returns. The listeners are called only
                // after the lock is released.
                synchronized (FontRequests.lock) {
                    PendingMap pending = FontRequests.pendingReplies;
                    list = (ArrayList) pending.get((String) this.data);
                    if (list == null) {
                        return;
                    }
                    pending.remove((String) this.data);
                    i = 0;
                }
                for (; i < list.size(); i++) {
                    ((ResultListener) list.get(i)).onResult(result);
                }
                return;
            }
        }
    }
}
