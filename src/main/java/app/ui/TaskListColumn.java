/*
 * Shows the tasks of one sidebar item as a column card. loadSource sets listSource and calls
 * reloadTasks, which reads the tasks from the source's filter, splits them into tasks and
 * completedTasks by the isNote flag, sorts and groups them, and lets selectDataList point
 * displayList and the adapter at one half. Notices registered in setStateHolder arrive at
 * onNotification and mostly end in reloadTasks. Swipes, the list menu and the bulk pickers change
 * tasks through the app or saveTask and then reload. A long press starts edit mode, which keeps
 * its selection in the adapter's selected ids until endEditing. Several list fields start as
 * aliases of tasks or completedTasks, so clearing one empties the others.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.datasource.SidebarItem;
import app.list.TagAdapter;
import app.listdrag.BaseListView;
import app.listdrag.ItemEventListener;
import app.listdrag.ScrollListener;
import app.listdrag.StickyHeaderList;
import app.model.Reminder;
import app.model.SmartList;
import app.model.SortableList;
import app.model.Task;
import app.model.TaskList;
import app.overlay.OverlayResultCallback;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.qualedex.SharedExecutors;
import app.rtm.ThemeColor;
import app.settings.DeferredAction;
import app.task.menu.MenuAction;
import app.task.menu.MenuItemView;
import app.tasklist.TaskAdapter;
import app.tasks.sort.SortComparator;
import app.tasks.sort.SortConstants;
import app.tasks.sort.SortSetting;
import app.tasks.sort.TaskGroup;
import app.tasks.sort.TaskGrouper;
import app.tasks.ui.TaskCardMode;
import app.tasks.ui.TaskCardView;
import app.theme2.ThemeManager;
import app.vellera.ActionBarView;
import app.vellera.ToolbarActionListener;
import app.widgets.EmptyStateView;
import database.ApplicationHolder;
import layout.AnchoredLayoutParams;
import time.Timestamp;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMMenuOverlay;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMMultiEditOverlay;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMMultiTagEditOverlay;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMFrameLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The card a sidebar item opens: a toolbar over the tasks of listSource, incomplete (searchMode 2)
 * or completed (searchMode 3), sorted and grouped by the list's sort option. A tapped task opens
 * its own card to the right.
 */
public class TaskListColumn extends BaseScreen implements View.OnClickListener, ScrollListener, ItemEventListener, OverlayResultCallback, ToolbarActionListener {
    /**
     * Bound to the main looper, so deferred actions posted here run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public RTMApplication application;
    public SidebarItem listSource = null;
    public SidebarItem sidebarItem = null;
    public SidebarItem selectedItem = null;
    /**
     * Created once by handleTask and reused for every task opened from this column.
     */
    public TaskCardColumn cardColumn = null;
    public ActionBarView toolbar = null;
    public ActionBarView navBar = null;
    public TaskCardView headerView = null;
    public EmptyStateView emptyView = null;
    public RTMFrameLayout contentFrame = null;
    public View contentView = null;
    public StickyHeaderList listView = null;
    public TaskAdapter adapter = null;
    /**
     * allTasks is every task of the source. tasks and completedTasks split it; dueTasks and
     * startTasks are the same two lists under the names the day-grouped column sorts.
     */
    public ArrayList allTasks = new ArrayList();
    public ArrayList tasks = new ArrayList();
    public ArrayList completedTasks = new ArrayList();
    public ArrayList extraTasks = new ArrayList();
    public ArrayList regularTasks = new ArrayList();
    public ArrayList delegatedTasks = new ArrayList();
    public ArrayList dueTasks = this.tasks;
    public ArrayList startTasks = this.completedTasks;
    /**
     * These three start as the tasks list and selectDataList always repoints all three together,
     * so after it they name the same list.
     */
    public ArrayList taskList = this.tasks;
    public ArrayList displayList = this.tasks;
    public ArrayList visibleTasks = this.tasks;
    /**
     * Filled by sortTasks with the groups of the incomplete tasks; replaced by one of the two
     * lists below only when groupingEnabled is set.
     */
    public ArrayList groups = new ArrayList();
    public ArrayList dueGroupList = new ArrayList();
    public ArrayList startGroupList = new ArrayList();
    public boolean groupingEnabled = false;
    public boolean empty = true;
    public boolean editMode = false;
    public boolean customViewMode = false;
    public boolean isReloading = false;
    public boolean locationReceived = false;
    /**
     * False after a swipe until flushPendingChanges runs.
     */
    public boolean flushDone = true;
    public boolean hasPendingSelection = false;
    /**
     * A task id from onCreate's bundle, used once by applyPendingSelection.
     */
    public String pendingSelection = null;
    public boolean swiping = false;
    public boolean cellSwipeStarted = false;
    public boolean cellSwipeInProgress = false;
    public View swipedCell = null;
    public RecyclerView.ViewHolder swipedViewHolder = null;
    /**
     * 3 shows completed tasks and any other value the incomplete ones (see selectDataList);
     * sortMode is the mode getSortMethod maps to a default sort.
     */
    public int viewMode = 2;
    public int searchMode = 2;
    public int sortMode = 0;

    public TaskListColumn(Context context) {
        super(context);
        this.application = this.app;
    }

