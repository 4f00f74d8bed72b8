/*
 * A basic preference with its own row layout. Binding fills a title and an optional summary, sets
 * a third text view, and mirrors the enabled state onto all three views and the row's opacity. The
 * row view from the latest bind is kept in a public field.
 */
package bz.zaa.lib.preference;

import bz.zaa.mibudsm8.R;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;

import androidx.preference.PreferenceViewHolder;

public class TextPreferenceWrap extends Preference {
	/**
	 * Row view from the most recent bind. It is null until the first bind and is replaced on each
	 * later bind.
	 */
	public View itemView;

	public TextPreferenceWrap(Context context) {
		this(context, null);
	}

	public TextPreferenceWrap(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Passes zero as the style resource and sets the row layout; there is no four-argument
	 * constructor here.
	 */
	public TextPreferenceWrap(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr, 0);
		// row layout
		setLayoutResource(2131558570);
	}

	@Override
	public final void onBindViewHolder(PreferenceViewHolder view) {
		super.onBindViewHolder(view);
		itemView=view.itemView;
		TextView title=itemView.findViewById(R.id.preferenceTitle);
		title.setText(getTitle());
		TextView summary=itemView.findViewById(R.id.preferenceSummary);
		// An empty summary collapses with GONE. A non-empty one is made visible again for rows
		// reused from an earlier bind.
		if(TextUtils.isEmpty(getSummary())) {
			summary.setVisibility(View.GONE);
		} else {
			summary.setVisibility(View.VISIBLE);
			summary.setText(getSummary());
		}
		TextView text=itemView.findViewById(R.id.preferenceText);
		if(TextUtils.isEmpty(null)) {
			text.setVisibility(View.GONE);
		} else {
			text.setVisibility(View.VISIBLE);
			text.setText(null);
		}
		// Enabled state and the half opacity both follow isEnabled().
		title.setEnabled(isEnabled());
		summary.setEnabled(isEnabled());
		text.setEnabled(isEnabled());
			view.itemView.setAlpha(isEnabled()?1F:0.5F);
	}
}
