package app.bluetooth.widget;

import android.widget.TextView;

import app.view.ViewHolderCallback;

import bz.zaa.mibudsm8.widget.AppWidgetConfigActivity;

/**
 * Holds a text view, its index and the config activity for a view-holder callback.
 */
public final class ConfigTextHolder implements ViewHolderCallback {
    public final AppWidgetConfigActivity activity;
    public final int index;
    public final TextView textView;

    public ConfigTextHolder(TextView textView, AppWidgetConfigActivity appWidgetConfigActivity, int i) {
        this.index = i;
        this.textView = textView;
        this.activity = appWidgetConfigActivity;
    }
}
