package unnamed

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.SharedPreferences

/**
 * Per-device values kept in the app's device cache ("DeviceIdCached"), keyed by a prefix and
 * the device address like the headset service's own entries.
 */
class DeviceStore private constructor(context: Context) {

    /** The device cache itself, also read for the cached battery and noise-control values. */
    val settings: SharedPreferences =
        context.applicationContext.getSharedPreferences("DeviceIdCached", Context.MODE_PRIVATE)

    /** Stores where the device was last seen, as "latitude,longitude,millis". */
    fun saveLocation(device: BluetoothDevice, location: String) {
        settings.edit().putString(KEY_LOCATION + device.address, location).apply()
    }

    companion object {
        const val KEY_LOCATION = "LAST_LOCATION"
        const val KEY_BATTERY = "BATTERY_LEVEL_CACHED_CONFIG"
        const val KEY_ANC = "ANC_CACHED_CONFIG"

        @Volatile
        private var instance: DeviceStore? = null

        fun getInstance(context: Context): DeviceStore =
            instance ?: synchronized(this) {
                instance ?: DeviceStore(context).also { instance = it }
            }
    }
}
