package app.bluetooth.widget;

import app.util.FragmentViewUtils;

import app.color.ColorResolver;

import android.content.SharedPreferences;

import app.check.Checks;
import app.ui.AppProvider;

import bz.zaa.mibudsm8.MiBudsApp;

/**
 * Per-widget settings in the "appwidgets" file. Every key is a prefix plus the widget id, so
 * widgets never share values.
 */
public abstract class WidgetPrefs {
    public static final SharedPreferences prefs;

    static {
        MiBudsApp.delegates.getClass();
        SharedPreferences sharedPreferences = AppProvider.getApp().getSharedPreferences("appwidgets", 0);
        Checks.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        prefs = sharedPreferences;
    }

    /**
     * Defaults to the color resource that also tints charging icons.
     */
    public static int getChargeRingColor(int i) {
        String concat = FragmentViewUtils.concatWithInt("wp_charge_ring_color_", i);
        MiBudsApp.delegates.getClass();
        int defaultColor = ColorResolver.getColor(AppProvider.getApp().getResources(), 2131099686);
        return prefs.getInt(concat, defaultColor);
    }

    public static boolean isBackgroundEnabled(int i) {
        String concat = FragmentViewUtils.concatWithInt("wp_use_background_", i);
        return prefs.getBoolean(concat, false);
    }

    public static String getLayout(int i) {
        String concat = "wp_layout_" + i;
        Checks.checkNotNullParameter(concat, "key");
        // Defaults to "h", the horizontal layout.
        String string = prefs.getString(concat, "h");
        Checks.checkNotNull(string);
        return string;
    }
}
