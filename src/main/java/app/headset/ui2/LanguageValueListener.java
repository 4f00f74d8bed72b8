/*
 * Handles a language pick in a settings dropdown. The index picks a code and a label from parallel
 * arrays, and the code is saved. The locale the callback returns for the same index then decides
 * the outcome: the app follows the system (empty locale list) or uses the code as language tags.
 */
package app.headset.ui2;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import java.util.Locale;

import app.connect.ConnectCallback;
import app.util2.AppUtils;
import bz.zaa.mibudsm8.ui.activities.SettingsActivity;
import bz.zaa.viewm8.preference.PreferenceDropdown;
import dropdown.ValueChangeListener;

/**
 * Stores the language picked in the settings ("key_ui_language") and applies it to the app. The
 * system's own language is applied as "follow the system".
 */
public final class LanguageValueListener implements ValueChangeListener {
    public final String[] codes;
    public final PreferenceDropdown dropdown;
    public final String[] labels;
    public final ConnectCallback locales;
    public final Locale systemLocale;
    public final SettingsActivity activity;

    public LanguageValueListener(String[] codes, PreferenceDropdown dropdown, String[] labels, ConnectCallback locales,
                                 Locale systemLocale, SettingsActivity activity) {
        this.codes = codes;
        this.dropdown = dropdown;
        this.labels = labels;
        this.locales = locales;
        this.systemLocale = systemLocale;
        this.activity = activity;
    }

    @Override
    public void onValueChange(int index) {
        // Out-of-range indexes are ignored. labels needs an entry for each code, or labels[index]
        // throws.
        if (index < 0 || index >= codes.length) {
            return;
        }
        String code = codes[index];
        dropdown.setSelectedIndex(index);
        dropdown.setSubtitle(labels[index]);
        AppUtils.saveLanguage(code);
        Locale chosen = locales.getLocale(index);
        // A null locale, or one that differs from systemLocale, takes the else branch. Picking the
        // system's own language clears the app locale, so the app follows later system changes.
        if (chosen != null && chosen.equals(systemLocale)) {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
        } else {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(code));
        }
    }
}
