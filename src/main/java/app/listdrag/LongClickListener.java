package app.listdrag;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Long-click listener that forwards item long-click events to the
 * {@linkplain BaseListView#itemListener registered ItemEventListener}.
 */
public final class LongClickListener
        implements View.OnLongClickListener
{
    /** The owning BaseListView. */
    public final BaseListView owner;

    public LongClickListener(BaseListView owner)
    {
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view)
    {
        BaseListView list = owner;
        ItemEventListener listener = list.itemListener;
        if (listener != null)
        {
            // The view must be a direct child of the recycler for the holder lookup.
            RecyclerView.ViewHolder vh = list.recyclerView.getChildViewHolder(view);
            listener.onItemLongClick(list, vh);
        }
        // Always consumes the long press, even with no listener, so no click follows it.
        return true;
    }
}
