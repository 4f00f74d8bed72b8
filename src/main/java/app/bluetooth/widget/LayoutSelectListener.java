/*
 * Dropdown listener for the widget layout choice. It stores the chosen layout code under
 * wp_layout_<widgetId> in the shared widget preferences, then moves the dropdown's selection and
 * subtitle to match. It also enables or disables the show-device switch and schedules a preview
 * refresh.
 */
package app.bluetooth.widget;

import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;
import dropdown.ValueChangeListener;

import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.widget.AppWidgetConfigActivity;
import bz.zaa.viewm8.preference.PreferenceDropdown;
import bz.zaa.viewm8.preference.PreferenceSwitchButton;

import java.util.ArrayList;
import java.util.List;

public final class LayoutSelectListener implements ValueChangeListener {
    public final AppWidgetConfigActivity activity;
    public final PreferenceDropdown dropdown;
    /**
     * layouts and subtitles are parallel lists indexed by dropdown position, so each must have an
     * entry for every position the dropdown can report, or get throws.
     */
    public final List<String> layouts;
    public final List<String> subtitles;

    public LayoutSelectListener(AppWidgetConfigActivity appWidgetConfigActivity, ArrayList arrayList, PreferenceDropdown preferenceDropdown, ArrayList arrayList2) {
        this.activity = appWidgetConfigActivity;
        this.layouts = arrayList;
        this.dropdown = preferenceDropdown;
        this.subtitles = arrayList2;
    }

    @Override // dropdown.ValueChangeListener
    public final void onValueChange(int i) {
        SharedPreferences sharedPreferences = WidgetPrefs.prefs;
        AppWidgetConfigActivity appWidgetConfigActivity = this.activity;
        int i2 = appWidgetConfigActivity.widgetId;
        // For example, picking position 1 for widget 7 stores layouts.get(1) under the key
        // wp_layout_7.
        String str = this.layouts.get(i);
        Intrinsics.checkNotNullParameter(str, "layout");
        String concat = "wp_layout_" + i2;
        Intrinsics.checkNotNullParameter(concat, "key");
        // apply writes in the background; WidgetPrefs.getLayout reads this same key and falls back
        // to "h" when it is unset.
        WidgetPrefs.prefs.edit().putString(concat, str).apply();
        PreferenceDropdown preferenceDropdown = this.dropdown;
        preferenceDropdown.setSelectedIndex(i);
        preferenceDropdown.setSubtitle(this.subtitles.get(i));
        PreferenceSwitchButton preferenceSwitchButton = (PreferenceSwitchButton) appWidgetConfigActivity.findViewById(R.id.show_device);
        if (preferenceSwitchButton != null) {
            // The device-name switch stays enabled only for the first layout entry ("h").
            preferenceSwitchButton.setEnable(i == 0);
        }
        appWidgetConfigActivity.scheduleRefresh();
    }
}
