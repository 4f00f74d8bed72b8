package unnamed

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Context
import bz.zaa.mibudsm8.R

/**
 * Bluetooth look-ups of the new-generation components.
 */
object BluetoothHelper {

    /** The device's own battery level as the system reports it. */
    class SystemBattery(val level: Int, val label: String)

    /** The default adapter; throws when the device has no Bluetooth. */
    fun getAdapter(): BluetoothAdapter =
        checkNotNull(BluetoothAdapter.getDefaultAdapter()) { "No Bluetooth adapter" }

    /** The bonded devices, in the adapter's order. */
    fun getBondedDevicesList(): List<BluetoothDevice> = getAdapter().bondedDevices.orEmpty().toList()

    /**
     * True for a device whose class shows the headset symbol (headphones, headset or hands-free)
     * or whose name says it is earbuds.
     */
    fun containsEarbudsSymbolOrName(device: BluetoothDevice): Boolean {
        val deviceClass = runCatching { device.bluetoothClass?.deviceClass }.getOrNull()
        if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES ||
            deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET ||
            deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
        ) {
            return true
        }
        val name = runCatching { device.name }.getOrNull() ?: return false
        return name.contains("buds", ignoreCase = true) || name.contains("earphone", ignoreCase = true)
    }

    /**
     * The battery level the system reports for the device (through the hidden
     * BluetoothDevice.getBatteryLevel), or null when it is unknown or cannot be read.
     */
    fun find(device: BluetoothDevice, context: Context): SystemBattery? {
        val level = runCatching {
            device.javaClass.getMethod("getBatteryLevel").invoke(device) as Int
        }.getOrNull() ?: return null
        if (level !in 0..100) return null
        return SystemBattery(level, context.getString(R.string.battery_level_label, level))
    }

    /** Whether the device has a link up now (hidden BluetoothDevice.isConnected); false if unknown. */
    fun isConnected(device: BluetoothDevice): Boolean =
        runCatching { device.javaClass.getMethod("isConnected").invoke(device) as Boolean }.getOrDefault(false)
}
