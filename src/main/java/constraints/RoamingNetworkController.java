/*
 * Checks the not-roaming network constraint against a tracked NetworkState. The check only applies
 * to work whose required network type is 4.
 */
package constraints;

import app.util.WorkSpec;

import android.os.Build;

import app.work.WorkLogger;
import trackers.ConstraintTracker;
import workstate.NetworkState;

public final class RoamingNetworkController extends ConstraintController {
    public static final String TAG;
    public final int limit;
    static {
        String tag = WorkLogger.tagWithPrefix("NetworkNotRoamingCtrlr");
        TAG = tag;
    }
    public RoamingNetworkController(ConstraintTracker tracker) {
        super(tracker);
        this.limit = 7;
    }

    @Override
    public final int getLimit() {
        return this.limit;
    }

    @Override
    public final boolean isWorkConstrained(WorkSpec workSpec) {
        return workSpec.constraints.requiredNetworkType == 4;
    }

    /**
     * On API 24 and later, the constraint is met only when the network is connected and not
     * roaming; a connected roaming network returns true. Earlier versions check only connectivity
     * and log on every call.
     */
    @Override
    public final boolean isValueConstrained(Object value) {
        NetworkState state = (NetworkState) value;
        boolean supported = Build.VERSION.SDK_INT >= 24;
        boolean connected = state.isConnected;
        if (supported) {
            if (!connected || !state.isNotRoaming) {
                return true;
            }
            return false;
        }
        WorkLogger.get().debug(TAG, "Not-roaming network constraint is not supported before API 24, only " +
                "checking for connected state.");
        return !connected;
    }
}
