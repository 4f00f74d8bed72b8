/*
 * A plain layout row that behaves like a drop-down preference without being one. A tap anywhere on
 * the row forwards the click to a spinner the row builds itself. onFinishInflate creates the
 * adapter and spinner, attaches a selection listener and a global-layout listener, and inserts the
 * spinner into the spinnerHolder frame of the inflated layout. That frame must therefore exist
 * before the first click. Entries and values live in plain fields set through the setters, and
 * state saving wraps only the superclass state.
 */
package bz.zaa.lib.preference;

import bz.zaa.mibudsm8.R;
import dropdown.SpinnerAdapter;
import dropdown.SpinnerLayoutListener;
import dropdown.ValueChangeListener;

import providers.ItemProvider;

import preference.PreferenceListener;

import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;


public class DropDownPreferenceX extends LinearLayout implements View.OnClickListener {
	public final Handler handler=new Handler();
	public Spinner spinner;
	public SpinnerAdapter adapter;
	/**
	 * Values paired with the entries by position; both arrays stay null until their setters are
	 * called.
	 */
	public CharSequence[] entryValues;
	public CharSequence[] entries;

	public CharSequence[] getEntries() {
		return entries;
	}

	public CharSequence[] getEntryValues() {
		return entryValues;
	}

	public void setEntries(CharSequence[] entries) {
		this.entries=entries;
	}

	public void setEntryValues(CharSequence[] entryValues) {
		this.entryValues=entryValues;
	}

	public void setOnValueChangeListener(ValueChangeListener onValueChangeListener) {}

	// no preferences file or key is set, so this always yields null
	public String getValue() {
		return !TextUtils.isEmpty(null)&&!TextUtils.isEmpty(null)
				?getContext().getSharedPreferences((String)null,Context.MODE_PRIVATE).getString((String)null,null)
				:null;
	}

	// lets other classes update the otherwise private summary
	public static void applySummary(DropDownPreferenceX dropDown, String summary) {
		dropDown.setSummary(summary);
	}

	/**
	 * Returns quietly when no view with that id exists in this row, so nothing is written before
	 * inflation.
	 */
	private void setSummary(String summary) {
		TextView view=findViewById(2131362470);
		if(view==null)return;
		view.setText(summary);
	}

	public DropDownPreferenceX(Context context, AttributeSet attrs) {
		super(context, attrs,0);
		// The row is its own click listener, so any tap on it reaches onClick.
		setOnClickListener(this);
	}

	@Override
	public final void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the children are inflated, which lets the lookup of the holder frame below
		// succeed.
		adapter=new SpinnerAdapter(getContext(),new ItemProvider(28,(Object)this));
		spinner=new Spinner(getContext());
		spinner.setPopupBackgroundResource(2131231801);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new PreferenceListener(3,this));
		spinner.getViewTreeObserver().addOnGlobalLayoutListener(new SpinnerLayoutListener(4,this));
		// A newly built spinner has no parent, so this normally finds none. It guards addView,
		// which throws if the child already has a parent.
		ViewGroup prt=(ViewGroup)spinner.getParent();
		if(prt!=null) {
			prt.removeView(spinner);
		}
		((FrameLayout)findViewById(R.id.spinnerHolder)).addView(spinner,0);
		// the spinner stays invisible and zero-wide at the end of the row; only its popup is shown
		spinner.setVisibility(INVISIBLE);
		// The params come from the holder frame's addView, which is why the cast to
		// FrameLayout.LayoutParams holds.
		FrameLayout.LayoutParams p=(FrameLayout.LayoutParams)spinner.getLayoutParams();
		p.width=0;
		p.gravity= Gravity.END;
		spinner.setLayoutParams(p);
	}

	@Override
	public final void onRestoreInstanceState(Parcelable state) {
		// Any state of another type is handed to the superclass unchanged.
		if(!(state instanceof BaseSavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		BaseSavedState myState=(BaseSavedState)state;
		super.onRestoreInstanceState(myState.getSuperState());
	}

	@Override
	public final Parcelable onSaveInstanceState() {
		Parcelable superState=super.onSaveInstanceState();
		// No field of this class is written into the saved state; only the superclass state is
		// wrapped.
		return new BaseSavedState(superState);
	}

	@Override
	public final void onClick(View view) {
		// Opens the spinner's popup. The spinner is null, and this call fails, if onFinishInflate
		// has not run.
		spinner.performClick();
	}
}
