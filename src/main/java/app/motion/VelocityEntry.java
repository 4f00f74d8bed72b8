package app.motion;

import app.dispatch.TaskRunnable;
import app.util.ConnectedDeviceList;

/**
 * Velocity tracking of one property: the recent samples and the task that resets the velocity.
 */
public final class VelocityEntry {
    public ConnectedDeviceList tracker;
    public TaskRunnable resetTask;
}
