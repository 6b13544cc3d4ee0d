/*
 * Builds a vertical side column of filters: a top bar, a frame holding a thin separator, and a
 * list backed by FilterColumnAdapter, with a spinner overlay shown while loading. Taps on bar
 * buttons, list rows and add buttons become calls on a weakly held Delegate, while taps on section
 * headers toggle each section's open state and save it to shared preferences. Bell, sync and
 * font-size notifications from the default NotificationCenter refresh the bell badge, the
 * favorites and the row layout. Construction registers these observers, and unregisterObservers
 * removes the same three names.
 */
package com.zenderex.MobileRTM.Views.Columns;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.NotificationCenter;
import com.zenderex.MobileRTM.NotificationObserver;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.RTMColors;
import com.zenderex.MobileRTM.UIMetrics;
import com.zenderex.MobileRTM.ListCells.headers.SectionHeaderCell;
import com.zenderex.MobileRTM.Views.Bars.FilterColumnBar;
import com.zenderex.MobileRTM.Views.Lists.ColumnListView;
import com.zenderex.MobileRTM.Views.Lists.ColumnRecyclerView;
import com.zenderex.MobileRTM.adapters.FilterColumnAdapter;
import com.zenderex.MobileRTM.adapters.FilterItem;
import com.zenderex.MobileRTM.adapters.FilterSection;
import com.zenderex.MobileRTM.enums.ScrollMode;
import com.zenderex.MobileRTM.model.ColumnItem;
import com.zenderex.MobileRTM.notifications.BellNotification;
import com.zenderex.MobileRTM.sync.Change;
import com.zenderex.MobileRTM.sync.ChangeQueue;
import com.zenderex.MobileRTM.sync.ChangeSet;
import com.zenderex.MobileRTM.utils.PendingWork;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Vertical column: the bar on top, then a frame holding a thin separator, then the filter list. It
 * listens for bell, sync and font-size notifications from the default center.
 */
public class RTMFilterColumn extends LinearLayout implements View.OnClickListener, FilterColumnBar.Delegate, ColumnRecyclerView.ItemClickListener, NotificationObserver {
    protected FilterColumnBar bar = null;
    protected ColumnListView listView;
    /**
     * Holds the rows and the selected key; init creates it before the list view is bound to it.
     */
    private FilterColumnAdapter adapter = null;
    /**
     * Held weakly so the column does not keep its delegate alive; getDelegate returns null once
     * the referent is collected.
     */
    private WeakReference<Delegate> delegateRef = null;
    private Runnable pendingWorkRunnable = new Runnable() {
        @Override
        public final void run() {
            PendingWork.perform();
        }
    };
    /**
     * Non-null only while loading is true; setLoading creates it on entry and drops it on exit.
     */
    private FrameLayout loadingLayout = null;
    private boolean loading = false;

    /**
     * Receives every action the column cannot handle itself: opening intents, key selection, and
     * the bar's settings, search, add and bell buttons.
     */
    public interface Delegate {
        void openIntent(Intent intent, int requestCode);

        void onKeySelected(ColumnItem.Key key);

        void showSettings();

        void showSearch();

        void showAdd();

        void showBellNotifications();
    }

    public RTMFilterColumn(Context context) {
        super(context);
        // Only this constructor assigns the view id; the attribute-based constructor keeps
        // whatever id the layout gives.
        setId(R.id.rtm_filter_column);
        init(context);
    }

