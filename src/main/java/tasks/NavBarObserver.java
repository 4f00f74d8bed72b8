package tasks;

import android.app.Activity;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Handler;
import android.provider.Settings;
import android.util.TypedValue;

/**
 * Watches the system's full-screen gesture setting ("force_fsg_nav_bar" in Settings.Global) and
 * colours the activity's navigation bar to match: transparent while gestures are used, the
 * window background colour while the button bar is shown.
 */
public final class NavBarObserver extends ContentObserver {
    public final Activity activity;
    public final int kind;

    public NavBarObserver(Activity activity, Handler handler, int kind) {
        super(handler);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (activity.isFinishing()) {
            return;
        }
        boolean gestures = Settings.Global.getInt(activity.getContentResolver(), "force_fsg_nav_bar", 0) == 1;
        int color = Color.TRANSPARENT;
        if (!gestures) {
            TypedValue value = new TypedValue();
            if (activity.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true)
                    && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                color = value.data;
            } else {
                color = Color.BLACK;
            }
        }
        activity.getWindow().setNavigationBarColor(color);
    }
}
