package app.messages.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Holder of a remote message row; the views are set by the adapter. */
public final class MessageViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView body;
    public ImageView icon;

    public MessageViewHolder(View itemView) {
        super(itemView);
    }
}
