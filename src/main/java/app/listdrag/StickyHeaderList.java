/*
 * Task list that floats a section-header card over the rows, keeps the selected section in step
 * with scrolling, and switches rows into a drag and selection mode. The BaseListView overlay hooks
 * carry the card: measureOverlay caches its size, layoutOverlay and updateOverlay place it, and
 * drawOverlay paints it through the recycler. runPendingScroll posts a deferred scroll and then
 * calls updateOverlay, which reports section changes through notifyItemSelected and scroll
 * positions to scrollCallback. setDragMode swaps the recycler between the drag helper with no item
 * animator and the saved default animator.
 */
package app.listdrag;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.Views.Lists.RTMRecyclerView;

import app.settings.DeferredAction;
import app.tasklist.BaseTaskAdapter;
import app.tasklist.TaskAdapter;
import app.taskcell.DraggableFrameLayout;
import app.taskcell.SwipeableTaskRow;
import app.tasks.AppDataSync;
import app.tasks.ui.TaskCardView;
import app.ui.TaskListColumn;
import app.qualedex.DisplayDimens;
import app.rtm.RtmIndexPath;
import app.rtm.ThemeColor;
import app.tasks.sort.TaskGroup;
import app.theme2.ThemeManager;
import app.vellera.ActionBarView;

public final class StickyHeaderList extends BaseListView {

    public TaskAdapter taskAdapter;
    public RtmIndexPath pendingItem;
    public boolean pendingScroll;
    public TaskCardView stickyHeader;
    public TaskListColumn primaryColumn;
    public TaskListColumn secondaryColumn;

    /**
     * Drag support
     */
    public final DragDropDecoration dragHelper;
    public final FadeMoveItemAnimator itemAnimator;
    public final RecyclerView.ItemAnimator defaultAnimator;
    public final AppDataSync sorter;

    public boolean isDragEnabled = false;
    public DragState dragSession = null;
    public TaskListColumn selectionListener;
    public int headerWidth, headerHeight;

    // Sticky header
    public final DeferredAction scrollRunnable;
    public boolean overlayVisible;

    // pull-to-refresh
    public boolean refreshing;
    public boolean refreshArmed;

    // selection
    public int selectedId;

    // touches on the sticky header card go to it until the gesture ends
    public boolean forwardingToCard;
    // the cell a left swipe left open; a touch outside it closes it
    public SwipeableTaskRow activeView;

    public StickyHeaderList(Context context, int layoutResId) {
        // While the super constructor runs, isDragEnabled() reads this class's field before it is
        // assigned, so it sees false and pull-to-refresh stays enabled.
        super(context, layoutResId);
        TouchInterceptListener touchListener = new TouchInterceptListener(this);
        overlayVisible = false;
        scrollRunnable = new DeferredAction(19, this);
        selectionListener = null;
        headerWidth = 0;
        headerHeight = 0;
        refreshing = false;
        refreshArmed = true;
        selectedId = 0;
        RTMRecyclerView recyclerView2 = this.recyclerView;
        recyclerView2.addOnItemTouchListener(touchListener);
        // Replaces the DragItemAnimator that BaseListView installed.
        this.itemAnimator = new FadeMoveItemAnimator();
        recyclerView2.setItemAnimator(this.itemAnimator);
        this.dragHelper = new DragDropDecoration();
        // The helper's adapter field points at this list, not at the TaskAdapter.
        this.dragHelper.adapter = this;
        this.dragHelper.recyclerView = recyclerView2;
        // Read back after the swap, so it holds the FadeMoveItemAnimator, which setDragMode
        // restores when drag mode ends.
        this.defaultAnimator = recyclerView2.getItemAnimator();
        this.sorter = new AppDataSync(22, this);
    }

    @Override
    public final void runPendingScroll() {
        // A highlight that highlightItem stored while no rows existed is handled first, once
        // children are laid out. Otherwise the base class posts its pendingRunnable if a scroll
        // was deferred; in the first branch that base scroll stays queued for a later call. The
        // overlay is refreshed in every case.
        if (this.pendingScroll && this.recyclerView.getChildCount() > 0) {
            this.pendingScroll = false;
            this.handler.post(this.scrollRunnable);
        } else {
            super.runPendingScroll();
        }
        updateOverlay();
    }

