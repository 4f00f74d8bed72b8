package app.animation;

import android.view.animation.AnimationUtils;

import java.util.function.Supplier;

/**
 * Frame clock of the animations: currentFrame gives the time of the animation frame being drawn.
 */
public final class AnimClock {
    public static final AnimClock instance = new AnimClock();

    public final Supplier<Long> currentFrame = AnimationUtils::currentAnimationTimeMillis;

    private AnimClock() {
    }
}
