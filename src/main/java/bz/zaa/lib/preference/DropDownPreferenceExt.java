/*
 * A drop-down preference whose row shows a fixed summary read from its layout attributes and has a
 * hidden spinner. The superclass constructor calls createAdapter, which stores the adapter in a
 * field that onBindViewHolder later attaches to the spinner found in the bound row. Binding also
 * posts a runnable and adds a global-layout listener on that spinner. It keeps the spinner
 * invisible and zero-wide, and dims the row when disabled.
 */
package bz.zaa.lib.preference;

import dropdown.SpinnerAdapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import dropdown.SpinnerLayoutListener;
import androidx.preference.DropDownPreference;

import app.callbacks.VolumeUpdateRunnable;

import providers.ItemProvider;

import app.ui.ResourceIds;

import androidx.preference.PreferenceViewHolder;
import preference.PreferenceListener;

public class DropDownPreferenceExt extends DropDownPreference {
    /**
     * Summary text captured at construction. It stays null when the attribute is absent, and
     * binding then leaves the summary view as the layout made it.
     */
    public final CharSequence summary;
    public final Handler handler = new Handler();
    public final PreferenceListener layoutListener=new PreferenceListener(1,this);
    public Spinner spinner;
    public TextView summaryView;

    public SpinnerAdapter adapter;

    /**
     * Runs inside the superclass constructor, before this class's field initializers, so handler
     * and layoutListener are still null here. The adapter field has no initializer, so the value
     * stored here is not cleared once those initializers run.
     */
    @Override
    public final ArrayAdapter createAdapter() {
        adapter=new SpinnerAdapter(getContext(),new ItemProvider(26,this));
        return adapter;
    }

    public DropDownPreferenceExt(Context context) {
        this(context, null);
    }

    public DropDownPreferenceExt(Context context, AttributeSet attrs) {
        this(context, attrs, 2130969010);
    }

    public DropDownPreferenceExt(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DropDownPreferenceExt(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // row layout
        setLayoutResource(2131558564);
        // Index 3 of the styled attributes holds the summary. The typed array is recycled right
        // after the read, as typed arrays must be.
        TypedArray typedArray=context.obtainStyledAttributes(attrs, ResourceIds.attrIds);
        summary=typedArray.getText(3);
        typedArray.recycle();
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
	    Log.e("PREFX","bind viewholder");
	    summaryView=(TextView)holder.findViewById(2131362468);
	    spinner=holder.itemView.findViewById(2131362556);
	    // A row layout without the spinner skips all spinner setup; only the summary and alpha are
	    // then updated.
	    if(spinner!=null) {
		    spinner.setPopupBackgroundResource(2131231801);
		    spinner.setAdapter(adapter);
		    // Any selection listener left from an earlier binding is removed before the runnable
		    // is posted.
		    spinner.setOnItemSelectedListener(null);
		    spinner.post(new VolumeUpdateRunnable(13,this));
		    spinner.getViewTreeObserver().addOnGlobalLayoutListener(new SpinnerLayoutListener(2,this));
		    // the spinner stays invisible and zero-wide at the end of the row; only its popup is shown
		    spinner.setVisibility(View.INVISIBLE);
			FrameLayout.LayoutParams p=(FrameLayout.LayoutParams)spinner.getLayoutParams();
			p.width=0;
			p.gravity=Gravity.END;
		    spinner.setLayoutParams(p);
	    }
		// Both the view and the attribute value must be present. Otherwise the summary view keeps
		// whatever text and visibility it already had.
		if(summaryView!=null&&summary!=null) {
			summaryView.setText(summary);
			summaryView.setVisibility(View.VISIBLE);
		}
		holder.itemView.setAlpha(isEnabled()? 1F:0.5F);
	}
}
