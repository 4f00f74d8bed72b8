/*
 * Runs a foreground service that tracks earbuds by address in deviceStates and shows an ongoing
 * notification for each device, plus a service notification under id 1001. State arrives in three
 * ways: onStartCommand (an address extra or the refresh action), DeviceEventListener callbacks,
 * and a per-address job that polls the ServiceBridge battery cache until a value appears.
 * fetchDeviceDetails reads the bridge once per address and marks the device notified, which adds
 * an ANC action; that action broadcasts the next mode to ToggleReceiver. A newly seen device may
 * also get a Compose card drawn over other apps for 20 seconds. The service stops itself when it
 * tracks no device, or, on refresh, when none is connected.
 */
package bz.zaa.mibudsm8.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import bz.zaa.mibudsm8.MiBudsApp
import bz.zaa.mibudsm8.R
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap
import unnamed.AncInfo
import unnamed.AncMode
import unnamed.AncUpdate
import unnamed.AppSettings
import unnamed.AppTheme
import unnamed.BatteryStatus
import unnamed.BatteryUpdate
import unnamed.BluetoothHelper
import unnamed.Connected
import unnamed.DeviceEvent
import unnamed.DeviceEventListener
import unnamed.DeviceState
import unnamed.Disconnected
import unnamed.OverlayLifecycle
import unnamed.ServiceBridge

class EarbudsNotificationService : Service(), DeviceEventListener {

    companion object {
        /**
         * Example: a charging left bud at 80 and a right bud at 75 give "🅛 80% Ⓡ 75%". Filled
         * letters mark charging, and trim drops the trailing space. A null status, or one with no
         * parts, gives "".
         */
        fun batteryStatusText(status: BatteryStatus?): String {
            if (status == null) return ""
            return buildString {
                status.left?.let {
                    append("${if (it.charging) "🅛" else "Ⓛ"} ${it.level}% ")
                }
                status.right?.let {
                    append("${if (it.charging) "🅡" else "Ⓡ"} ${it.level}% ")
                }
                status.case?.let {
                    append("${if (it.charging) "🅒" else "Ⓒ"} ${it.level}%")
                }
            }.trim()
                .ifEmpty { "" }
        }

        /**
         * Starts the service in the foreground; with an address it also tracks that device.
         */
        fun start(context: Context, address: String?) {
            val intent = Intent(context, EarbudsNotificationService::class.java)
            // Without an address, onStartCommand only posts the service notification and scans for
            // devices that are already connected.
            if (address != null) intent.putExtra("extra_device_address", address)
            // Below API 26, ContextCompat falls back to a plain startService.
            ContextCompat.startForegroundService(context, intent)
        }

        /** Pause between two reads of the cached battery while none is known. */
        private const val MONITOR_INTERVAL_MS = 5_000L
    }

    /**
     * Set together with overlayLifecycle in showOverlayIfNeeded and cleared together in
     * removeOverlay, so at most one overlay is held at a time.
     */
    private var overlayView: ComposeView? = null
    private var overlayLifecycle: OverlayLifecycle? = null

