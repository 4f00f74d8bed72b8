/*
 * Lets the user choose which bonded earbuds a newly placed home-screen widget shows. onCreate
 * reads the widget id, lists bonded devices that pass the earbuds check and shows the config UI.
 * The UI calls back into configureWidget, which stores the choice in the widget's Glance state,
 * redraws the widget, starts the notification service and reports success with the widget id.
 */
package bz.zaa.mibudsm8.widgets

import android.annotation.SuppressLint
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.glance.appwidget.GlanceAppWidgetManager
import bz.zaa.mibudsm8.service.EarbudsNotificationService
import unnamed.BluetoothHelper
import unnamed.DeviceStore
import unnamed.EarbudsWidget
import unnamed.setWidgetState

class EarbudsWidgetConfigActivity : ComponentActivity() {

    /**
     * Set in onCreate and read by configureWidget to find the widget's GlanceId and to build the
     * result intent.
     */
    var appWidgetId: Int = AppWidgetManager.INVALID_APPWIDGET_ID

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The result stays cancelled unless configureWidget finishes, so closing the screen any
        // other way drops the widget placement.
        setResult(Activity.RESULT_CANCELED)

        appWidgetId = intent?.extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID,
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        // Any exception while listing devices leaves the picker with an empty list.
        val devices = runCatching {
            BluetoothHelper.getBondedDevicesList().filter {
                BluetoothHelper.containsEarbudsSymbolOrName(it)
            }
        }.getOrDefault(emptyList())
        val settings = DeviceStore.getInstance(this).settings
        setContent {
            EarbudsWidgetConfigUi(
                devices = devices,
                settings = settings,
                configureWidget = { deviceAddress, allPermsGranted, batteryLevel ->
                    configureWidget(deviceAddress, allPermsGranted, batteryLevel)
                },
                shutDown = { finish() },
                widgetId = appWidgetId,
            )
        }
    }

    suspend fun configureWidget(
        deviceAddress: String,
        allPermsGranted: Boolean,
        batteryLevel: Float,
    ) {
        val context = applicationContext
        val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId)

        // On R and later the alias is tried before the name. A null name or any exception falls
        // back to the raw address.
        val deviceName = runCatching {
            val device = BluetoothHelper.getAdapter().getRemoteDevice(deviceAddress)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                device.alias ?: device.name
            } else {
                device.name
            }
        }.getOrNull() ?: deviceAddress

        // The state is written before update so the redraw reads the new device and battery
        // values.
        setWidgetState(context, glanceId) { state ->
            state.copy(
                deviceName = deviceName,
                deviceAddress = deviceAddress,
                allPermsGranted = allPermsGranted,
                batteryLevel = batteryLevel,
            )
        }

        EarbudsWidget().update(context, glanceId)

        EarbudsNotificationService.start(context, null)

        // A successful result must carry the same widget id that the activity received.
        setResult(
            Activity.RESULT_OK,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId),
        )
        finish()
    }
}
