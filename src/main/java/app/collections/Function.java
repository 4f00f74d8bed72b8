package app.collections;

/**
 * Mutable holder of one value, shared between the code that fills it and the code that reads it
 * later (the Laboratory's scanned device).
 */
public final class Function {
    public Object value;
}
