/*
 * Colour-picker callback for the widget configuration screen: on each pick it writes the colour as
 * hex text into an optional label and asks the activity to redraw its preview.
 */
package app.bluetooth.widget;

import android.widget.TextView;

import bz.zaa.lib.preference.colorpicker.ColorPickerPreference;

import bz.zaa.mibudsm8.widget.AppWidgetConfigActivity;

import colorutil.ColorFormat;

public final class ConfigTextHolder implements ColorPickerPreference.ColorPickerListener {
    public final AppWidgetConfigActivity activity;
    public final int index;
    public final TextView textView;

    public ConfigTextHolder(TextView textView, AppWidgetConfigActivity appWidgetConfigActivity, int i) {
        this.index = i;
        this.textView = textView;
        this.activity = appWidgetConfigActivity;
    }

    /** Shows the picked colour (already stored by the picker) and redraws the widget preview. */
    @Override
    public final void onColorPicked(int color) {
        // The label is optional; when it is null only the text update is skipped, and the preview
        // still refreshes.
        if (this.textView != null) {
            this.textView.setText(ColorFormat.toHex(color));
        }
        this.activity.scheduleRefresh();
    }
}
