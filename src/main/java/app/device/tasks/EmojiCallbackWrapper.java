package app.device.tasks;

import androidx.emoji2.text.EmojiCompat;

import emoji.LoadCallback;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Passes the outcome of the emoji font load to the caller's callback on the loading pool, then
 * shuts the pool down.
 */
public final class EmojiCallbackWrapper extends EmojiCompat.InitCallback {
    public final LoadCallback callback;
    public final ThreadPoolExecutor executor;

    public EmojiCallbackWrapper(LoadCallback callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void onInitialized() {
        try {
            this.executor.execute(this.callback::onLoaded);
        } finally {
            this.executor.shutdown();
        }
    }

    @Override
    public void onFailed(Throwable throwable) {
        try {
            this.executor.execute(() -> this.callback.onFailed(throwable));
        } finally {
            this.executor.shutdown();
        }
    }
}