    /**
     * Task changes, reloads, the day change and theme changes reach onNotification.
     */
    @Override
    public void setStateHolder(SharedExecutors holder) {
        // onDestroy removes observers for these same five names, so a name added here must be
        // removed there too.
        holder.addObserver(this, "AppTaskChanged");
        holder.addObserver(this, "AppListViewReload");
        holder.addObserver(this, "AppTasksReordered");
        holder.addObserver(this, "AppTimeChange");
        holder.addObserver(this, "AppThemeChanged");
    }

    @Override
    public final void saveState(Bundle bundle, String name) {
        onNotification(bundle, name);
    }

    public void onNotification(Bundle bundle, String name) {
        if (name.equals("AppTaskChanged")) {
            onTaskChangedFallback(bundle);
        } else if (name.equals("AppTasksReordered") && this.listSource != null) {
            // The moved tasks' cached positions are stale; the list's new order is saved.
            ArrayList ids = bundle != null ? bundle.getStringArrayList("notificationTaskIds") : null;
            // A missing id list iterates over an empty list instead.
            for (Object id : ids != null ? ids : new ArrayList()) {
                Task task = (Task) this.app.tasksById.get(id);
                if (task != null) {
                    // Drops each moved task's cached position under the list's sort key.
                    task.extras.remove(this.listSource.getSortKey());
                }
            }
            // The list's sort state is written out, when it has changes, before the reload reads
            // it.
            if (getCurrentFilter() != null) {
                getCurrentFilter().flushIfDirty();
            }
            reloadTasks(true);
        } else if (name.equals("AppListViewReload") || name.equals("AppTasksReordered")) {
            // A counts-only reload changes no rows.
            if (bundle == null || !bundle.getBoolean("countsOnly", false)) {
                // A reorder notice reaches this branch only when no list is loaded, and then
                // reloadTasks returns at once. Notices posted with countsOnly set, as
                // updateSmartWidgets does, reload nothing.
                reloadTasks(true);
            }
        } else if (name.equals("AppTimeChange")) {
            onTimeChanged();
        } else if (name.equals("AppThemeChanged")) {
            refreshTheme();
        }
    }

    public void onTaskChangedFallback(Bundle bundle) {
        // A hook: the base just reloads everything.
        reloadTasks(true);
    }

    public void onTimeChanged() {
        reloadTasks(true);
    }

    public final void initialize() {
        getContentView();
    }

    @Override
    public void loadView2() {
        // A vertical LinearLayout: the toolbar at a fixed height on top, then a frame that takes
        // the rest and stacks the list and the empty view.
        RTMLinearLayout layout = new RTMLinearLayout(this.context);
        layout.setOrientation(1);
        layout.setIsRootViewGroup(true);
        this.contentLayout = layout;
        this.contentView = layout;
        // Header views first, since createListViews hands headerView to the list as its sticky
        // header.
        createHeaderViews();
        this.navBar = this.toolbar;
        layout.addView(this.toolbar, -1, ActionBarView.ITEM_WIDTH);
        createListViews();
        this.contentFrame = new RTMFrameLayout(this.context);
        this.contentFrame.addView(this.listView.container, -1, -1);
        this.contentFrame.addView(this.emptyView, -1, -1);
        layout.addView(this.contentFrame, new AnchoredLayoutParams(1.0f, -1, 0));
        // Runs after all views exist; viewSet marks the view as built.
        refreshTheme();
        this.viewSet = true;
    }

    /**
     * Phones get the filter-column button on the left; the right button opens the list menu.
     */
    public void createHeaderViews() {
        this.toolbar = new ActionBarView(this.context, DisplayDimens.isTablet7 ? 0 : 1, 3, 1);
        this.toolbar.setActionListener(this);
        // The section header drawn over the list's top row.
        this.headerView = new TaskCardView(this.context);
        // The section header is a text-only cell as high as DisplayDimens.badgeSize.
        this.headerView.setMode(TaskCardMode.TEXT_ONLY, new ViewGroup.LayoutParams(-1, DisplayDimens.badgeSize), true, DisplayDimens.isTablet);
        this.emptyView = new EmptyStateView(this.context);
        // Hidden (8, GONE) until updateListVisibility finds nothing to show.
        this.emptyView.setVisibility(8);
    }

    public void createListViews() {
        this.listView = new StickyHeaderList(this.context, R.layout.view_recycler_plain);
        this.listView.primaryColumn = this;
        this.listView.stickyHeader = this.headerView;
        this.listView.selectionListener = this;
        this.listView.scrollCallback = this;
        this.listView.itemListener = this;
        this.adapter = new TaskAdapter(this.app, this);
        this.adapter.taskFragment = this;
        // The adapter receives the list object displayList names; later sorts change that list in
        // place.
        this.adapter.setTasks(this.displayList);
        this.listView.setAdapter(this.adapter);
    }

    public void refreshTheme() {
        // Each view is null-checked, so a theme notice that arrives before the view is built does
        // nothing.
        if (this.toolbar != null) {
            this.toolbar.refreshColors();
        }
        if (this.emptyView != null) {
            this.emptyView.applyTheme();
        }
        if (this.listView != null) {
            this.listView.setListBackground(ThemeManager.colorFor(ThemeColor.cardBackground));
        }
    }

