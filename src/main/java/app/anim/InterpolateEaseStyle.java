/*
 * Adds a duration to EaseStyle and prints it in toString between the style code and the factors.
 */
package app.anim;

import java.util.Arrays;

public final class InterpolateEaseStyle extends EaseStyle {

    public long duration;

    @Override
    public final String toString() {
        return "InterpolateEaseStyle{style=" + this.style + ", duration=" + this.duration + ", factors=" + Arrays.toString(this.factors) + "}";
    }

    public InterpolateEaseStyle(int style) {
        super(style);
    }
}
