package app.listener;

/**
 * Receives the transparency level picked on a transparency slider.
 */
public interface TransparentLevelListener {
    /** Called with the logical level index the user released on. */
    void onTransparentLevelChange(int level);
}
