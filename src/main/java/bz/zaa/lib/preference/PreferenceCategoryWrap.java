/*
 * A preference category with its own row layout. Its binding sets only a title, hides the title
 * view when the title is null or empty, and fixes the row's opacity.
 */
package bz.zaa.lib.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;

import androidx.preference.PreferenceViewHolder;

public class PreferenceCategoryWrap extends PreferenceCategory {
    /**
     * Shorter constructors fill in null attributes and zero styles, all ending in the
     * four-argument one that sets the row layout.
     */
    public PreferenceCategoryWrap(Context context) {
        this(context, null);
    }

    public PreferenceCategoryWrap(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceCategoryWrap(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PreferenceCategoryWrap(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // row layout
        setLayoutResource(2131558559);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        TextView title = holder.itemView.findViewById(2131362681);
        title.setText(getTitle());
        // GONE removes the title from layout, so an untitled category adds no height for it.
        title.setVisibility(TextUtils.isEmpty(getTitle()) ? View.GONE : View.VISIBLE);
		// Category rows are always half opacity, whatever isEnabled() returns.
		holder.itemView.setAlpha(0.5f);
    }
}