    /**
     * Shows the tasks of item; a null item empties the column.
     */
    public void loadSource(SidebarItem item) {
        this.listSource = item;
        this.sidebarItem = item;
        this.selectedItem = item;
        // A null item goes through showEmptyContent, which also clears listSource again.
        if (item == null) {
            showEmptyContent();
            return;
        }
        // During a reload the chosen modes are kept: a user who switched to completed tasks (3)
        // stays there; otherwise the column returns to incomplete (2) and the source's default
        // view mode.
        if (!this.isReloading) {
            this.customViewMode = false;
            this.searchMode = 2;
            this.viewMode = getViewModeForSource();
        }
        if (this.toolbar != null) {
            this.toolbar.setTitle(item.getTitle());
        }
        // Reads the tasks before showSourceContent decides between the list and the empty message.
        reloadTasks(false);
        showSourceContent();
    }

    public void showSourceContent() {
        this.emptyView.setVisibility(8);
        this.listView.container.setVisibility(0);
        updateListVisibility();
    }

    public void showEmptyContent() {
        this.listSource = null;
        this.allTasks.clear();
        this.tasks.clear();
        this.completedTasks.clear();
        this.groups.clear();
        this.empty = true;
        if (this.toolbar != null) {
            this.toolbar.setTitle("");
        }
        // Needs adapter and emptyView, so the view must be built first.
        this.adapter.notifyDataSetChanged();
        this.emptyView.setVisibility(0);
    }

    /**
     * Reads the source's tasks again, splits them by completion, sorts both halves and refreshes
     * the list when notify is set.
     */
    public void reloadTasks(boolean notify) {
        // Does nothing before the view is built (no adapter) or without a source.
        if (this.listSource == null || this.adapter == null) {
            return;
        }
        this.listSource.refresh();
        // A source without a filter leaves all three lists empty.
        ArrayList found = this.listSource.getFilter() != null ? this.listSource.getFilter().getTasksWithParents() : null;
        this.allTasks.clear();
        this.tasks.clear();
        this.completedTasks.clear();
        if (found != null) {
            for (Object o : found) {
                Task task = (Task) o;
                this.allTasks.add(task);
                // isNote carries the completed flag.
                if (task.isNote) {
                    this.completedTasks.add(task);
                } else {
                    this.tasks.add(task);
                }
            }
        }
        // Sorting and grouping come before selectDataList, so the adapter gets the grouped list
        // and the current groups.
        sortTasks(this.sortMode);
        sortCompletedTasks();
        selectDataList(this.viewMode);
        updateCounts();
        // The sticky header shows (0) only when there are groups, else it is gone (8).
        this.headerView.setVisibility(getTaskGroups().size() > 0 ? 0 : 8);
        if (notify) {
            this.adapter.notifyDataSetChanged();
        }
        updateListVisibility();
    }

