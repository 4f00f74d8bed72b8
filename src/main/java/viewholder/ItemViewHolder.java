package viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Holder of a list row with a title, a subtitle and an icon; the views are set by the adapter. */
public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView subtitle;
    public ImageView icon;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
