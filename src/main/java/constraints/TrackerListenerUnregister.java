/*
 * No-argument function returned to the code that registered a ConstraintStateListener, used to
 * detach that listener from the controller's tracker. It takes the tracker's lock, so it cannot
 * run at the same time as other updates to the listener set that use that lock.
 */
package constraints;

import java.util.Set;

import app.collections.LambdaBase;
import common.UnitValue;
import functions.NoArgFunction;
import trackers.ConstraintTracker;

public final class TrackerListenerUnregister extends LambdaBase implements NoArgFunction {
    public final ConstraintController controller;
    public final ConstraintStateListener listener;

    public TrackerListenerUnregister(ConstraintController constraintController, ConstraintStateListener constraintStateListener) {
        super(0);
        this.controller = constraintController;
        this.listener = constraintStateListener;
    }

    // Removes the listener and stops tracking once no listeners are left.
    @Override
    public final Object invoke() {
        ConstraintTracker tracker = this.controller.tracker;
        ConstraintStateListener constraintStateListener = this.listener;
        Object lock = tracker.lock;
        synchronized (lock) {
            Set set = tracker.listeners;
            // stopTracking runs only when this call removed the listener and left the set empty. A
            // second invoke finds nothing to remove and does not stop tracking again.
            if (set.remove(constraintStateListener) && set.isEmpty()) {
                tracker.stopTracking();
            }
        }
        return UnitValue.INSTANCE;
    }
}
