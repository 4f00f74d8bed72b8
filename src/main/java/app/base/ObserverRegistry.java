package app.base;

import java.util.ArrayList;
import java.util.Map;

/**
 * The registered observers with the tables each watches; guard with the list's lock.
 */
public final class ObserverRegistry {
    public final ArrayList<Map.Entry<Observer, ObserverWrapper>> observers = new ArrayList<>();
}
