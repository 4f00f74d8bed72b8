/*
 * Widget provider that ties background refresh work to the widget's lifecycle. onEnabled and
 * onUpdate call CoroutineIntrinsics.scheduleUpdates. onDisabled queues a CancelWorkTask named
 * "job::mibudsm8_widget_update".
 */
package bz.zaa.mibudsm8.widget;

import app.util.CoroutineIntrinsics;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import app.bluetooth.widget.WidgetUpdater;

import java.util.Collection;

import platform.WorkScheduler;

import work.CancelWorkTask;

public final class MiBudsWidgetCharge extends AppWidgetProvider {

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        CoroutineIntrinsics.scheduleUpdates(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The cancel task runs on the scheduler's taskExecutor, not on the broadcast thread.
        WorkScheduler workManager =
                WorkScheduler.getInstance(context);
        workManager.taskExecutor
                .execute(
                        new CancelWorkTask(
                                workManager,
                                "job::mibudsm8_widget_update",
                                true
                        )
                );
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Redraws all widgets rather than only the appWidgetIds passed in.
        WidgetUpdater.updateAllWidgets(context);
        CoroutineIntrinsics.scheduleUpdates(context);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // "appWidgetSizes" is the key behind OPTION_APPWIDGET_SIZES, which exists from API 31,
        // hence the version guard.
        if (Build.VERSION.SDK_INT >= 31) {
            Collection<?> sizes =
                    newOptions != null ? newOptions.getParcelableArrayList("appWidgetSizes") : null;
            if (sizes != null) {
                sizes.isEmpty();
            }
        }
    }
}
