/*
 * Idle-object queue plus the delayed task ObjectPool posts, both used under this bucket's lock.
 */
package app.anim;

import app.callbacks.VolumeUpdateRunnable;

import java.util.LinkedList;

public final class PoolBucket {

    public final LinkedList items = new LinkedList();

    public final VolumeUpdateRunnable cleanupTask = new VolumeUpdateRunnable(27, this);
}
