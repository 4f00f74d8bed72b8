package animation;

import java.util.List;

/** An animation running over a list of keyframes. */
public final class PathAnimation {
    public final List keyframes;

    public PathAnimation(List keyframes) {
        this.keyframes = keyframes;
    }
}
