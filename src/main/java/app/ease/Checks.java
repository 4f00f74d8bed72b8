package app.ease;

import app.anim.EaseStyle;

/**
 * Builds ease styles for the animation helpers.
 */
public final class Checks {

    private Checks() {
    }

    /**
     * Returns a new style with the given id and curve factors.
     */
    public static EaseStyle getStyle(int style, float... factors) {
        EaseStyle ease = new EaseStyle(style);
        ease.factors = factors;
        return ease;
    }
}
