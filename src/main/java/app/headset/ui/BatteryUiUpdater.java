/*
 * Refreshes the left, right and case battery read-outs from the levels stored on a
 * HeadsetBatteryController, running on the handler that onBatteryChanged posts it to. Each stored
 * value packs a percentage in its low seven bits and a charging flag in bit 0x80, and 255 means
 * unknown. For each side the text view is set directly, while the icon change is posted again
 * through updateBatteryIcon, so icons change a handler turn after the text.
 */
package app.headset.ui;

import bz.zaa.mibudsm8.R;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.device.DeviceUtils;

import app.dispatch2.ErrorLogger;

/**
 * Updates the battery UI elements (left, right, box).
 * Mode 0 shows the stored levels, any other mode resets them to "-".
 */
public final class BatteryUiUpdater implements Runnable {
    public BatteryUiUpdater(HeadsetBatteryController controller, int mode) {
        this.mMode = mode;
        this.mController = controller;
    }

    /**
     * 0 selects the refresh from stored levels; any other value clears all three sides.
     */
    public final int mMode;
    public final HeadsetBatteryController mController;

    @Override
    public void run() {
        switch (mMode) {
            case 0:
                try {
                    Log.e("M8MiHeadsetBattery", "update Ui ");
                    // Without the view or the context there is nothing to update, so the task
                    // returns silently.
                    if (mController.contextRef == null
                            || mController.contextRef.get() == null
                            || mController.viewRef == null
                            || mController.viewRef.get() == null) {
                        return;
                    }
                    // The levels are discarded only when both the controller's own check and
                    // DeviceUtils report the device as not connected; either one alone keeps them.
                    // Writing 255 into the controller's fields means later mode 0 refreshes also
                    // show dashes until onBatteryChanged stores new levels.
                    if (!mController.isConnected()
                            && !DeviceUtils.isDeviceConnected(
                                    (Context) mController.contextRef.get(),
                                    mController.device)) {
                        Log.d(
                                "M8MiHeadsetBattery",
                                "device is not connected");
                        mController.leftBattery = 255;
                        mController.rightBattery = 255;
                        mController.boxBattery = 255;
                    }
                    Log.d(
                            "M8MiHeadsetBattery",
                            "Headset battery, left: "
                                    + mController.leftBattery
                                    + ",right: "
                                    + mController.rightBattery
                                    + ",box: "
                                    + mController.boxBattery);

                    // Example: a stored 213 (0xD5) has bit 0x80 set, so charging is true, and 213
                    // & 127 = 85 shows 85%. A masked value from 101 to 127 passes neither branch,
                    // so the text and icon keep what they showed before.
                    if (mController.leftBattery != 255) {
                        boolean charging = (mController.leftBattery & 128) == 128;
                        int battery = mController.leftBattery & 127;
                        if (battery >= 0 && battery <= 100) {
                            ((TextView) ((View) mController.viewRef.get())
                                            .findViewById(R.id.left_battery_percentage))
                                    .setText(battery + "%");
                            mController.updateBatteryIcon(
                                    R.id.left_battery, battery, charging);
                        }
                    } else {
                        // An unknown level shows a dash and the non-charging icon for level 100,
                        // which indexes the 90 drawable.
                        Log.d(
                                "M8MiHeadsetBattery",
                                " mLeftBattery is INVALID_BATTERY");
                        ((TextView) ((View) mController.viewRef.get())
                                        .findViewById(R.id.left_battery_percentage))
                                .setText("-");
                        mController.updateBatteryIcon(
                                R.id.left_battery, 100, false);
                    }

                    // Uses the same decoding as the left side, but this side's unknown branch does
                    // not log.
                    if (mController.rightBattery != 255) {
                        boolean charging = (mController.rightBattery & 128) == 128;
                        int battery = mController.rightBattery & 127;
                        if (battery >= 0 && battery <= 100) {
                            ((TextView) ((View) mController.viewRef.get())
                                            .findViewById(R.id.right_battery_percentage))
                                    .setText(battery + "%");
                            mController.updateBatteryIcon(
                                    R.id.right_battery, battery, charging);
                        }
                    } else {
                        ((TextView) ((View) mController.viewRef.get())
                                        .findViewById(R.id.right_battery_percentage))
                                .setText("-");
                        mController.updateBatteryIcon(
                                R.id.right_battery, 100, false);
                    }

                    // The case pairs the box_battery_percentage text with the case_battery icon
                    // id.
                    if (mController.boxBattery != 255) {
                        boolean charging = (mController.boxBattery & 128) == 128;
                        int battery = mController.boxBattery & 127;
                        if (battery >= 0 && battery <= 100) {
                            ((TextView) ((View) mController.viewRef.get())
                                            .findViewById(R.id.box_battery_percentage))
                                    .setText(battery + "%");
                            mController.updateBatteryIcon(
                                    R.id.case_battery, battery, charging);
                        }
                    } else {
                        ((TextView) ((View) mController.viewRef.get())
                                        .findViewById(R.id.box_battery_percentage))
                                .setText("-");
                        mController.updateBatteryIcon(
                                R.id.case_battery, 100, false);
                    }
                } catch (Exception e) {
                    ErrorLogger.logError(
                            "error ", e, "M8MiHeadsetBattery");
                }
                break;
            default:
                // This reset runs regardless of connection state or stored levels, and it leaves
                // the controller's level fields unchanged.
                try {
                    if (mController.contextRef != null
                            && mController.contextRef.get() != null
                            && mController.viewRef != null
                            && mController.viewRef.get() != null) {
                        ((TextView) ((View) mController.viewRef.get())
                                        .findViewById(R.id.left_battery_percentage))
                                .setText("-");
                        ((TextView) ((View) mController.viewRef.get())
                                        .findViewById(R.id.right_battery_percentage))
                                .setText("-");
                        ((TextView) ((View) mController.viewRef.get())
                                        .findViewById(R.id.box_battery_percentage))
                                .setText("-");
                        mController.updateBatteryIcon(
                                R.id.left_battery, 100, false);
                        mController.updateBatteryIcon(
                                R.id.case_battery, 100, false);
                        mController.updateBatteryIcon(
                                R.id.right_battery, 100, false);
                        return;
                    }
                    // This log is reached only when a reference is missing, in which case the
                    // reset is skipped.
                    Log.e(
                            "M8MiHeadsetBattery",
                            "weakprefernce is null");
                } catch (Exception e) {
                    ErrorLogger.logError(
                            "error ", e, "M8MiHeadsetBattery");
                }
                break;
        }
    }
}
