/*
 * Adapts a Runnable to a Choreographer frame callback, running it on each posted frame and
 * ignoring the frame time.
 */
package asset.loader;

import android.view.Choreographer;

public final class FrameRunner implements Choreographer.FrameCallback {
    public final Runnable task;

    public FrameRunner(Runnable task) {
        this.task = task;
    }

    @Override // android.view.Choreographer.FrameCallback
    public final void doFrame(long frameTimeNanos) {
        this.task.run();
    }
}
