package app.fonts;

/**
 * A font request in progress and the callback (an app.text.FontLoadCallback) told of its outcome.
 */
public final class FontLoadRequest {
    public Object callback;
}
