package app.callbacks;

/**
 * Callback type that CompatUtils subclasses accept in attachCallback; no member of it is called
 * in the app.
 */
public interface TaskCallback {
}
