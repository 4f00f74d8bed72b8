package preference;

import android.view.View;
import android.widget.AdapterView;

import androidx.preference.ListPreference;

import app.device.tasks.DeviceTask;
import bz.zaa.lib.preference.DropDownPreferenceX;

/**
 * Reacts to an entry picked in a dropdown row's spinner. kind 1 and 2 (drop-down preferences)
 * store the entry's value when it differs and the change listener accepts it; kind 3
 * (DropDownPreferenceX) hands the value and label to DeviceTask 3 on the row's handler.
 */
public final class PreferenceListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    /** The row this listener serves. */
    public final Object preference;

    public PreferenceListener(int kind, Object preference) {
        this.kind = kind;
        this.preference = preference;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0) {
            return;
        }
        if (kind == 3) {
            DropDownPreferenceX dropDown = (DropDownPreferenceX) preference;
            CharSequence[] values = dropDown.getEntryValues();
            CharSequence[] entries = dropDown.getEntries();
            if (values == null || position >= values.length) {
                return;
            }
            String value = values[position].toString();
            String entry = entries != null && position < entries.length ? entries[position].toString() : value;
            dropDown.handler.post(new DeviceTask(this, value, entry, 3));
            return;
        }
        ListPreference listPreference = (ListPreference) preference;
        CharSequence[] values = listPreference.getEntryValues();
        if (values == null || position >= values.length) {
            return;
        }
        String value = values[position].toString();
        if (!value.equals(listPreference.getValue()) && listPreference.callChangeListener(value)) {
            listPreference.setValue(value);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Nothing to store when the selection disappears.
    }
}
