/*
 * Connects the EarbudsWidget Glance widget to app-widget broadcasts. Regular updates go through
 * the Glance receiver and also start the notification service. An options-change broadcast also
 * triggers a redraw of every EarbudsWidget instance.
 */
package bz.zaa.mibudsm8.widgets

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.glance.appwidget.updateAll
import bz.zaa.mibudsm8.service.EarbudsNotificationService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.EarbudsWidget

class EarbudsWidgetReceiver : GlanceAppWidgetReceiver() {
    val dispatcher = Dispatchers.Default

    val updater = EarbudsWidget()

    /**
     * Glance renders and updates through this one instance.
     */
    override val glanceAppWidget: GlanceAppWidget
        get() = updater

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // Every widget update also makes sure the notification service is running.
        EarbudsNotificationService.start(context, null)
    }

    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        super.onReceive(context, intent)

        // An options change, such as a resize, redraws all EarbudsWidget instances on IO, not only
        // the widget whose options changed.
        val isUpdateOptionsAction = intent.action ==
            AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED
        if (isUpdateOptionsAction) {
            CoroutineScope(Dispatchers.IO).launch {
                EarbudsWidget().updateAll(context)
            }
        }
    }
}
