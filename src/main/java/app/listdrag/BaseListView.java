package app.listdrag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenderex.MobileRTM.Views.Layout.RTMFrameLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMRecyclerLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMSwipeRefreshLayout;
import com.zenderex.MobileRTM.Views.Lists.RTMRecyclerView;

import app.settings.DeferredAction;
import app.ui.TaskListColumn;

/**
 * Base class for the list views.
 *
 * Wraps a {@link RTMRecyclerView}, its {@link RTMRecyclerLayout},
 * the empty-state layout, and pull-to-refresh layout into a single
 * {@link RTMFrameLayout} container with a unified adapter, data-observer,
 * and item-event pipeline.
 *
 * <h3>Construction</h3>
 * Subclasses call the constructor with the layout resource of the
 * recycler view.  The constructor inflates it, places it inside the
 * container alongside the empty layout and refresh layout, and
 * wires the layout manager and item animator.
 *
 * <h3>Usage</h3>
 * Callers add {@link #container} to the parent view hierarchy.
 * The empty state is shown and hidden automatically via the
 * {@link ListDataObserver}.
 */
public abstract class BaseListView {

    /** Inner recycler view. */
    public final RTMRecyclerView recyclerView;

    /** Inner recycler layout. */
    public final RTMRecyclerLayout layoutManager;

    /** Container for the entire component. */
    public final RTMFrameLayout container;

    /** Layout for the actual contents/items. */
    public final RTMSwipeRefreshLayout refreshLayout;

    /** Layout shown in place of the contents when the list is empty. */
    public final RTMSwipeRefreshLayout emptyLayout;

    /** Adapter data observer. */
    public final ListDataObserver dataObserver = new ListDataObserver(this);

    /** Optional scroll-position callback. */
    public TaskListColumn scrollCallback;

    /** Optional item event listener. */
    public ItemEventListener itemListener;

    public final View.OnClickListener changeListener;

    /** Cached adapter reference. */
    public BaseListAdapter adapter;

    /** Background resource of the list items. */
    public int backgroundRes;

    /** Background colour of a highlighted item. */
    public int highlightColor;

    /** View shown when the adapter's item count is zero. */
    public View emptyView;

    /** Pending scroll: target item index. */
    public int pendingPosition;

    /** Pending scroll: pixel offset from the top. */
    public int pendingOffset;

    /** Top offset of the content, which moves the pull-to-refresh indicator down by as much. */
    public int refreshOffset;

    public final LongClickListener longClickListener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DeferredAction pendingRunnable = new DeferredAction(18, this);
    public boolean hasPendingScroll = false;

