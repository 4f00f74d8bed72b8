package app.headset.ui2;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.List;

import app.util2.AppUtils;
import bz.zaa.viewm8.preference.PreferenceDropdown;
import dropdown.ValueChangeListener;

/**
 * Stores the value picked in a settings dropdown and shows its label. kind 0 is the Bluetooth
 * protocol ("key_bluetooth_spp_uuid"), kind 1 the theme ("key_ui_theme", applied at once), kind 2
 * the battery icon colours ("key_ui_color_mode", where the battery views read it).
 */
public final class DropdownValueListener implements ValueChangeListener {
    public final List<String> values;
    public final PreferenceDropdown dropdown;
    public final List<String> labels;
    public final int kind;

    public DropdownValueListener(List<String> values, PreferenceDropdown dropdown, List<String> labels, int kind) {
        this.values = values;
        this.dropdown = dropdown;
        this.labels = labels;
        this.kind = kind;
    }

    @Override
    public void onValueChange(int index) {
        if (index < 0 || index >= values.size()) {
            return;
        }
        String value = values.get(index);
        dropdown.setSelectedIndex(index);
        dropdown.setSubtitle(labels.get(index));
        switch (kind) {
            case 0:
                AppUtils.putStringPref("key_bluetooth_spp_uuid", value);
                break;
            case 1:
                AppUtils.putStringPref("key_ui_theme", value);
                AppCompatDelegate.setDefaultNightMode(nightMode(value));
                break;
            default:
                AppUtils.putStringPref("key_ui_color_mode", value);
                break;
        }
    }

    /** The AppCompat night mode named by a theme value. */
    public static int nightMode(String value) {
        switch (value) {
            case "MODE_NIGHT_NO":
                return AppCompatDelegate.MODE_NIGHT_NO;
            case "MODE_NIGHT_YES":
                return AppCompatDelegate.MODE_NIGHT_YES;
            default:
                return AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        }
    }
}
