/*
 * A seek bar preference whose maximum is raised to at least 1080 when it is constructed, and which
 * uses its own layout resource. On binding, it clears the row's background and its start and end
 * padding. It then gives the seek bar equal side margins so that the bar's content start lines up
 * with the padded container.
 */
package bz.zaa.mibudsm8.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.preference.SeekBarPreference;

import androidx.preference.PreferenceViewHolder;

public class BluetoothVolumeSeekBarPreference
extends SeekBarPreference {
    public BluetoothVolumeSeekBarPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        // The maximum is at least 1080
        int max = this.getMin();
        // For example, a minimum of 100 gives 1080, while a minimum of 2000 stays 2000.
        if (1080 >= max) {
            max = 1080;
        }
        // The change is applied only when the result differs from the current maximum.
        if (max != this.getMax()) {
            this.setMax(max);
            // notifyChanged asks the preference framework to refresh any view already bound to
            // this preference.
            this.notifyChanged();
        }
        this.setLayoutResource(2131558556);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        view.setBackgroundColor(0);
        view.setPaddingRelative(0, view.getPaddingTop(), 0, view.getPaddingBottom());
        SeekBar seekBar = view.findViewById(2131362530);
        LinearLayout linearLayout = view.findViewById(2131362635);
        // For example, a container start padding of 48 and a seek bar start padding of 16 give
        // margins of 32 on both sides. A negative result pulls the bar outward.
        int margin = linearLayout.getPaddingStart() - seekBar.getPaddingStart();
        // New LinearLayout params are built from the current ones, keeping width and height, so
        // that margins can be set on them.
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(seekBar.getLayoutParams());
        params.setMargins(margin, 0, margin, this.getContext().getResources().getDimensionPixelSize(2131166213));
        seekBar.setLayoutParams(params);
    }
}
