/*
 * Shows one task as a card column: a header bar with an add button floats over a sticky-header
 * list whose first row is a spacer, followed by the task's child tasks and notes. showTask sets
 * the task, builds the view, refreshes the header and posts a deferred action. loadTasks gathers
 * the children from the app's task map and the notes from the task's series into the
 * TaskListAdapter. Header actions, the add popup's result and the menu choices lead to saveTask,
 * processTasks or openEditor, which starts RTMEditControllerActivity modally with a controller
 * class and a bundle. parentColumn, set by the list column's handleTask, decides whether editing
 * is enabled and where the back action scrolls.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.OnRTMGestureListener;
import app.listdrag.BaseListView;
import app.listdrag.StickyHeaderList;
import app.model.Note;
import app.model.Task;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.settings.DeferredAction;
import app.task.menu.FabView;
import app.task.menu.MenuAction;
import app.task.menu.MenuItemView;
import app.tasklist.TaskListAdapter;
import app.tasks.sort.TaskGroup;
import app.tasks.ui.TaskCardView;
import app.theme2.ThemeManager;
import app.vellera.ActionBarView;
import app.vellera.OverlayFrameLayout;
import app.vellera.SpacerView;
import app.vellera.TopBar;
import layout.AnchoredLayoutParams;
import time.Timestamp;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMMenuOverlay;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMSubtaskAddOverlay;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMFrameLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The card of one task: its header bar (back, complete, postpone, more) over the task's subtasks
 * and notes. It is the only place that opens the task and note editors.
 */
public class TaskCardColumn extends TaskListColumn implements OnRTMGestureListener {
    /**
     * Rows before the subtasks: the row holding the header spacer.
     */
    public static int headerRows = 1;
    public static final float horizontalPadding = DisplayDimens.scaleIfNotMdpi(15);
    public Task task = null;
    public TaskListColumn parentColumn = null;
    public TopBar taskHeaderBar = null;
    /**
     * This field hides the base class's ArrayList named taskList, so base methods such as
     * selectDataList and showListMenu still read and write the base list, not this
     * StickyHeaderList.
     */
    public StickyHeaderList taskList = null;
    public TaskListColumn subColumn = this;
    /**
     * A WeakReference to the spacer in the header row, so this field alone does not keep that view
     * alive.
     */
    public Reference attachmentsRef = null;
    public ViewOnlyBanner viewOnlyBanner = null;
    /**
     * Cleared by showTask and set by loadTasks, so it tells whether the current task's children
     * have been read since the task was set.
     */
    public boolean loadedOnce = false;
    public FabView addButton = null;

    public TaskCardColumn(Context context) {
        super(context);
    }

    @Override
    public void createHeaderViews() {
        // The base call creates headerView and emptyView, which createListViews and loadView2
        // need; its ActionBarView toolbar is then replaced by the TopBar.
        super.createHeaderViews();
        this.taskHeaderBar = new TopBar(this.context);
        this.taskHeaderBar.setActionListener(this);
        this.taskHeaderBar.setParentController(this);
        // Pointing toolbar at the TopBar makes base code that uses toolbar (refreshTheme,
        // refreshEditState, showListMenu) act on this header bar.
        this.toolbar = this.taskHeaderBar;
    }

    @Override
    public void createListViews() {
        this.listView = new StickyHeaderList(this.context, com.zenderex.MobileRTM.R.layout.view_recycler_plain);
        this.taskList = this.listView;
        this.listView.primaryColumn = this;
        // headerView comes from createHeaderViews, so that method has to run first, as loadView2
        // does.
        this.listView.stickyHeader = this.headerView;
        this.listView.selectionListener = this;
        this.listView.scrollCallback = this;
        this.listView.itemListener = this;
        // TaskListAdapter instead of the base TaskAdapter: it also holds the notes list and the
        // top layout that forms the first row.
        TaskListAdapter cardAdapter = new TaskListAdapter(this.app, this);
        cardAdapter.taskFragment = this;
        cardAdapter.gestureListener = this;
        // The header row keeps the space the header bar covers; its height follows the bar.
        SpacerView spacer = new SpacerView(this.context);
        this.attachmentsRef = new WeakReference(spacer);
        cardAdapter.topLayout = new RTMLinearLayout(this.context);
        // The spacer fills the width (-1, MATCH_PARENT) and wraps its content in height (-2,
        // WRAP_CONTENT).
        cardAdapter.topLayout.addView(spacer, -1, -2);
        this.adapter = cardAdapter;
        // The adapter gets the same list object displayList names now; selectDataList later hands
        // it the chosen half.
        this.adapter.setTasks(this.displayList);
        this.listView.setAdapter(this.adapter);
        this.viewOnlyBanner = new ViewOnlyBanner(this.context);
        // Hidden (8, GONE) until refreshHeader finds editing disabled.
        this.viewOnlyBanner.setVisibility(8);
    }

