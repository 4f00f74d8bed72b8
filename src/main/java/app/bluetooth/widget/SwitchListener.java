/*
 * Toggle handler for two switches of the widget configuration screen. Switching value 0 stores the
 * background flag under wp_use_background_<id>, and any other value stores the show-device-name
 * flag under wp_show_device_name_<id>. Both paths then schedule a preview refresh.
 */
package app.bluetooth.widget;

import toggle.ToggleListener;
import kotlin.jvm.internal.Intrinsics;
import app.util.FragmentViewUtils;

import android.content.SharedPreferences;

import bz.zaa.mibudsm8.widget.AppWidgetConfigActivity;

public final class SwitchListener implements ToggleListener {
    public final AppWidgetConfigActivity activity;
    /**
     * Fixed per switch at construction; it picks which preference key onToggle writes.
     */
    public final int switching;

    public SwitchListener(AppWidgetConfigActivity appWidgetConfigActivity, int i) {
        this.switching = i;
        this.activity = appWidgetConfigActivity;
    }

    @Override // toggle.ToggleListener
    public final void onToggle(boolean z) {
        int i = this.switching;
        AppWidgetConfigActivity appWidgetConfigActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = AppWidgetConfigActivity.NO_WIDGET_ID;
                Intrinsics.checkNotNullParameter(appWidgetConfigActivity, "this$0");
                SharedPreferences sharedPreferences = WidgetPrefs.prefs;
                String concatWithInt = FragmentViewUtils.concatWithInt("wp_use_background_", appWidgetConfigActivity.widgetId);
                // WidgetPrefs.isBackgroundEnabled reads this key and defaults to false when it is
                // unset.
                WidgetPrefs.prefs.edit().putBoolean(concatWithInt, z).apply();
                appWidgetConfigActivity.scheduleRefresh();
                return;
            default:
                int i3 = AppWidgetConfigActivity.NO_WIDGET_ID;
                Intrinsics.checkNotNullParameter(appWidgetConfigActivity, "this$0");
                SharedPreferences sharedPreferences2 = WidgetPrefs.prefs;
                String concatWithInt2 = FragmentViewUtils.concatWithInt("wp_show_device_name_", appWidgetConfigActivity.widgetId);
                // WidgetUpdater reads this key with a default of true, so the name shows until the
                // switch turns it off.
                WidgetPrefs.prefs.edit().putBoolean(concatWithInt2, z).apply();
                appWidgetConfigActivity.scheduleRefresh();
                return;
        }
    }
}
