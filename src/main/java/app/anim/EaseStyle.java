/*
 * Easing description: an integer style code plus a factor array set after construction, both shown
 * by toString.
 */
package app.anim;

import java.util.Arrays;

public class EaseStyle {

    public final int style;

    public float[] factors;

    public EaseStyle(int style) {
        this.style = style;
    }

    @Override
    public String toString() {
        return "EaseStyle{style=" + this.style + ", factors=" + Arrays.toString(this.factors) + "}";
    }
}
