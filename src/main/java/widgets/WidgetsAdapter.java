/*
 * Binds each WidgetItem of the list it was given to a row. The adapter keeps the caller's list
 * itself, so later changes to that list show only after the matching notify call. A Holder looks
 * up its three views once, and binding fills them with the provider's label, its icon and "#" plus
 * the widget id. A row tap hands the item to whatever clickListener is set at tap time.
 */
package widgets;

import android.appwidget.AppWidgetProviderInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.WidgetsActivity;
import model.WidgetItem;
import support.WidgetClickListener;

/** Lists placed widgets: provider label and icon, and the widget id. */
public final class WidgetsAdapter extends RecyclerView.Adapter<WidgetsAdapter.Holder> {
    public final WidgetsActivity activity;
    public final ArrayList<WidgetItem> items;
    public WidgetClickListener clickListener;

    public WidgetsAdapter(WidgetsActivity activity, ArrayList<WidgetItem> items) {
        this.activity = activity;
        this.items = items;
    }

    /** Views of one row. */
    public static final class Holder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;
        public final TextView subtitle;

        public Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.widget_item_icon);
            title = itemView.findViewById(R.id.widget_item_title);
            subtitle = itemView.findViewById(R.id.widget_item_subtitle);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView adds the view to the
        // parent itself.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        WidgetItem item = items.get(position);
        AppWidgetProviderInfo info = item.info;
        holder.title.setText(info.loadLabel(activity.getPackageManager()));
        holder.subtitle.setText("#" + item.appWidgetId);
        // Density 0 leaves the choice of icon density to the platform's default.
        Drawable icon = info.loadIcon(activity, 0);
        holder.icon.setImageDrawable(icon);
        // The listener is read when the row is tapped, not when it is bound, so a clickListener
        // set after binding still gets taps; while it is null, a tap does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
