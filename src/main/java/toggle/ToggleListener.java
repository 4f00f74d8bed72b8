package toggle;

/** Told when a two-state control is switched. */
public interface ToggleListener {
    void onToggle(boolean checked);
}
