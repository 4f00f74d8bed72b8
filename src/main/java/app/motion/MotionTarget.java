package app.motion;

/**
 * A view animation target of the property-animation engine these task kinds were written for
 * (states applied at once, per-property velocity and cancelling). The engine itself is not part
 * of the app, so the target carries out the three operations the tasks ask for.
 */
public interface MotionTarget {

    /** Applies the given state at once and tells the config's listeners it has finished. */
    void setTo(Object state, Object config);

    /** Sets the velocity of the property to 0 unless a running animation drives it. */
    void resetVelocity(Object property);

    /** Cancels the running animations of the given properties. */
    void cancel(Object[] properties);
}
