package app.listdrag;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter data observer that triggers {@link BaseListView#updateEmptyState()}
 * whenever the adapter data set changes.
 */
public final class ListDataObserver
        extends RecyclerView.AdapterDataObserver
{
    /** The owning BaseListView. */
    public final BaseListView owner;

    public ListDataObserver(BaseListView owner)
    {
        this.owner = owner;
    }

    /**
     * Range changes and moves are not handled because they leave the item count, and so the empty
     * state, unchanged.
     */
    @Override
    public final void onChanged()
    {
        owner.updateEmptyState();
    }

    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount)
    {
        owner.updateEmptyState();
    }

    @Override
    public final void onItemRangeRemoved(int positionStart, int itemCount)
    {
        owner.updateEmptyState();
    }
}
