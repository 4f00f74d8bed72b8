/*
 * Holds one fixed MmaManager reference, assigned once when constructed.
 */
package app.headset.mma;

public final class CallbackHolder {
    /**
     * Final, so it cannot be reassigned after construction.
     */
    public final MmaManager target;

    public CallbackHolder(MmaManager mmaManager) {
        this.target = mmaManager;
    }
}
