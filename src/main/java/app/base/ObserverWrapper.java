package app.base;

/**
 * What the registry keeps with each observer.
 */
public final class ObserverWrapper {
}
