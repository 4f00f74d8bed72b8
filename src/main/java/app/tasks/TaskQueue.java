package app.tasks;

/** Queue of pending tasks, the return type of CompatUtils.getTaskQueue. */
public interface TaskQueue {
}