    /**
     * SupervisorJob keeps one failing child from cancelling the others; the whole scope is
     * cancelled in onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val serviceBridge by lazy { ServiceBridge(this) }
    private val windowManager by lazy { getSystemService(WindowManager::class.java)!! }
    /**
     * Addresses for which an overlay has been requested. add returns false if the address is
     * already present, which limits the overlay to the first request per address.
     */
    private val pendingAddresses = ConcurrentHashMap.newKeySet<String>()
    /**
     * Guards fetchDeviceDetails so that the bridge read and the notified flag happen once per
     * address.
     */
    private val notifiedAddresses = ConcurrentHashMap.newKeySet<String>()
    /**
     * Holds at most one monitorDevice job per address. A job is replaced in startDeviceJob and
     * removed on a battery update or a disconnect.
     */
    private val jobsByAddress = ConcurrentHashMap<String, Job>()
    /**
     * This is a concurrent map. cancelAllNotifications switches to Main before reading its keys.
     */
    private val deviceStates = ConcurrentHashMap<String, DeviceState>()
    private val toggleReceiver = ToggleReceiver(this)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        val manager = getSystemService(NotificationManager::class.java)
        if (manager != null) {
            // Each channel is created only if missing. earbuds_service_status carries the
            // foreground notification 1001, and earbuds_status carries the per-device ones.
            if (manager.getNotificationChannel("earbuds_service_status") == null) {
                val channel = NotificationChannel(
                    "earbuds_service_status",
                    getString(R.string.notification_channel_service_name),
                    NotificationManager.IMPORTANCE_LOW
                ).apply {
                    description = getString(R.string.notification_channel_service_description)
                    setShowBadge(false)
                }
                manager.createNotificationChannel(channel)
            }
            if (manager.getNotificationChannel("earbuds_status") == null) {
                val channel = NotificationChannel(
                    "earbuds_status",
                    getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_LOW
                ).apply {
                    description = getString(R.string.notification_channel_description)
                    setShowBadge(false)
                }
                manager.createNotificationChannel(channel)
            }
        }
        val filter = IntentFilter("bz.zaa.mibudsm8.action.TOGGLE_ANC")
        // Not exported, so only broadcasts from this app reach it; the toggle intent sets this
        // package.
        ContextCompat.registerReceiver(this, toggleReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        serviceBridge.attach(this)
    }

    override fun onDestroy() {
        // The overlay and jobs go first, then the bridge and receiver, then the scope, so no job
        // is still posting during teardown.
        removeOverlay()
        jobsByAddress.values.forEach { it.cancel() }
        serviceBridge.detach(this)
        // unregisterReceiver throws if the receiver is not registered; the error is ignored.
        try { unregisterReceiver(toggleReceiver) } catch (_: Throwable) { }
        scope.cancel()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val isRefreshIntent = intent?.action == "bz.zaa.mibudsm8.action.REFRESH_NOTIFICATION_VISIBILITY"

        // A refresh with nothing tracked stops the service before startForeground is called.
        if (isRefreshIntent && deviceStates.isEmpty()) {
            stopSelf()
            return START_NOT_STICKY
        }

        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE
        } else {
            0
        }


