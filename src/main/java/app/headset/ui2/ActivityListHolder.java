package app.headset.ui2;

import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;

import java.util.ArrayList;

/**
 * Pairs the headset activity with an item list; both fields are fixed at construction.
 */
public final class ActivityListHolder {
    public final MiuiHeadsetActivity activity;
    public final ArrayList items;

    public ActivityListHolder(MiuiHeadsetActivity miuiHeadsetActivity, ArrayList arrayList) {
        this.activity = miuiHeadsetActivity;
        this.items = arrayList;
    }
}
