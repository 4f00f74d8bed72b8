package app.base;

import app.motion.MotionTarget;

/**
 * Builds the animation target that stands for an object (a view, for example).
 */
public interface TargetFactory {
    MotionTarget create(Object target);
}
