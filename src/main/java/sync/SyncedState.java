package sync;

/**
 * A flag guarded by its own lock; waiters block on the lock until the flag is cleared.
 */
public final class SyncedState {
    public final Object lock = new Object();
    public boolean pending;
}
