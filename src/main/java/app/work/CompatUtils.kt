/*
 * Collects static helpers for three jobs: reflective Bluetooth queries that turn any failure into
 * -1 or "", key dispatch that reproduces API 28+ behaviour on older versions, and runtime
 * permissions. requestPermissions checks with hasPermissions and then shows a rationale dialog,
 * asks the platform, or, when everything is already granted, passes a result array of 0s straight
 * to onRequestPermissionsResult. That method groups results by grant code, updates the widget
 * configuration screen's background, and on a full grant invokes methods annotated
 * OnPermissionsGranted whose value matches the request code. The dispatch helpers share reflective
 * lookups cached in companion fields.
 */
package app.work

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.WallpaperManager
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.util.Log
import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.KeyEventDispatcher
import androidx.core.view.ViewCompat
import app.annotations.OnPermissionsGranted
import app.service.HeadsetService
import app.callbacks.TaskCallback
import app.dialogs.RationaleDialog
import app.helpers.PermissionHelper
import app.listeners.PermissionResultListener
import app.requests.PermissionRequest
import app.tasks.TaskQueue
import bz.zaa.mibudsm8.widget.AppWidgetConfigActivity
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Arrays

/**
 * The abstract members are left to subclasses; every helper lives in the companion and needs no
 * instance.
 */
abstract class CompatUtils {

    abstract fun getRetryDelay(): Long

    abstract fun getTaskQueue(): TaskQueue?

    abstract fun attachCallback(callback: TaskCallback)

    /** Per-view state of the key capture tracked below API 28 (kept in a view tag). */
    class KeyCaptureState {
        @JvmField
        var views: java.util.WeakHashMap<View, Boolean>? = null
        // Maps a key code to the view that captured it, held weakly so a view that goes away can
        // still be collected.
        @JvmField
        var capturedKeys: SparseArray<WeakReference<View>>? = null
        // The last event handled; compared by identity so a second call with the same event
        // instance does nothing.
        @JvmField
        var lastEvent: WeakReference<KeyEvent>? = null
    }

