package tasks;

import android.view.View;
import android.widget.AdapterView;

import bz.zaa.viewm8.preference.PreferenceDropdown;

/**
 * kind 4: the entry listener of a PreferenceDropdown's spinner. Each entry the spinner reports
 * selected, the first one it reports when laid out included, goes to the dropdown's value listener
 * (pages that must not act on that first one skip it themselves); the listener updates the row. A
 * repeat of the entry last handed on, which the row already holds, is no change.
 */
public final class ActionTask implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final PreferenceDropdown dropdown;
    /** The entry last handed to the value listener. */
    private int reported = -1;

    public ActionTask(int kind, PreferenceDropdown dropdown) {
        this.kind = kind;
        this.dropdown = dropdown;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // After the row's list is rebuilt the spinner reports its entry again: that entry, which
        // the row already holds, is no change.
        if (position < 0 || position == reported && position == dropdown.getSelectedIndex()) {
            return;
        }
        reported = position;
        if (dropdown.valueChangeListener != null) {
            dropdown.valueChangeListener.onValueChange(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // No entry means no change to report.
    }
}
