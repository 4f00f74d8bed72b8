package bz.zaa.mibudsm8.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import bz.zaa.mibudsm8.MiBudsApp
import unnamed.AncInfo
import unnamed.AncMode
import unnamed.AncUpdate
import unnamed.BluetoothHelper
import unnamed.DeviceStore

/**
 * Handles the notification's noise-control action ("bz.zaa.mibudsm8.action.TOGGLE_ANC"): sends
 * the mode named in "extra_next_anc_mode" to the device in "extra_device_address" through the
 * headset service, caches it like the other noise-control switches, and shows it in [service].
 */
class ToggleReceiver(private val service: EarbudsNotificationService) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "bz.zaa.mibudsm8.action.TOGGLE_ANC") return
        val address = intent.getStringExtra("extra_device_address") ?: return
        val mode = runCatching { AncMode.valueOf(intent.getStringExtra("extra_next_anc_mode") ?: return) }
            .getOrNull() ?: return
        val device = runCatching { BluetoothHelper.getAdapter().getRemoteDevice(address) }.getOrNull() ?: return
        // Without a bound headset service nothing can reach the earbuds, so the toggle does nothing.
        val sender = MiBudsApp.service
        if (sender == null) {
            Log.w("ToggleReceiver", "Headset service not bound; noise control unchanged")
            return
        }
        sender.sendPowerState(mode.code, device)
        DeviceStore.getInstance(context).settings.edit()
            .putString(DeviceStore.KEY_ANC + address, mode.code.toString()).apply()
        service.onDeviceEvent(AncUpdate(device, AncInfo(mode)))
    }
}
