package app.dispatch2;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs submitted commands one at a time, in submission order, on a backing executor. Each command
 * is wrapped in a DispatchTask that schedules the next one when it ends.
 */
public final class SerialExecutor implements Executor {
    public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    public final Executor executor;
    public final Object lock = new Object();
    public Runnable active;

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable command) {
        synchronized (this.lock) {
            this.tasks.add(new DispatchTask(this, command));
            if (this.active == null) {
                scheduleNext();
            }
        }
    }

    /** Hands the next queued command to the backing executor, if any. */
    public void scheduleNext() {
        synchronized (this.lock) {
            Runnable next = this.tasks.poll();
            this.active = next;
            if (next != null) {
                this.executor.execute(next);
            }
        }
    }
}