    /**
     * The header bar follows the list's scrolling.
     */
    @Override
    public void onScrolled(StickyHeaderList list, View firstVisibleItem, int firstVisiblePosition, int lastVisiblePosition) {
        this.taskHeaderBar.onScrolled(list, firstVisibleItem, firstVisiblePosition, lastVisiblePosition);
    }

    @Override
    public void onItemIndexChanged(BaseListView table, int index) {
        this.taskHeaderBar.onItemIndexChanged(table, index);
    }

    /**
     * The header bar and its add button float over the list, whose rows start below them.
     */
    @Override
    public void loadView2() {
        // Unlike the base layout, the toolbar is not stacked above the list: it goes into a frame
        // added to contentFrame last, so it is drawn above the list, the empty view and the
        // banner.
        RTMLinearLayout layout = new RTMLinearLayout(this.context);
        layout.setOrientation(1);
        layout.setIsRootViewGroup(true);
        this.contentLayout = layout;
        this.contentView = layout;
        createHeaderViews();
        this.navBar = this.toolbar;
        createListViews();
        this.contentFrame = new RTMFrameLayout(this.context);
        // The list and the empty view fill the frame; the banner and the header wrap their height
        // and sit at the frame's top.
        this.contentFrame.addView(this.listView.container, -1, -1);
        this.contentFrame.addView(this.emptyView, -1, -1);
        this.contentFrame.addView(this.viewOnlyBanner, -1, -2);
        this.addButton = new FabView(this.context, 1, 1);
        this.addButton.setOnClickListener(this);
        OverlayFrameLayout header = new OverlayFrameLayout(this.context, 0);
        header.content = this.taskHeaderBar;
        header.rtmView = this.addButton;
        header.addView(this.taskHeaderBar);
        header.addView(this.addButton, this.addButton.getRTMLayoutParams());
        this.contentFrame.addView(header, -1, -2);
        layout.addView(this.contentFrame, new AnchoredLayoutParams(1.0f, -1, 0));
        // Runs after every view above exists, so none of its null checks skip anything.
        refreshTheme();
        this.viewSet = true;
    }

    /**
     * The add button offers a subtask (Pro), a note or an attachment.
     */
    @Override
    public void onClick(View v) {
        // Clicks on anything other than the add button's inner button, or any click while no task
        // is shown, take the base path, where only the positive button and the empty view's action
        // do something.
        if (v != this.addButton.button || this.task == null) {
            super.onClick(v);
            return;
        }
        RTMSubtaskAddOverlay popup = new RTMSubtaskAddOverlay(this.context, this);
        popup.setAnchorView(this.addButton);
        popup.anchorParent = this.contentFrame;
        // A user who is not logged in sees the subtask choice locked.
        popup.subtaskLocked = !RTMApplication.isLoggedIn;
        // The popup's choice comes back through onResult under the key "value".
        enqueueOverlay(popup);
    }

    /**
     * Makes task the card's task and loads its subtasks and notes.
     */
    public final void showTask(Task task) {
        this.task = task;
        // Called before refreshHeader, which uses taskHeaderBar, addButton and viewOnlyBanner.
        getContentView();
        this.loaded = true;
        // Marks the new task's children as not yet read.
        this.loadedOnce = false;
        refreshHeader();
        this.handler.post(new DeferredAction(11, this));
    }

    public final void refreshHeader() {
        // With no task the header keeps whatever it showed last.
        if (this.task == null) {
            return;
        }
        this.taskHeaderBar.setTitle(this.task.name);
        // The priority name picks the header's priority element and, two lines down, the add
        // button's look.
        this.taskHeaderBar.setPrioElement(ThemeManager.priorityFor(this.task.priorityName));
        this.taskHeaderBar.refreshColors();
        this.addButton.setToPriority(this.task.priorityName);
        boolean editable = isEditingEnabled();
        this.taskHeaderBar.setEditingEnabled(editable);
        // The banner shows (0, VISIBLE) exactly when editing is off and hides (8, GONE) otherwise.
        this.viewOnlyBanner.setVisibility(editable ? 8 : 0);
    }

