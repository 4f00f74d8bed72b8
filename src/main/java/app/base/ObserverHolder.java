package app.base;

/**
 * Owner of an observer registry.
 */
public final class ObserverHolder {
    public final ObserverRegistry registry = new ObserverRegistry();
}
