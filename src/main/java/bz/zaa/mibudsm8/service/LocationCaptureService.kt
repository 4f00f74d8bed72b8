/*
 * Runs a short-lived foreground service that records one location fix for a Bluetooth device whose
 * address arrives as an intent extra. onStartCommand checks the address, makes sure the
 * notification channel exists and moves the service to the foreground. It then launches
 * captureLocation on an IO scope and stops that start when the capture ends. captureLocation
 * checks location permissions, gets a current fix through fetchLocation and gives the result to
 * DeviceStore as a comma-joined string. All starts share one coroutine scope, and onDestroy
 * cancels it along with any capture still running.
 */
package bz.zaa.mibudsm8.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.location.Location
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.annotation.RequiresPermission
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import bz.zaa.mibudsm8.R
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import unnamed.BluetoothHelper
import unnamed.DeviceStore
import unnamed.LocationBackgroundPermission
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class LocationCaptureService : Service() {

    /**
     * SupervisorJob keeps one failed capture from cancelling the scope for later starts, and all
     * work runs on the IO dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Created on first access, which happens inside the capture coroutine.
     */
    private val deviceStore by lazy {
        DeviceStore.getInstance(this)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int,
    ): Int {
        val deviceAddress = intent?.getStringExtra(EXTRA_DEVICE_ADDRESS)
        // A missing or blank address ends this start without going foreground.
        if (deviceAddress.isNullOrBlank()) {
            stopSelf(startId)
            return START_NOT_STICKY
        }

        val notificationManager = getSystemService(NotificationManager::class.java)
        // The channel is created only once and later starts reuse it; nothing is created if the
        // manager is unavailable.
        if (notificationManager != null && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                getString(R.string.location_capture_channel_name),
                NotificationManager.IMPORTANCE_LOW,
            )
            channel.description = getString(R.string.location_capture_channel_description)
            channel.setShowBadge(false)
            notificationManager.createNotificationChannel(channel)
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.location_capture_notification_text))
            .setSmallIcon(R.drawable.ic_notification)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()

        // The value 0 only arises below Q, where the untyped startForeground call further down
        // does not use it.
        val serviceType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
        } else {
            0
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ServiceCompat.startForeground(
                this,
                NOTIFICATION_ID,
                notification,
                serviceType,
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ServiceCompat.startForeground(
                this,
                NOTIFICATION_ID,
                notification,
                serviceType,
            )
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }

        // Each start gets its own coroutine. When several starts are in flight, only the stopSelf
        // call carrying the latest startId actually stops the service.
        scope.launch {
            try {
                captureLocation(deviceAddress)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w("LocationCaptureService", "Location capture failed for $deviceAddress.", e)
            }
            stopSelf(startId)
        }
        // After the system kills the service, it is not recreated with this intent.
        return START_NOT_STICKY
    }

    suspend fun captureLocation(deviceAddress: String) {
        // A capture needs both fine and background location. Below Q, fine location also covers
        // background access, so the fine check is used for both.
        val hasFine = LocationBackgroundPermission.hasFineLocationPermission(this)
        val hasBackground = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            LocationBackgroundPermission.hasFineLocationPermission(this)
        } else {
            ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_BACKGROUND_LOCATION") ==
                PackageManager.PERMISSION_GRANTED
        }
        val granted = if (!hasFine) {
            Log.w("LocationCaptureService", "No fine location permission")
            false
        } else if (hasBackground) {
            true
        } else {
            Log.w("LocationCaptureService", "No background location permission")
            false
        }
        if (!granted) {
            Log.w("LocationCaptureService", "No permission granted; skipping capture.")
            return
        }

        val client = LocationServices.getFusedLocationProviderClient(this)
        // Asks for high accuracy and accepts a cached fix no older than 10 s; the provider tries
        // for up to 10 s.
        val request = CurrentLocationRequest.Builder()
            .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
            .setMaxUpdateAgeMillis(10_000L)
            .setDurationMillis(10_000L)
            .build()
        // A null result, whether from the timeout or from a provider that found no fix, ends the
        // capture without writing anything.
        val location = withTimeoutOrNull(LOCATION_FETCH_TIMEOUT_MS) {
            fetchLocation(client, request)
        }
        if (location == null) {
            Log.w("LocationCaptureService", "No location fix within timeout for $deviceAddress.")
            return
        }
        val latitude = location.latitude
        val longitude = location.longitude
        // The stored time is when the fix was saved, not the time of the fix.
        val timestamp = System.currentTimeMillis()
        val bluetoothDevice = BluetoothHelper.getAdapter().getRemoteDevice(deviceAddress)
        // For example, latitude 12.5, longitude -3.25 and time 1000 are stored as
        // "12.5,-3.25,1000".
        deviceStore.saveLocation(bluetoothDevice, "$latitude,$longitude,$timestamp")
    }

    /**
     * Turns the Play services Task into a suspend call. On success it resumes with the location,
     * which may be null. A task failure, or a SecurityException thrown when the request is made,
     * resumes with that exception, which the handler in onStartCommand logs.
     */
    @RequiresPermission(
        anyOf = ["android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"],
    )
    @Suppress("MissingPermission")
    private suspend fun fetchLocation(
        client: FusedLocationProviderClient,
        request: CurrentLocationRequest,
    ): Location? {
        return suspendCoroutine { continuation ->
            try {
                client
                    .getCurrentLocation(request, null)
                    .addOnSuccessListener { location ->
                        continuation.resume(location)
                    }.addOnFailureListener { err ->
                        continuation.resumeWithException(err)
                    }
            } catch (e: SecurityException) {
                continuation.resumeWithException(e)
            }
        }
    }

    companion object {
        const val EXTRA_DEVICE_ADDRESS = "extra_device_address"

        private const val CHANNEL_ID = "earbuds_location_capture"
        private const val NOTIFICATION_ID = 4242
        /**
         * 12 s is 2 s longer than the request duration set in captureLocation.
         */
        private const val LOCATION_FETCH_TIMEOUT_MS = 12_000L
    }
}
