/*
 * Static access to the "appwidgets" SharedPreferences file, where each per-widget key is a prefix
 * followed by the widget id. The file is opened once in the static initializer, so AppProvider
 * must already return the application when this class is first touched.
 */
package app.bluetooth.widget;

import app.util.FragmentViewUtils;

import androidx.core.content.res.ResourcesCompat;

import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;
import app.ui.AppProvider;

import bz.zaa.mibudsm8.MiBudsApp;

public abstract class WidgetPrefs {
    /**
     * Also read and written directly by the configuration listeners and by WidgetUpdater.
     */
    public static final SharedPreferences prefs;

    static {
        MiBudsApp.delegates.getClass();
        SharedPreferences sharedPreferences = AppProvider.getApp().getSharedPreferences("appwidgets", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        prefs = sharedPreferences;
    }

    public static int getChargeRingColor(int i) {
        String concat = FragmentViewUtils.concatWithInt("wp_charge_ring_color_", i);
        MiBudsApp.delegates.getClass();
        // The fallback ring colour comes from a colour resource when the widget has no stored
        // wp_charge_ring_color_ entry.
        int defaultColor = ResourcesCompat.getColor(AppProvider.getApp().getResources(), 2131099686, null);
        return prefs.getInt(concat, defaultColor);
    }

    public static boolean isBackgroundEnabled(int i) {
        String concat = FragmentViewUtils.concatWithInt("wp_use_background_", i);
        return prefs.getBoolean(concat, false);
    }

    public static String getLayout(int i) {
        String concat = "wp_layout_" + i;
        Intrinsics.checkNotNullParameter(concat, "key");
        // Defaults to "h", the layout code that WidgetUpdater compares against; with a non-null
        // default the null check does not trip.
        String string = prefs.getString(concat, "h");
        Intrinsics.checkNotNull(string);
        return string;
    }
}
