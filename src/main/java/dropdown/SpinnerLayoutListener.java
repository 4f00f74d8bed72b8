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
 * picking that entry again reports no change. kind 2 is DropDownPreferenceExt, 3
 * DropDownPreferenceWrap, 4 DropDownPreferenceX, 5 PreferenceDropdown.
 */
public final class SpinnerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final Object owner;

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
        if (selected >= 0 && selected < spinner.getCount() && spinner.getSelectedItemPosition() != selected) {
            spinner.setSelection(selected);
        }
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
