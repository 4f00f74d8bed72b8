/*
 * Keeps the last battery levels reported for the left bud, right bud and case, and turns each new
 * report into UI work on the handler held in handlerRef. A report arrives either as one
 * comma-separated string or as a string array. Both forms parse three integers and pass them to
 * onBatteryChanged, which stores them and posts a BatteryUiUpdater. That updater reads the fields
 * back and calls updateBatteryIcon, which posts one BatteryIconUpdater per icon, so all view work
 * runs on the handler's thread.
 */
package app.headset.ui;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import app.device.DeviceUtils;

import app.dispatch2.ErrorLogger;

import app.work.CompatUtils;

import java.lang.ref.WeakReference;

/**
 * Holds the headset battery levels (left, right, box) and posts UI updates.
 * A level of 255 marks an invalid value; bit 0x80 marks charging.
 */
public final class HeadsetBatteryController {
    public WeakReference contextRef;
    public WeakReference activityRef;
    /**
     * These are raw levels as received, not decoded. BatteryUiUpdater may overwrite all three with
     * 255 when it finds the device disconnected.
     */
    public int leftBattery;
    public int rightBattery;
    public int boxBattery;
    public WeakReference viewRef;
    public WeakReference handlerRef;
    public BluetoothDevice device;

    /**
     * Interprets a battery message string "left,right,box".
     */
    public final void onBatteryString(String batteryStr) {
        try {
            Log.d(
                    "M8MiHeadsetBattery",
                    "onBatteryChanged 3 " + batteryStr);
            if (!TextUtils.isEmpty(batteryStr)) {
                // Example: "80,95,130" gives left 80, right 95 and box 130, where 130 has bit 0x80
                // set and so means charging at 2%. Fewer than three parts, or a part that is not a
                // number, throws and is logged.
                String[] parts = batteryStr.split("\\,");
                // A report for a disconnected headset is dropped, so the stored levels and the UI
                // stay as they were.
                if (isConnected()
                        || DeviceUtils.isDeviceConnected(
                                (Context) contextRef.get(), device)) {
                    int left = Integer.parseInt(parts[0]);
                    int right = Integer.parseInt(parts[1]);
                    int box = Integer.parseInt(parts[2]);
                    onBatteryChanged(left, right, box);
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError(
                    "error ", e, "M8MiHeadsetBattery");
        }
    }

    /**
     * Interprets a battery string array.
     */
    public final void onBatteryArray(String[] batteryArray) {
        try {
            // This needs at least three entries; only the first three are read.
            if (batteryArray.length >= 3) {
                Log.d(
                        "M8MiHeadsetBattery",
                        "onBatteryChanged 1 "
                                + batteryArray
                                + " "
                                + batteryArray[0]
                                + " "
                                + batteryArray[1]
                                + " "
                                + batteryArray[2]);
                // An empty entry in any slot drops the whole report instead of updating only the
                // sides that are present.
                boolean hasLeft = !TextUtils.isEmpty(batteryArray[0]);
                boolean hasRight = !TextUtils.isEmpty(batteryArray[1]);
                boolean hasCase = !TextUtils.isEmpty(batteryArray[2]);
                if (hasLeft && hasRight && hasCase) {
                    int left = Integer.parseInt(batteryArray[0]);
                    int right = Integer.parseInt(batteryArray[1]);
                    int box = Integer.parseInt(batteryArray[2]);
                    onBatteryChanged(left, right, box);
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError(
                    "error ", e, "M8MiHeadsetBattery");
            return;
        }
        Log.d(
                "M8MiHeadsetBattery",
                "onBatteryChanged 1 error message");
    }

    /**
     * Records battery values and dispatches UI update.
     */
    public final void onBatteryChanged(int left, int right, int box) {
        try {
            Log.d(
                    "M8MiHeadsetBattery",
                    "onBatteryChanged 2 "
                            + left
                            + " "
                            + right
                            + " "
                            + box);
            leftBattery = left;
            rightBattery = right;
            boxBattery = box;
            // The levels are stored even when no live handler exists. In that case nothing redraws
            // until a later refresh.
            if (handlerRef != null && handlerRef.get() != null) {
                ((Handler) handlerRef.get())
                        .postDelayed(
                                new BatteryUiUpdater(this, 0), 10L);
            }
        } catch (Exception e) {
            ErrorLogger.logError(
                    "error ", e, "M8MiHeadsetBattery");
        }
    }

    /**
     * Updates a single battery icon by viewId.
     */
    public final void updateBatteryIcon(int viewId, int level, boolean charging) {
        Log.d(
                "M8MiHeadsetBattery",
                "updateBatteryIcon "
                        + viewId
                        + ", "
                        + level
                        + ", "
                        + charging);
        // Each icon gets its own delayed post. If the handler is missing or collected, the icon is
        // left as it is.
        if (handlerRef != null && handlerRef.get() != null) {
            ((Handler) handlerRef.get())
                    .postDelayed(
                            new BatteryIconUpdater(
                                    this, viewId, level, charging),
                            10L);
        }
    }

    /**
     * Checks whether the headset is connected.
     */
    public final boolean isConnected() {
        // Returns true only when the activity is still alive and CompatUtils reports state 2 for
        // the device. A missing or collected activity gives false after the log line.
        if (activityRef != null && activityRef.get() != null) {
            if (activityRef.get() == null
                    || CompatUtils.getBluetoothConnectionStateAlt(
                                    activityRef.get(), device)
                            == 2) {
                return true;
            }
        }
        Log.d(
                "M8MiHeadsetBattery",
                " " + activityRef);
        return false;
    }
}
