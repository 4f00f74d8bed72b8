/*
 * Builds the widget set-up screen in Compose and turns a device pick into one suspend call. Each
 * row tap launches configureWidget in the composition's coroutine scope. The permission flag and
 * the cached battery fraction are computed at the moment of the tap, so they reflect the state at
 * that time. The private helpers below supply the row text and those two arguments.
 */
package bz.zaa.mibudsm8.widgets

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import bz.zaa.mibudsm8.R
import kotlinx.coroutines.launch
import unnamed.AppTheme
import unnamed.BatteryStatus
import unnamed.DeviceStore

/**
 * The widget set-up screen: lists [devices]; picking one hands its address, whether the
 * Bluetooth permission is granted and its cached battery level (fraction of 1, negative when
 * unknown, read from [settings]) to [configureWidget]. With no devices it only offers to close.
 */
@Composable
fun EarbudsWidgetConfigUi(
    devices: List<BluetoothDevice>,
    settings: SharedPreferences,
    configureWidget: suspend (String, Boolean, Float) -> Unit,
    shutDown: () -> Unit,
    widgetId: Int,
) {
    val context = LocalContext.current
    // This scope is tied to the composition, so a configureWidget call still running when the
    // screen leaves composition is cancelled with it.
    val scope = rememberCoroutineScope()
    AppTheme {
        Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
            Text(
                text = context.getString(R.string.widget_config_title, widgetId),
                style = MaterialTheme.typography.titleLarge,
            )
            // An empty list shows only a message and a close button, so configureWidget is never
            // called.
            if (devices.isEmpty()) {
                Text(text = context.getString(R.string.widget_no_device), modifier = Modifier.padding(vertical = 16.dp))
                TextButton(onClick = shutDown) {
                    Text(text = context.getString(R.string.overlay_close))
                }
            } else {
                LazyColumn {
                    items(devices) { device ->
                        Text(
                            text = deviceLabel(device),
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // configureWidget is a suspend function, so it must run in a
                                    // coroutine; the click handler itself is not one.
                                    scope.launch {
                                        configureWidget(
                                            device.address,
                                            hasBluetoothPermission(context),
                                            cachedBatteryLevel(settings, device.address),
                                        )
                                    }
                                }
                                .padding(vertical = 12.dp),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Reading the name can throw a SecurityException without the connect permission on newer Android.
 * Any failure, or a null name, falls back to the address.
 */
private fun deviceLabel(device: BluetoothDevice): String =
    runCatching { device.name }.getOrNull() ?: device.address

/**
 * Below Android 12 (API S) there is no runtime connect permission, so the check counts as granted
 * there.
 */
private fun hasBluetoothPermission(context: Context): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) ==
        PackageManager.PERMISSION_GRANTED

/** The mean of the earbuds' cached levels as a fraction of 1, or -1 when none is cached. */
private fun cachedBatteryLevel(settings: SharedPreferences, address: String): Float {
    val status = BatteryStatus.parse(settings.getString(DeviceStore.KEY_BATTERY + address, null))
    // listOfNotNull drops a missing status or a missing earbud level, so one known side is enough.
    val levels = listOfNotNull(status?.left?.level, status?.right?.level)
    // For example, left 80 and right 60 average to 70.0, giving 0.7f; only left 50 gives 0.5f; no
    // levels give -1f.
    return if (levels.isEmpty()) -1f else levels.average().toFloat() / 100f
}
