package dropdown;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Spinner;

import androidx.preference.ListPreference;

import bz.zaa.lib.preference.DropDownPreferenceExt;
import bz.zaa.lib.preference.DropDownPreferenceWrap;
import bz.zaa.lib.preference.DropDownPreferenceX;
import bz.zaa.viewm8.preference.PreferenceDropdown;

/**
 * Keeps the hidden spinner of a dropdown row in step with its row after each layout: the popup
 * gets half the row's width, and the spinner's selection follows the row's current entry, so
 * picking that entry again reports no change (a PreferenceDropdown's spinner follows its row's
 * changes only, see below). kind 2 is DropDownPreferenceExt, 3
 * DropDownPreferenceWrap, 4 DropDownPreferenceX, 5 PreferenceDropdown.
 */
public final class SpinnerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final Object owner;
    /** The row's entry that the spinner last followed. */
    private int followed = -1;

    public SpinnerLayoutListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        Spinner spinner;
        View row;
        int selected;
        switch (kind) {
            case 2: {
                DropDownPreferenceExt preference = (DropDownPreferenceExt) owner;
                spinner = preference.spinner;
                row = spinner == null ? null : rowOf(spinner);
                selected = indexOf(preference);
                break;
            }
            case 3: {
                DropDownPreferenceWrap preference = (DropDownPreferenceWrap) owner;
                spinner = preference.spinner;
                row = spinner == null ? null : rowOf(spinner);
                selected = indexOf(preference);
                break;
            }
            case 4: {
                DropDownPreferenceX dropDown = (DropDownPreferenceX) owner;
                spinner = dropDown.spinner;
                row = dropDown;
                selected = dropDown.adapter == null ? -1 : dropDown.adapter.provider.getSelectedIndex();
                break;
            }
            default: {
                PreferenceDropdown dropdown = (PreferenceDropdown) owner;
                spinner = dropdown.spinner;
                row = dropdown;
                selected = dropdown.getSelectedIndex();
                break;
            }
        }
        if (spinner == null) {
            return;
        }
        if (row != null && row.getWidth() > 0) {
            spinner.setDropDownWidth(row.getWidth() / 2);
        }
        // A PreferenceDropdown's page applies a pick later (posted): until then its row still
        // holds the old entry, so the spinner follows the row only when the row's entry changed.
        if (selected >= 0 && selected < spinner.getCount() && spinner.getSelectedItemPosition() != selected
                && (kind != 5 || selected != followed)) {
            spinner.setSelection(selected);
        }
        followed = selected;
    }

    private static int indexOf(ListPreference preference) {
        return preference.findIndexOfValue(preference.getValue());
    }

    /** The preference row that holds the spinner (its parent's parent). */
    private static View rowOf(Spinner spinner) {
        Object parent = spinner.getParent();
        if (parent instanceof View && ((View) parent).getParent() instanceof View) {
            return (View) ((View) parent).getParent();
        }
        return parent instanceof View ? (View) parent : null;
    }
}
