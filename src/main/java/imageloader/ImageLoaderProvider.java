/*
 * Lazily creates one ImageLoaderClient on the first call and returns that same instance to every
 * later caller.
 */
package imageloader;

import android.content.Context;

/** The app-wide image loader. */
public final class ImageLoaderProvider {
    private static ImageLoaderClient instance;

    private ImageLoaderProvider() {
    }

    public static synchronized ImageLoaderClient get(Context context) {
        if (instance == null) {
            // The shared static client keeps the application context rather than the caller's
            // context.
            instance = new ImageLoaderClient(context.getApplicationContext());
        }
        return instance;
    }
}
