package app.base;

/**
 * An observer of table invalidations, as held in an ObserverRegistry.
 */
public interface Observer {
}
