package dispatch;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Matches the activity's system bar icons to its theme: dark icons on a light theme, light icons
 * in night mode.
 */
public final class ActivityHelper {
    public final Activity activity;
    public final boolean nightMode;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
        int uiMode = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        this.nightMode = uiMode == Configuration.UI_MODE_NIGHT_YES;
        Window window = activity.getWindow();
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(!nightMode);
        controller.setAppearanceLightNavigationBars(!nightMode);
    }
}