    companion object {

        /**
         * Calls getConnectionState(BluetoothDevice) on the headset by reflection and parses the
         * result's text as an Int; a missing method, a failed call or non-numeric text all give
         * -1.
         */
        @JvmStatic
        fun getBluetoothConnectionState(headset: Any, d: BluetoothDevice?): Int {
            try {
                val cls = headset.javaClass
                val ret = Integer
                        .parseInt(cls.getDeclaredMethod("getConnectionState", BluetoothDevice::class.java).invoke(headset, d).toString())
                return ret
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("M8BluetoothReflect", "error " + e)
                return -1
            }
        }

        /**
         * Below API 28, routes an event to the view that captured its key code and runs that
         * view's listeners; on API 28+ it does nothing and returns false.
         */
        @JvmStatic
        fun handleUnhandledKeyEvent(v: View, event: KeyEvent): Boolean {
            var stopPassingTags = false
            if (Build.VERSION.SDK_INT < 28) {
                // Per-view state for tracking captured key events
                var manager = v.getTag(2131362598) as KeyCaptureState?
                if (manager == null) {
                    manager = KeyCaptureState()
                    manager.views = null
                    manager.capturedKeys = null
                    manager.lastEvent = null
                    // The state is stored on the view itself under a fixed tag id, so it is
                    // created once per view and reused on later events.
                    v.setTag(2131362598, manager)
                }
                val lastEvent = manager.lastEvent
                if (lastEvent == null || lastEvent.get() !== event) {
                    manager.lastEvent = WeakReference(event)
                    if (manager.capturedKeys == null) {
                        manager.capturedKeys = SparseArray()
                    }
                    val capturedKeys = manager.capturedKeys!!
                    var reference: WeakReference<*>? = null
                    // For an event whose action is 1, the capture entry is removed as it is read,
                    // so that event ends the capture; other actions leave the entry in place.
                    if (event.action == 1) {
                        val indexOfKey = capturedKeys.indexOfKey(event.keyCode)
                        if (indexOfKey >= 0) {
                            reference = capturedKeys.valueAt(indexOfKey) as WeakReference<*>?
                            capturedKeys.removeAt(indexOfKey)
                        }
                    }
                    if (reference == null) {
                        // Other actions only look the entry up; after a removal above this lookup
                        // finds nothing.
                        reference = capturedKeys.get(event.keyCode) as WeakReference<*>?
                    }
                    if (reference != null) {
                        val target = reference.get() as View?
                        if (target != null && ViewCompat.isAttachedToWindow(target)) {
                            val listeners = target.getTag(2131362599) as ArrayList<*>?
                            if (listeners != null) {
                                // Listeners run from the end of the list back to the start, and
                                // the first one returning true stops the rest.
                                for (index in listeners.size - 1 downTo 0) {
                                    if ((listeners[index] as ViewCompat.OnUnhandledKeyEventListenerCompat).onUnhandledKeyEvent(target, event)) {
                                        break
                                    }
                                }
                            }
                        }
                        // True whenever a capture entry existed, even if its view was gone,
                        // detached or no listener consumed the event.
                        stopPassingTags = true
                    }
                }
            }
            return stopPassingTags
        }

        /**
         * Returns whether the event was consumed; without a component it always returns false.
         */
        @JvmStatic
        fun dispatchKeyEventCompat(viewCompatDispatchKit: KeyEventDispatcher.Component?, view: View?, window: Window.Callback?,
                keyEvent: KeyEvent): Boolean {
            var handled = false
            if (viewCompatDispatchKit == null) {
                return false
            } else {
                // On API 28+ the component's own super dispatch decides alone; the branches below
                // handle older versions.
                if (Build.VERSION.SDK_INT >= 28) {
                    if (viewCompatDispatchKit.superDispatchKeyEvent(keyEvent)) {
                        handled = true
                    }

                    return handled
                } else {
                    if (window is Activity) {
                        val activity = window
                        // Notified before any handler sees the event, even when the action bar
                        // goes on to consume it.
                        activity.onUserInteraction()
                        val win = activity.window!!
                        // The action bar's menu handling is tried only when the window has feature
                        // 8, the key code is 82 and an action bar exists.
                        if (win.hasFeature(8)) {
                            val actionBar = activity.actionBar
                            if (keyEvent.keyCode == 82 && actionBar != null) {
                                // The flag is set even when the lookup fails, so the reflective
                                // search runs at most once per process.
                                if (!menuMethodResolved) {
                                    try {
                                        onMenuKeyEventMethod = actionBar.javaClass.getMethod("onMenuKeyEvent",
                                                KeyEvent::class.java)
                                    } catch (x: NoSuchMethodException) {
                                    }
                                    menuMethodResolved = true
                                }

                                val resolved = onMenuKeyEventMethod
                                if (resolved != null) {
                                    try {
                                        val result = resolved.invoke(actionBar, keyEvent)
                                        // Only a Boolean true consumes the event; null, false or a
                                        // failed call fall through to normal dispatch.
                                        if (result != null && result as Boolean) {
                                            return true
                                        }
                                    } catch (x: IllegalAccessException) {
                                    } catch (x: InvocationTargetException) {
                                    }
                                }
                            }
                        }

                        // Order: the window's content, then the decor view's before-hierarchy
                        // listeners, then the activity's own key callbacks with the decor's
                        // dispatcher state.
                        if (win.superDispatchKeyEvent(keyEvent)) {
                            return true
                        } else {
                            val decor = win.decorView
                            return if (KeyEventDispatcher.dispatchBeforeHierarchy(decor, keyEvent)) true
                            else keyEvent.dispatch(activity,
                                    decor?.keyDispatcherState,
                                    activity)
                        }
                    } else if (window is Dialog) {
                        // Dialog has no public getter for its key listener, so the private field
                        // is read by reflection and cached like the menu method.
                        val dialog = window
                        val listener: DialogInterface.OnKeyListener?
                        if (!onKeyListenerResolved) {
                            try {
                                onKeyListenerField = Dialog::class.java.getDeclaredField("mOnKeyListener")
                                onKeyListenerField?.isAccessible = true
                            } catch (x: NoSuchFieldException) {
                            }
                            onKeyListenerResolved = true
                        }

                        val field = onKeyListenerField
                        if (field != null) {
                            // A failed read counts as no listener, so dispatch carries on through
                            // the window.
                            listener = try {
                                field.get(dialog) as DialogInterface.OnKeyListener?
                            } catch (x: IllegalAccessException) {
                                null
                            }
                        } else {
                            listener = null
                        }

                        // The dialog's key listener gets first chance; a true return ends dispatch
                        // before the window sees the event.
                        if (listener != null && listener.onKey(dialog, keyEvent.keyCode, keyEvent)) {
                            return true
                        } else {
                            val win = dialog.window!!
                            if (win.superDispatchKeyEvent(keyEvent)) {
                                return true
                            } else {
                                val decor = win.decorView
                                return if (KeyEventDispatcher.dispatchBeforeHierarchy(decor, keyEvent)) true
                                else keyEvent.dispatch(dialog,
                                        decor?.keyDispatcherState,
                                        dialog)
                            }
                        }
                    } else {
                        // Any other callback: the view's before-hierarchy listeners first, then
                        // the component's super dispatch.
                        if (view != null && KeyEventDispatcher.dispatchBeforeHierarchy(view, keyEvent)) {
                            return true
                        } else {
                            return if (viewCompatDispatchKit.superDispatchKeyEvent(keyEvent)) true else false
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun findLeAddressCached(cachedDevice: Any): String? {
            try {
                val cachedLeStr = cachedDevice.javaClass.getDeclaredMethod("findLeAddress").invoke(cachedDevice) as String?
                Log.d("M8BluetoothReflect", "findLeAddressForCachedDevice leStr = " + cachedLeStr)
                return cachedLeStr
            } catch (e: Exception) {
                Log.w("M8BluetoothReflect", "failed to loadClass,", e)
                return ""
            }
        }

        @JvmStatic
        fun getLdacCodecStatus(profile: HeadsetService): Int {
            try {
                val result = profile.javaClass.getDeclaredMethod("getSpecificCodecStatus", String::class.java)
                        .invoke(profile, "LDAC")
                return Integer.parseInt("" + result.toString())
            } catch (e: Exception) {
                e.printStackTrace()
                return -1
            }
        }

        /**
         * Lookup caches shared by every dispatch call: each flag records that its lookup ran, and
         * a null member afterwards means it was not found.
         */
        @JvmField
        var onKeyListenerResolved = false
        @JvmField
        var onKeyListenerField: Field? = null
        @JvmField
        var menuMethodResolved = false
        @JvmField
        var onMenuKeyEventMethod: Method? = null

        /**
         * Below API 23 always true; otherwise a null context throws and an empty list of
         * permissions returns true.
         */
        @JvmStatic
        fun hasPermissions(context: Context?, vararg perms: String): Boolean {
            if (Build.VERSION.SDK_INT < 23) {
                Log.w("EasyPermissions", "hasPermissions: API version < M, returning true by default")
                return true
            } else if (context == null) {
                throw IllegalArgumentException("Can't check permissions for null context")
            } else {
                for (perm in perms) {
                    // Each permission must report 0; the first one that reports anything else
                    // returns false.
                    if (ContextCompat.checkSelfPermission(context, perm) != 0) {
                        return false
                    }
                }

                return true
            }
        }

        @JvmStatic
        fun getBluetoothConnectionStateAlt(headset: Any?, d: BluetoothDevice?): Int {
            try {
                val cls = headset!!.javaClass
                val ret = Integer
                        .parseInt(cls.getDeclaredMethod("getConnectionState", BluetoothDevice::class.java).invoke(headset, d).toString())
                return ret
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("M8BluetoothReflect", "error " + e)
                return -1
            }
        }

        /**
         * Calls back every receiver; the widget screen handling runs on any result, while
         * annotated methods run only on a full grant.
         */
        @JvmStatic
        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                grantResults: IntArray, vararg receivers: Any) {
            // Extra entries in the longer array are ignored: three permissions with two results
            // pair only the first two.
            val size = Math.min(grantResults.size, permissions.size)
            val results = ArrayList<Pair<Int, String>>(size)

            for (index in 0 until size) {
                results.add(Pair(grantResults[index], permissions[index]))
            }

            // Group permissions by their grant result
            val grouped = LinkedHashMap<Int, MutableList<String>>()
            for (result in results) {
                val key = result.first
                var list = grouped[key]
                if (list == null) {
                    list = ArrayList()
                    grouped[key] = list
                }
                list.add(result.second)
            }

            // Code 0 lists the granted permissions and -1 the denied ones; any other code lands in
            // neither list.
            val granted: List<String> = grouped[0] ?: emptyList()
            val denied: List<String> = grouped[-1] ?: emptyList()

            for (receiver in receivers) {
                // Only a receiver that is both a listener and the widget configuration screen gets
                // its background changed.
                if (receiver is PermissionResultListener && receiver is AppWidgetConfigActivity) {
                    if (!granted.isEmpty()) {
                        val activity = receiver as AppWidgetConfigActivity
                        val drawable = WallpaperManager.getInstance(activity).drawable
                        val vBackground = activity.backgroundView
                        if (vBackground != null) {
                            vBackground.setImageDrawable(drawable)
                        }
                    }

                    // With both lists non-empty the wallpaper is set first and then replaced by
                    // the fallback drawable, so a partial denial shows the fallback.
                    if (!denied.isEmpty()) {
                        val activity = receiver as AppWidgetConfigActivity
                        val vBackground = activity.backgroundView
                        if (vBackground != null) {
                            vBackground.setImageDrawable(ResourcesCompat.getDrawable(activity.resources, 2131230843, null))
                        }
                    }
                }

                // Results [0, -1] give granted [A] and denied [B], so no annotated method runs;
                // only an all-0 result does.
                if (!granted.isEmpty() && denied.isEmpty()) {
                    var targetClz: Class<*>? = receiver.javaClass
                    // Classes generated by AndroidAnnotations carry the annotations on their superclass
                    if (receiver.javaClass.simpleName.endsWith("_", false)) {
                        try {
                            if (Class.forName("org.androidannotations.api.view.HasViews").isInstance(receiver)) {
                                targetClz = targetClz?.superclass
                            }
                        } catch (e: ClassNotFoundException) {
                        }
                    }

                    // Walks up the class chain, so matching methods declared in superclasses run
                    // too, and every match is invoked.
                    while (targetClz != null) {
                        for (method in targetClz.declaredMethods) {
                            val annotation = method.getAnnotation(OnPermissionsGranted::class.java)
                            if (annotation != null && annotation.value == requestCode) {
                                try {
                                    // Lets private annotated methods be called; a failing method
                                    // is logged and the scan continues with the rest.
                                    if (!method.isAccessible) {
                                        method.isAccessible = true
                                    }

                                    method.invoke(receiver)
                                } catch (e: IllegalAccessException) {
                                    Log.e("AnnotationsUtils", "runDefaultMethod:IllegalAccessException", e)
                                } catch (e: InvocationTargetException) {
                                    Log.e("AnnotationsUtils", "runDefaultMethod:InvocationTargetException", e)
                                }
                            }
                        }

                        targetClz = targetClz.superclass
                    }
                }
            }
        }

        /**
         * Either finishes synchronously through onRequestPermissionsResult when all permissions
         * are held, or leaves the result to the platform or the rationale dialog.
         */
        @JvmStatic
        fun requestPermissions(activity: Activity, request: PermissionRequest) {
            val permissions = request.perms

            val granted = hasPermissions(activity, *Arrays.copyOf(permissions, permissions.size))
            val requestCode = request.requestCode
            if (granted == false) {
                val compatActivity = activity as? AppCompatActivity
                val accessor = if (compatActivity != null) PermissionHelper(compatActivity) else PermissionHelper(activity)

                // The first permission needing a rationale shows a dialog and returns, so no
                // platform request is made in that call.
                for (perm in permissions) {
                    val target = accessor.host
                    val type = accessor.type
                    val showRationale: Boolean
                    // Types 0 and 1 ask through the host as an Activity; any other type treats the
                    // host as a Fragment.
                    when (type) {
                        0 -> showRationale = ActivityCompat.shouldShowRequestPermissionRationale(target as Activity, perm)
                        1 -> showRationale = ActivityCompat.shouldShowRequestPermissionRationale(target as Activity, perm)
                        else -> showRationale = (target as androidx.fragment.app.Fragment).shouldShowRequestPermissionRationale(perm)
                    }

                    if (showRationale) {
                        when (type) {
                            0 -> {
                                val rationaleHelper = RationaleDialog(target as Context, request)
                                val options = rationaleHelper.request
                                // The same RationaleDialog handles both buttons, and the dialog
                                // cannot be cancelled, so the user must pick one.
                                AlertDialog.Builder(rationaleHelper.context, options.theme).setCancelable(false)
                                        .setMessage(options.rationale).setPositiveButton(options.positiveButtonText, rationaleHelper)
                                        .setNegativeButton(options.negativeButtonText, rationaleHelper).show()
                                return
                            }
                            1 -> {
                                RationaleDialog(target as Context, request).show()
                                return
                            }
                            else -> {
                                // Without an activity for the fragment nothing is shown, and the
                                // method still returns without requesting.
                                val rationaleActivity = accessor.activity
                                if (rationaleActivity != null) {
                                    RationaleDialog(rationaleActivity, request).show()
                                }
                                return
                            }
                        }
                    }
                }

                // All the permissions in the request are asked for in one call under its request
                // code.
                accessor.requestPermissions(permissions, requestCode)
                return
            } else {
                // Builds a result of 0 for each permission and passes the activity as the only
                // receiver, so annotated methods run before this returns.
                val length = permissions.size
                val results = IntArray(length)
                for (index in 0 until length) {
                    results[index] = 0
                }
                onRequestPermissionsResult(requestCode, permissions, results, activity)
            }
        }
    }
}
