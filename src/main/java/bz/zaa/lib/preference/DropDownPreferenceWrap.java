/*
 * A drop-down preference whose entry labels can be replaced at runtime and pushed straight into
 * the spinner adapter. The superclass constructor calls createAdapter, which stores the adapter
 * used both by applyEntries and by onBindViewHolder. onBindViewHolder attaches that adapter to the
 * spinner found in the bound row, posts a runnable, adds a global-layout listener, hides the
 * spinner and dims a disabled row. applyEntries and applyEntryValues rely on the adapter created
 * during construction.
 */
package bz.zaa.lib.preference;

import dropdown.SpinnerAdapter;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import dropdown.SpinnerLayoutListener;
import androidx.preference.DropDownPreference;

import app.callbacks.VolumeUpdateRunnable;

import providers.ItemProvider;

import androidx.preference.PreferenceViewHolder;
import preference.PreferenceListener;

public class DropDownPreferenceWrap extends DropDownPreference {
	public final Handler handler = new Handler();
	public final PreferenceListener layoutListener=new PreferenceListener(2,this);
	public Spinner spinner;

	public SpinnerAdapter adapter;

    /**
     * Loads a text array resource and applies it as entries; an unknown id makes getTextArray
     * throw.
     */
    public final void applyEntriesFromResource(int resourceId) {
        applyEntries(getContext().getResources().getTextArray(resourceId));
    }

    /**
     * Stores the labels on the preference, then rebuilds the adapter from getEntries(). The
     * adapter is cleared first so no old label lingers, and a null array leaves it empty. For
     * entries {"Low","High"}, the adapter ends up holding exactly those two strings in that order.
     */
    public final void applyEntries(CharSequence[] entries) {
        setEntries(entries);
        ArrayAdapter adapter=this.adapter;
        adapter.clear();
        if(getEntries()!=null)
            for(CharSequence entry:getEntries())
                adapter.add(entry.toString());
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Selects the entry at index without notifying the change listener.
     */
    public final void setState(int index) {
        setValueIndex(index);
    }

    /**
     * Same resource lookup as applyEntriesFromResource, but the result becomes the stored values.
     */
    public final void applyEntryValuesFromResource(int resourceId) {
        applyEntryValues(getContext().getResources().getTextArray(resourceId));
    }

    /**
     * Only the entry values change; the adapter is not rebuilt, so the shown labels stay the same.
     */
    public final void applyEntryValues(CharSequence[] entryValues) {
        // The preference maps a chosen position to the value at that same index, so the new array
        // should line up with the entries.
        setEntryValues(entryValues);
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs inside the superclass constructor. The adapter field has no initializer, so the value
     * set here survives the field initialization that follows.
     */
    @Override
    public final ArrayAdapter createAdapter() {
	    adapter=new SpinnerAdapter(getContext(),new ItemProvider(27,this));
	    return adapter;
    }

    public DropDownPreferenceWrap(Context context) {
        this(context, null);
    }

    public DropDownPreferenceWrap(Context context, AttributeSet attrs) {
        this(context, attrs, 2130969010);
    }

    public DropDownPreferenceWrap(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DropDownPreferenceWrap(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // row layout
        setLayoutResource(2131558562);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
	    // The spinner is looked up again on each bind, because the row view may be a reused one. A
	    // layout without it skips the spinner setup.
	    spinner=holder.itemView.findViewById(2131362556);
	    if(spinner!=null) {
		    spinner.setPopupBackgroundResource(2131231801);
		    spinner.setAdapter(adapter);
		    // Clears any selection listener left on the spinner from an earlier bind before the
		    // runnable is posted.
		    spinner.setOnItemSelectedListener(null);
		    spinner.post(new VolumeUpdateRunnable(14,this));
		    spinner.getViewTreeObserver().addOnGlobalLayoutListener(new SpinnerLayoutListener(3,this));
		    // the spinner stays invisible and zero-wide at the end of the row; only its popup is shown
		    spinner.setVisibility(View.INVISIBLE);
			FrameLayout.LayoutParams p=(FrameLayout.LayoutParams)spinner.getLayoutParams();
			p.width=0;
			p.gravity=Gravity.END;
		    spinner.setLayoutParams(p);
	    }
		// Reapplied on every bind: fully opaque when enabled, half transparent otherwise.
		holder.itemView.setAlpha(isEnabled()? 1F:0.5F);
	}
}
