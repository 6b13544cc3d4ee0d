package app.listdrag;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder that only keeps a reference to the item's root view.
 */
public final class ItemHolder
        extends RecyclerView.ViewHolder
{
    /** The root view of this item. */
    public final View rootView;

    /**
     * rootView is the same object as itemView.
     */
    public ItemHolder(View view)
    {
        super(view);
        this.rootView = view;
    }
}
