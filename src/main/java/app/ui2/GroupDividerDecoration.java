/*
 * Draws horizontal dividers under preference rows in a RecyclerView, using each row's
 * divider-below flag and the next row's divider-above flag. getItemOffsets reserves the gap and
 * onDrawOver paints into it, and both ask isDividerNeeded for each child, so a row gets a gap
 * exactly where it can get a divider.
 */
package app.ui2;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

public final class GroupDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Painted into the reserved gap; while null, gaps are still reserved but left blank.
     */
    public Drawable divider;
    /**
     * Height in pixels of the gap below each qualifying row and of the drawn divider; 0 reserves
     * nothing.
     */
    public int dividerHeight;
    /**
     * Decides the last attached child, which has no next row to consult; true unless changed after
     * construction.
     */
    public boolean includeLast;
    public final PreferenceFragmentCompat owner;

    public GroupDividerDecoration(PreferenceFragmentCompat host) {
        owner = host;
        includeLast = true;
    }

    /** Whether a divider is drawn below the given child. */
    public final boolean isDividerNeeded(RecyclerView recyclerView, View child) {
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
        if (holder instanceof PreferenceViewHolder) {
            boolean dividerBelow = ((PreferenceViewHolder) holder).isDividerAllowedBelow();
            if (dividerBelow) {
                boolean needed = this.includeLast;
                int index = recyclerView.indexOfChild(child);
                // Only the next attached child is checked, not the next adapter item. With 5
                // children, index 4 keeps includeLast while index 2 depends on child 3's
                // divider-above flag.
                if (index < recyclerView.getChildCount() - 1) {
                    RecyclerView.ViewHolder nextHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(index + 1));
                    if (nextHolder instanceof PreferenceViewHolder
                            && ((PreferenceViewHolder) nextHolder).isDividerAllowedAbove()) {
                        needed = true;
                    } else {
                        needed = false;
                    }
                }
                return needed;
            }

        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
        if (isDividerNeeded(parent, child)) {
            int offset = dividerHeight;
            outRect.bottom = offset;
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) return;
        int childCount = parent.getChildCount();
        int parentWidth = parent.getWidth();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (isDividerNeeded(parent, child)) {
                // getY includes translation, so dividers follow rows while they animate; the float
                // is truncated to whole pixels.
                float y = child.getY();
                int top = (int) y;
                int bottom = top + child.getHeight();
                int dividerBottom = bottom + dividerHeight;
                // Spans the full parent width and ignores padding. A row at y 100 with height 48
                // and dividerHeight 2 gets top 148 and bottom 150.
                divider.setBounds(0, bottom, parentWidth, dividerBottom);
                divider.draw(canvas);
            }
        }
    }

}