    /**
     * isDragEnabled is called here before subclass fields are set, so overrides must not depend on
     * subclass state. StickyHeaderList's field is still false at this point.
     */
    public BaseListView(Context context, int layoutResId)
    {
        this.container = new RTMFrameLayout(context);
        this.refreshLayout = new RTMSwipeRefreshLayout(context, null);
        this.refreshLayout.setParentTable(this);
        if (isDragEnabled())
            this.refreshLayout.setEnabled(false);

        this.emptyLayout = new RTMSwipeRefreshLayout(context, null);
        this.emptyLayout.setParentTable(this);
        // Hidden until updateEmptyState finds an empty adapter.
        this.emptyLayout.setVisibility(View.GONE);
        // Forwards item taps to itemListener, like LongClickListener does for long presses.
        this.changeListener = view -> {
            if (itemListener != null)
                itemListener.onItemClick(this, BaseListView.this.recyclerView.getChildViewHolder(view));
        };
        this.longClickListener = new LongClickListener(this);

        LayoutInflater in = (LayoutInflater) context.getSystemService("layout_inflater");
        this.recyclerView = (RTMRecyclerView) in.inflate(layoutResId, this.container, false);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setBackgroundColor(Color.WHITE);
        this.recyclerView.setParentTable(this);
        // Default animator. StickyHeaderList replaces it.
        this.recyclerView.setItemAnimator(new DragItemAnimator());

        this.layoutManager = new RTMRecyclerLayout(context);
        this.layoutManager.table = this;
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.refreshLayout.addView(this.recyclerView, -1, -1);
        // This is the RTMRecyclerLayout set just above. The check only guards the cast.
        RecyclerView.LayoutManager lm = this.recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            this.refreshLayout.layoutManager = (LinearLayoutManager) lm;
        } else {
            this.refreshLayout.layoutManager = null;
        }
        // emptyLayout is added first, so refreshLayout sits above it. Visibility decides which one
        // shows.
        this.container.addView(this.emptyLayout, -1, -1);
        this.container.addView(this.refreshLayout, -1, -1);
    }

    /**
     * Does nothing until both an emptyView and an adapter are set. The two layouts are always
     * given opposite visibility.
     */
    public final void updateEmptyState()
    {
        RTMRecyclerView recycler = this.recyclerView;
        BaseListAdapter tableAdapter = (BaseListAdapter) recycler.getAdapter();
        if (this.emptyView != null && tableAdapter != null)
        {
            int itemCount = tableAdapter.getItemCount();
            boolean isEmpty = itemCount == 0;
            int i = isEmpty ? View.VISIBLE : View.GONE;
            this.emptyLayout.setVisibility(i);

            i = isEmpty ? View.GONE : View.VISIBLE;
            this.refreshLayout.setVisibility(i);
        }
    }

    /**
     * The flag is cleared before posting, so a repeated call does not post twice.
     */
    public void runPendingScroll() {
        if (this.hasPendingScroll) {
            this.hasPendingScroll = false;
            this.handler.post(this.pendingRunnable);
        }
    }

    /**
     * Overlay hooks are no-ops here. StickyHeaderList overrides them.
     */
    public void drawOverlay(Canvas canvas) {

    }

    public void layoutOverlay() {

    }

    public void measureOverlay(int i, int i2) {

    }

    public void updateOverlay() {

    }

    /**
     * The old observer is removed, the new adapter is configured, attached, and only then
     * observed, so the observer never hears from a detached adapter. A null adapter detaches and
     * leaves no observer.
     */
    public void setAdapter(BaseListAdapter tableAdapter) {
        RTMRecyclerView recycler = this.recyclerView;
        BaseListAdapter oldAdapter = (BaseListAdapter) recycler.getAdapter();
        ListDataObserver observer = this.dataObserver;
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        if (tableAdapter != null) {
            // The adapter receives backgroundRes and highlightColor through the offset setters.
            // setItemHighlight keeps them in step later.
            tableAdapter.setTopOffset(this.backgroundRes);
            tableAdapter.setBottomOffset(this.highlightColor);
            tableAdapter.changeListener = this.changeListener;
            tableAdapter.longClickListener = this.longClickListener;
            tableAdapter.onAttachedToList();
        }
        this.adapter = tableAdapter;
        recycler.setAdapter(tableAdapter);
        if (tableAdapter != null) {
            tableAdapter.registerAdapterDataObserver(observer);
        }
        updateEmptyState();
    }

    public void setListBackground(int i) {
        this.recyclerView.setBackgroundColor(i);
    }

    /**
     * Also pushes the values to an attached adapter, so later changes reach it.
     */
    public final void setItemHighlight(int i, int i2) {
        this.backgroundRes = i;
        this.highlightColor = i2;
        BaseListAdapter tableAdapter = this.adapter;
        if (tableAdapter != null) {
            tableAdapter.setTopOffset(i);
            this.adapter.setBottomOffset(i2);
        }
    }

    /**
     * A deferred call only records the target for runPendingScroll, and repeated deferred calls
     * keep the last one.
     */
    public final void scrollToPosition(int position, int offset, boolean deferred) {
        if (deferred) {
            this.hasPendingScroll = true;
            this.pendingPosition = position;
            this.pendingOffset = offset;
        } else {
            this.layoutManager.scrollToPositionWithOffset(position, offset);
        }
    }

    public boolean isDragEnabled() {
        return false;
    }
}
