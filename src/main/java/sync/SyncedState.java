package sync;

/**
 * A flag guarded by its own lock; waiters block on the lock until notifier signals that the flag
 * was cleared.
 */
public final class SyncedState {

    /** Wakes the threads waiting on the state's lock; call it while holding the lock. */
    public final class Notifier {
        public void signal() {
            SyncedState.this.lock.notifyAll();
        }
    }

    public final Object lock = new Object();
    public final Notifier notifier = new Notifier();
    public boolean pending;
}
