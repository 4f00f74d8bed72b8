package app.text;

/**
 * Told when a requested font could not be retrieved, with the failure reason.
 */
public interface FontLoadCallback {
    void onFontRetrievalFailed(int reason);
}
