/*
 * Runnable that delivers one event to a LoadCallback, so that an executor can run the callback
 * away from the posting thread.
 */
package asset.loader;

import java.io.Serializable;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int arg;
    public final Object data;

    public DispatchTask(Object target, int arg, Serializable data, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.data = data;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 0 expects target to be an AssetFileLoader and uses its listener; any other kind
        // expects target to be the LoadCallback itself.
        switch (this.kind) {
            case 0:
                ((AssetFileLoader) this.target).listener.onEvent(this.arg, this.data);
                return;
            default:
                ((LoadCallback) this.target).onEvent(this.arg, this.data);
                return;
        }
    }
}
