/*
 * Refreshes the headset widgets from current Bluetooth state. It searches bonded devices for the
 * first one that DeviceRegistry recognizes and DeviceUtils supports, then checks the adapter's
 * A2DP and headset profile states. WidgetUpdater.updateWidgets receives that device when a profile
 * is connecting or connected. It receives null on every other path, including missing permissions,
 * the disabled flag or no adapter.
 */
package app.bluetooth.widget

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.util.Log
import headset.database.DeviceRegistry
import app.device.DeviceUtils
import flags.AppFlags
import app.util2.AppUtils

class ConnectedDeviceUpdater(private val context: Context) {
    fun update() {
        if (AppUtils.hasBluetoothPermissions() && !AppFlags.isDisabled()) {
            var adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
            var device: BluetoothDevice? = null
            if (adapter != null) {
                // Each non-matching device is reset to null, so after the loop device holds the
                // first match, or null when none matched.
                var i: Iterator<BluetoothDevice> = adapter.bondedDevices.iterator()
                while (i.hasNext()) {
                    device = i.next()
                    Log.e("M8MiBudsWidgetUpdater", "0 device: ${device}")
                    if (device != null && DeviceRegistry.getInstance().recognizeDevice(device) && DeviceUtils.isSupported(device)) break
                    device = null
                }
                if (DeviceRegistry.getInstance().recognizeDevice(device) && DeviceUtils.isSupported(device)) {
                    // A2DP first, then headset
                    for (i in intArrayOf(2, 1)) {
                        // This state is adapter-wide for the profile and not tied to the found
                        // device, so a connection of any device on that profile counts.
                        val state: Int = adapter.getProfileConnectionState(i)
                        Log.d("M8MiBudsWidgetUpdater", "1 device: profile ${i} state ${state}")
                        if (state == BluetoothProfile.STATE_CONNECTING || state == BluetoothProfile.STATE_CONNECTED) {
                            WidgetUpdater.updateWidgets(context, device)
                            return
                        }
                    }
                    WidgetUpdater.updateWidgets(context, null)
                    return
                }
            }
        }
        WidgetUpdater.updateWidgets(context, null)
    }
}
