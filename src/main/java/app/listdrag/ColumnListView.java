/*
 * Scrolls a column's list to a requested task row and highlights that row, computing positions
 * from a uniform row height rather than measured children. scrollToItem resolves the row through
 * the MainListAdapter that setAdapter insists on. It scrolls at once when rows are laid out, and
 * otherwise stores the request in the pending fields. runPendingScroll replays that stored request
 * after the base class's own pending work, once children exist.
 */
package app.listdrag;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.Views.Lists.RTMRecyclerView;

import app.datasource.MainListAdapter;
import app.listrows.ListRowView;
import app.rtm.RtmIndexPath;
import app.qualedex.DisplayDimens;

public final class ColumnListView extends BaseListView {
    public MainListAdapter adapter3;
    /**
     * pendingItem, pendingMode, pendingSmooth and pendingAutoAdjust hold the arguments of a
     * scrollToItem call made while no row existed; hasPendingScroll2 marks them as waiting.
     */
    public RtmIndexPath pendingItem;
    public int pendingMode;
    public boolean pendingSmooth;
    public boolean pendingAutoAdjust;
    public boolean hasPendingScroll2;

    public ColumnListView(RTMColumnActivity activity) {
        super(activity, R.layout.view_recycler_plain);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setBackgroundColor(0xffe3eef8);
    }

    @Override // app.listdrag.BaseListView
    public void runPendingScroll() {
        super.runPendingScroll();
        // Children must exist, because scrollToItem measures the first visible child and, with
        // none, would only store the request again.
        if (hasPendingScroll2 && recyclerView.getChildCount() > 0) {
            hasPendingScroll2 = false;
            RtmIndexPath item = pendingItem; int mode = pendingMode; boolean smooth = pendingSmooth; boolean autoAdjust = pendingAutoAdjust;
            scrollToItem(mode, item, smooth, autoAdjust);
            // Clearing after the call loses nothing, since scrollToItem never writes these fields
            // when children are present.
            pendingItem = null; pendingMode = 1; pendingSmooth = false; pendingAutoAdjust = false;
        }
    }

    @Override // app.listdrag.BaseListView
    public void setAdapter(BaseListAdapter adapter) {
        if (!(adapter instanceof MainListAdapter)) {
            throw new IllegalArgumentException("You dun goofed! Despite appearances, this class only takes one kind of adapter.");
        } else {
            adapter3 = (MainListAdapter) adapter;
            super.setAdapter(adapter);
        }
    }

    public void scrollToItem(int mode, RtmIndexPath item, boolean smooth, boolean autoAdjust) {
        if (adapter3 == null) return;

        int count = adapter3.getItemCount();
        // A null item maps to index 0, so an empty adapter returns at the range check; otherwise a
        // null item only clears highlights below.
        int itemIndex = item == null ? 0 : adapter3.positionOf(item);

        if (itemIndex < 0 || itemIndex >= count) { // invalid
            return;
        }

        RTMRecyclerView list = recyclerView;
        int childCount = list.getChildCount();
        if (childCount == 0) {
            if (item == null) return;

            RtmIndexPath indexPath = new RtmIndexPath(item.row, item.section, 1);
            indexPath.sortKey = item.sortKey;
            pendingItem = indexPath; pendingMode = mode; pendingSmooth = smooth; pendingAutoAdjust = autoAdjust;
            hasPendingScroll2 = true;

        } else {
            // Every visible row gets its normal background first, so only the target row keeps the
            // highlight set below.
            for (int i = 0; i < childCount; ++i) {
                list.getChildAt(i).setBackgroundResource(backgroundRes);
            }
            if (item == null) return;

            int listBottom = list.getBottom();
            int listTop = list.getTop();
            int listHeight = listBottom - listTop;
            int width = listHeight / 2;
            LinearLayoutManager manager = layoutManager;
            int firstIndex = manager.findFirstVisibleItemPosition();
            int lastIndex = manager.findLastVisibleItemPosition();
            // The estimated scroll offset is the rows above the first visible one times
            // taskCellInset, plus how far that child is scrolled off. Example: inset 100,
            // firstIndex 3, child top -40 gives top 340; with height 800, bottom is 1140.
            int top = DisplayDimens.taskCellInset * firstIndex + Math.abs(list.getChildAt(0).getTop());
            int bottom = top + listHeight;
            int maxScroll = DisplayDimens.taskCellInset * count - listHeight;
            maxScroll = Math.max(0, maxScroll);
            boolean maybeVisible = itemIndex >= firstIndex && itemIndex <= lastIndex;
            int nodeTop = DisplayDimens.taskCellInset * itemIndex;
            int nodeBottom = nodeTop + DisplayDimens.taskCellInset;
            if (maybeVisible) {
                childCount = list.getChildCount();
                for (int i = 0; i < childCount; ++i) {
                    View child = list.getChildAt(i);
                    if (child instanceof ListRowView && itemIndex == list.getChildViewHolder(child).getPosition()) {
                        child.setBackgroundColor(highlightColor);
                    }
                }

                boolean tooHigh = nodeTop < top;
                boolean tooLow = nodeBottom > bottom;
                // With autoAdjust, a visible row cut off at an edge overrides the mode: 4 aligns
                // it to the bottom if it overhangs below, otherwise 2 puts it at the top.
                if (autoAdjust && (tooHigh || tooLow)) {
                    if (tooLow) {
                        mode = 4;
                    } else {
                        mode = 2;
                    }
                }
            }

            if (maxScroll <= 0) {
                return;
            }

            // Integer.MIN_VALUE in sortKey means no offset, so mode 5 falls back to top alignment.
            if (mode == 5 && item.sortKey == Integer.MIN_VALUE) {
                mode = 2;
            }

            if (smooth) {
                int scrollDy = 0;
                if (mode == 1) {
                    scrollDy = 0;
                } else {
                    scrollDy = (top - nodeTop) * -1; // stick to top,
                    if (mode == 3) { // roughly centre,
                        scrollDy -= width - DisplayDimens.taskCellInset;
                    } else if (mode == 4) { // to bottom,
                        scrollDy -= listHeight - DisplayDimens.taskCellInset;
                    } else if (mode == 5) {
                        scrollDy = (top - item.sortKey) * -1;
                    }
                }

                int scrollTop = top + scrollDy;
                // The new offset is clamped to 0..maxScroll. Example: top 340, 20 rows giving
                // maxScroll 1200, row 15 in mode 2 gives dy 1160 and offset 1500, so dy becomes
                // 860.
                if (scrollTop >= maxScroll) { // at or below maxScroll,
                    scrollDy = (top - maxScroll) * -1;

                } else if (scrollTop < 0) { // don't scroll above the top
                    scrollDy = top * -1;
                }

                list.smoothScrollBy(0, scrollDy);

            } else {
                // bpos is the row's pixel offset from the list top; mode 1 and unknown modes do
                // not scroll here, unlike the smooth branch.
                int bpos;
                if (mode == 2) { // flush to top
                    bpos = 0;
                } else if (mode == 3) { // roughly centre,
                    bpos = width - DisplayDimens.taskCellInset;
                } else if (mode == 4) { // scroll to bottom
                    bpos = listHeight - DisplayDimens.taskCellInset;
                } else {
                    if (mode == 5) {
                        bpos = nodeTop - item.sortKey;
                    } else return;
                }

                manager.scrollToPositionWithOffset(itemIndex, bpos);
            }
        }
    }
}