    public RTMFilterColumn(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private void init(Context context) {
        // 1 is LinearLayout.VERTICAL, so the children stack top to bottom.
        setOrientation(1);
        this.bar = new FilterColumnBar(context);
        this.bar.setDelegate(this);
        this.bar.setIsCardEmbed(false);
        // -1 is MATCH_PARENT, so the bar spans the full width at a fixed bar height.
        addView(this.bar, -1, UIMetrics.barHeight);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(-1839368);
        View view = new View(context);
        view.setBackgroundColor(RTMColors.blackWithAlpha(0.15f));
        frameLayout.addView(view, -1, UIMetrics.separatorHeight);
        addView(frameLayout);
        this.adapter = new FilterColumnAdapter();
        this.adapter.setOnAddClickListener(this);
        this.listView = new ColumnListView(context);
        this.listView.setListBackgroundColor(-1839368);
        this.listView.setItemClickListener((ColumnRecyclerView.ItemClickListener) this);
        this.listView.setSelectionResource(R.drawable.filter_column_selection, -4204561);
        this.listView.setAdapter(this.adapter);
        // The list is added last and fills the remaining width and height below the separator
        // frame.
        addView(this.listView.getView(), -1, -1);
        // Pair with unregisterObservers on the same center, which removes exactly these names.
        registerObservers(NotificationCenter.defaultCenter());
    }

    /**
     * The adapter always records the key, but the list highlights it only when the adapter has a
     * row for it; otherwise the list selection is cleared.
     */
    private void selectKey(ColumnItem.Key key, boolean animated, ScrollMode scrollMode, boolean userAction) {
        this.adapter.setSelectedKey(key);
        if (this.adapter.containsKey(key)) {
            this.listView.selectKey(key, scrollMode, animated, userAction);
        } else {
            this.listView.selectKey(null, scrollMode, animated, userAction);
        }
    }

    private void registerObservers(NotificationCenter notificationCenter) {
        notificationCenter.addObserver(this, "AppBellControllerDismissed");
        notificationCenter.addObserver(this, "AppFontSizeChanged");
        notificationCenter.addObserver(this, "AppSyncUpdatedDataWithChanges");
    }

    /**
     * Returns null either when no delegate was set or when the weak reference has been cleared.
     */
    private Delegate getDelegate() {
        if (this.delegateRef != null) {
            return this.delegateRef.get();
        }
        return null;
    }

    public final FilterItem getItemForKey(ColumnItem.Key key) {
        return this.adapter.getItemForKey(key);
    }

    /**
     * Counts unread notifications with no reference and flags any unseen one regardless of
     * reference; for example, one unread without a reference, one unread with a reference and one
     * read but unseen gives a count of 1 and hasUnseen true.
     */
    public final void updateBellState() {
        int unreadCount = 0;
        boolean hasUnseen = false;
        for (BellNotification notification : (java.util.Collection<BellNotification>) RTMApplication.getInstance().notifications.values()) {
            if (!notification.read && notification.reference == null) {
                unreadCount++;
            }
            if (!notification.seen) {
                hasUnseen = true;
            }
        }
        this.bar.setBellState(unreadCount, hasUnseen);
    }

    @Override
    public final void onBarButtonClicked(int button) {
        if (getDelegate() == null) {
            return;
        }
        if (button == 4) {
            getDelegate().showSettings();
        } else if (button == 3) {
            getDelegate().showSearch();
        } else if (button == 2) {
            getDelegate().showAdd();
        } else if (button == 1) {
            getDelegate().showBellNotifications();
            // mark every unread bell notification as read and queue the changes
            ArrayList<BellNotification> notifications = new ArrayList<BellNotification>(RTMApplication.getInstance().notifications.values());
            ChangeSet changeSet = new ChangeSet();
            for (BellNotification notification : notifications) {
                if (!notification.read) {
                    notification.read = true;
                    changeSet.add((Change) ChangeQueue.changeFor(notification));
                }
            }
            // A change set is queued only when at least one notification was actually unread.
            if (changeSet.getChanges().size() > 0) {
                ChangeQueue.getInstance().enqueue(changeSet);
            }
            // Recomputes the badge after the flags change, so the unread count drops to zero.
            updateBellState();
        } else if (button == 5) {
            RTMColumnActivity.getInstance().handleTitleClick();
        }
    }

    @Override
    public final void onItemClick(ColumnRecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getPosition();
        View view = viewHolder.itemView;
        if (this.adapter.isSectionHeader(position)) {
            SectionHeaderCell headerCell = (SectionHeaderCell) view;
            FilterSection section = FilterColumnAdapter.sectionForKey(headerCell.getPreferenceKey());
            boolean opened = !section.isOpened();
            headerCell.setOpened(opened);
            section.setOpened(opened);
            // Saves the new state under the section's key in the columnprefs file; commit writes
            // synchronously.
            getContext().getSharedPreferences("columnprefs", 0).edit().putBoolean(section.getKey(), opened).commit();
            // Rows must be rebuilt before the range notification so the adapter's count already
            // matches the change it reports.
            this.adapter.rebuildRows();
            if (opened) {
                // The section's rows sit directly below its header, so a header at position 4 with
                // 3 items inserts or removes positions 5 to 7.
                this.adapter.notifyItemRangeInserted(position + 1, section.getCount());
            } else {
                this.adapter.notifyItemRangeRemoved(position + 1, section.getCount());
            }
        } else {
            ColumnItem.Key key = this.adapter.getKeyAt(position);
            if (getDelegate() != null) {
                selectKey(key, true, ScrollMode.NONE, true);
                getDelegate().onKeySelected(key);
            } else {
                // With no delegate to act on the selection, both the adapter and the list are
                // cleared instead of showing a highlight.
                if (this.adapter != null) {
                    this.adapter.setSelectedKey((ColumnItem.Key) null);
                }
                this.listView.selectKey(null, ScrollMode.NONE, false, false);
            }
        }
    }

    /**
     * Programmatic selection: not animated and not marked as a user action.
     */
    public final void selectKey(ColumnItem.Key key, ScrollMode scrollMode) {
        selectKey(key, false, scrollMode, false);
    }

    public final void unregisterObservers(NotificationCenter notificationCenter) {
        notificationCenter.removeObserver(this, "AppBellControllerDismissed");
        notificationCenter.removeObserver(this, "AppFontSizeChanged");
        notificationCenter.removeObserver(this, "AppSyncUpdatedDataWithChanges");
    }

    @Override
    public final void onNotification(String name, Bundle bundle) {
        if (name.equals("AppSyncUpdatedDataWithChanges") && bundle != null) {
            if (bundle.getBoolean("bellNotifsUpdated")) {
                updateBellState();
            }
            if (bundle.getBoolean("favoritesUpdated")) {
                this.adapter.reloadFavorites();
            }
        } else if (name.equals("AppBellControllerDismissed")) {
            updateBellState();
        } else if (name.equalsIgnoreCase("AppFontSizeChanged")) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Forwards to the adapter with both flags set and returns its result.
     */
    public final boolean selectItem(ColumnItem item) {
        return this.adapter.selectItem(item, true, true);
    }

    /**
     * Data is reloaded first so that refreshRows rebuilds from the new data.
     */
    public final void reload() {
        this.adapter.reloadData();
        this.adapter.refreshRows();
    }

    @Override
    public final void onItemLongClick(ColumnRecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    }

    /**
     * True when the adapter finds an entry for the item.
     */
    public final boolean containsItem(ColumnItem item) {
        return this.adapter.findEntry(item) != null;
    }

    public final FilterItem getItemForObject(ColumnItem item) {
        return this.adapter.getItemForObject(item);
    }

    public final void refreshList() {
        this.listView.refresh();
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof Integer) {
            Integer num = (Integer) tag;
            // Builds a key from the tag value to choose which add intent the adapter creates.
            ColumnItem.Key key = new ColumnItem.Key(-1, num.intValue());
            Intent intent = this.adapter.createAddIntent(key, RTMColumnActivity.getInstance());
            if (getDelegate() != null) {
                // The intent is built even when no delegate exists, but it is opened only through
                // the delegate, with request code 1.
                getDelegate().openIntent(intent, 1);
            }
        }
    }

    /**
     * Passing null clears the reference outright rather than wrapping null.
     */
    public void setDelegate(Delegate delegate) {
        if (delegate != null) {
            this.delegateRef = new WeakReference<>(delegate);
        } else {
            this.delegateRef = null;
        }
    }

    /**
     * Acts only on a change of state, so repeated calls with the same value do nothing.
     */
    public void setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            if (this.loading) {
                // 8 is View.GONE, so the list stops taking space while the overlay is shown.
                this.listView.getView().setVisibility(8);
                this.loadingLayout = new FrameLayout(getContext());
                this.loadingLayout.setBackgroundColor(-1839368);
                ProgressBar progressBar = (ProgressBar) LayoutInflater.from(getContext()).inflate(R.layout.view_searching, (ViewGroup) null);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(UIMetrics.dp(50), UIMetrics.dp(50));
                // 1 is Gravity.CENTER_HORIZONTAL, with a top margin so the spinner sits near the
                // top.
                layoutParams.gravity = 1;
                layoutParams.setMargins(0, UIMetrics.dp(10), 0, 0);
                this.loadingLayout.addView(progressBar, layoutParams);
                // The overlay is added as the last child, below the separator frame, and fills the
                // space the hidden list left.
                addView(this.loadingLayout, -1, -1);
                return;
            }
            this.listView.getView().setVisibility(0);
            removeView(this.loadingLayout);
            this.loadingLayout = null;
            // After loading ends, the badge and the list are refreshed from the current data.
            updateBellState();
            reload();
        }
    }
}
