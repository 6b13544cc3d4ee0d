/*
 * Lays the sidebar list out above its action menu in a vertical layout and routes row taps and app
 * notifications to them. initialize must run once after construction and before any other call,
 * because listAdapter, listView and menuView stay null until it does, and applyTheme, selectRow,
 * setLoading and refreshNotificationBadge all use them. Named notifications reach onNotification,
 * and saveState also forwards there; each one refreshes some mix of the adapter, the theme and the
 * badge. A tap looks up its DataSourceItem by adapter position. A header toggles its section and
 * saves the open state, while any other row is selected and then opened through the delegate or
 * edited through an intent.
 */
package app.columns;

import android.os.Bundle;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.datasource.DataSourceItem;
import app.datasource.MainListAdapter;
import app.datasource.SidebarItem;
import app.listdrag.BaseListView;
import app.listdrag.ColumnListView;
import app.listdrag.ItemEventListener;
import app.model.ContactRecord;
import app.qualedex.SharedExecutors;
import app.qualedex.StateSaver;
import app.rtm.RtmIndexPath;
import app.rtm.ThemeColor;
import app.theme2.ThemeManager;
import app.vellera.ActionMenuView;
import app.vellera.MenuDelegate;
import layout.AnchoredLayoutParams;

import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;

import java.lang.ref.WeakReference;

/**
 * The sidebar column: the smart lists, lists, tags, locations and contacts over the settings,
 * help, search and notifications buttons. A tapped row is handed to the delegate to open.
 */
public final class ColumnHost extends RTMLinearLayout implements MenuDelegate, StateSaver, ItemEventListener {
    /**
     * The activity is reached only through this weak reference, so getHostActivity returns null
     * once the activity has been collected.
     */
    public final WeakReference activityRef;
    /**
     * Stays null until setDelegate is called, and onItemClick then skips opening the page.
     */
    public ColumnHostDelegate delegate = null;
    /**
     * Null until initialize builds it; the same holds for listView and menuView.
     */
    public MainListAdapter listAdapter = null;
    public ColumnListView listView = null;
    public ActionMenuView menuView = null;

    public ColumnHost(RTMColumnActivity activity) {
        super(activity);
        this.activityRef = new WeakReference(activity);
        setOrientation(VERTICAL);
    }

    @Override
    public final Object getHostActivity() {
        return this.activityRef.get();
    }

    public final void setDelegate(ColumnHostDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Builds the list and the button row. The three events registered here are removed by the
     * activity's unregisterEvents.
     */
    public final void initialize() {
        this.listAdapter = new MainListAdapter();
        this.listView = new ColumnListView((RTMColumnActivity) getHostActivity());
        this.listView.itemListener = this;
        this.listView.setAdapter(this.listAdapter);
        addView(this.listView.container, new AnchoredLayoutParams(1.0f, -1, 0));
        this.menuView = new ActionMenuView(getContext());
        this.menuView.setDelegate(this);
        // The menu is added after the list, so it sits under it: full width (-1) and only as tall
        // as its content (-2).
        addView(this.menuView, -1, -2);
        SharedExecutors pool = SharedExecutors.pool;
        pool.addObserver(this, "AppBellControllerDismissed");
        pool.addObserver(this, "AppFontSizeChanged");
        pool.addObserver(this, "AppThemeChanged");
        // Theme and badge are applied only after menuView exists, because both of them use it.
        applyTheme();
        refreshNotificationBadge();
    }

    public final void applyTheme() {
        setBackgroundColor(ThemeManager.colorFor(ThemeColor.filterBackground));
        this.listView.setListBackground(ThemeManager.colorFor(ThemeColor.filterBackground));
        this.menuView.applyTheme();
    }

    /**
     * Marks the row at path selected and scrolls it into view with scrollMode (see
     * ColumnListView.scrollToItem). A null path clears the selection.
     */
    public final void selectRow(int scrollMode, RtmIndexPath path, boolean smooth, boolean autoAdjust) {
        this.listAdapter.onItemSelected(path);
        // The adapter is redrawn before scrolling so the new selection shows on screen.
        this.listAdapter.notifyDataSetChanged();
        this.listView.scrollToItem(scrollMode, path, smooth, autoAdjust);
    }

    /**
     * While data is loading the list shows the refresh spinner.
     */
    public final void setLoading(boolean loading) {
        this.listView.refreshLayout.setRefreshing(loading);
    }

    /**
     * The badge counts the sharing notifications not seen yet.
     */
    public final void refreshNotificationBadge() {
        int unseen = 0;
        // Each notification value is cast to ContactRecord. An empty map gives 0.
        for (Object record : RTMApplication.instance.notifications.values()) {
            if (!((ContactRecord) record).seen) {
                unseen++;
            }
        }
        // For example, 3 unseen records give setBadgeCount(3, false), and none give
        // setBadgeCount(0, true).
        this.menuView.badgeItem.setBadgeCount(unseen, unseen == 0);
    }

    @Override
    public final void saveState(Bundle bundle, String name) {
        onNotification(bundle, name);
    }

    /**
     * Names not matched below are ignored.
     */
    public final void onNotification(Bundle bundle, String name) {
        if (name.equals("AppSyncUpdatedDataWithChanges")) {
            // After a sync with changes, the spinner stops, the rows reload and the badge is
            // counted again.
            setLoading(false);
            this.listAdapter.refresh();
            refreshNotificationBadge();
        } else if (name.equals("AppBellControllerDismissed")) {
            refreshNotificationBadge();
        } else if (name.equals("AppThemeChanged")) {
            applyTheme();
            this.listAdapter.notifyDataSetChanged();
        } else if (name.equals("AppFontSizeChanged")) {
            this.listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A header row opens or closes its section; any other row opens its item.
     */
    @Override
    public final void onItemClick(BaseListView table, RecyclerView.ViewHolder holder) {
        DataSourceItem row = this.listAdapter.getRowAt(holder.getPosition());
        // A position that maps to no row is ignored.
        if (row == null) {
            return;
        }
        if (row.type == 1) {
            // The flipped state is written to "columnprefs" under the section's own key with
            // apply, and the refresh then shows or hides the section's rows.
            row.dataSource.headerOpen = !row.dataSource.headerOpen;
            RTMApplication.instance.getSharedPreferences("columnprefs", 0).edit().putBoolean(row.dataSource.getHeaderPrefKey(), row.dataSource.headerOpen).apply();
            this.listAdapter.refresh();
            return;
        }
        // The item is built from the same path that is then selected, using scroll mode 1 with no
        // smooth scroll and no adjustment.
        RtmIndexPath path = new RtmIndexPath(row.positionInDS, row.dataSource.savedPosition, 1);
        SidebarItem item = this.listAdapter.createItemInfoAt(path);
        selectRow(1, path, false, false);
        if (this.delegate != null) {
            this.delegate.openPage(item, 3);
        }
    }

    /**
     * A long press edits the row's list, tag, location or contact.
     */
    @Override
    public final void onItemLongClick(BaseListView table, RecyclerView.ViewHolder holder) {
        DataSourceItem row = this.listAdapter.getRowAt(holder.getPosition());
        // Headers have nothing to edit.
        if (row == null || row.type == 1) {
            return;
        }
        RTMColumnActivity activity = (RTMColumnActivity) getHostActivity();
        Intent intent = this.listAdapter.createEditIntent(new RtmIndexPath(row.positionInDS, row.dataSource.savedPosition, 1), activity);
        // The edit is skipped when the activity has been collected or the adapter has no edit
        // intent for the row.
        if (activity != null && intent != null) {
            activity.startModalActivity(intent);
        }
    }
}
