package bz.zaa.mibudsm8.feedback;

import android.widget.TextView;

/**
 * Row holder of a menu list: the row's text view, kept in the row's tag.
 */
public final class ViewHolder {
    public TextView textView;
}
