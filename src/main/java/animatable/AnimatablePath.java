package animatable;

import java.util.List;

/** An animated path given by its keyframes. */
public final class AnimatablePath {
    public List keyframes;
}
