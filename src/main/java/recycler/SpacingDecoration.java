/*
 * Adds vertical gaps between rows by giving each row except the adapter's last a bottom offset of
 * 8 dp, converted to pixels once at construction.
 */
package recycler;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Leaves a fixed gap (8 dp) below every row but the last. */
public final class SpacingDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;

    public SpacingDecoration(Context context) {
        // For example, a density of 2.75 gives round(22.0) = 22 px, and a density of 1.5 gives 12
        // px.
        this.spacing = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // A row without an adapter position gets no offset, and neither does the last row, so no
        // gap trails the list.
        if (adapter != null && position != RecyclerView.NO_POSITION && position < adapter.getItemCount() - 1) {
            outRect.bottom = spacing;
        }
    }
}
