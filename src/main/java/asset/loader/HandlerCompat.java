package asset.loader;

import android.os.Handler;
import android.os.Looper;

/**
 * Handlers whose messages are not held back by vsync barriers.
 */
public final class HandlerCompat {

    private HandlerCompat() {
    }

    public static Handler create(Looper looper) {
        return androidx.core.os.HandlerCompat.createAsync(looper);
    }
}