    /**
     * The subtasks are the tasks whose parent is this task; notes come from the task's series.
     */
    public void loadTasks(boolean notify) {
        // Set before the null check, so it also becomes true when there is no task and the lists
        // are only cleared.
        this.loadedOnce = true;
        this.tasks.clear();
        this.completedTasks.clear();
        if (this.task == null) {
            return;
        }
        // Walks every task the app holds, so the cost grows with the total number of tasks, not
        // with this task's children.
        for (Object o : this.app.tasksById.values()) {
            Task child = (Task) o;
            // equals is called on this task's id, so children with a null parentTaskId never
            // match.
            if (this.task.taskId.equals(child.parentTaskId)) {
                (child.isNote ? this.completedTasks : this.tasks).add(child);
            }
        }
        sortTasks(this.sortMode);
        sortCompletedTasks();
        selectDataList(this.viewMode);
        // The section header shows only when sortTasks produced at least one group.
        this.headerView.setVisibility(getTaskGroups().size() > 0 ? 0 : 8);
        TaskListAdapter cardAdapter = (TaskListAdapter) this.adapter;
        // Cleared before filling, so a task whose series has no notes (getNotes returns null)
        // shows none rather than the previous task's notes.
        cardAdapter.notes.clear();
        ArrayList notes = this.app.getNotes(this.task.seriesId);
        if (notes != null) {
            cardAdapter.notes.addAll(notes);
        }
        if (notify) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void reloadTasks(boolean notify) {
        if (this.task != null) {
            // The task is looked up again through resolveTaskId so the card holds the app's
            // current object for it after an edit.
            this.task = (Task) this.app.tasksById.get(this.app.resolveTaskId(this.task.taskId));
            if (this.task == null) {
                // When the id no longer resolves, the card goes back to the list card, as the back
                // action does.
                onAction(this.taskHeaderBar, 2);
                return;
            }
            refreshHeader();
        }
        // With no task set, loadTasks only clears the lists.
        loadTasks(notify);
    }

    /**
     * The parent list changed the task under this card; the card follows it.
     */
    public void onParentChanged(Task task) {
        // Compared by identity: a different Task object for the same id still goes through
        // showTask, while null or the same object only reloads.
        if (task != null && task != this.task) {
            showTask(task);
        } else {
            reloadTasks(true);
        }
    }

    @Override
    public boolean isEditingEnabled() {
        // Example: with a parent column whose list is a SortableList, the parent's
        // isEditingEnabled decides; with no parent, or a parent showing a non-sortable source, a
        // set task is enough.
        return this.task != null && (this.parentColumn == null || this.parentColumn.getCurrentFilter() == null || this.parentColumn.isEditingEnabled());
    }

    @Override
    public String getTitle() {
        return this.task != null ? this.task.name : "";
    }

    @Override
    public void bindSectionHeader(TaskCardView cell, TaskGroup group) {
        // The card writes into the cell's titleView, where the base calls setText on the cell
        // itself.
        cell.titleView.setText(group.label);
    }

    /**
     * A note opens in the note editor; a subtask opens its own card.
     */
    @Override
    public void onItemClick(BaseListView table, RecyclerView.ViewHolder holder) {
        // Rows can hold a Note or a Task, so the item is checked before the base path, which only
        // handles Task items.
        Object item = this.adapter.getItem(holder.getPosition());
        if (item instanceof Note) {
            openNote((Note) item);
        } else {
            super.onItemClick(table, holder);
        }
    }

    /**
     * The more button of a note row (action 10) opens that note.
     */
    @Override
    public void dismissItem(int action, int position, View view) {
        Object item = this.adapter.getItem(position);
        // Other actions, and action 10 on a row that is not a Note, do nothing here.
        if (action == 10 && item instanceof Note) {
            openNote((Note) item);
        }
    }

    public final void openNote(Note note) {
        // The editor gets the note and series ids and is told to open view-only when this card's
        // editing is off.
        openEditor(NoteEditor.class, AppUtils.makeBundle("sNoteID", note.id, "sSeriesID", note.seriesId, "viewOnly", !isEditingEnabled()));
    }

    public final void openEditor(Class controllerClass, Bundle bundle) {
        Intent intent = new Intent(this.context, RTMEditControllerActivity.class);
        // The controller class travels as a Serializable extra, with the bundle beside it.
        intent.putExtra("initClass", controllerClass);
        intent.putExtra("initBundle", bundle);
        RTMColumnActivity.getInstance().startModalActivity(intent);
    }

    /**
     * 2 goes back to the list card, 5 completes, 8 reopens, 10 postpones and 3 opens the menu.
     */
    @Override
    public void onAction(ActionBarView bar, int action) {
        // Back (2) is handled before the null-task check, so it works even with no task shown.
        if (action == 2) {
            if (this.parentColumn != null && this.parentColumn.getTarget() != null) {
                // The card stack scrolls to the target of the column that opened this card.
                this.contentColumn.cardStack.scrollToCard(this.parentColumn.getTarget());
            }
        } else if (this.task == null) {
            return;
        } else if (action == 5) {
            // as a right swipe on its row: completing repeats the task
            this.app.processTasks(AppUtils.listOf(this.task));
            RTMApplication.logEvent(null, "AppTaskChanged");
        } else if (action == 8) {
            // Reopening saves the task with a null completion date and its other values unchanged.
            saveTask(this.task, null, this.task.reminderTime, this.task.dueDate, this.task.order);
        } else if (action == 10) {
            // A task due on day D becomes due on D+1; a task without a due date becomes due
            // tomorrow. The last argument rises by one, e.g. 2 becomes 3.
            Timestamp due = this.task.dueDate != null ? this.task.dueDate.addDays(1) : new Timestamp().today().addDays(1);
            saveTask(this.task, this.task.postponedAt, this.task.reminderTime, due, this.task.order + 1);
        } else if (action == 3 || action == 99) {
            showListMenu();
        }
    }

    @Override
    public void showListMenu() {
        // In edit mode the base bulk-edit menu applies instead.
        if (this.editMode) {
            super.showListMenu();
            return;
        }
        RTMMenuOverlay menu = new RTMMenuOverlay(this.context, this);
        // onAction reaches this only with a task set, so task.name is available.
        menu.toolbarTitle = this.task.name;
        menu.actionBarStyle = 7;
        ArrayList items = new ArrayList();
        // Edit and Add appear only while editing is enabled; Cancel is always there.
        if (isEditingEnabled()) {
            items.add(new MenuItemView(this.context, MenuAction.EDIT, null));
            items.add(new MenuItemView(this.context, MenuAction.ADD, null));
        }
        items.add(new MenuItemView(this.context, MenuAction.CANCEL, null));
        menu.menuItems = items;
        enqueueOverlay(menu);
    }

    /**
     * The add popup reports 1 for a subtask, 2 for a note and 7 for an attachment.
     */
    @Override
    public void onResult(RTMOverlayController controller, HashMap result, boolean animated) {
        // Results without an Integer under "value", such as menu actions and bulk pickers, go to
        // the base handling.
        Object kind = result != null ? result.get("value") : null;
        if (!(kind instanceof Integer) || this.task == null) {
            super.onResult(controller, result, animated);
            return;
        }
        // The popup is dismissed before the editor starts.
        dismissOverlay(controller, true);
        int value = (Integer) kind;
        if (value == 1) {
            // 1 opens a new-task form in this task's list with this task as parent, marked
            // contextual.
            openEditor(TaskEditForm.class, AppUtils.makeBundle("contextual", Boolean.TRUE, "listId", this.task.listId, "sParentID", this.task.taskId));
        } else if (value == 2) {
            // 2 opens a new note on the task's series; 7 opens the attachment controller for the
            // task's id.
            openEditor(NoteEditor.class, AppUtils.makeBundle("sSeriesID", this.task.seriesId));
        } else if (value == 7) {
            openEditor(DriveAttachmentController.class, AppUtils.makeBundle("is_special", Boolean.TRUE, "sID", this.task.taskId));
        }
    }

    @Override
    public void onOverlayAction(RTMOverlayController controller, MenuAction action, boolean didCancel) {
        if (action == MenuAction.EDIT) {
            dismissOverlay(controller, true);
            // Edit opens the task form on this task's id; Add opens a new note on its series.
            openEditor(TaskEditForm.class, AppUtils.makeBundle("sID", this.task.taskId));
        } else if (action == MenuAction.ADD) {
            dismissOverlay(controller, true);
            openEditor(NoteEditor.class, AppUtils.makeBundle("sSeriesID", this.task.seriesId));
        } else {
            // Every other choice goes to the base, which dismisses the overlay and handles
            // switching and bulk actions.
            super.onOverlayAction(controller, action, didCancel);
        }
    }
}
