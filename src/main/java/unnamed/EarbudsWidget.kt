/*
 * Keeps each placed earbuds widget's state in that widget's Glance preferences and draws the
 * widget from it. setWidgetState reads the stored preferences into an EarbudsWidgetState through
 * toWidgetState, applies the caller's change and writes all four fields back with writeTo.
 * provideGlance reads the same preferences through currentState and turns them into a title and a
 * status line. The four keys below are the shared contract between that writer and the renderer,
 * and a missing key falls back to the data class's default.
 */
package unnamed

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.text.Text
import androidx.compose.ui.unit.dp
import bz.zaa.mibudsm8.R
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity
import kotlin.math.roundToInt

/**
 * What one placed widget shows: the device chosen when it was configured, whether the Bluetooth
 * permissions were granted then, and the battery level as a fraction of 1 (negative when unknown).
 */
data class EarbudsWidgetState(
    val deviceName: String = "",
    val deviceAddress: String = "",
    val allPermsGranted: Boolean = false,
    val batteryLevel: Float = -1f,
)

/**
 * These key names are what is stored on the device, so renaming one leaves values already saved
 * for placed widgets unread, and they come back as defaults.
 */
private val KEY_DEVICE_NAME = stringPreferencesKey("device_name")
private val KEY_DEVICE_ADDRESS = stringPreferencesKey("device_address")
private val KEY_ALL_PERMS_GRANTED = booleanPreferencesKey("all_perms_granted")
private val KEY_BATTERY_LEVEL = floatPreferencesKey("battery_level")

/**
 * Each missing key maps to the same default as the data class, so a widget that was never written
 * reads as EarbudsWidgetState().
 */
private fun Preferences.toWidgetState() = EarbudsWidgetState(
    deviceName = this[KEY_DEVICE_NAME] ?: "",
    deviceAddress = this[KEY_DEVICE_ADDRESS] ?: "",
    allPermsGranted = this[KEY_ALL_PERMS_GRANTED] ?: false,
    batteryLevel = this[KEY_BATTERY_LEVEL] ?: -1f,
)

/**
 * Every field is written, defaults included, so after one write all four keys exist for the
 * widget.
 */
private fun EarbudsWidgetState.writeTo(preferences: MutablePreferences) {
    preferences[KEY_DEVICE_NAME] = deviceName
    preferences[KEY_DEVICE_ADDRESS] = deviceAddress
    preferences[KEY_ALL_PERMS_GRANTED] = allPermsGranted
    preferences[KEY_BATTERY_LEVEL] = batteryLevel
}

/**
 * Replaces the stored state of one widget with [update] applied to it. The widget redraws with it
 * on its next update.
 */
suspend fun setWidgetState(
    context: Context,
    glanceId: GlanceId,
    update: (EarbudsWidgetState) -> EarbudsWidgetState,
) {
    // Reading and writing happen in one state update, so the update function sees the values
    // stored at that moment rather than a copy read earlier.
    updateAppWidgetState(context, glanceId) { preferences ->
        update(preferences.toWidgetState()).writeTo(preferences)
    }
}

/**
 * Home-screen widget with the configured earbuds' name and battery; a tap opens the app.
 */
class EarbudsWidget : GlanceAppWidget() {

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            // The stored preferences are mapped to a state on each composition, so the widget
            // shows what setWidgetState last wrote.
            WidgetContent(context, currentState<Preferences>().toWidgetState())
        }
    }

    @Composable
    private fun WidgetContent(context: Context, state: EarbudsWidgetState) {
        // The checks run in order and the first match wins: no device, then missing permissions,
        // then an unknown level. Only a negative level counts as unknown, so 0 shows as 0. For
        // example, a level of 0.734 becomes 73.4 and rounds to 73.
        val status = when {
            state.deviceAddress.isEmpty() -> context.getString(R.string.widget_no_device)
            !state.allPermsGranted -> context.getString(R.string.widget_permission_needed)
            state.batteryLevel < 0f -> context.getString(R.string.widget_battery_unknown)
            else -> context.getString(R.string.battery_level_label, (state.batteryLevel * 100).roundToInt())
        }
        // The whole column is the tap target, so a tap anywhere in the widget opens
        // MiuiHeadsetActivity.
        Column(
            modifier = GlanceModifier.fillMaxSize().padding(8.dp)
                .clickable(actionStartActivity<MiuiHeadsetActivity>()),
            verticalAlignment = Alignment.CenterVertically,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The title falls back to the address when no name was stored. With neither stored it
            // is empty, while the status line shows the no-device text.
            Text(text = state.deviceName.ifEmpty { state.deviceAddress })
            Text(text = status)
        }
    }
}
