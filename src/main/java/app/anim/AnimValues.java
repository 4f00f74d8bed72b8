/*
 * Mutable holder pairing an array of double values with a long timestamp.
 */
package app.anim;

public final class AnimValues {

    public double[] values;

    public long timestamp;

    public AnimValues() {
    }
}
