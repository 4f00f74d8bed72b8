package emoji;

/**
 * Told whether the emoji font loaded.
 */
public interface LoadCallback {
    void onLoaded();

    void onFailed(Throwable throwable);
}
