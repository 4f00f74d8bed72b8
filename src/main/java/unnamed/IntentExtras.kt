package unnamed

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Parcelable
import androidx.core.content.IntentCompat

/**
 * The Bluetooth device carried by a Bluetooth broadcast ([BluetoothDevice.EXTRA_DEVICE]).
 */
inline fun <reified T : Parcelable> Intent.deviceExtra(): T? =
    IntentCompat.getParcelableExtra(this, BluetoothDevice.EXTRA_DEVICE, T::class.java)
