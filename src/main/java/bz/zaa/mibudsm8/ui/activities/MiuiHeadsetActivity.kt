/*
 * Hosts the headset screen. Startup waits on a stored user-agreement flag and on Bluetooth
 * permissions; once both hold, it registers a receiver for adapter, ACL, headset-profile and app
 * notification broadcasts, then starts and binds the headset service. On each resume it either
 * shows an upgrade page or calls showHeadsetFragment. That method picks a bonded device that is
 * recognized and supported, and requires profile 2 or 1 to report state 1 or 2. It then swaps the
 * content frame to a HeadsetFragment built from the device and its stored support string, which
 * also feeds supportVersion and isSupportVoicePlus. A placeholder view takes the content frame's
 * place whenever no device page can be shown.
 */
package bz.zaa.mibudsm8.ui.activities

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.MultiServiceConnection
import app.dispatch2.DispatchTask
import app.dispatch2.HeadsetEventReceiver
import app.headset.ui2.ActivityHolder
import app.headset.ui2.ActivityListHolder
import app.headset.ui2.BaseActivity
import app.headset.ui2.HeadsetCallbackHandler
import app.headset.ui2.HeadsetClickListener2
import app.headset.ui2.RemoteMessageLoader
import app.headset3.AboutFragment
import app.headset3.HeadsetFragment
import app.messages.RemoteMessage
import app.messages.ui.AgreementDialog
import app.messages.ui.MessageListAdapter
import androidx.fragment.app.Fragment
import androidx.core.content.ContextCompat
import app.util.AutoAncStore
import app.util2.AppUtils
import app.util2.HeadsetFeatures
import bz.zaa.mibudsm8.R
import headsetapi.CommandSenderBase
import app.device.DeviceUtils
import flags.AppFlags
import app.picker.FilePicker
import app.work.CompatUtils
import menu.ListItem
import recycler.RecyclerTouchListener
import recycler.SpacingDecoration
import headset.database.BaseHeadsetPage
import headset.database.DeviceRegistry
import remoteconfig.AppConfig
import app.settings.DeviceSettings
import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class MiuiHeadsetActivity : BaseActivity() {
    
    /**
     * Built in init with only a weak reference to this activity.
     */
    @JvmField
    var filePicker: FilePicker
    private lateinit var agreementListener: ActivityHolder
    private lateinit var statusReceiver: HeadsetEventReceiver
    /**
     * Returned by getService and getCommandSender; this class only reads it and never clears it,
     * not even in unbindHeadsetService.
     */
    @JvmField
    var service: CommandSenderBase? = null
    @JvmField
    var binder: HeadsetCallbackHandler? = null
    private var serviceConnection: MultiServiceConnection? = null
    /**
     * Filled lazily by getCachedDevice; while the reflective lookup keeps failing it stays null
     * and is retried on every call.
     */
    private var cachedDevice: Any? = null
    /**
     * Created once in showHeadsetFragment for the first device found there; it is not rebuilt when
     * headsetDevice is cleared and later set to another device.
     */
    @JvmField
    var autoAncStore: AutoAncStore? = null
    private var lastProfileState = -1
    private var lastConnectionState = -1
    @JvmField
    var lastAdapterState = -1
    @JvmField
    var headsetDevice: BluetoothDevice? = null
    @JvmField
    var deviceSupport = ""
    private var supportConfig = DEFAULT_CONFIG
    /**
     * First comma-separated part of deviceSupport; it keeps its previous value when the string
     * does not split into exactly two parts.
     */
    @JvmField
    var supportVersion = ""
    // States the earbuds last reported (-1 until a report arrives); kept in autoAncStore too.
    @JvmField
    var leAudioState = -1
    @JvmField
    var autoAncState = -1
    @JvmField
    var autoAckMode = -1
    // The press-key config last read from the earbuds, given to the key config pages.
    @JvmField
    var radioConfig: String? = null
    // The title shown for the current headset.
    @JvmField
    var deviceLabel: String? = null

    companion object {
        private const val DEFAULT_CONFIG = "000011101110"

        /**
         * Loads the settings service class by name, invokes its static getService with a null
         * receiver, and reads mCachedDevice from the object returned. Any failure along the way,
         * such as the class not existing on this system, is logged and yields null.
         */
        @JvmStatic
        fun getCachedDeviceFromService(): Any? {
            try {
                val miHeadsetServiceClass = Class.forName("com.android.settings.bluetooth.MiHeadsetService")
                val cachedDeviceField = miHeadsetServiceClass.getDeclaredField("mCachedDevice")
                val getServiceMethod = miHeadsetServiceClass.getDeclaredMethod("getService")
                val result = getServiceMethod.invoke(null)
                return cachedDeviceField.get(result)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.w("M8MiHeadsetActivity", " getCachedDeviceFromService $e")
                return null
            }
        }
    }

    /**
     * Runs during construction, before onCreate, so these helpers already exist when the layout
     * and click listeners are set up.
     */
    init {
        filePicker = FilePicker(WeakReference(this))
        agreementListener = ActivityHolder(this)
        statusReceiver = HeadsetEventReceiver(2, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<MaterialToolbar>(R.id.toolbar)?.let { toolbar ->
            setSupportActionBar(toolbar)
            toolbar.setNavigationOnClickListener(HeadsetClickListener2(this, 0))
        }

        supportActionBar?.title = ""

        findViewById<Button>(R.id.btn)?.let { button ->
            button.setOnClickListener(HeadsetClickListener2(this, 1))
        }

        findViewById<RecyclerView>(R.id.rvDev)?.let { recyclerView ->
            val list = arrayListOf<Any>()
            
            DeviceRegistry.getInstance()
            // Each registry entry is cast to BaseHeadsetPage; an entry of another type throws
            // here.
            for (entry in DeviceRegistry.headsets) {
                val model = entry as BaseHeadsetPage
                // Formats each id as at least four uppercase hex digits, e.g. vid 10 and pid 255
                // give "VID 000A  PID 00FF".
                list.add(ListItem(model.name, String.format("VID %04X  PID %04X", model.vid, model.pid), R.drawable.ic_headset))
            }

            recyclerView.layoutManager = GridLayoutManager(this, 1)
            recyclerView.adapter = MessageListAdapter(list)
            recyclerView.addItemDecoration(SpacingDecoration(this))

            // The touch handler gets the same list the adapter shows, so a touched position maps
            // to the same entry.
            recyclerView.addOnItemTouchListener(
                RecyclerTouchListener(this, recyclerView, ActivityListHolder(this, list))
            )
        }

        // The !! means the layout must contain this button, or onCreate throws.
        findViewById<ImageButton>(R.id.ib)!!.setOnClickListener(HeadsetClickListener2(this, 2))

        // Three paths: agreed but lacking permissions requests them and stops here, leaving
        // receiver and service setup to onRequestPermissionsResult; not agreed but already holding
        // permissions records the agreement and continues; otherwise the agreement dialog is shown
        // and setup stops.
        if (AppUtils.getBooleanPref("is_user_agree", false)) {
            if (!AppUtils.hasBluetoothPermissions()) {
                AppUtils.requestBluetoothPermissions(this, 1121)
                return
            }
        } else if (AppUtils.hasBluetoothPermissions()) {
            AppUtils.putBooleanPref("is_user_agree", true)
        } else {
            val dialog = AgreementDialog(this, agreementListener)
            dialog.show()
            return
        }

        registerStateReceiver()
        startAndBindService()
    }

    override fun onResume() {
        super.onResume()

        // Double-checked creation of the shared AppConfig: the second read inside the lock stops
        // two threads that both saw null from each creating an instance.
        var appConfig = AppConfig.instance
        if (appConfig == null) {
            synchronized(AppConfig.lock) {
                appConfig = AppConfig.instance
                if (appConfig == null) {
                    appConfig = AppConfig()
                    AppConfig.instance = appConfig
                }
            }
        }
        // Starts the remote message loader on the main thread every time the activity resumes, not
        // just once.
        CoroutineScope(Dispatchers.Main).launch(block = RemoteMessageLoader(appConfig!!, this))

        findViewById<View>(R.id.iv)?.let { imageView ->
            val messages = AppUtils.getRemoteMessages()
            // The indicator shows when at least one remote message is unread; INVISIBLE keeps its
            // space in the layout.
            imageView.visibility = if (messages.filter { !(it as RemoteMessage).isRead }.isEmpty())
                android.view.View.INVISIBLE else
                android.view.View.VISIBLE
        }

        // During an upgrade the service binding and receiver are dropped, headsetDevice is
        // cleared, and every fragment is replaced by AboutFragment instead of a device page.
        if (AppFlags.isUpgrading()) {
            disconnectHeadset()
            Log.d("M8MiHeadsetActivity", "Start upgrade fragment")
            val aboutFragment = AboutFragment()
            val fragmentManager = supportFragmentManager
            // The fragment list is copied before the loop so removals do not change what is being
            // iterated; each fragment is removed in its own transaction, committed even after
            // state has been saved.
            val currentFragment = fragmentManager.fragments
                .toMutableList()
            
            for (fragment in currentFragment) {
                val transaction = fragmentManager.beginTransaction()
                transaction.remove(fragment)
                transaction.commitAllowingStateLoss()
            }
            
            val transaction = fragmentManager.beginTransaction()
            transaction.add(R.id.fl_content, aboutFragment, null)
            transaction.commitAllowingStateLoss()
            setPlaceholderVisible(false)
        } else {
            showHeadsetFragment(0L)
        }

        // The up arrow is hidden when no fragment is attached or the content frame holds a
        // HeadsetFragment, and shown for any other page, such as AboutFragment.
        val isNoFragments = supportFragmentManager.fragments.isEmpty() ||
            supportFragmentManager.findFragmentById(R.id.fl_content) is HeadsetFragment
        
        Log.d("M8MiHeadsetActivity", "MAIN_DEBUG: isNoFragments:$isNoFragments")
        supportActionBar?.setDisplayHomeAsUpEnabled(!isNoFragments)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_miui_headset
    }

    /**
     * Called from onResume with delay 0; delay is the number of milliseconds before DispatchTask
     * runs for the new fragment.
     */
    fun showHeadsetFragment(delay: Long) {
        val message: String

        // Agreement and permissions must both hold; otherwise the placeholder is shown and no
        // device lookup happens.
        if (!AppUtils.getBooleanPref("is_user_agree", false)) {
            message = "No user agreement granted"
            Log.w("M8MiHeadsetActivity", message)
            setPlaceholderVisible(true)
            return
        }

        if (!AppUtils.hasBluetoothPermissions()) {
            message = "No permissions granted"
            Log.w("M8MiHeadsetActivity", message)
            setPlaceholderVisible(true)
            return
        }

        val bluetoothManager = getSystemService(android.content.Context.BLUETOOTH_SERVICE)
            as BluetoothManager
        val bluetoothAdapter: BluetoothAdapter? = bluetoothManager.getAdapter()

        // A device already chosen skips the scan; otherwise the first bonded device that the
        // registry recognizes and DeviceUtils supports is taken, and later matches are ignored.
        if (headsetDevice == null && bluetoothAdapter != null) {
            for (device in bluetoothAdapter.getBondedDevices()) {
                Log.e("M8MiHeadsetActivity", "Current bonded device: $device")
                
                if (device != null && DeviceRegistry.getInstance().recognizeDevice(device) && DeviceUtils.isDeviceSupported(device)) {
                    headsetDevice = device
                    Log.e("M8MiHeadsetActivity", "Supported device: $device")
                    break
                }
            }
        }

        if (autoAncStore == null && headsetDevice != null) {
            autoAncStore = AutoAncStore(headsetDevice!!)
        }

        var hasDeviceId = false

        // A device counts as known only when both its stored id and its support string are
        // non-empty.
        if (headsetDevice != null &&
            !TextUtils.isEmpty(DeviceSettings.getDeviceId(this, headsetDevice!!.address)) &&
            !TextUtils.isEmpty(DeviceSettings.getDeviceSupport(this, headsetDevice!!.address))
        ) {
            hasDeviceId = true
        }

        if (hasDeviceId) {
            Log.e("M8MiHeadsetActivity", "deviceId saved for device: $headsetDevice")
            val address = headsetDevice!!.address
            var dbId = -1

            // The cached id is only logged; -1 covers both a missing entry and a preferences read
            // that threw.
            try {
                dbId = getSharedPreferences("DeviceIdCached", 4).getInt("_id$address", -1)
            } catch (e: Exception) {
                Log.d("M8DeviceIdCachedUtils", "DeviceIdCached not exists")
            }

            if (dbId == -1) {
                Log.e("M8MiHeadsetActivity", "dbId == -1 for device: ${DeviceRegistry.getInstance().recognizeDevice(headsetDevice!!)}")
            }
        }

        // Either a saved id or registry recognition qualifies, but the device must also be
        // supported; otherwise only an error is logged before the placeholder is shown.
        if ((hasDeviceId || DeviceRegistry.getInstance().recognizeDevice(headsetDevice)) && DeviceUtils.isDeviceSupported(headsetDevice)) {
            Log.e("M8MiHeadsetActivity", "device: $headsetDevice")

            // A missing or disabled adapter returns without touching the placeholder, so whatever
            // view was showing stays.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
                return
            }

            // Profiles are tried in the order 2 then 1; the first whose connection state is 1 or 2
            // builds the page. If neither is, the loop ends and the placeholder is shown below.
            val profiles = intArrayOf(2, 1)
            var i = 0

            while (i < profiles.size) {
                val profile = profiles[i]
                val state = bluetoothAdapter.getProfileConnectionState(profile)
                Log.d("M8MiHeadsetActivity", "device: profile $profile state $state")

                if (state != 1 && state != 2) {
                    i++
                    continue
                }

                // An upgrade in progress leaves the loop, which falls through to showing the
                // placeholder.
                if (AppFlags.isUpgrading()) {
                    break
                }

                Log.d("M8MiHeadsetActivity", "Start settings fragment")

                if (headsetDevice == null) {
                    Log.d("M8MiHeadsetActivity", "Start settings fragment -> null")
                    setPlaceholderVisible(true)
                    return
                }

                // The installer package is only logged; any failure leaves it null and does not
                // stop the page from being built.
                var installerPackage: String? = null
                try {
                    val packageManager = getPackageManager()
                    val packageName = getPackageName()
                    
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        val info = packageManager.getInstallSourceInfo(packageName)
                        installerPackage = info.getInstallingPackageName()
                    } else {
                        installerPackage = packageManager.getInstallerPackageName(packageName)
                    }
                } catch (e: Exception) {
                }

                Log.d("M8MiHeadsetActivity", "Installer package source -> $installerPackage")
                deviceSupport = DeviceSettings.getDeviceSupport(this, headsetDevice!!.address)
                val actionBar = supportActionBar

                // E.g. "A,B" sets supportVersion to "A", while "A" alone or "A,B,C" logs an error
                // and keeps the previous supportVersion.
                if (!TextUtils.isEmpty(deviceSupport)) {
                    val parts = deviceSupport.split(",")

                    if (parts.size != 2) {
                        Log.e("M8MiHeadsetActivity", "Length error")
                    } else {
                        supportVersion = parts[0]
                        Log.d("M8MiHeadsetActivity", "Length OK $supportVersion")
                    }
                }

                if (headsetDevice == null) {
                    Log.e("M8MiHeadsetActivity", "Headset device is null, no need to create fragment")
                    return
                }

                // The fragment receives the device and the raw support string under the keys
                // "BT_Device" and "BT_Device_Support".
                val headsetFragment = HeadsetFragment()
                val args = Bundle()
                args.putParcelable("BT_Device", headsetDevice)
                args.putString("BT_Device_Support", deviceSupport)
                headsetFragment.setArguments(args)

                val fragmentManager = supportFragmentManager
                val currentFragment = fragmentManager.fragments
                    .toMutableList()
                
                // Every attached fragment, including an earlier HeadsetFragment, is removed before
                // the new one is added, so repeated resumes do not stack device pages.
                for (fragment in currentFragment) {
                    val transaction = fragmentManager.beginTransaction()
                    transaction.remove(fragment)
                    transaction.commitAllowingStateLoss()
                }

                val transaction = fragmentManager.beginTransaction()
                transaction.add(R.id.fl_content, headsetFragment, null)
                transaction.commitAllowingStateLoss()
                setPlaceholderVisible(false)

                if (actionBar != null) {
                    // deviceLabel keeps the same title that is shown in the action bar.
                    val title = DeviceUtils.getDeviceTitle(headsetDevice)
                    deviceLabel = title
                    actionBar.setTitle(title)
                }

                // The task runs on the main looper after delay milliseconds and is given this
                // activity and the new fragment.
                Handler(Looper.getMainLooper()).postDelayed(DispatchTask(15, this, headsetFragment), delay)

                return
            }
        } else {
            Log.e("M8MiHeadsetActivity", "No device found for: $headsetDevice")
        }

        // Reached when the device is unknown or unsupported, when neither profile reports state 1
        // or 2, or when an upgrade interrupts the loop.
        setPlaceholderVisible(true)
    }

    fun setSupportConfig(config: String) {
        supportConfig = config
    }

    /**
     * The placeholder and the content frame are always set to opposite visibility; the title is
     * cleared only when the placeholder is shown, so hiding it leaves the title as it was.
     */
    fun setPlaceholderVisible(visible: Boolean) {
        findViewById<RelativeLayout>(R.id.rl)!!.visibility = 
            (if (visible) android.view.View.VISIBLE else android.view.View.GONE)
        findViewById<FrameLayout>(R.id.fl_content)!!.visibility =
            (if (visible) android.view.View.GONE else android.view.View.VISIBLE)

        val actionBar = supportActionBar
        if (actionBar != null && visible) {
            actionBar.title = ""
        }
    }

    /**
     * Double-checked lazy lookup guarded by this activity's monitor, so concurrent callers trigger
     * at most one reflective call while a result is non-null.
     */
    fun getCachedDevice(): Any? {
        if (cachedDevice == null) {
            synchronized(this) {
                if (cachedDevice == null) {
                    cachedDevice = getCachedDeviceFromService()
                }
            }
        }

        Log.d("M8MiHeadsetActivity", "getCachedBluetoothDevice$cachedDevice")
        return cachedDevice
    }

    fun getService(): CommandSenderBase? {
        Log.d("M8MiHeadsetActivity", "Get service returns $service")
        return service
    }

    fun getCommandSender(): CommandSenderBase? = getService()

    /** Stores the press-key config the earbuds reported. */
    fun updateKeyConfig(config: String?) {
        radioConfig = config
    }

    /**
     * Registered as exported, so broadcasts from other apps with these actions, including the
     * app's own notification action, are delivered to statusReceiver.
     */
    fun registerStateReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED")
        intentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED")
        intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED")
        intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")
        intentFilter.addAction("mibudsm8.bluetooth.headset.notification")

        ContextCompat.registerReceiver(this, statusReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED)
    }

    /**
     * Skipped during an upgrade. Any earlier binding is released first so only one connection is
     * held; the service is then started in the foreground before binding, with a fresh
     * HeadsetCallbackHandler.
     */
    fun startAndBindService() {
        if (AppFlags.isUpgrading()) return

        unbindHeadsetService()
        Log.d("M8MiHeadsetActivity", "start headset service")
        
        val serviceIntent = Intent(this, BluetoothHeadsetService::class.java)
        ContextCompat.startForegroundService(this, serviceIntent)
        
        Log.d("M8MiHeadsetActivity", "start to get the binder")
        binder = HeadsetCallbackHandler(this)
        serviceConnection = MultiServiceConnection(1, this)
        
        val bindIntent = Intent(this, BluetoothHeadsetService::class.java)
        bindService(bindIntent, serviceConnection!!, 1)
    }

    /**
     * Used on upgrade and in onDestroy; unregistering a receiver that is not registered throws,
     * which is caught and only logged.
     */
    fun disconnectHeadset() {
        unbindHeadsetService()
        try {
            unregisterReceiver(statusReceiver)
        } catch (e: Exception) {
            Log.w("M8MiHeadsetActivity", "error $e")
        }
        headsetDevice = null
    }

    /**
     * binder is cleared first; serviceConnection is cleared only after unbindService returns
     * normally, so if unbinding throws, the field stays set.
     */
    fun unbindHeadsetService() {
        try {
            binder = null
            if (serviceConnection != null) {
                unbindService(serviceConnection!!)
                serviceConnection = null
            }
        } catch (e: Exception) {
            Log.w("M8MiHeadsetActivity", "error $e")
        }
    }

    /**
     * Requires exactly two parts, a second part of exactly 24 characters with '1' at index 19, and
     * a listed supportVersion. E.g. "A," followed by nineteen '0', a '1' and four '0' is true only
     * if "A" is listed.
     */
    fun isSupportVoicePlus(): Boolean {
        return try {
            val parts = deviceSupport.split(",")
            if (parts.size == 2) {
                val codec = parts[1]
                if (!TextUtils.isEmpty(codec) && codec.length == 24) {
                    codec[19] == '1' && HeadsetFeatures.isListedCode(supportVersion)
                } else {
                    false
                }
            } else {
                Log.e("M8MiHeadsetActivity", "isSupportVoicePlus: wrong support length")
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Back stack entries come from replaceFragment, so back first reveals the hidden page and only
     * finishes the activity once the stack is empty.
     */
    override fun onBackPressed() {
        val fragmentManager = supportFragmentManager
        val fragmentStack = fragmentManager.backStackEntryCount
        
        if (fragmentStack == 0) {
            super.onBackPressed()
        } else {
            fragmentManager.popBackStack()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disconnectHeadset()
    }

    /**
     * Runs whatever the grant results are: the service is stopped and then started and bound
     * again, with the receiver registered.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        CompatUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        stopService(Intent(this, BluetoothHeadsetService::class.java))
        registerStateReceiver()
        startAndBindService()
    }

    /**
     * The current page is hidden rather than removed, so its state survives until back is pressed;
     * if the content frame is empty, nothing is committed.
     */
    fun replaceFragment(fragment: Fragment) {
        val fragmentManager = supportFragmentManager
        val currentFragment = fragmentManager.findFragmentById(R.id.fl_content)
        
        val transaction = fragmentManager.beginTransaction()
        transaction.setReorderingAllowed(true)
        
        // A fragment not yet added is added to the content frame, while an already added one is
        // just shown again.
        if (!fragment.isAdded()) {
            if (currentFragment == null) return
            
            transaction.setCustomAnimations(R.anim.bottom_out, R.anim.top_in, R.anim.modal_enter, R.anim.modal_exit)
            transaction.hide(currentFragment)
            transaction.add(R.id.fl_content, fragment, null)
        } else {
            if (currentFragment == null) return
            
            transaction.setCustomAnimations(R.anim.bottom_out, R.anim.top_in, R.anim.modal_enter, R.anim.modal_exit)
            transaction.hide(currentFragment)
            transaction.show(fragment)
        }
        
        // Added to the back stack, so onBackPressed returns to the page below.
        transaction.addToBackStack(null)
        transaction.commitAllowingStateLoss()
    }
}
