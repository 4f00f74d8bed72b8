/*
 * Wraps one MiuiHeadsetActivity in a final field that is set by the constructor and never changed.
 */
package app.headset.ui2;

import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;

public final class ActivityHolder {
    public final MiuiHeadsetActivity activity;

    public ActivityHolder(MiuiHeadsetActivity miuiHeadsetActivity) {
        this.activity = miuiHeadsetActivity;
    }
}
