package font;

import android.content.Context;

/**
 * A request to load the downloadable emoji font for a context.
 */
public final class FontRequest {
    public final Context context;

    public FontRequest(Context context) {
        this.context = context;
    }
}
