package app.headset2;

import androidx.preference.Preference;

import app.headset3.BaseHeadsetFragment;
import bz.zaa.lib.preference.DropDownPreferenceWrap;
import bz.zaa.mibudsm8.R;

/**
 * Press-key settings of the models with two choices per double and triple press and a long-press
 * switch. The page and its stored key config are those of {@link BaseHeadsetFragment}; every
 * change is sent through the model's own key codes ({@link KeyConfigChangeListener} type 0).
 */
public class HeraKeyConfigFragment extends BaseHeadsetFragment {
    public final KeyConfigChangeListener heraChangeListener = new KeyConfigChangeListener(this, 0);

    @Override
    public void setupPreferences() {
        super.setupPreferences();
        Preference[] preferences = {leftDoublePref, rightDoublePref, leftTriplePref, rightTriplePref,
                longPressLeftDropDown, longPressRightDropDown};
        for (Preference preference : preferences) {
            if (preference != null) {
                preference.setOnPreferenceChangeListener(heraChangeListener);
            }
        }
        // the long press labels in the order of the codes the listener sends: noise control, then none
        for (DropDownPreferenceWrap longPress : new DropDownPreferenceWrap[] {longPressLeftDropDown, longPressRightDropDown}) {
            if (longPress != null) {
                longPress.setEntries(R.array.key_long_press_hera);
            }
        }
    }
}
