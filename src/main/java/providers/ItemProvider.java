package providers;

import androidx.preference.ListPreference;

import bz.zaa.lib.preference.DropDownPreferenceX;
import bz.zaa.viewm8.preference.PreferenceDropdown;

/**
 * Tells a dropdown adapter which entry is the current one. kind 26 and 27 read a drop-down
 * preference's value, 28 a DropDownPreferenceX's value, any other kind a PreferenceDropdown's
 * selected index. -1 means none.
 */
public final class ItemProvider {
    public final int kind;
    public final Object owner;

    public ItemProvider(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public int getSelectedIndex() {
        switch (kind) {
            case 26:
            case 27: {
                ListPreference preference = (ListPreference) owner;
                return preference.findIndexOfValue(preference.getValue());
            }
            case 28: {
                DropDownPreferenceX dropDown = (DropDownPreferenceX) owner;
                CharSequence[] values = dropDown.getEntryValues();
                String value = dropDown.getValue();
                if (values == null || value == null) {
                    return -1;
                }
                for (int i = 0; i < values.length; i++) {
                    if (value.contentEquals(values[i])) {
                        return i;
                    }
                }
                return -1;
            }
            default:
                return ((PreferenceDropdown) owner).getSelectedIndex();
        }
    }
}