    @Override
    public final void drawOverlay(Canvas canvas) {
        View header = this.stickyHeader;
        // Drawn through the recycler's drawChild with its drawing time, so the card paints on top
        // of the rows; a hidden or absent card is skipped.
        if (header != null && header.getVisibility() == View.VISIBLE) {
            RTMRecyclerView rtmRecyclerView = this.recyclerView;
            rtmRecyclerView.drawChild(canvas, this.stickyHeader, rtmRecyclerView.getDrawingTime());
        }
    }

    @Override
    public final void layoutOverlay() {
        View header = this.stickyHeader;
        if (header != null) {
            int top = header.getTop();
            // Only the size changes here; the vertical offset comes from updateOverlay.
            this.stickyHeader.layout(0, top, this.headerWidth, top + this.headerHeight);
        }
    }

    @Override
    public final void measureOverlay(int i, int i2) {
        TaskCardView header = this.stickyHeader;
        if (header != null) {
            recyclerView.measureChildView(header, i, i2);
            // Cached for layoutOverlay and updateOverlay, which size the card without measuring it
            // again.
            this.headerWidth = this.stickyHeader.getMeasuredWidth();
            this.headerHeight = this.stickyHeader.getMeasuredHeight();
        }
    }

    /**
     * Moves the sticky section header with the first visible rows and keeps
     * the selected section in step with the scroll position.
     */
    @Override
    public final void updateOverlay() {
        RTMRecyclerView recycler = this.recyclerView;
        // Needs at least one laid-out row. stickyHeader and taskAdapter must already be set, since
        // both are read below without checks.
        if (recycler.getChildCount() > 0) {
            View childAt = recycler.getChildAt(0);
            LinearLayoutManager linearLayoutManager = this.layoutManager;
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

            int top;
            computeTop:
            {
                // When refreshing is set and the first visible position is 0, the column's
                // headerView is hidden and the card stays at 0; selectionListener must be non-null
                // in this mode.
                if (this.refreshing) {
                    if (firstVisibleItemPosition == 0) {
                        this.selectionListener.headerView.setVisibility(View.GONE);
                        // Once the top row scrolls above 0 while armed, the refresh spinner's end
                        // offset becomes refreshOffset minus ActionBarView.ITEM_WIDTH and the flag
                        // is disarmed. It is re-armed only after the row returns to exactly 0.
                        if (childAt.getTop() < 0 && this.refreshArmed) {
                            SwipeRefreshLayout swipeRefreshLayout = this.refreshLayout;
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setProgressViewOffset(true, 0, this.refreshOffset - ActionBarView.ITEM_WIDTH);
                                this.refreshArmed = false;
                                top = 0;
                                break computeTop;
                            }
                        }
                        if (childAt.getTop() == 0) {
                            this.refreshArmed = true;
                        }
                        top = 0;
                        break computeTop;
                    }
                    this.selectionListener.headerView.setVisibility(View.VISIBLE);
                }
                top = childAt.getTop();
                int bottom = childAt.getBottom();
                int height = bottom - top;
                TaskGroup section = this.taskAdapter.getSection(firstVisibleItemPosition);
                // The first visible row opens its section, which is selected if it is not already.
                // The card keeps the row's own top only when the next row also opens a section;
                // otherwise it is pinned at 0.
                if (section.rangeStart == firstVisibleItemPosition) {
                    if (this.selectedId != section.spanCount) {
                        notifyItemSelected(section);
                    }
                    int next = firstVisibleItemPosition + 1;
                    if (this.taskAdapter.getSection(next).rangeStart != next) {
                        top = 0;
                    }
                } else {
                    int next = firstVisibleItemPosition + 1;
                    TaskGroup nextSection = this.taskAdapter.getSection(next);
                    // The next row opens a new section, so the card is pushed up as the first row
                    // leaves. With height 100 and badgeSize 30 the limit is 72: a row top of -80
                    // gives 80, past the limit, so the card sits at 72-80 = -8. A row top of -40
                    // stays within the limit and leaves the card at 0.
                    if (nextSection.rangeStart == next) {
                        if (top < 0) {
                            top *= -1;
                        }
                        // Both flags use the row's scrolled-off distance, taken before top is
                        // reused as the card position.
                        boolean scrolledPast = top >= height;
                        boolean stillVisible = top <= height - 1;
                        int headerSize = DisplayDimens.badgeSize;
                        int headerLimit = height - headerSize + 2;
                        if (top > headerLimit) {
                            top = headerLimit - top;
                            int distance = top < 0 ? top * -1 : top;
                            if (distance < 0 || distance >= headerSize) {
                                top = 0;
                            }
                        } else {
                            top = 0;
                        }
                        // Selection follows the scroll: the next section is selected once the
                        // first row is fully off (distance at least height), otherwise the current
                        // one.
                        if (scrolledPast) {
                            if (nextSection.spanCount != this.selectedId) {
                                notifyItemSelected(nextSection);
                            }
                        } else if (stillVisible && section.spanCount != this.selectedId) {
                            notifyItemSelected(section);
                        }
                    } else if (nextSection.spanCount != this.selectedId) {
                        notifyItemSelected(nextSection);
                        top = 0;
                    } else if (bottom < 0) {
                        TaskAdapter adapter = this.taskAdapter;
                        int afterNext = firstVisibleItemPosition + 2;
                        if (adapter.getSection(afterNext).rangeStart == afterNext) {
                            if (bottom < 0) {
                                bottom *= -1;
                            }
                            int headerSize = DisplayDimens.badgeSize;
                            int headerLimit = height - headerSize + 2;
                            if (bottom > headerLimit) {
                                top = headerLimit - bottom;
                                int distance = top < 0 ? top * -1 : top;
                                if (distance < 0 || distance >= headerSize) {
                                    top = 0;
                                }
                            } else {
                                top = 0;
                            }
                        } else {
                            top = 0;
                        }
                    } else {
                        top = 0;
                    }
                }
            }
            // The card is re-laid out only when its top moved, not on every scroll pass.
            if (this.stickyHeader.getTop() != top) {
                this.stickyHeader.layout(0, top, this.headerWidth, this.headerHeight + top);
            }
            ScrollListener callback = this.scrollCallback;
            if (callback != null) {
                callback.onScrolled(this, childAt, firstVisibleItemPosition, lastVisibleItemPosition);
            }
        }
    }

    @Override
    public final void setAdapter(BaseListAdapter baseAdapter) {
        // A null argument also fails this check, so the adapter can never be cleared through this
        // list.
        if (!(baseAdapter instanceof TaskAdapter)) {
            throw new IllegalArgumentException("You dun goofed! Despite appearances, this class only takes one kind of adapter.");
        }
        TaskAdapter tableAdapter = (TaskAdapter) baseAdapter;
        this.taskAdapter = tableAdapter;
        // Handed the sorter before super.setAdapter, so it is in place before onAttachedToList
        // runs and the observer is registered.
        tableAdapter.sorter = this.sorter;
        super.setAdapter(baseAdapter);
    }

    @Override
    public final void setListBackground(int i) {
        int color = i;
        super.setListBackground(color);
        // The argument only tints the recycler; the drag background always comes from the theme's
        // dragDropBackground colour.
        this.dragHelper.dragBackgroundColor = ThemeManager.colorFor(ThemeColor.dragDropBackground);
    }

    @Override
    public final boolean isDragEnabled() {
        return this.isDragEnabled;
    }

    public final void clearSelection(boolean z) {
        DragState session = this.dragSession;
        if (session != null) {
            this.dragSession = null;
        }
    }

    /**
     * Snaps the open cell back, which cancels its swipe with the column.
     */
    public final void closeActiveView(boolean animated) {
        SwipeableTaskRow cell = this.activeView;
        // The field is cleared before the cell snaps back with a zero swipeOffset. Nothing happens
        // when no cell is open.
        if (cell != null) {
            this.activeView = null;
            cell.swipeOffset = 0;
            cell.settleSwipe();
        }
    }

    public final void notifyItemSelected(TaskGroup taskGroup) {
        // Without a selectionListener, selectedId is never updated, so updateOverlay keeps
        // requesting the same section on each pass.
        if (this.selectionListener != null) {
            this.selectedId = taskGroup.spanCount;
            this.selectionListener.setSection(taskGroup.subIndex);
        }
    }

    public final boolean setDragMode(boolean z, boolean z2, boolean z3) {
        // Returns false and changes nothing when the mode already equals z; otherwise it applies
        // the mode and returns true.
        if (this.isDragEnabled != z) {
            this.isDragEnabled = z;
            RTMRecyclerView recyclerView = this.recyclerView;
            // Scroll state 0 is SCROLL_STATE_IDLE. Only when animation is requested and the list
            // is idle does this call RTMColumnActivity.lockTouchInput(100) and tell the cells to
            // animate.
            boolean z5 = z2 && recyclerView.getScrollState() == 0;
            if (z5) {
                RTMColumnActivity.lockTouchInput(100);
            }
            BaseTaskAdapter baseTaskAdapter = this.taskAdapter;
            baseTaskAdapter.selectionMode = z;
            baseTaskAdapter.draggable = z3;
            if (this.isDragEnabled) {
                // Entering drag mode clears selected ids, installs the helper as decoration and
                // touch listener, makes its autoScroller the scroll listener and removes item
                // animations. Leaving undoes each step and restores defaultAnimator.
                baseTaskAdapter.selectedIds.clear();
                recyclerView.addItemDecoration(this.dragHelper);
                recyclerView.addOnItemTouchListener(this.dragHelper);
                recyclerView.setOnScrollListener(this.dragHelper.autoScroller);
                recyclerView.setItemAnimator(null);
            } else {
                recyclerView.removeItemDecoration(this.dragHelper);
                recyclerView.removeOnItemTouchListener(this.dragHelper);
                recyclerView.setOnScrollListener(null);
                recyclerView.setItemAnimator(this.defaultAnimator);
            }
            // Only attached children are updated in place. Each is marked needsRebind and its
            // content panel re-laid out. Its background is dropped in drag mode or set back to
            // backgroundRes otherwise.
            int childCount = recyclerView.getChildCount();
            int i = 0;
            while (true) {
                int i3 = i;
                if (i3 >= childCount) {
                    return true;
                }
                View childAt = recyclerView.getChildAt(i3);
                if (childAt instanceof SwipeableTaskRow) {
                    SwipeableTaskRow cell = (SwipeableTaskRow) childAt;
                    boolean b2 = this.isDragEnabled;
                    cell.setDraggable(z3);
                    cell.setEditingMode(b2, z5);
                    cell.needsRebind = true;
                    View view = cell.contentPanel;
                    view.requestLayout();
                    view.invalidate();
                    if (z) {
                        cell.setBackgroundDrawable(null);
                    } else {
                        cell.setBackgroundResource(this.backgroundRes);
                    }
                }
                int i4 = i3 + 1;
                i = i4;
            }
        }
        return false;
    }

    public final void highlightItem(RtmIndexPath indexPath) {
        TaskAdapter adapter = this.taskAdapter;
        if (adapter == null) {
            return;
        }
        int itemCount = adapter.getItemCount();
        // A null path only clears: its row counts as 0, and the method returns after resetting
        // backgrounds. A row outside the item count, such as 12 with 10 items, returns before any
        // change.
        int i = indexPath == null ? 0 : indexPath.row;
        if (indexPath != null && (i < 0 || i >= itemCount)) {
            return;
        }
        RTMRecyclerView recyclerView = this.recyclerView;
        int childCount = recyclerView.getChildCount();
        // With no rows laid out yet, a copy of the path is kept in pendingItem and pendingScroll
        // is set, for runPendingScroll to act on once children exist.
        if (childCount == 0) {
            if (indexPath == null) {
                return;
            }
            RtmIndexPath clone = new RtmIndexPath(indexPath.row, indexPath.section, 1);
            clone.sortKey = indexPath.sortKey;
            this.pendingItem = clone;
            this.pendingScroll = true;
            return;
        }
        int i3 = 0;
        while (true) {
            int i2 = i3;
            if (i2 >= childCount) {
                break;
            }
            // Every attached row goes back to backgroundRes before the new highlight is applied.
            recyclerView.getChildAt(i2).setBackgroundResource(this.backgroundRes);
            i3 = i2 + 1;
        }
        if (indexPath == null) {
            return;
        }
        int first = this.layoutManager.findFirstVisibleItemPosition();
        int last = this.layoutManager.findLastVisibleItemPosition();
        // Only a row inside the visible range is coloured, found by matching each
        // DraggableFrameLayout's position to the row. An off-screen row ends with no highlight
        // shown.
        if (i >= first && i <= last) {
            int childCount2 = recyclerView.getChildCount();
            int i4 = 0;
            while (true) {
                int i5 = i4;
                if (i5 >= childCount2) {
                    return;
                }
                View childAt = recyclerView.getChildAt(i5);
                if (childAt instanceof DraggableFrameLayout) {
                    DraggableFrameLayout draggableFrameLayout = (DraggableFrameLayout) childAt;
                    if (i == draggableFrameLayout.getPosition()) {
                        draggableFrameLayout.setBackgroundColor(this.highlightColor);
                    }
                }
                int i6 = i5 + 1;
                i4 = i6;
            }
        }
    }
}
