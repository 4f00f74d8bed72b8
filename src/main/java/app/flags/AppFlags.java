package app.flags;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Density conversions for the widget drawing and its preview, based on the system display
 * metrics.
 */
public final class AppFlags {

    private AppFlags() {
    }

    /** dp to pixels. */
    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /** dp to whole pixels, rounded. */
    public static int toPixels(float dp) {
        return Math.round(dpToPx(dp));
    }
}
