package app.animation;

import app.property.AnimProperty;

/**
 * A running animation of one property of a target.
 */
public class AnimTask {
    public final AnimProperty property;

    public AnimTask(AnimProperty property) {
        this.property = property;
    }
}
