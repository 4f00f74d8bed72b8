/*
 * Holds the state for one headset's auto-upgrade preference and decides whether that feature
 * applies to its model. notifySilentUpgrade hands this object to a UiUpdateTask on the handler in
 * handlerRef. That task later reads preference, contextRef, device and model from the same object
 * on the handler's thread, so those fields must be set before a post.
 */
package app.headset.ui;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import androidx.preference.CheckBoxPreference;

import app.build.BuildInfo;

import app.util2.HeadsetFeatures;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Auto-upgrade preference feature state.
 *
 * <p>Also houses {@link #notifySilentUpgrade(boolean, boolean)},
 * dispatched via {@link UiUpdateTask} to enable/disable
 * the auto-upgrade preference on the UI thread.</p>
 */
public final class AutoUpgradeState {
    public WeakReference activityRef;
    public CheckBoxPreference preference;
    public boolean upgraded;
    public WeakReference handlerRef;
    public WeakReference contextRef;
    public BluetoothDevice device;
    public String model;
    public Object owner;

    /**
     * Notifies the UI of silent upgrade state change.
     */
    public final void notifySilentUpgrade(boolean status, boolean enableClick) {
        try {
            Log.d(
                    "M8MiHeadsetAutoUpgrade",
                    "detail silentUpgrade status: "
                            + status
                            + " enableClick:"
                            + enableClick);
            // Only a null handlerRef is skipped. A cleared reference makes get() return null, so
            // the post throws and the catch below prints it. Because of the constructor's argument
            // order, enableClick becomes the task's enabled flag and status becomes its clickable
            // flag.
            if (handlerRef != null) {
                ((Handler) handlerRef.get())
                        .post(
                                new UiUpdateTask(
                                        this,
                                        enableClick,
                                        status,
                                        UiUpdateTask.MODE_AUTO_UPGRADE));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whether the auto-upgrade feature is enabled for this model.
     */
    public final boolean isFeatureEnabled() {
        try {
            // Models outside both code groups fall through to false without touching BuildInfo.
            // For a listed model the static field AUTO_UPGRADE_FEATURE is read by reflection and
            // its text is compared with a fixed value. A missing field or a null value throws, is
            // caught and also gives false.
            if (HeadsetFeatures.isListedCode(model)
                    || HeadsetFeatures.isGroupElevenCode(model)) {
                Class<?> buildInfo = BuildInfo.class;
                Field field =
                        buildInfo.getDeclaredField("AUTO_UPGRADE_FEATURE");
                Object obj = field.get(null);
                if ("20220318".equals(obj.toString())) {
                    Log.d(
                            "ProofOfConcept",
                            "AUTO_UPGRADE_FEATURE");
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
