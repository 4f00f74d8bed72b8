package unnamed

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.ContextCompat
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Connects the notification service to the rest of the app: link changes come from the system's
 * ACL broadcasts, battery and noise-control state from the device cache that the headset
 * service writes (battery as "left,right,case", the noise-control mode as its number).
 */
class ServiceBridge(context: Context) {

    private val appContext = context.applicationContext
    private val listeners = CopyOnWriteArraySet<DeviceEventListener>()
    private val cache: SharedPreferences = DeviceStore.getInstance(appContext).settings

    /** Held here because SharedPreferences keeps its listeners only weakly. */
    private val cacheListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key != null) onCacheChanged(key)
    }

    private val linkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val device = intent.deviceExtra<BluetoothDevice>() ?: return
            if (!BluetoothHelper.containsEarbudsSymbolOrName(device)) return
            when (intent.action) {
                BluetoothDevice.ACTION_ACL_CONNECTED -> dispatch(Connected(device))
                BluetoothDevice.ACTION_ACL_DISCONNECTED -> dispatch(Disconnected(device))
            }
        }
    }

    /** Starts delivering events to [listener]; the sources are watched while any listener is attached. */
    fun attach(listener: DeviceEventListener) {
        if (listeners.isEmpty()) {
            cache.registerOnSharedPreferenceChangeListener(cacheListener)
            val filter = IntentFilter().apply {
                addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
                addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            }
            ContextCompat.registerReceiver(appContext, linkReceiver, filter, ContextCompat.RECEIVER_EXPORTED)
        }
        listeners.add(listener)
    }

    /** Stops delivering events to [listener]. */
    fun detach(listener: DeviceEventListener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            cache.unregisterOnSharedPreferenceChangeListener(cacheListener)
            try {
                appContext.unregisterReceiver(linkReceiver)
            } catch (e: IllegalArgumentException) {
                Log.w("ServiceBridge", "Link receiver was not registered", e)
            }
        }
    }

    /** The cached battery of the device, or null when none is cached. */
    fun readBattery(address: String): BatteryStatus? =
        BatteryStatus.parse(cache.getString(DeviceStore.KEY_BATTERY + address, null))

    /** The cached noise-control mode of the device, or null when none is cached. */
    fun readAnc(address: String): AncMode? = AncMode.fromCode(cache.getString(DeviceStore.KEY_ANC + address, null))

    /** The bonded earbuds whose link is up now. */
    fun connectedDevices(): List<BluetoothDevice> =
        runCatching {
            BluetoothHelper.getBondedDevicesList().filter {
                BluetoothHelper.containsEarbudsSymbolOrName(it) && BluetoothHelper.isConnected(it)
            }
        }.getOrDefault(emptyList())

    private fun onCacheChanged(key: String) {
        val address: String
        val event: DeviceEvent
        if (key.startsWith(DeviceStore.KEY_BATTERY)) {
            address = key.removePrefix(DeviceStore.KEY_BATTERY)
            val status = readBattery(address) ?: return
            event = BatteryUpdate(remoteDevice(address) ?: return, status)
        } else if (key.startsWith(DeviceStore.KEY_ANC)) {
            address = key.removePrefix(DeviceStore.KEY_ANC)
            if (!cache.contains(key)) return
            event = AncUpdate(remoteDevice(address) ?: return, readAnc(address)?.let { AncInfo(it) })
        } else {
            return
        }
        dispatch(event)
    }

    private fun remoteDevice(address: String): BluetoothDevice? =
        runCatching { BluetoothHelper.getAdapter().getRemoteDevice(address) }.getOrNull()

    private fun dispatch(event: DeviceEvent) {
        listeners.forEach { it.onDeviceEvent(event) }
    }
}
