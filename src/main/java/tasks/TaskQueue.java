package tasks;

import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A queue of tasks run in order by whoever drains it; executor is the shared background thread
 * queues are drained on.
 */
public final class TaskQueue {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();

    /** Runs the queued tasks, including ones added meanwhile, on the calling thread. */
    public void drain() {
        while (true) {
            Runnable task;
            synchronized (this) {
                task = this.tasks.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }
}
