/*
 * Checks the metered-network constraint against a tracked NetworkState. The check only applies to
 * work whose required network type is 5.
 */
package constraints;

import app.util.WorkSpec;

import android.os.Build;

import app.work.WorkLogger;
import trackers.ConstraintTracker;
import workstate.NetworkState;

public final class MeteredNetworkController extends ConstraintController {
    public static final String TAG;
    public final int limit;

    static {
        String tag = WorkLogger.tagWithPrefix("NetworkMeteredCtrlr");
        TAG = tag;
    }

    public MeteredNetworkController(ConstraintTracker tracker) {
        super(tracker);
        this.limit = 7;
    }

    @Override
    public final int getLimit() {
        return this.limit;
    }

    @Override
    public final boolean isWorkConstrained(WorkSpec workSpec) {
        return workSpec.constraints.requiredNetworkType == 5;
    }

    /**
     * On API 26 and later, the constraint is met only when the network is connected and metered,
     * so a connected unmetered network returns true (constrained). Earlier versions check only
     * connectivity and log a debug message on every call.
     */
    @Override
    public final boolean isValueConstrained(Object value) {
        NetworkState state = (NetworkState) value;
        boolean supported = Build.VERSION.SDK_INT >= 26;
        boolean connected = state.isConnected;
        if (supported) {
            if (!connected || !state.isMetered) {
                return true;
            }
            return false;
        }
        WorkLogger logger = WorkLogger.get();
        String tag = TAG;
        String message = "Metered network constraint is not supported before API 26, only checking " +
                "for connected state.";
        logger.debug(tag, message);
        return !connected;
    }
}
