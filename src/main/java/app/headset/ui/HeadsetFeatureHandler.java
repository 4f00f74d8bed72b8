/*
 * Sends pick-free and virtual-surround commands for one headset, and reports whether the feature
 * for its variant is supported. The constructors store weak references to the caller's objects,
 * but mode 1 puts them in different fields than mode 0, so one field holds a different type
 * depending on which constructor ran. The command methods cast what they read to the type they
 * need, such as Handler or HeadsetBinder. A type mismatch or a collected reference throws and is
 * logged by each method's catch.
 */
package app.headset.ui;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.headset3.SpatialAudioFragment;

import bz.zaa.lib.preference.CheckBoxPreferenceWrap;

import app.ui2.MessageHandler;

import app.dispatch2.ErrorLogger;

import app.headset.HeadsetBinder;

import app.util2.HeadsetFeatures;

import app.build.BuildInfo;

import headsetapi.CommandSenderBase;

import app.service.HeadsetService;

import java.lang.ref.WeakReference;

/**
 * Pick-free and surround sound handling for a headset.
 *
 * <p>Two variants share this class: {@link #mode} 0 is built by the
 * constructor taking a {@code Fragment}, mode 1 by the one taking a
 * {@link SpatialAudioFragment}. The second variant keeps its references
 * in different fields.</p>
 */
public final class HeadsetFeatureHandler {
    public Object owner;
    /**
     * Fixed by the constructor: 0 for the Fragment variant and 1 for the SpatialAudioFragment
     * variant. isFeatureSupported branches on it.
     */
    public final int mode;
    /**
     * Device address used in the listed-code checks. updateReferences replaces it only with a
     * non-empty value.
     */
    public String address;
    public WeakReference activityRef;
    public WeakReference handlerRef;
    public WeakReference viewRef;
    public BluetoothDevice device;
    public WeakReference fragmentRef;

    /**
     * Returns whether the feature handled by this variant is supported.
     */
    public final boolean isFeatureSupported() {
        switch (mode) {
            case 0:
                // Mode 0 first requires the MMA feature check to pass. Only then does the address
                // decide, through isListedCode.
                return !HeadsetFeatures.checkMmaFeature()
                        ? false
                        : HeadsetFeatures.isListedCode(address);
            default:
                try {
                    // The reflective read of BuildInfo's b field runs only below API level 33. A
                    // missing field or a null value is printed and execution continues.
                    if (Build.VERSION.SDK_INT < 33
                            && "20220315".equals(
                                    BuildInfo.class.getDeclaredField("b").get(null).toString())) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Context context = (Context) activityRef.get();
                return true;
        }
    }

    /**
     * Processes a surround-sound toggle click.
     */
    public final void onSurroundSoundClick(String soundValue) {
        try {
            Log.e(
                    "M8MiSurroundSound",
                    "handleClick  == " + soundValue + " true");
            CheckBoxPreferenceWrap preference =
                    (CheckBoxPreferenceWrap)
                            ((SpatialAudioFragment) fragmentRef.get())
                                    .findPreference(
                                            "switch_virtual_surround_sound");
            // Only the exact value "01" sends 01 as command 36's payload; any other value,
            // including null, sends 00. In mode 1, handlerRef holds the constructor's sender
            // argument, which is cast to HeadsetBinder here.
            if ("01".equals(soundValue)) {
                ((HeadsetBinder) handlerRef.get())
                        .handleCommand(
                                36,
                                device,
                                "01");
            } else {
                ((HeadsetBinder) handlerRef.get())
                        .handleCommand(
                                36,
                                device,
                                "00");
            }
        } catch (Exception e) {
            ErrorLogger.logError(
                    "error ", e, "M8MiSurroundSound");
        }
    }

    /**
     * Handles a pick-free toggle result.
     */
    public final void handlePickFree(String value, boolean isManual) {
        try {
            // The handler post happens before the manual check, so every call queues a NoOpTask,
            // even when no command is sent.
            if (handlerRef != null && handlerRef.get() != null) {
                ((Handler) handlerRef.get())
                        .post(new NoOpTask());
            }
            Log.d(
                    "M8MiHeadsetPickFree",
                    "handlePickFree:" + value);
            // Command 132 is sent only for a manual toggle on a listed address. In mode 0, viewRef
            // holds the sender passed to the constructor. Example: a value of 1 sends the payload
            // F2|13|1.
            if (!isManual
                    || !HeadsetFeatures.isListedCode(address)) {
                return;
            }
            ((HeadsetBinder) viewRef.get())
                    .handleCommand(
                            132,
                            device,
                            "F2|13|" + value);
        } catch (Exception e) {
            ErrorLogger.logError(
                    "error ", e, "M8MiHeadsetPickFree");
        }
    }

    /**
     * Handles pick-free callbacks whose key matches this device's address.
     */
    public final void onAddressMatch(String pref, String value) {
        // The key is the fixed prefix followed by the device address, and a null device throws
        // before the compare. A match passes isManual false, so handlePickFree only posts and logs
        // and never sends the command.
        String addr = "Intelligentpickfree" + device.getAddress();
        if (addr.equals(pref)) {
            handlePickFree(value, false);
        }
    }

    public HeadsetFeatureHandler(
            String address, FragmentActivity context, View view,
            Handler handler, CommandSenderBase sender,
            MessageHandler callback, HeadsetService service,
            BluetoothHeadset headset, BluetoothDevice device,
            Fragment fragmentManager) {
        // Mode 0 layout: activityRef holds the View, handlerRef the Handler, viewRef the sender
        // and fragmentRef the Fragment.
        mode = 0;
        this.address = address;
        new WeakReference(context);
        activityRef = new WeakReference(view);
        handlerRef = new WeakReference(handler);
        viewRef = new WeakReference(sender);
        new WeakReference(callback);
        this.device = device;
        new WeakReference(headset);
        fragmentRef = new WeakReference(fragmentManager);
    }

    public HeadsetFeatureHandler(
            String address, FragmentActivity context,
            View view, Handler handler,
            CommandSenderBase sender,
            MessageHandler callback,
            HeadsetService service,
            BluetoothHeadset headset, BluetoothDevice device,
            SpatialAudioFragment spatialAudio) {
        mode = 1;
        this.address = address;
        // This variant keeps the activity, handler and sender in other fields.
        activityRef = new WeakReference(context);
        new WeakReference(view);
        viewRef = new WeakReference(handler);
        handlerRef = new WeakReference(sender);
        new WeakReference(callback);
        this.device = device;
        new WeakReference(headset);
        fragmentRef = new WeakReference(spatialAudio);
    }

    /**
     * Refreshes references in the mode 0 layout, whatever mode this instance has. A null argument,
     * or an empty address, keeps the current value.
     */
    public final void updateReferences(
            String address, FragmentActivity context, View view,
            Handler handler, CommandSenderBase sender,
            MessageHandler callback, HeadsetService service,
            BluetoothHeadset headset, BluetoothDevice device,
            Fragment fragmentManager) {
        if (!TextUtils.isEmpty(address)) {
            this.address = address;
        }
        if (context != null) {
            new WeakReference(context);
        }
        if (view != null) {
            activityRef = new WeakReference(view);
        }
        if (handler != null) {
            handlerRef = new WeakReference(handler);
        }
        if (sender != null) {
            viewRef = new WeakReference(sender);
        }
        if (callback != null) {
            new WeakReference(callback);
        }
        if (device != null) {
            this.device = device;
        }
        if (headset != null) {
            new WeakReference(headset);
        }
        if (fragmentManager != null) {
            fragmentRef = new WeakReference(fragmentManager);
        }
    }
}
