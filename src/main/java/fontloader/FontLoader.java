package fontloader;

import android.content.Context;

import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import app.device.tasks.EmojiFontConfig;
import app.device.tasks.FontProvider;

/**
 * Finds the system's downloadable emoji font provider.
 */
public final class FontLoader {

    private FontLoader() {
    }

    /** The provider's config, or null when the device has no emoji font provider. */
    public static EmojiFontConfig loadProvider(Context context) {
        FontRequestEmojiCompatConfig config = DefaultEmojiCompatConfig.create(context);
        return config == null ? null : new EmojiFontConfig(new FontProvider(config));
    }
}
