package app.config;

import app.listener.UpdateInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of one state transition: the listeners told of its progress.
 */
public class TransitionConfig {

    /** Told of a transition's events: 0 begin, 1 one property, 2-4 all properties, 8 end. */
    public interface Listener {
        void onEvent(int event, Object tag, UpdateInfo info, List<UpdateInfo> updates);
    }

    public final List<Listener> listeners = new ArrayList<>();
}
