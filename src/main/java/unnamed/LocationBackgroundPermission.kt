/*
 * Reports whether fine location permission is granted, comparing the system's permission check
 * with PERMISSION_GRANTED.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Location permission checks for the location capture.
 */
object LocationBackgroundPermission {

    fun hasFineLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
}
