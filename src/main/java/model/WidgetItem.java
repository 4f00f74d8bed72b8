package model;

import android.appwidget.AppWidgetProviderInfo;

/** One placed home-screen widget: its id and its provider. */
public final class WidgetItem {
    public final Integer appWidgetId;
    public final AppWidgetProviderInfo info;

    public WidgetItem(Integer appWidgetId, AppWidgetProviderInfo info) {
        this.appWidgetId = appWidgetId;
        this.info = info;
    }
}
