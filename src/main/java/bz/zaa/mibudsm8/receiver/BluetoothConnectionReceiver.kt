/*
 * Listens for ACL connect and disconnect broadcasts and headset connection-state broadcasts. Each
 * one is reduced to a device plus two flags, and the rest of the work runs in a coroutine on the
 * IO dispatcher; goAsync keeps the broadcast open until that work finishes. The coroutine checks
 * whether any EarbudsWidget instance exists, both before and after asking
 * EarbudsNotificationService to refresh. It then stops that service on a full disconnect or starts
 * it in the foreground on a connect. On a full disconnect of a device that BluetoothHelper
 * recognises as earbuds, it also starts LocationCaptureService.
 */
package bz.zaa.mibudsm8.receiver

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import bz.zaa.mibudsm8.service.EarbudsNotificationService
import bz.zaa.mibudsm8.service.LocationCaptureService
import androidx.glance.appwidget.GlanceAppWidgetManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.BluetoothHelper
import unnamed.EarbudsWidget
import unnamed.deviceExtra

class BluetoothConnectionReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Compared with EXTRA_STATE; BluetoothProfile.STATE_DISCONNECTED has the same value, 0.
         */
        private const val STATE_DISCONNECTED = 0
    }

    /**
     * Counts placed EarbudsWidget instances, not Bluetooth links: it is true when Glance reports
     * at least one widget id. It suspends, so it is called only from the coroutine.
     */
    suspend fun hasConnectedDevices(context: Context): Boolean =
        GlanceAppWidgetManager(context).getGlanceIds(EarbudsWidget::class.java).isNotEmpty()

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action, or a broadcast without a device extra, returns here before goAsync, so
        // no async work is started.
        val device = when (intent.action) {
            BluetoothDevice.ACTION_ACL_CONNECTED,
            BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED,
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> intent.deviceExtra<BluetoothDevice>()
            else -> null
        } ?: return

        // Defaults to -1 when EXTRA_STATE is absent, as on ACL broadcasts. -1 matches neither
        // state, so the action alone decides those cases below.
        val state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1)
        val isConnected = when (intent.action) {
            BluetoothDevice.ACTION_ACL_CONNECTED -> true
            BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED -> state == BluetoothProfile.STATE_CONNECTED
            else -> false
        }
        // Example: a headset broadcast with STATE_CONNECTING (1) leaves both flags false, so
        // nothing is started or stopped except the refresh request.
        val isFullyDisconnected = when (intent.action) {
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> true
            BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED -> state == STATE_DISCONNECTED
            else -> false
        }

        // finish must run exactly once, even if the handler throws, which is why it sits in
        // finally.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                handleConnectionChange(context, device, isConnected, isFullyDisconnected)
            } finally {
                pendingResult.finish()
            }
        }
    }

    private suspend fun handleConnectionChange(
        context: Context,
        device: BluetoothDevice,
        isConnected: Boolean,
        isFullyDisconnected: Boolean
    ) {
        val hadConnectedDevices = hasConnectedDevices(context)


        // Uses the same extra key that onStartCommand reads to begin tracking the device.
        val intent = Intent(context, EarbudsNotificationService::class.java).apply {
            putExtra("extra_device_address", device.address)
        }


        // The refresh action makes the service stop itself when it tracks no device, and otherwise
        // repost each device notification.
        if (hadConnectedDevices) {
            val refreshIntent = Intent(context, EarbudsNotificationService::class.java).apply {
                action = "bz.zaa.mibudsm8.action.REFRESH_NOTIFICATION_VISIBILITY"
            }
            context.startService(refreshIntent)
        }

        val hasConnectedDevices = hasConnectedDevices(context)


        // The service is stopped only when the widget count went from nonzero before the refresh
        // to zero after it. Example: had=true, has=false and an ACL disconnect lead to a stop;
        // had=false leads to no stop.
        if (isFullyDisconnected && !hasConnectedDevices && (hadConnectedDevices)) {
            // After the stop, the refresh intent starts the service again. With its device map
            // empty, it stops itself at once.
            context.stopService(intent)
            val refreshIntent = Intent(context, EarbudsNotificationService::class.java).apply {
                action = "bz.zaa.mibudsm8.action.REFRESH_NOTIFICATION_VISIBILITY"
            }
            context.startService(refreshIntent)
        } else if (isConnected) {
            // startForegroundService obliges the service to call startForeground soon;
            // onStartCommand does so for every non-refresh intent.
            context.startForegroundService(intent)
        }
        // Where the earbuds were when their link went down is kept for them.
        if (isFullyDisconnected && BluetoothHelper.containsEarbudsSymbolOrName(device)) {
            // Runs whenever the device fully disconnects and BluetoothHelper recognises it as
            // earbuds, whether or not the branch above stopped the service.
            context.startForegroundService(Intent(context, LocationCaptureService::class.java)
                .putExtra(LocationCaptureService.EXTRA_DEVICE_ADDRESS, device.address))
        }
    }

}
