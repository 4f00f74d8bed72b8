package solver;

/**
 * A layout-solver variable as seen by a goal row: its strength per priority level.
 */
public final class ConnectionManager {
    /** Strength of the variable at each of the 9 priority levels. */
    public final float[] strengths = new float[9];
}
