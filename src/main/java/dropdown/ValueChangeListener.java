package dropdown;

/** Told when the user picks an entry of a PreferenceDropdown. */
public interface ValueChangeListener {
    /** index is the position of the picked entry. */
    void onValueChange(int index);
}