    public void refreshList(boolean reload, boolean notify) {
        if (reload) {
            // The reload runs without notifying so that the adapter is notified only once below.
            reloadTasks(false);
        }
        if (notify && this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * A subclass can refuse a list (for example one holding a selected task); the base takes all.
     */
    public boolean canHandleList(ArrayList list) {
        return true;
    }

    /**
     * Mode 3 shows the completed tasks, any other mode the incomplete ones.
     */
    public void selectDataList(int mode) {
        // Example: mode 3 shows completedTasks; 2 or any other value shows tasks.
        this.taskList = mode == 3 ? this.completedTasks : this.tasks;
        if (this.groupingEnabled) {
            this.groups = mode == 3 ? this.startGroupList : this.dueGroupList;
        }
        this.displayList = this.taskList;
        this.visibleTasks = this.taskList;
        // empty feeds hasContent and updateListVisibility.
        this.empty = this.displayList.size() == 0;
        if (this.adapter != null) {
            this.adapter.setTasks(this.displayList);
            this.adapter.buildSections(getTaskGroups());
        }
    }

    public ArrayList getVisibleTasks() {
        return this.visibleTasks;
    }

    public ArrayList getTaskGroups() {
        return this.groups;
    }

    public String getSectionTitle(int index) {
        ArrayList list = getTaskGroups();
        // Out-of-range indexes such as -1 or the group count give an empty title.
        return index >= 0 && index < list.size() ? ((TaskGroup) list.get(index)).label : "";
    }

    public void bindSectionHeader(TaskCardView cell, TaskGroup group) {
        cell.setText(group.label);
    }

    public void setSection(int index) {
        if (this.headerView != null) {
            this.headerView.setText(getSectionTitle(index));
        }
    }

    public SortableList getCurrentFilter() {
        // Only sources whose object is a SortableList count; any other source gives null, and with
        // it no stored sort option and no manual order.
        return this.listSource != null && this.listSource.source instanceof SortableList ? (SortableList) this.listSource.source : null;
    }

    /**
     * The sort option stored for the current list, or null.
     */
    public SmartList getSmartFilter() {
        SortableList list = getCurrentFilter();
        // The stored option is looked up under the list's own sort key.
        return list != null ? SortConstants.comparator.getSortOption(list.getSortKey()) : null;
    }

    /**
     * The list's own option while it is usable; otherwise the default sort setting, where 1 maps
     * to "3", 2 to "1", 4 to "4" and anything else to "2".
     */
    public SortSetting getSortMethod(int mode) {
        SortSetting option = (SortSetting) getSmartFilter();
        // && binds before ||: the default applies when there is no option, or when its key is
        // unknown and the user is not logged in. A logged-in user keeps an option with an unknown
        // key.
        if (option == null || !option.hasKnownKey() && !RTMApplication.isLoggedIn) {
            option = SortConstants.comparator.getSortOption(mode == 1 ? "3" : mode == 2 ? "1" : mode == 4 ? "4" : "2");
        }
        return option;
    }

    public int getSortOrder() {
        return this.sortMode;
    }

    public void sortTasks(int mode) {
        // The mode is stored even when no option is found and the tasks stay unsorted.
        this.sortMode = mode;
        SortSetting option = getSortMethod(mode);
        if (option == null) {
            return;
        }
        SortableList list = getCurrentFilter();
        // Without sort options the list's own manual order decides.
        if (option.sortOrders.size() == 0 && list != null) {
            Collections.sort(this.tasks, new SortComparator(option, list, this.listSource.getSortKey()));
        } else {
            Collections.sort(this.tasks, new SortComparator(option));
        }
        if (!this.groupingEnabled) {
            this.groups.clear();
            TaskGrouper.SpacerState state = new TaskGrouper.SpacerState();
            state.b = 1;
            state.d = option.groupMode;
            ArrayList grouped = TaskGrouper.groupTasks(option.groupMode, state, this.groups, this.tasks);
            // When grouping returns a new list, its content is copied back into tasks so the same
            // ArrayList object stays in place, and fields aliasing it (dueTasks and, in incomplete
            // mode, displayList) see the grouped order.
            if (grouped != this.tasks) {
                this.tasks.clear();
                this.tasks.addAll(grouped);
            }
        }
    }

    /**
     * Completed tasks are listed most recently completed first.
     */
    public void sortCompletedTasks() {
        // Completed tasks are only sorted, never grouped.
        Collections.sort(this.completedTasks, new SortComparator(SortConstants.comparator.getSortOption("6")));
    }

    /**
     * A hook that does nothing here.
     */
    public void updateCounts() {
    }

    public int getViewModeForSource() {
        // The base default view mode: incomplete tasks.
        return 2;
    }

    public void setViewMode(int mode) {
        this.viewMode = mode;
        // Example: switching to 3 while the source's default is 2 marks the mode as the user's own
        // choice.
        this.customViewMode = mode != getViewModeForSource();
        selectDataList(mode);
        // Needs the adapter, so the view must be built first.
        this.adapter.notifyDataSetChanged();
        updateListVisibility();
    }

    public void setFilterMode(int mode) {
        // searchMode and viewMode change together; showListMenu reads searchMode to choose which
        // switch it offers.
        this.searchMode = mode;
        setViewMode(mode);
    }

    /**
     * With no rows to show, the empty message offers the completed tasks.
     */
    public void updateListVisibility() {
        if (this.emptyView == null || this.listSource == null) {
            return;
        }
        this.empty = this.displayList.size() == 0;
        if (this.empty) {
            this.emptyView.setVisibility(0);
            // The empty message gets the number of completed tasks to offer, e.g. 4 when the
            // incomplete view is empty and four tasks are done; in the completed view it gets 0,
            // so there is nothing to offer.
            this.emptyView.showEmptyMessage(this.viewMode == 3 ? 0 : this.completedTasks.size(), this);
        } else {
            this.emptyView.setVisibility(8);
        }
    }

    public void applyFilterText(String text) {
        if (this.listSource != null) {
            // The new query is set and the cached filter dropped before the reload.
            this.listSource.query = text;
            this.listSource.filterCache = null;
            reloadTasks(true);
        }
    }

    public boolean needsUpgrade() {
        return !RTMApplication.isLoggedIn;
    }

    public boolean isEditingEnabled() {
        // Any loaded source counts as editable here; subclasses narrow this.
        return this.listSource != null;
    }

    public void refreshEditState() {
        if (this.toolbar != null) {
            // The toolbar's edit controls are off during a bulk edit.
            this.toolbar.setEditingEnabled(isEditingEnabled() && !this.editMode);
        }
    }

    public void updateSelectionCount() {
        if (this.toolbar != null && this.editMode) {
            // During a bulk edit the title shows the selection count, e.g. "3"; endEditing puts
            // the list's title back.
            this.toolbar.setTitle(String.valueOf(this.adapter.getSelectedIds().size()));
        }
    }

    public void updateSmartWidgets() {
        // Posted with countsOnly set, so this column's own onNotification does not reload its rows
        // for it.
        RTMApplication.logEvent(AppUtils.makeBundle("value", 0, "countsOnly", Boolean.TRUE), "AppListViewReload");
    }

    public void applyPendingSelection() {
        String taskId = this.pendingSelection;
        // Cleared first, so each pending id is tried once; an id that no longer resolves selects
        // nothing.
        this.pendingSelection = null;
        Task task = taskId != null ? (Task) this.app.tasksById.get(this.app.resolveTaskId(taskId)) : null;
        if (task != null) {
            selectTask(task, false);
        }
    }

    /**
     * Opens the card of task if this column lists it and returns whether it did.
     */
    public boolean selectTask(Task task, boolean animate) {
        int index = this.displayList.indexOf(task);
        // Example: a completed task not in the current view switches the column to completed tasks
        // (3) and is then found there.
        if (index < 0 && this.completedTasks.contains(task)) {
            setFilterMode(3);
            index = this.displayList.indexOf(task);
        }
        // A task in neither list opens nothing and reports false.
        if (index < 0) {
            return false;
        }
        handleTask(task);
        return true;
    }

    /**
     * Shows task on the card after this one, creating that card's column once.
     */
    public void handleTask(Task task) {
        if (this.cardColumn == null) {
            this.cardColumn = new TaskCardColumn(this.context);
        }
        // parentColumn and contentColumn are set on every call, since the one card column is
        // reused.
        this.cardColumn.parentColumn = this;
        this.cardColumn.contentColumn = this.contentColumn;
        this.cardColumn.showTask(task);
        if (this.contentColumn != null && getTarget() != null) {
            // Without a content column or a target, the card gets the task but is not brought into
            // view.
            this.contentColumn.cardStack.showController(this.cardColumn, getTarget().cardType);
        }
    }

    public void onCreate(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // An item id selects that task at once; hasPendingSelection is true only while
        // applyPendingSelection runs.
        String taskId = bundle.getString("c_itemId");
        if (taskId != null) {
            this.pendingSelection = taskId;
            this.hasPendingSelection = true;
            applyPendingSelection();
            this.hasPendingSelection = false;
        } else if (bundle.getBoolean("c_qualeDexFlag")) {
            Intent intent = new Intent(this.context, RTMEditControllerActivity.class);
            intent.putExtra("initClass", QualeDexController.class);
            RTMColumnActivity.getInstance().startModalActivity(intent);
        }
    }

    @Override
    public void onItemClick(BaseListView table, RecyclerView.ViewHolder holder) {
        Object item = this.adapter.getItem(holder.getPosition());
        // Rows whose item is not a Task do nothing here.
        if (!(item instanceof Task)) {
            return;
        }
        if (this.editMode) {
            HashMap selected = this.adapter.getSelectedIds();
            String id = ((Task) item).taskId;
            // Toggles the row: remove returns null when the id was not selected, and then it is
            // added.
            if (selected.remove(id) == null) {
                selected.put(id, id);
            }
            this.adapter.notifyItemChanged(holder.getPosition());
            // Deselecting the last selected task calls endEditing; otherwise the title count
            // updates.
            if (selected.isEmpty()) {
                endEditing();
            } else {
                updateSelectionCount();
            }
        } else {
            handleTask((Task) item);
        }
    }

    /**
     * A long press starts selecting tasks for a bulk edit; the menu button then acts on them.
     */
    @Override
    public void onItemLongClick(BaseListView table, RecyclerView.ViewHolder holder) {
        if (this.editMode || !isEditingEnabled()) {
            return;
        }
        // Edit mode is set before onItemClick, so the pressed row becomes the first selected task.
        this.editMode = true;
        // Where the list's own manual order decides, the rows get drag handles (app/listdrag).
        SortSetting option = getSortMethod(this.sortMode);
        this.listView.setDragMode(true, true, option != null && option.sortOrders.size() == 0 && getCurrentFilter() != null);
        onItemClick(table, holder);
    }

    public final void endEditing() {
        // Turns drag mode off again and clears the selection kept in the adapter.
        this.listView.setDragMode(false, true, false);
        this.adapter.getSelectedIds().clear();
        this.adapter.cancelEditing();
        if (this.toolbar != null && this.listSource != null) {
            this.toolbar.setTitle(this.listSource.getTitle());
        }
    }

    /**
     * The selected tasks still in the list.
     */
    public final ArrayList getSelectedTasks() {
        ArrayList selected = new ArrayList();
        HashMap ids = this.adapter.getSelectedIds();
        // Walking allTasks keeps the list's order and skips selected ids of tasks no longer
        // loaded.
        for (Object o : this.allTasks) {
            if (ids.containsKey(((Task) o).taskId)) {
                selected.add(o);
            }
        }
        return selected;
    }

    @Override
    public void onScrolled(StickyHeaderList list, View firstVisibleItem, int firstVisiblePosition, int lastVisiblePosition) {
        // updateOverlay calls this after it has placed the header: nothing more to do here.
    }

    @Override
    public void onItemIndexChanged(BaseListView table, int index) {
        // Moves the sticky header for the new top item.
        this.listView.updateOverlay();
    }

    /**
     * Right (2) completes, right on a completed task (4) reopens, left (3) postpones by a day.
     * The row leaves the list when the pending changes are flushed.
     */
    public void onCellSwiped(int action, int position, View view) {
        Object item = this.adapter.getItem(position);
        // The view is recorded before the item check, so it is kept even for rows that are not
        // tasks.
        this.swipedCell = view;
        if (!(item instanceof Task)) {
            return;
        }
        ArrayList one = new ArrayList();
        one.add((Task) item);
        // The app's own paths: completing repeats the task and keeps a copy that the toast's undo
        // (launch target 2) puts back.
        if (action == 2) {
            // Completion goes through the app, then a completion toast with undo is shown.
            this.app.processTasks(one);
            UndoToastView.showWithOptions(this.app.getString(R.string.INTERFACE_STATUS_TASK_COMPLETED_ONE), AppUtils.makeBundle("sToastUndo", Boolean.TRUE), 2, 2, 2100);
        } else if (action == 4) {
            // 4 reopens through refreshTasks; 3 moves the due date one day later and shows a
            // toast.
            this.app.refreshTasks(one, false);
        } else if (action == 3) {
            this.app.shiftTaskDueDates(one, 1);
            UndoToastView.showResId(R.string.INTERFACE_STATUS_TASK_POSTPONED_ONE);
        }
        RTMApplication.logEvent(null, "AppTaskChanged");
        // Until the delayed action runs, flushDone stays false; onHostLeaving and onCardSettled
        // flush at once if the column is left or settles first.
        this.flushDone = false;
        this.handler.postDelayed(new DeferredAction(12, this), 2000L);
    }

    public void onSwipeCancelled() {
        this.cellSwipeStarted = false;
        this.cellSwipeInProgress = false;
    }

    /**
     * Writes task back with new completion, deletion and due dates and postpone count; the 24 entries
     * follow the keys the data holder's buildTask reads.
     */
    public final Task saveTask(Task task, Timestamp completed, Timestamp deleted, Timestamp due, int postponed) {
        // sID again: no field but the given ones changes
        return saveTask(task, completed, deleted, due, postponed, "sID", task.taskId);
    }

    /** The same, with the value under key (one of the 24) replaced, as a bulk edit sets it. */
    public final Task saveTask(Task task, Timestamp completed, Timestamp deleted, Timestamp due, int postponed, String key, Object value) {
        // Capacity 24, one per key written below.
        HashMap changes = new HashMap(24);
        changes.put("sID", task.taskId);
        changes.put("sSeriesID", task.seriesId);
        changes.put("sParentID", task.parentTaskId);
        changes.put("sDateCreated", task.createdAt);
        changes.put("sDateCompleted", completed);
        // Every save stamps the modification time with the current time.
        changes.put("sDateLastModified", new Timestamp());
        changes.put("sDateAdded", task.completedAt);
        changes.put("sDateDeleted", deleted);
        changes.put("sPostponed", postponed);
        changes.put("sParticipants", task.subtasks);
        changes.put("listId", task.listId);
        changes.put("name", task.name);
        changes.put("dueDate", due);
        changes.put("isTimeDue", task.isRecurring);
        changes.put("sDateStarted", task.startDate);
        changes.put("sIsStartTimeDue", task.isTimed);
        changes.put("priority", task.priorityName);
        changes.put("timeEstimate", task.locationName);
        changes.put("repeatRule", task.notes);
        changes.put("repeatEvery", task.isSubtask);
        changes.put("url", task.tags);
        changes.put("assignee", task.repeatRule);
        changes.put("assigner", task.timeEstimate);
        changes.put("pending", task.isSynced);
        // Written after the 24 entries, so it replaces any of them, e.g. "priority" with a picked
        // value.
        changes.put(key, value);
        Task saved = ApplicationHolder.HOLDER.buildTask(task, changes, true);
        // This column observes AppTaskChanged, so each save also reaches its own onNotification; a
        // loop over n tasks posts n notices.
        RTMApplication.logEvent(AppUtils.makeBundle("sID", task.taskId, "senderId", this.uuid), "AppTaskChanged");
        return saved;
    }

    public void flushPendingChanges() {
        // Marks the flush as done before the reload that drops swiped rows.
        this.flushDone = true;
        reloadTasks(true);
    }

    @Override
    public void onHostLeaving() {
        if (!this.flushDone) {
            flushPendingChanges();
        }
    }

    @Override
    public void onAction(ActionBarView bar, int action) {
        // 1 opens the filter column when the activity exists; 3 and 99 open the menu; 4 ends a
        // bulk edit only while one is running.
        if (action == 1) {
            RTMColumnActivity activity = RTMColumnActivity.getInstance();
            if (activity != null) {
                activity.contentColumn.showFilterColumn();
            }
        } else if (action == 3 || action == 99) {
            showListMenu();
        } else if (action == 4 && this.editMode) {
            endEditing();
        }
    }

    /**
     * The menu switches between incomplete and completed tasks; its choice comes back to onResult.
     */
    public void showListMenu() {
        RTMMenuOverlay menu = new RTMMenuOverlay(this.context, this);
        // The menu gets both lists and the toolbar's current title.
        menu.taskList = this.taskList;
        menu.completedTasks = this.completedTasks;
        menu.toolbarTitle = this.toolbar.getTitle();
        menu.actionBarStyle = 7;
        ArrayList items = new ArrayList();
        if (this.editMode) {
            // A bulk edit of the selected tasks.
            items.add(new MenuItemView(this.context, this.viewMode == 3 ? MenuAction.UNCOMPLETE : MenuAction.COMPLETE, null));
            items.add(new MenuItemView(this.context, MenuAction.POSTPONE, null));
            items.add(new MenuItemView(this.context, MenuAction.GIVE_TO, null));
            items.add(new MenuItemView(this.context, MenuAction.PRIORITY, null));
            items.add(new MenuItemView(this.context, MenuAction.LIST, null));
            items.add(new MenuItemView(this.context, MenuAction.TAGS, null));
            items.add(new MenuItemView(this.context, MenuAction.DELETE, null));
        } else if (this.searchMode == 3) {
            items.add(new MenuItemView(this.context, MenuAction.SWITCH_INCOMPLETE, null));
        } else {
            // The switch to completed tasks is passed whether any completed tasks exist.
            items.add(new MenuItemView(this.context, MenuAction.SWITCH_COMPLETE, Boolean.valueOf(this.completedTasks.size() > 0)));
            // A shared list shows who it is shared with.
            if (getCurrentFilter() instanceof TaskList && ((TaskList) getCurrentFilter()).permissions != null && ((TaskList) getCurrentFilter()).permissions.size() > 0) {
                items.add(new MenuItemView(this.context, MenuAction.VIEW_LIST_PERMS, null));
            }
        }
        // Tablets anchor the menu under the toolbar title; other devices get a Cancel row instead.
        if (DisplayDimens.isTablet7) {
            menu.anchorView = this.toolbar.getTitleView();
            menu.anchorGravity = 1;
        } else {
            items.add(new MenuItemView(this.context, MenuAction.CANCEL, null));
        }
        menu.menuItems = items;
        enqueueOverlay(menu);
    }

    @Override
    public void onResult(RTMOverlayController controller, HashMap result, boolean animated) {
        // Menu choices come back under "action" and go to onOverlayAction, which dismisses the
        // overlay itself.
        Object action = result != null ? result.get("action") : null;
        if (action instanceof MenuAction) {
            onOverlayAction(controller, (MenuAction) action, false);
            return;
        }
        dismissOverlay(controller, animated);
        // The postpone picker gives the number of days.
        Object days = result != null ? result.get("sPostponed") : null;
        // Only an RTMMultiEditOverlay gives a picker for applyToSelected.
        Object picker = controller instanceof RTMMultiEditOverlay ? ((RTMMultiEditOverlay) controller).dataSource : null;
        // Example: three days on a task due on day D gives D+3; a task with no due date counts
        // from today. Each save also raises the last argument by one.
        if (days instanceof Integer && this.editMode) {
            for (Object o : getSelectedTasks()) {
                Task task = (Task) o;
                Timestamp due = task.dueDate != null ? task.dueDate : new Timestamp().today();
                saveTask(task, task.postponedAt, task.reminderTime, due.addDays((Integer) days), task.order + 1);
            }
            endEditing();
            reloadTasks(true);
        } else if (result != null && this.editMode && picker != null) {
            applyToSelected(picker, result);
            endEditing();
            reloadTasks(true);
        }
    }

    /**
     * A choice of the bulk pickers, applied to every selected task: a list moves them, tags are
     * ticked on or off, a priority or an assignee is saved with each.
     */
    public void applyToSelected(Object picker, HashMap result) {
        ArrayList selected = getSelectedTasks();
        // Two classes share the simple name: the qualified app.list one moves tasks to a list,
        // while the unqualified one, built in onOverlayAction with (context, 1, 2), is the
        // priority picker.
        if (picker instanceof app.list.ListPickerAdapter) {
            // A move handles all selected tasks in one call and returns before the reminder step.
            this.app.moveTasksToList(selected, (String) result.get("sID"));
            return;
        }
        for (Object o : selected) {
            Task task = (Task) o;
            if (picker instanceof TagAdapter) {
                HashMap tags = (HashMap) this.app.tagsBySeriesId.get(task.seriesId);
                // Works on a copy of the series' tag map. Example: tags {a, b}, picked {c},
                // unticked {a} give {b, c}.
                tags = tags != null ? new HashMap(tags) : new HashMap();
                tags.putAll((HashMap) result.get("tags"));
                tags.keySet().removeAll(((HashMap) result.get("uncheckedTags")).keySet());
                this.app.updateTagsForList(task.seriesId, tags, true, false);
            } else if (picker instanceof ListPickerAdapter) {
                saveTask(task, task.postponedAt, task.reminderTime, task.dueDate, task.order, "priority", result.get("sID"));
            } else {
                // Any other picker saves the picked value as the assignee.
                saveTask(task, task.postponedAt, task.reminderTime, task.dueDate, task.order, "assignee", result.get(""));
            }
        }
        // A task given to another loses its reminders, as the picker's confirmation said.
        ArrayList reminders = AppUtils.getList("sRemindersToRemove", result);
        for (Object r : reminders != null ? reminders : new ArrayList()) {
            ((Reminder) r).dateDeleted = new Timestamp();
            ApplicationHolder.HOLDER.saveFilter((Reminder) r);
        }
    }

    public void onOverlayAction(RTMOverlayController controller, MenuAction action, boolean didCancel) {
        // Dismissed first for every action, including the ones that open a new overlay.
        dismissOverlay(controller, true);
        if (this.editMode && (action == MenuAction.COMPLETE || action == MenuAction.UNCOMPLETE || action == MenuAction.DELETE)) {
            // One timestamp for the whole batch, so every deleted task gets the same deletion
            // time.
            Timestamp now = new Timestamp();
            // Completing goes through the app, which also brings the next occurrence of a repeat.
            if (action == MenuAction.COMPLETE) {
                this.app.processTasks(getSelectedTasks());
            } else if (action == MenuAction.UNCOMPLETE) {
                this.app.refreshTasks(getSelectedTasks(), false);
            } else {
                for (Object o : getSelectedTasks()) {
                    Task task = (Task) o;
                    // Deleting saves the task with the deletion date set to now.
                    saveTask(task, task.postponedAt, now, task.dueDate, task.order);
                }
            }
            endEditing();
            reloadTasks(true);
        } else if (this.editMode && action == MenuAction.POSTPONE) {
            // The postpone picker's day count comes back to onResult under "sPostponed".
            RTMMultiEditOverlay picker = new RTMMultiEditOverlay(this.context, this);
            picker.dataSource = new PickerOverlayAdapter(this.context);
            enqueueOverlay(picker);
        } else if (this.editMode && (action == MenuAction.GIVE_TO || action == MenuAction.PRIORITY || action == MenuAction.LIST)) {
            RTMMultiEditOverlay picker = new RTMMultiEditOverlay(this.context, this);
            // Give-to gets the selected tasks, priority the priority picker, list the list picker.
            picker.dataSource = action == MenuAction.GIVE_TO ? new PickerOverlayAdapter(1, getSelectedTasks(), this.context)
                    : action == MenuAction.PRIORITY ? new ListPickerAdapter(this.context, 1, 2) : new app.list.ListPickerAdapter(this.context, 1);
            enqueueOverlay(picker);
        } else if (this.editMode && action == MenuAction.TAGS) {
            // Ticked: tags every selected task has; partly ticked: tags only some have.
            HashMap all = null;
            HashMap some = new HashMap();
            for (Object o : getSelectedTasks()) {
                HashMap tags = (HashMap) this.app.tagsBySeriesId.get(((Task) o).seriesId);
                tags = tags != null ? tags : new HashMap();
                some.putAll(tags);
                if (all == null) {
                    // The first task's tags seed the set of shared tags; each later task narrows
                    // it by intersection.
                    all = new HashMap(tags);
                } else {
                    all.keySet().retainAll(tags.keySet());
                }
            }
            // Example: tasks tagged {x, y} and {y, z} give all {y} and some {x, z}.
            some.keySet().removeAll(all.keySet());
            RTMMultiTagEditOverlay picker = new RTMMultiTagEditOverlay(this.context, this);
            picker.tagEditHelper = new TagAdapter(this.context, 1);
            picker.tagEditHelper.setTagMaps(all, some);
            picker.dataSource = picker.tagEditHelper;
            enqueueOverlay(picker);
        } else if (action == MenuAction.VIEW_LIST_PERMS) {
            Intent intent = new Intent(this.context, RTMEditControllerActivity.class);
            intent.putExtra("initClass", SharingUsersSettings.class);
            // Opens the sharing settings for the list's id.
            intent.putExtra("initBundle", AppUtils.makeBundle("sID", ((TaskList) getCurrentFilter()).id));
            RTMColumnActivity.getInstance().startModalActivity(intent);
        } else if (action == MenuAction.SWITCH_COMPLETE) {
            setFilterMode(3);
        } else if (action == MenuAction.SWITCH_INCOMPLETE) {
            setFilterMode(2);
        }
    }

    public void enqueueOverlay(RTMOverlayController overlay) {
        // Overlays are queued and dismissed through the activity's single instance.
        RTMColumnActivity.getInstance().enqueueOverlay(overlay);
    }

    public void dismissOverlay(RTMOverlayController overlay, boolean animated) {
        RTMColumnActivity.getInstance().dismissOverlay(overlay, animated);
    }

    /**
     * The empty message's action shows the completed tasks.
     */
    @Override
    public void onClick(View v) {
        // The dialog's positive button and the empty message's action both switch to completed
        // tasks.
        if (v.getId() == R.id.rtm_positive_button || v == this.emptyView.actionText) {
            setFilterMode(3);
        }
    }

    public void reloadLocations(boolean notify) {
        // Records that locations arrived, then reloads.
        this.locationReceived = true;
        reloadTasks(notify);
    }

    public void onViewDestroyed() {
    }

    @Override
    public void onFinish() {
        // onFinish leads to the onViewDestroyed hook, which does nothing here.
        onViewDestroyed();
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRefresh() {
        reloadTasks(true);
    }

    @Override
    public boolean hasContent() {
        // True when the shown list has at least one row.
        return !this.empty;
    }

    @Override
    public boolean isEditable() {
        return isEditingEnabled();
    }

    @Override
    public String getTitle() {
        return this.listSource != null ? this.listSource.getTitle() : "";
    }

    @Override
    public void onDestroy() {
        // Removes the five observers registered in setStateHolder.
        SharedExecutors pool = SharedExecutors.pool;
        pool.removeObserver(this, "AppTaskChanged");
        pool.removeObserver(this, "AppListViewReload");
        pool.removeObserver(this, "AppTasksReordered");
        pool.removeObserver(this, "AppTimeChange");
        pool.removeObserver(this, "AppThemeChanged");
    }

    @Override
    public void onCardSettled() {
        // If a swipe's delayed flush has not run yet, settling the card flushes now.
        if (!this.flushDone) {
            flushPendingChanges();
        }
    }
}
