/*
 * Sets one battery indicator on the handler thread, using a level and charging flag captured when
 * HeadsetBatteryController.updateBatteryIcon posts it. The indicator is looked up by id in the
 * controller's view. The context is needed only to load drawables, but both weak references must
 * still hold for the update to run.
 */
package app.headset.ui;

import bz.zaa.mibudsm8.R;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import bz.zaa.lib.view.BatteryViewX;

import app.dispatch2.ErrorLogger;

/**
 * Updates a single battery icon.
 */
public final class BatteryIconUpdater implements Runnable {
    public final HeadsetBatteryController mController;
    public final int mViewId;
    /**
     * Percentage, expected in 0..100. BatteryUiUpdater passes either the masked level or 100 for
     * an unknown value.
     */
    public final int mLevel;
    /**
     * Charging flag, already split off the raw value's 0x80 bit by the caller.
     */
    public final boolean mCharging;

    public BatteryIconUpdater(
            HeadsetBatteryController controller,
            int viewId,
            int level,
            boolean charging) {
        this.mController = controller;
        this.mViewId = viewId;
        this.mLevel = level;
        this.mCharging = charging;
    }

    @Override
    public void run() {
        try {
            // If the view or context has been collected, the update is dropped after logging,
            // since the screen it would change is gone.
            if (mController.contextRef == null
                    || mController.contextRef.get() == null
                    || mController.viewRef == null
                    || mController.viewRef.get() == null) {
                Log.e(
                        "M8MiHeadsetBattery",
                        "weakprefernce is null");
                return;
            }

            // Each table has ten entries in steps of ten. Both are indexed the same way, one for
            // the charging state and one for the plain state.
            int[] iconArray =
                    new int[] {
                        R.drawable.ic_battery_0,
                        R.drawable.ic_battery_10,
                        R.drawable.ic_battery_20,
                        R.drawable.ic_battery_30,
                        R.drawable.ic_battery_40,
                        R.drawable.ic_battery_50,
                        R.drawable.ic_battery_60,
                        R.drawable.ic_battery_70,
                        R.drawable.ic_battery_80,
                        R.drawable.ic_battery_90
                    };
            int[] iconChargingArray =
                    new int[] {
                        R.drawable.ic_battery_0_charging,
                        R.drawable.ic_battery_10_charging,
                        R.drawable.ic_battery_20_charging,
                        R.drawable.ic_battery_30_charging,
                        R.drawable.ic_battery_40_charging,
                        R.drawable.ic_battery_50_charging,
                        R.drawable.ic_battery_60_charging,
                        R.drawable.ic_battery_70_charging,
                        R.drawable.ic_battery_80_charging,
                        R.drawable.ic_battery_90_charging
                    };
            View mBatteryView =
                    ((View) mController.viewRef.get()).findViewById(mViewId);
            // BatteryViewX receives the raw level and flag through setBatteryState. Only plain ImageView targets
            // use the drawable tables, and any other view type is left unchanged.
            if (mBatteryView instanceof BatteryViewX) {
                ((BatteryViewX) mBatteryView)
                        .setBatteryState(mLevel, mCharging);
            } else if (mBatteryView instanceof ImageView) {
                Resources resources =
                        ((Context) mController.contextRef.get()).getResources();
                // Icons are picked by tens of (level - 1).
                int index = (mLevel - 1) / 10;
                // Example: level 100 gives 99/10 = 9, the 90 icon; level 11 gives 1; level 10
                // gives 0; level 0 gives -1/10, which Java truncates to 0. A level of 101 or more
                // indexes past the tables and throws, which the catch below handles.
                int resId =
                        mCharging
                                ? iconChargingArray[index]
                                : iconArray[index];
                Drawable drawable =
                        ResourcesCompat.getDrawable(resources, resId, null);
                ((ImageView) mBatteryView)
                        .setImageDrawable(drawable);
            }
        } catch (Exception e) {
            // Any failure, such as a missing view id or a bad index, is logged here instead of
            // reaching the handler.
            ErrorLogger.logError(
                    "error ", e, "M8MiHeadsetBattery");
        }
    }
}
