package app.motion;

import app.animation.AnimTask;
import app.property.AnimProperty;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Running animations of one target. The short member names are the ones the animation tasks use:
 * b the target's listener notifier (created on demand), c the owning target, d the running tasks;
 * d() tells whether any task runs and a(properties) cancels the tasks of those properties.
 */
public final class AnimManager {
    public Object b;
    public final Object c;
    public final ConcurrentLinkedQueue<AnimTask> d = new ConcurrentLinkedQueue<>();

    public AnimManager(Object owner) {
        this.c = owner;
    }

    /** Whether any animation of the target is running. */
    public boolean d() {
        return !this.d.isEmpty();
    }

    /** Cancels the running animations of the given properties; none given cancels all. */
    public void a(AnimProperty[] properties) {
        if (properties == null || properties.length == 0) {
            this.d.clear();
            return;
        }
        for (Iterator<AnimTask> iterator = this.d.iterator(); iterator.hasNext(); ) {
            AnimTask task = iterator.next();
            for (AnimProperty property : properties) {
                if (task.property.equals(property)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }
}
