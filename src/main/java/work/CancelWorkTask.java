package work;

import androidx.work.WorkManager;

import platform.WorkScheduler;

/**
 * Cancels the unique work of the given name. allowReschedule tells whether other pending work may
 * be scheduled again afterwards (the work manager does that by itself).
 */
public final class CancelWorkTask implements Runnable {
    public final WorkScheduler scheduler;
    public final String name;
    public final boolean allowReschedule;

    public CancelWorkTask(WorkScheduler scheduler, String name, boolean allowReschedule) {
        this.scheduler = scheduler;
        this.name = name;
        this.allowReschedule = allowReschedule;
    }

    @Override
    public void run() {
        WorkManager.getInstance(this.scheduler.context).cancelUniqueWork(this.name);
    }
}
