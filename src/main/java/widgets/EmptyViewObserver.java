/*
 * Watches an adapter and, on each data-change callback overridden here, calls
 * EmptyViewRecyclerView.emptyCheck on the single list it was built with. Moves are not overridden,
 * so a move alone triggers no check; a move cannot change whether the list is empty.
 */
package widgets;

import androidx.recyclerview.widget.RecyclerView;

import bz.zaa.lib.view.EmptyViewRecyclerView;

/** Re-checks whether the list or its empty view is shown whenever the adapter's data changes. */
public final class EmptyViewObserver extends RecyclerView.AdapterDataObserver {
    public final EmptyViewRecyclerView recyclerView;

    public EmptyViewObserver(EmptyViewRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onChanged() {
        EmptyViewRecyclerView.emptyCheck(recyclerView);
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        EmptyViewRecyclerView.emptyCheck(recyclerView);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        EmptyViewRecyclerView.emptyCheck(recyclerView);
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        EmptyViewRecyclerView.emptyCheck(recyclerView);
    }
}
