/*
 * Flips a PreferenceSwitchButton on each click. Every mode value, including ones other than 0 to
 * 2, ends by setting the switch to the opposite of its current state, so the mode picks no
 * different behaviour. For modes other than 0 and 1, the button is first checked non-null through
 * Intrinsics.
 */
package app.headset.ui2;

import android.view.View;

import bz.zaa.mibudsm8.ui.activities.SettingsActivity;
import bz.zaa.mibudsm8.widget.AppWidgetConfigActivity;
import bz.zaa.viewm8.preference.PreferenceSwitchButton;
import kotlin.jvm.internal.Intrinsics;

public final class SwitchClickListener implements View.OnClickListener {

    public final int mode;
    public final PreferenceSwitchButton switchButton;

    public SwitchClickListener(PreferenceSwitchButton preferenceSwitchButton, int modeInt) {
        this.mode = modeInt;
        this.switchButton = preferenceSwitchButton;
    }

    @Override
    public final void onClick(View view) {
        int modeInt = this.mode;
        PreferenceSwitchButton preferenceSwitchButton = this.switchButton;
        if (modeInt == 0) {
            int defaultValue = SettingsActivity.DEFAULT_VALUE;
            // getSwitch is read at click time, so two quick clicks bring the switch back to its
            // first state.
            preferenceSwitchButton.setSwitch(!preferenceSwitchButton.getSwitch());
        } else if (modeInt == 1) {
            int defaultValue = SettingsActivity.DEFAULT_VALUE;
            preferenceSwitchButton.setSwitch(!preferenceSwitchButton.getSwitch());
        } else if (modeInt != 2) {
            int noWidgetId = AppWidgetConfigActivity.NO_WIDGET_ID;
            Intrinsics.checkNotNullParameter(preferenceSwitchButton, "$this_apply");
            preferenceSwitchButton.setSwitch(!preferenceSwitchButton.getSwitch());
        } else {
            int noWidgetId = AppWidgetConfigActivity.NO_WIDGET_ID;
            Intrinsics.checkNotNullParameter(preferenceSwitchButton, "$this_apply");
            preferenceSwitchButton.setSwitch(!preferenceSwitchButton.getSwitch());
        }
    }
}
