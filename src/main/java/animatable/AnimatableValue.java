package animatable;

import java.util.List;

/** An animated value given by its keyframes. */
public final class AnimatableValue {
    public List keyframes;

    /** A new animation over this value's keyframes. */
    public Object createAnimation() {
        return new animation.PathAnimation(this.keyframes);
    }
}
