package content;

import animatable.AnimatablePath;
import animatable.AnimatableValue;

/** A mask of an animated layer: its path and its opacity over time. */
public final class Mask {
    public AnimatablePath path;
    public AnimatableValue opacity;
}
