/*
 * Binds a dropdown popup to an ItemProvider: the platform's simple spinner item shows the closed
 * spinner, and each popup row is a single-choice list item whose check is set when the row is
 * bound.
 */
package dropdown;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import providers.ItemProvider;

/** Entries of a dropdown popup; the current entry (from the provider) is shown checked. */
public class SpinnerAdapter extends ArrayAdapter<String> {
    public final ItemProvider provider;

    public SpinnerAdapter(Context context, ItemProvider provider) {
        super(context, android.R.layout.simple_spinner_item);
        this.provider = provider;
        setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        // Each row sets its check, true or false, so a recycled row never keeps a stale mark.
        if (view instanceof CheckedTextView) {
            ((CheckedTextView) view).setChecked(position == provider.getSelectedIndex());
        }
        return view;
    }
}
