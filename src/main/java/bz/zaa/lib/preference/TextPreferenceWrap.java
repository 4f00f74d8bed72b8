package bz.zaa.lib.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;

import app.ui2.GroupViewHolder;

public class TextPreferenceWrap extends Preference {
	public View itemView;

	public TextPreferenceWrap(Context context) {
		this(context, null);
	}

	public TextPreferenceWrap(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextPreferenceWrap(Context context, AttributeSet attrs, int defStyleAttr) {
		// Always passes 0 as defStyleRes.
		super(context, attrs, defStyleAttr, 0);
		// row layout
		I = 2131558570;
	}

	@Override
	public final void l(GroupViewHolder view) {
		super.l(view);
		// Holds the most recently bound row; null before the first bind.
		itemView=view.itemView;
		TextView title=itemView.findViewById(R.id.preferenceTitle);
		title.setText(l);
		TextView summary=itemView.findViewById(R.id.preferenceSummary);
		if(TextUtils.isEmpty(f())) {
			summary.setVisibility(View.GONE);
		} else {
			summary.setVisibility(View.VISIBLE);
			summary.setText(f());
		}
		TextView text=itemView.findViewById(R.id.preferenceText);
		// isEmpty(null) is true, so the text view is always hidden.
		if(TextUtils.isEmpty(null)) {
			text.setVisibility(View.GONE);
		} else {
			text.setVisibility(View.VISIBLE);
			text.setText(null);
		}
		// Enabled state and the half opacity both follow g().
		title.setEnabled(g());
		summary.setEnabled(g());
		text.setEnabled(g());
			view.itemView.setAlpha(g()?1F:0.5F);
	}
}
