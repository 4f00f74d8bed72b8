package app.listener;

/**
 * Receives the noise-cancelling level picked on an ANC level slider.
 */
public interface AncLevelListener {
    /** Called with the logical level index the user released on. */
    void onAncLevelChange(int level);
}
