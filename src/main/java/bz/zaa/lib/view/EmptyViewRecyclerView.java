/*
 * Shows an optional empty view and the list in opposite visibility, based on the adapter's item
 * count. One shared observer is registered on whichever adapter is current.
 */
package bz.zaa.lib.view;

import widgets.EmptyViewObserver;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView with empty view support
 */
public final class EmptyViewRecyclerView extends RecyclerView
{
    /**
     * A single observer for the view's lifetime, moved from adapter to adapter by setAdapter.
     */
    public final EmptyViewObserver emptyObserver;
    public View emptyView;

    public EmptyViewRecyclerView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        this.emptyObserver = new EmptyViewObserver(this);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter)
    {
        RecyclerView.Adapter oldAdapter = getAdapter();
        EmptyViewObserver observer = this.emptyObserver;
        if (oldAdapter != null)
        {
            // Unregistering first stops changes in a replaced adapter from still toggling
            // visibility here.
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null)
        {
            adapter.registerAdapterDataObserver(observer);
        }
        // Notified directly so that visibility reflects the new adapter at once, without waiting
        // for a data change. This also runs when the adapter is set to null.
        observer.onChanged();
    }


    public final void setEmptyView(View view)
    {
        // Storing the view does not update visibility; that happens on the next check.
        this.emptyView = view;
    }
    

    public static final void emptyCheck(final EmptyViewRecyclerView recyclerView)
    {
        // Does nothing until both an empty view and an adapter are present. With 0 items the empty
        // view is shown and the list is GONE; with 1 or more items it is the reverse.
        if (recyclerView.emptyView != null && recyclerView.getAdapter() != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            Intrinsics.checkNotNull(adapter);
            boolean isEmpty = adapter.getItemCount() == 0;

            View emptyView = recyclerView.emptyView;
            Intrinsics.checkNotNull(emptyView);
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
        
    }
}
