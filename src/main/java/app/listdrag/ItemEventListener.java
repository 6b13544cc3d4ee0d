package app.listdrag;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Callback interface for item-level touch events in a {@link BaseListView}.
 */
public interface ItemEventListener
{
    /**
     * Called when an item is clicked.
     *
     * @param table The hosting list view
     * @param holder The ViewHolder for the clicked item
     */
    void onItemClick(BaseListView table, RecyclerView.ViewHolder holder);

    /**
     * Called when an item is long-clicked.
     *
     * @param table The hosting list view
     * @param holder The ViewHolder for the long-clicked item
     */
    void onItemLongClick(BaseListView table, RecyclerView.ViewHolder holder);
}
