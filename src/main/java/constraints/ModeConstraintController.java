/*
 * Covers several constraints with one class, chosen by mode. Mode 0 is charging, mode 1 is battery
 * not low, mode 2 is network type 2, and mode 3 is network type 3, or type 6 on API 30 and later.
 * Any other mode is storage not low.
 */
package constraints;

import app.util.WorkSpec;

import android.os.Build;

import trackers.BatteryNotLowTracker;
import trackers.ConstraintTracker;
import workstate.NetworkState;

public final class ModeConstraintController extends ConstraintController {

    // Selects which constraint this controller checks.
    public final int mode;
    public final int limit;

    /**
     * The battery-tracker constructor sets limit 5, while the two-argument constructor gives mode
     * 1 a limit of 6.
     */
    public ModeConstraintController(BatteryNotLowTracker tracker) {
        super(tracker);
        this.mode = 1;
        this.limit = 5;
    }

    public ModeConstraintController(ConstraintTracker tracker, int mode) {
        super(tracker);
        this.mode = mode;
        // Modes 2 and 3 give 7, mode 4 gives 9, and every other mode gives 6.
        this.limit = mode == 2 || mode == 3 ? 7 : mode == 4 ? 9 : 6;
    }

    @Override
    public int getLimit() {
        return this.limit;
    }

    @Override
    public boolean isWorkConstrained(WorkSpec workSpec) {
        int mode = this.mode;
        return (mode == 0 ? workSpec.constraints.requiresCharging :
                (mode == 1 ? workSpec.constraints.requiresBatteryNotLow :
                        (mode == 2 ? workSpec.constraints.requiredNetworkType == 2 :
                                (mode == 3 ? (workSpec.constraints.requiredNetworkType == 3 || (Build.VERSION.SDK_INT >= 30 && workSpec.constraints.requiredNetworkType == 6)) :
                                        workSpec.constraints.requiresStorageNotLow))));
    }

    @Override
    public boolean isValueConstrained(Object value) {
        int mode = this.mode;
        // Boolean modes count as constrained when the value is false. The value must be a Boolean
        // for modes other than 2 and 3, and a NetworkState for those two; otherwise the cast
        // throws ClassCastException.
        return (mode == 0 ? !((Boolean) value).booleanValue() :
                (mode == 1 ? !((Boolean) value).booleanValue() :
                        (mode == 2 ? isNetworkConstrained((NetworkState) value) :
                                (mode == 3 ? isNetworkConstrained((NetworkState) value) :
                                        !((Boolean) value).booleanValue()))));
    }

    public boolean isNetworkConstrained(NetworkState state) {
        int mode = this.mode;
        // Mode 2 on API 26 and later needs the network to be connected and validated, and before
        // API 26 only connected. Any other mode is constrained when the network is disconnected or
        // metered; for example, a connected metered network is constrained in mode 3.
        return (mode == 2 ? !(Build.VERSION.SDK_INT >= 26 ? state.isConnected && state.isValidated : state.isConnected) :
                !state.isConnected || state.isMetered);
    }
}
