/*
 * Holds the singleton KEY, the key ContextFoldOperation checks for the entry it keeps first.
 */
package app.context;

public final class ElementKey implements ConnectionManager {
    public static final ElementKey KEY = new ElementKey();
}
