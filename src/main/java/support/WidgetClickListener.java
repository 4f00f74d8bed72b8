package support;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

import bz.zaa.mibudsm8.ui.activities.WidgetsActivity;
import bz.zaa.mibudsm8.widget.AppWidgetConfigActivity;
import model.WidgetItem;

/**
 * Handles a click on a row of the widget list. kind 2 opens the configuration screen of the
 * clicked widget.
 */
public final class WidgetClickListener {
    public final int kind;
    public final WidgetsActivity activity;

    public WidgetClickListener(int kind, WidgetsActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    public void onItemClick(WidgetItem item) {
        Intent intent = new Intent(activity, AppWidgetConfigActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, item.appWidgetId.intValue());
        activity.startActivity(intent);
    }
}
