package app.animation;

/**
 * Holds the process-wide animation runner state.
 */
public final class AnimRunner {
    public static final RunnerState runner = new RunnerState();

    private AnimRunner() {
    }
}
