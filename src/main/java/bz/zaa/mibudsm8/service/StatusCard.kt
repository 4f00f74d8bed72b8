/*
 * Shows one device's status in the popup overlay. It takes every value from its parameters and
 * asks the notification service for two formatted texts: the battery line and the noise-mode
 * label. Both the card tap and the close button first call removeOverlay on that service. The tap
 * then also starts the headset activity for state's device address.
 */
package bz.zaa.mibudsm8.service

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bz.zaa.mibudsm8.R
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity
import unnamed.BatteryStatus
import unnamed.DeviceState

/**
 * The connect popup's card: device name, link state, battery and noise-control mode. A tap opens
 * the app, the close button removes the popup.
 */
@Composable
fun StatusCard(
    deviceName: String,
    connected: Boolean,
    battery: BatteryStatus?,
    batteryText: String,
    service: EarbudsNotificationService,
    context: Context,
    state: DeviceState,
) {
    // The service's own battery text is used first. batteryText is used only when that text is
    // empty. When both are empty, the battery row is left out below.
    val batteryLine = EarbudsNotificationService.batteryStatusText(battery).ifEmpty { batteryText }
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .clickable {
                // The tap removes the popup before it launches the activity, so both the tap and
                // the close button end with the overlay gone.
                service.removeOverlay()
                // Starting an activity from a context that is not an activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(
                    Intent(context, MiuiHeadsetActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("device_address", state.device.address)
                )
            },
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                // An empty name falls back to the device's address, so the title row always has
                // text.
                Text(text = deviceName.ifEmpty { state.device.address }, style = MaterialTheme.typography.titleMedium)
                Text(
                    text = context.getString(if (connected) R.string.status_connected else R.string.status_disconnected),
                    style = MaterialTheme.typography.bodyMedium,
                )
                if (batteryLine.isNotEmpty()) {
                    Text(text = batteryLine, style = MaterialTheme.typography.bodyMedium)
                }
                if (connected) {
                    // The label comes from the service for state's current noise-control mode and
                    // is shown only while the link is up.
                    Text(text = service.ancModeLabel(state.anc), style = MaterialTheme.typography.bodySmall)
                }
            }
            TextButton(onClick = { service.removeOverlay() }) {
                Text(text = context.getString(R.string.overlay_close))
            }
        }
    }
}
