/*
 * A checkbox preference that draws its own row. After the standard binding, it fills a title and
 * shows or hides a summary. It shows one of two drawables depending on the checked state, and dims
 * the whole row when disabled.
 */
package bz.zaa.lib.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;

import androidx.preference.PreferenceViewHolder;

public class CheckBoxPreferenceWrap extends CheckBoxPreference {
    /**
     * Each shorter constructor passes null attributes and zero style values down the chain, so
     * every path reaches the four-argument constructor and sets the same row layout.
     */
    public CheckBoxPreferenceWrap(Context context) {
        this(context, null);
    }

    public CheckBoxPreferenceWrap(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckBoxPreferenceWrap(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CheckBoxPreferenceWrap(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // row layout
        setLayoutResource(2131558560);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        // The superclass binding runs first, so the assignments after it decide the final text,
        // visibility and alpha of this row.
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        TextView title = view.findViewById(2131362469);
        title.setText(getTitle());
        TextView summary = view.findViewById(2131362677);
        // A null or zero-length summary is hidden with GONE so it takes no space. Otherwise the
        // view is made visible again, because a reused row may arrive with it hidden from an
        // earlier bind.
        if(TextUtils.isEmpty(getSummary())) {
            summary.setVisibility(View.GONE);
        } else {
            summary.setVisibility(View.VISIBLE);
            summary.setText(getSummary());
        }
        ImageView icon = view.findViewById(2131362205);
        // pick the drawable for the checked or unchecked state
        icon.setImageResource(isChecked() ? 2131230905 : 2131230904);
        // Half opacity whenever isEnabled() is false.
        view.setAlpha(isEnabled() ? 1F : 0.5F);
    }
}
