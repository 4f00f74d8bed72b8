package app.animation;

/**
 * State of the animation runner; its creation starts the runner's bookkeeping.
 */
public final class RunnerState {
    public volatile boolean running;
}
