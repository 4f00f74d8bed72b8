package state;

/** App-wide state shared by the pages. */
public final class AppState {
    /** Set while a spatial audio change waits to be applied; the spatial audio page clears it when it opens. */
    public static boolean updatePending;

    private AppState() {
    }
}
