/*
 * Click handler shared by three buttons of the widget configuration screen, with the switching
 * value choosing the action. A value of 0 goes back, 1 finishes the screen, and any other value
 * confirms: it starts a refresh of every widget, returns an OK result carrying the widget id, and
 * closes.
 */
package app.bluetooth.widget;

import android.content.Intent;
import android.view.View;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;

import bz.zaa.mibudsm8.widget.AppWidgetConfigActivity;

public final class ConfigClickListener implements View.OnClickListener {
    public final AppWidgetConfigActivity activity;
    /**
     * Chooses the branch in onClick; every value other than 0 and 1 takes the confirm path.
     */
    public final int switching;

    public ConfigClickListener(AppWidgetConfigActivity appWidgetConfigActivity, int i) {
        this.switching = i;
        this.activity = appWidgetConfigActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.switching;
        AppWidgetConfigActivity appWidgetConfigActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = AppWidgetConfigActivity.NO_WIDGET_ID;
                Intrinsics.checkNotNullParameter(appWidgetConfigActivity, "this$0");
                appWidgetConfigActivity.onBackPressed();
                return;
            case 1:
                int i3 = AppWidgetConfigActivity.NO_WIDGET_ID;
                Intrinsics.checkNotNullParameter(appWidgetConfigActivity, "this$0");
                appWidgetConfigActivity.finish();
                return;
            default:
                int i4 = AppWidgetConfigActivity.NO_WIDGET_ID;
                Intrinsics.checkNotNullParameter(appWidgetConfigActivity, "this$0");
                Lazy configHolder = WidgetUpdater.scope;
                // Only launches the refresh and does not wait for it, so finish runs before the
                // redraw completes.
                WidgetUpdater.updateAllWidgets(appWidgetConfigActivity);
                // The widget host reads the configured id from the appWidgetId extra, the same key
                // as AppWidgetManager.EXTRA_APPWIDGET_ID.
                Intent putExtra = new Intent().putExtra("appWidgetId", appWidgetConfigActivity.widgetId);
                Intrinsics.checkNotNullExpressionValue(putExtra, "putExtra(...)");
                // -1 is Activity.RESULT_OK, and it is set before finish so the host receives it
                // when the screen closes.
                appWidgetConfigActivity.setResult(-1, putExtra);
                appWidgetConfigActivity.finish();
                return;
        }
    }
}