        val notification = buildServiceNotification()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Reusing id 1001 lets postServiceNotification replace this notification in place.
            startForeground(1001, notification, type)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1001, notification, type)
        } else {
            startForeground(1001, notification)
        }
        postServiceNotification()


        // A blank address, or one already in deviceStates, is ignored.
        intent?.getStringExtra("extra_device_address")?.let { address ->
            if (address.isNotBlank() && !deviceStates.containsKey(address)) {
                val device = try {
                    // getRemoteDevice throws on a malformed address; that case becomes null and
                    // the intent is skipped.
                    BluetoothHelper.getAdapter().getRemoteDevice(address)
                } catch (_: Throwable) {
                    null
                }
                if (device != null) {
                    // The first state has no battery, ANC Off and no ANC action until fetchDetails
                    // marks the device notified.
                    updateDeviceState(
                        address,
                        DeviceState(device, battery = null, anc = AncMode.Off, notified = false, connected = true)
                    )
                    fetchDeviceDetails(device)
                    if (pendingAddresses.add(device.address)) {
                        // The map is read again on Main when the coroutine runs, so it may already
                        // carry the fetched battery.
                        scope.launch(Dispatchers.Main) { showOverlayIfNeeded(deviceStates[address]!!) }
                    }
                    startDeviceJob(device)
                }
            }
        }
        if (intent?.action == "bz.zaa.mibudsm8.action.REFRESH_NOTIFICATION_VISIBILITY") {
            // Runs after startForeground, so the refresh always starts as a foreground service.
            scope.launch { refreshNotificationVisibility() }
        }

        // Runs on every start command, including the null-intent restart that START_STICKY allows
        // after a kill.
        scope.launch { monitorService() }
        return START_STICKY
    }

    override fun onDeviceEvent(event: DeviceEvent) {
        val address = event.device.address
        val current = deviceStates[address]

        when (event) {
            is Connected -> {
                // An existing state keeps its battery, ANC and notified fields; only connected
                // changes.
                val state = (current ?: DeviceState(event.device)).copy(connected = true)
                updateDeviceState(address, state)
                // Details and polling start only when no battery is known yet. fetchDeviceDetails
                // is a no-op for an address it has already handled.
                if (current?.battery == null) {
                    fetchDeviceDetails(event.device)
                    startDeviceJob(event.device)
                }
                // The overlay appears only for devices not yet notified, and only once per
                // address.
                if (!state.notified && pendingAddresses.add(event.device.address)) {
                    scope.launch(Dispatchers.Main) {
                        showOverlayIfNeeded(state)
                    }
                }
                updateDeviceNotification(address)
                postServiceNotification()
            }

            is Disconnected -> {
                // Polling stops, but the state stays with connected=false, so the notification
                // shows the disconnected text.
                jobsByAddress.remove(address)?.cancel()
                val state = (current ?: DeviceState(event.device)).copy(connected = false)
                updateDeviceState(address, state)
                // Removes whatever overlay is showing, even one shown for another device.
                removeOverlay()
                scope.launch { postDeviceNotification(address, state) }
            }

            is BatteryUpdate -> {
                // Ignored for untracked addresses. When monitorDevice reports, the cancel hits its
                // own job, which is returning anyway.
                current?.let {
                    updateDeviceState(address, it.copy(battery = event.status))
                    jobsByAddress.remove(address)?.cancel()
                    updateDeviceNotification(address)
                }
            }

            is AncUpdate -> {
                val command = event.info
                // Only an AncInfo payload carries a mode; other payloads change nothing.
                if (command is AncInfo) {
                    val base = current ?: DeviceState(event.device)
                    // notified is kept, so postDeviceNotification keeps the ANC toggle action
                    // once it has been shown.
                    updateDeviceState(address, base.copy(anc = command.mode))
                    updateDeviceNotification(address)
                }
            }
        }
    }


    /**
     * add returns false when the address was already fetched, so later calls return here.
     */
    fun fetchDeviceDetails(device: BluetoothDevice) {
        if (!notifiedAddresses.add(device.address)) return
        scope.launch {
            fetchDetails(bridge = serviceBridge, address = device.address, device = device)
        }
    }

    /**
     * The state is read now, and the notification is built on the IO scope.
     */
    fun updateDeviceNotification(address: String) {
        val state = deviceStates[address]
        scope.launch { state?.let { postDeviceNotification(address, it) } }
    }

    private fun updateDeviceState(address: String, state: DeviceState) {
        deviceStates[address] = state
    }

    /**
     * Takes the battery and noise-control mode the headset service has cached for the device,
     * marks the device as notified (which shows the noise-control action) and reposts its
     * notification.
     */
    private fun fetchDetails(bridge: ServiceBridge, address: String, device: BluetoothDevice) {
        // When the bridge returns null, the existing battery or ANC is kept, so a missing cache
        // entry never clears a known value.
        val current = deviceStates[address] ?: DeviceState(device)
        val state = current.copy(
            battery = bridge.readBattery(address) ?: current.battery,
            anc = bridge.readAnc(address) ?: current.anc,
            notified = true,
        )
        updateDeviceState(address, state)
        postDeviceNotification(address, state)
    }

    /**
     * Reads the device's cached battery after each pause until one is there and reports it as a
     * BatteryUpdate, which also ends this job. The first read waits too, so that it cannot race
     * fetchDetails (which reads the cache at the start) and undo its notified state.
     */
    private suspend fun monitorDevice(address: String, device: BluetoothDevice) {
        // Ends only when a battery is found or the job is cancelled; delay is the cancellation
        // point.
        while (true) {
            delay(MONITOR_INTERVAL_MS)
            val battery = serviceBridge.readBattery(address)
            if (battery != null) {
                onDeviceEvent(BatteryUpdate(device, battery))
                return
            }
        }
    }

    /**
     * Tracks the earbuds that are already connected when the service starts, and stops the
     * service when it tracks none.
     */
    private fun monitorService() {
        // Sends Connected for each untracked device, so it takes the same path as a bridge
        // callback.
        serviceBridge.connectedDevices().forEach { device ->
            if (!deviceStates.containsKey(device.address)) onDeviceEvent(Connected(device))
        }
        // When no device was found, the service stops, even if a start command is still in flight.
        if (deviceStates.isEmpty()) stopSelf()
    }

    /**
     * Reposts the notification of every tracked device; with no connected device left, removes
     * them and stops the service.
     */
    private suspend fun refreshNotificationVisibility() {
        // none is true on an empty map, so an empty service also clears and stops.
        if (deviceStates.values.none { it.connected }) {
            clearNotifications()
            stopSelf()
            return
        }
        // toList takes a snapshot, so concurrent updates do not disturb the iteration.
        deviceStates.toList().forEach { (address, state) -> postDeviceNotification(address, state) }
    }

    @Composable
    fun DeviceCard(context: Context, state: DeviceState) {
        val deviceName = state.device.name.orEmpty()
        // Uses the label from BluetoothHelper.find, or an empty string when it finds nothing.
        val batteryText = BluetoothHelper.find(state.device, context)?.label.orEmpty()

        AppTheme(darkTheme = true) {
            StatusCard(
                deviceName,
                state.connected,
                state.battery,
                batteryText,
                this@EarbudsNotificationService,
                context,
                state
            )
        }
    }

    /**
     * Launched on Main because it creates views and calls WindowManager. It returns early if
     * popups are off, the app is in the foreground, or overlay permission is missing.
     */
    suspend fun showOverlayIfNeeded(state: DeviceState) {
        if (!AppSettings.get(this).popupEnabled.first()) return
        if (MiBudsApp.inForeground) {
            return
        }
        if (!Settings.canDrawOverlays(this)) {
            Log.w("EarbudsNotificationService", "Overlay permission not granted. Skipping popup.")
            return
        }
        // Replaces any overlay that is already showing.
        removeOverlay()
        val view = ComposeView(this)
        view.setContent { DeviceCard(this@EarbudsNotificationService, state) }
        val lf = OverlayLifecycle()
        // Compose looks up these owners in the view tree; a view added directly to WindowManager
        // has none unless they are set here.
        view.setTag(R.id.view_tree_lifecycle_owner, lf)
        view.setTag(R.id.view_tree_view_model_store_owner, lf)
        view.setTag(R.id.view_tree_saved_state_registry_owner, lf)
        // Full width and wrapped height at bottom centre. It is not focusable and not touch-modal,
        // so touches outside the card reach the apps behind it.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            android.graphics.PixelFormat.TRANSLUCENT
        ).apply { gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL }
        try {
            windowManager.addView(view, params)
        } catch (e: Exception) {
            Log.e("EarbudsNotificationService", "Failed to add overlay view", e)
            // The lifecycle is never stored on failure, so it is torn down here instead of in
            // removeOverlay.
            lf.lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
            lf.viewModelStore.clear()
            return
        }
        overlayView = view
        overlayLifecycle = lf
        // Dismissed after 20 000 ms. The identity check stops an older timer from removing a newer
        // overlay.
        Handler(Looper.getMainLooper()).postDelayed({ if (overlayView === view) removeOverlay() }, 20_000)
    }

    fun startDeviceJob(device: BluetoothDevice) {
        val address = device.address
        // Cancelling the previous job first keeps a single poller per address.
        jobsByAddress.remove(address)?.cancel()
        val job = scope.launch { monitorDevice(address, device) }
        jobsByAddress[address] = job
    }

    fun removeOverlay() {
        overlayView?.let {
            // removeView can throw if the view is already detached; runCatching ignores that.
            runCatching { windowManager.removeView(it) }
        }
        overlayView = null
        overlayLifecycle?.let { lifecycle ->
            lifecycle.lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
            lifecycle.viewModelStore.clear()
        }
        overlayLifecycle = null
    }

    fun postDeviceNotification(address: String, state: DeviceState) {
        val manager = getSystemService(NotificationManager::class.java) ?: return
        // address.hashCode serves as both the notification id and the request code, and
        // cancelAllNotifications uses the same value.
        val notificationId = address.hashCode()
        val launchIntent = Intent(this, MiuiHeadsetActivity::class.java).apply {
            action = "bz.zaa.mibudsm8.ACTION_OPEN_DEVICE_SETTINGS"
            putExtra("device_address", state.device.address)
        }
        val pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // A distinct request code for each device keeps FLAG_UPDATE_CURRENT from overwriting
        // another device's extras.
        val pendingIntent =
            PendingIntent.getActivity(this, notificationId, launchIntent, pendingFlags)
        val ancNow = state.anc
        // Cycles Off to On to Transparency to Off. For example, with On active the action sends
        // Transparency.
        val nextMode = when (ancNow) {
            AncMode.Off -> AncMode.On
            AncMode.On -> AncMode.Transparency
            AncMode.Transparency -> AncMode.Off
        }
        val toggleIntent = Intent("bz.zaa.mibudsm8.action.TOGGLE_ANC")
            .setPackage(packageName)
            .putExtra("extra_device_address", state.device.address)
            .putExtra("extra_next_anc_mode", nextMode.name)

// Биндим именно к этому устройству
        val tbKey = state.device.address + "bz.zaa.mibudsm8.action.TOGGLE_ANC"
        // The tbKey hash gives each device its own toggle PendingIntent, separate from the content
        // intent.
        val tbPi = PendingIntent.getBroadcast(
            this,
            tbKey.hashCode(),
            toggleIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val batteryText = batteryStatusText(state.battery)
        // Disconnected takes precedence, then battery text, then the plain connected text.
        val contentText = when {
            !state.connected -> getString(R.string.status_disconnected)
            batteryText.isNotEmpty() -> batteryText
            else -> getString(R.string.status_connected)
        }

        val notification = NotificationCompat.Builder(this, "earbuds_status")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(state.device.name ?: state.device.address)
            .setContentText(contentText)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setLocalOnly(true)
            .apply {
                // The label shows the current mode; tapping it sends nextMode.
                if (state.notified) {
                    val label = ancModeLabel(ancNow)
                    addAction(
                        NotificationCompat.Action(
                           0, label, tbPi
                        )
                    )
                }
            }
            .build()
        manager.notify(notificationId, notification)
    }

    fun ancModeLabel(mode: AncMode) = when (mode) {
        AncMode.On -> "ANC: " + getString(R.string.status_on)
        AncMode.Transparency -> "ANC: " + getString(R.string.status_transparency)
        AncMode.Off -> "ANC: " + getString(R.string.status_off)
    }

    fun buildServiceNotification(): Notification {
        return NotificationCompat.Builder(this, "earbuds_service_status")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.service_notification_title))
            .setContentText(getString(R.string.service_notification_text))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }

    fun postServiceNotification() {
        val manager = getSystemService(NotificationManager::class.java)
        // Same id as startForeground, so this updates the foreground notification.
        manager?.notify(1001, buildServiceNotification())
    }

    suspend fun cancelAllNotifications() {
        val manager = getSystemService(NotificationManager::class.java) ?: return
        val ids = withContext(Dispatchers.Main) { deviceStates.keys.toList() }
        // Cancels only the notifications; the device states stay in the map.
        ids.forEach { address ->
            manager.cancel(address.hashCode())
        }
    }

    // Runs to completion even if the calling coroutine is cancelled
    suspend fun clearNotifications() = withContext(NonCancellable + Dispatchers.IO) {
        cancelAllNotifications()
    }
}
