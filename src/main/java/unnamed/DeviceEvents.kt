package unnamed

import android.bluetooth.BluetoothDevice

/**
 * Something that happened to one earbuds device, as delivered by [ServiceBridge].
 */
sealed class DeviceEvent {
    abstract val device: BluetoothDevice
}

/** The device's link came up. */
data class Connected(override val device: BluetoothDevice) : DeviceEvent()

/** The device's link went down. */
data class Disconnected(override val device: BluetoothDevice) : DeviceEvent()

/** A new battery reading of the device. */
data class BatteryUpdate(override val device: BluetoothDevice, val status: BatteryStatus) : DeviceEvent()

/** A new noise-control state of the device; [info] is null when the reported value is unknown. */
data class AncUpdate(override val device: BluetoothDevice, val info: AncInfo?) : DeviceEvent()

/** Receives [DeviceEvent]s from a [ServiceBridge]. */
interface DeviceEventListener {
    fun onDeviceEvent(event: DeviceEvent)
}

/** Noise-control state carried by an [AncUpdate]. */
data class AncInfo(val mode: AncMode)

/**
 * Noise-control modes; [code] is the mode number the earbuds and the headset service use
 * (0 off, 1 noise cancelling, 2 transparency).
 */
enum class AncMode(val code: Int) {
    Off(0),
    On(1),
    Transparency(2);

    companion object {
        /** The mode for a cached mode number such as "1", or null for an empty or unknown value. */
        fun fromCode(code: String?): AncMode? {
            val number = code?.trim()?.toIntOrNull() ?: return null
            return entries.firstOrNull { it.code == number }
        }
    }
}

/**
 * Battery of the two earbuds and the case; a part whose level is unknown is null.
 */
data class BatteryStatus(
    val left: Level?,
    val right: Level?,
    val case: Level?,
) {
    /** One battery: percentage and whether it is charging. */
    data class Level(val level: Int, val charging: Boolean)

    companion object {
        /**
         * Parses the cached "left,right,case" form, where each value has the charging flag in
         * bit 7 and the percentage in the low 7 bits, and 255 marks an unknown part. Gives null
         * when nothing is known.
         */
        fun parse(cached: String?): BatteryStatus? {
            if (cached.isNullOrBlank()) return null
            val parts = cached.split(",").map { it.trim().toIntOrNull() }
            fun level(index: Int): Level? {
                val raw = parts.getOrNull(index) ?: return null
                if (raw < 0 || raw == 255) return null
                return Level(raw and 0x7F, raw and 0x80 != 0)
            }
            val status = BatteryStatus(level(0), level(1), level(2))
            return if (status.left == null && status.right == null && status.case == null) null else status
        }
    }
}

/**
 * What the notification service knows about one device.
 */
data class DeviceState(
    val device: BluetoothDevice,
    val battery: BatteryStatus? = null,
    val anc: AncMode = AncMode.Off,
    val notified: Boolean = false,
    val connected: Boolean = true,
)
