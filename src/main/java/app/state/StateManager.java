package app.state;

import app.motion.MotionTarget;

import java.util.HashMap;
import java.util.Map;

/**
 * The states of one target, by tag.
 */
public final class StateManager {
    public final MotionTarget target;
    public final Map<Object, AnimState> states = new HashMap<>();

    public StateManager(MotionTarget target) {
        this.target = target;
    }

    /** The state of the tag (a state itself is returned as is); created when asked to. */
    public AnimState getState(Object tag, boolean create) {
        if (tag instanceof AnimState) {
            return (AnimState) tag;
        }
        AnimState state = this.states.get(tag);
        if (state == null && create) {
            state = new AnimState(tag);
            this.states.put(tag, state);
        }
        return state;
    }
}
