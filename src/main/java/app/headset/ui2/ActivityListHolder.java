/*
 * Reacts to taps and long presses from a recycler touch listener by showing a short toast with the
 * title and subtitle of the ListItem at that position in the shared list. Long presses take
 * exactly the tap path.
 */
package app.headset.ui2;

import android.view.View;
import android.widget.Toast;

import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;

import java.util.ArrayList;

import menu.ListItem;
import recycler.RecyclerTouchListener;

public final class ActivityListHolder implements RecyclerTouchListener.ClickListener {
    public final MiuiHeadsetActivity activity;
    public final ArrayList items;

    public ActivityListHolder(MiuiHeadsetActivity miuiHeadsetActivity, ArrayList arrayList) {
        this.activity = miuiHeadsetActivity;
        this.items = arrayList;
    }

    /** Shows the tapped model's name and details. */
    @Override
    public void onClick(View view, int position) {
        // Positions outside the list and rows that are not ListItem are ignored, so an
        // out-of-range index never reaches get and no toast appears.
        if (position < 0 || position >= items.size() || !(items.get(position) instanceof ListItem)) {
            return;
        }
        ListItem item = (ListItem) items.get(position);
        Toast.makeText(activity, item.title + "\n" + item.subtitle, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLongClick(View view, int position) {
        onClick(view, position);
    }
}
