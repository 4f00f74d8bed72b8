package app.listener;

import app.config.TransitionConfig;
import app.motion.MotionTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the transition listeners of one target by state tag and tells them of events. The
 * listeners of a tag are dropped after its end event (8).
 */
public final class ListenerNotifier {
    public final MotionTarget owner;
    public final Map<Object, List<TransitionConfig.Listener>> listeners = new HashMap<>();

    public ListenerNotifier(MotionTarget owner) {
        this.owner = owner;
    }

    /** Adds the config's listeners under the tag; true when the tag has any listener. */
    public boolean addListeners(Object tag, TransitionConfig config) {
        List<TransitionConfig.Listener> list = this.listeners.get(tag);
        if (list == null) {
            list = new ArrayList<>();
            this.listeners.put(tag, list);
        }
        if (config != null) {
            list.addAll(config.listeners);
        }
        return !list.isEmpty();
    }

    public void dispatch(int event, Object tag, UpdateInfo info, List updates) {
        List<TransitionConfig.Listener> list = this.listeners.get(tag);
        if (list == null) {
            return;
        }
        for (TransitionConfig.Listener listener : new ArrayList<>(list)) {
            listener.onEvent(event, tag, info, (List<UpdateInfo>) updates);
        }
        if (event == 8) {
            this.listeners.remove(tag);
        }
    }
}
