package bz.zaa.mibudsm8.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.updateAll
import bz.zaa.mibudsm8.service.EarbudsNotificationService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import unnamed.EarbudsWidget
import unnamed.dj0
import unnamed.jk
import unnamed.to2

class EarbudsWidgetReceiver : AppWidgetProvider() {
    val dispatcher = Dispatchers.Default

    val updater = EarbudsWidget()

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        updateWidgets(context, appWidgetManager, appWidgetIds)
        // Every update also starts the notification service.
        EarbudsNotificationService.start(context, null)
    }

    override fun onDeleted(
        context: Context,
        appWidgetIds: IntArray,
    ) {
        // Falls back to handling the broadcast asynchronously
        if (!dj0.F(context) { scope, appContext ->
                scope.launch { updateEachWidget(this, appContext, appWidgetIds) }
            }
        ) {
            to2.z(this, dispatcher) {
                updateEachWidget(this, context, appWidgetIds)
            }
        }
    }

    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        dispatchReceive(context, intent)

        // Options changes reach onAppWidgetOptionsChanged through super.onReceive, and in addition
        // every widget is redrawn here.
        val isUpdateOptionsAction = intent.action ==
            AppWidgetManager.ACTION_APPWIDGET_UPDATE_OPTIONS
        if (isUpdateOptionsAction) {
            // This scope is not tied to the receiver, so nothing cancels it after onReceive
            // returns.
            CoroutineScope(Dispatchers.IO).launch {
                EarbudsWidget().updateAll(context)
            }
        }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle,
    ) {
        // Falls back to handling the broadcast asynchronously
        if (!dj0.F(context) { scope, appContext ->
                scope.launch { applyWidgetOptions(this, appContext, appWidgetId, newOptions) }
            }
        ) {
            to2.z(this, dispatcher) {
                applyWidgetOptions(this, context, appWidgetId, newOptions)
            }
        }
    }

    suspend fun updateEachWidget(
        scope: CoroutineScope,
        context: Context,
        appWidgetIds: IntArray,
    ) {
        updateManager(scope, context)
        appWidgetIds.forEach {
            updater.q(context, it)
        }
    }

    fun updateWidgets(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        // Falls back to handling the broadcast asynchronously
        if (!dj0.F(context) { scope, appContext ->
                scope.launch { refreshWidgets(this, appContext, appWidgetIds) }
            }
        ) {
            to2.z(this, dispatcher) {
                refreshWidgets(this, context, appWidgetIds)
            }
        }
    }

    suspend fun runWidgetAction(
        scope: CoroutineScope,
        context: Context,
        appWidgetId: Int,
        actionKey: String,
    ) {
        updateManager(scope, context)
        updater.w(context, jk(appWidgetId), null) { session ->
            session.runLambda(actionKey)
        }
    }

    suspend fun applyWidgetOptions(
        scope: CoroutineScope,
        context: Context,
        appWidgetId: Int,
        options: Bundle,
    ) {
        updateManager(scope, context)
        // Above API 31 (S), options are not applied here when k is set.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S && updater.k != null) return
        updater.w(context, jk(appWidgetId), options) { session ->
            session.updateAppWidgetOptions(options)
        }
    }

    suspend fun refreshWidgets(
        scope: CoroutineScope,
        context: Context,
        appWidgetIds: IntArray,
    ) {
        updateManager(scope, context)
        // One async per id runs the updates concurrently. awaitAll waits for all of them and
        // rethrows the first failure.
        appWidgetIds
            .map {
                scope.async {
                    updater.update(context, jk(it))
                }
            }
            .awaitAll()
    }

    /**
     * This launches and returns at once, so the updateReceiver call runs concurrently with the
     * caller's following work.
     */
    fun updateManager(scope: CoroutineScope, context: Context) {
        scope.launch {
            GlanceAppWidgetManager(context).updateReceiver(this@EarbudsWidgetReceiver, updater)
        }
    }

    fun dispatchReceive(context: Context, intent: Intent) {
        // Every error, including the IllegalStateExceptions thrown below for missing extras, is
        // caught at the end, so none escapes onReceive.
        try {
            when (intent.action) {
                // A locale change or the debug action redraws widgets. The ids come from the extra
                // when present; otherwise every widget of this provider is redrawn.
                Intent.ACTION_LOCALE_CHANGED, "androidx.glance.appwidget.action.DEBUG_UPDATE" -> {
                    val appWidgetManager = AppWidgetManager.getInstance(context)
                    val packageName = context.packageName
                    // canonicalName is null for local or anonymous classes, and then no component
                    // can be built.
                    val canonicalName = javaClass.canonicalName
                        ?: throw IllegalStateException("no canonical name")
                    val componentName = ComponentName(packageName, canonicalName)
                    val appWidgetIds = if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
                        intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)!!
                    } else {
                        appWidgetManager.getAppWidgetIds(componentName)
                    }
                    onUpdate(context, appWidgetManager, appWidgetIds)
                }

                "ACTION_TRIGGER_LAMBDA" -> {
                    val actionKey = intent.getStringExtra("EXTRA_ACTION_KEY")
                        ?: throw IllegalStateException("Intent is missing ActionKey extra")
                    // -1 marks a missing id. The key is the literal "EXTRA_APPWIDGET_ID", not the
                    // AppWidgetManager constant.
                    val appWidgetId = intent.getIntExtra("EXTRA_APPWIDGET_ID", -1)
                    if (appWidgetId == -1) {
                        throw IllegalStateException("Intent is missing AppWidgetId extra")
                    }
                    // Falls back to handling the broadcast asynchronously
                    if (!dj0.F(context) { scope, appContext ->
                            scope.launch { runWidgetAction(this, appContext, appWidgetId, actionKey) }
                        }
                    ) {
                        to2.z(this, dispatcher) {
                            runWidgetAction(this, context, appWidgetId, actionKey)
                        }
                    }
                }

                else -> super.onReceive(context, intent)
            }
        } catch (e: CancellationException) {
            // Cancellation is ignored
        } catch (e: Throwable) {
            Log.e("GlanceAppWidget", "Error in Glance App Widget", e)
        }
    }
}
