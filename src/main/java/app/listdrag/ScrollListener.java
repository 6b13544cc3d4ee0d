/*
 * Callbacks from a list: onScrolled gets the first visible child and the visible range;
 * onItemIndexChanged gets an index.
 */
package app.listdrag;

import android.view.View;

public interface ScrollListener
{
    public void onScrolled(StickyHeaderList stickyHeaderList, View firstVisibleItem,
                           int firstVisiblePosition, int lastVisiblePosition);

    public void onItemIndexChanged(BaseListView baseListView, int pendingScrollIndex);
}
