/*
 * Loads the emoji font: load sets executor on the font-request config under lock, then starts
 * EmojiCompat with that config and registers the wrapper to receive the load outcome.
 */
package app.device.tasks;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Loads the emoji font through its font-request config, on executor when one is set.
 */
public final class FontProvider {
    public final Object lock = new Object();
    public ThreadPoolExecutor executor;
    public final FontRequestEmojiCompatConfig config;

    public FontProvider(FontRequestEmojiCompatConfig config) {
        this.config = config;
    }

    public void load(EmojiCallbackWrapper callback) {
        synchronized (this.lock) {
            // With no executor set, the config's own loading executor is left as it is.
            if (this.executor != null) {
                this.config.setLoadingExecutor(this.executor);
            }
        }
        EmojiCompat.init(this.config).registerInitCallback(callback);
    }
}
