/*
 * Base for constraint checks that share one tracker. Subclasses report a limit, whether a work
 * spec needs the constraint, and whether a tracked value violates it.
 */
package constraints;

import app.util.WorkSpec;

import trackers.ConstraintTracker;

public abstract class ConstraintController {

    public final ConstraintTracker tracker;

    public ConstraintController(ConstraintTracker tracker) {
        this.tracker = tracker;
    }

    public abstract int getLimit();

    public abstract boolean isWorkConstrained(WorkSpec workSpec);

    public abstract boolean isValueConstrained(Object value);
}
