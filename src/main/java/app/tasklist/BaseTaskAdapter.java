/*
 * Holds the shared task list, selection state and row-binding logic that the concrete RecyclerView
 * task adapters build on. bindTaskRow gathers what a SwipeableTaskRow shows: the list name, a date
 * label and color chosen against the application's day boundaries, sorted attributes and a subtask
 * count. It then calls updateRowStyle and passes these values to the row's bind. setTasks replaces
 * the task list and keeps in selectedIds only the IDs still present, after remapping them through
 * the application's listCacheE. updateRowStyle reads selectionMode, selectedIds and
 * selectedTaskId, so those fields decide how a row looks when it is bound.
 */
package app.tasklist;

import android.text.format.DateFormat;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.recurrence.SortComparator;
import app.qualedex.ItemMap;
import app.tasks.AppDataSync;
import app.datasource.SidebarItem;
import app.listdrag.BaseListAdapter;
import app.model.Task;
import app.model.TaskList;
import app.rtm.ThemeColor;
import app.theme2.ThemeManager;
import app.taskcell.SwipeActionView;
import app.taskcell.SwipeableTaskRow;
import time.Timestamp;
import app.ui.TaskListColumn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public abstract class BaseTaskAdapter extends BaseListAdapter
{
	public final RTMApplication application;
	/**
	 * Raw list of Task objects; it stays null until setTasks or reset runs, after which it is
	 * never null because setTasks swaps an empty list in for null.
	 */
	public ArrayList tasks;
	public TaskListColumn taskFragment;
	public SidebarItem currentSection = null;
	/**
	 * Compared with equals against each row's taskId in updateRowStyle to choose the highlight
	 * background outside selection mode; reset returns it to the empty string.
	 */
	public String selectedTaskId = "";
	/**
	 * Checked task IDs during selection mode, stored with the same ID as key and value; lookups
	 * use only the key.
	 */
	public HashMap selectedIds = null;
	public AppDataSync sorter;
	public boolean selectionMode = false;
	public boolean draggable = false;

	// Public methods

	public BaseTaskAdapter(RTMApplication app) {
		application = app;
		selectedIds = new HashMap();
	}

	/**
	 * A null task is bound as a blank Task with an empty name, so the recycled row still goes
	 * through a complete bind.
	 */
	public final void bindTaskRow(Task task, SwipeableTaskRow taskCell, int position)
	{
		Task displayTask = task;
		if (task == null) {
			displayTask = new Task();
			displayTask.name = "";
		}

		final RTMApplication app = application;
		// A missing listId, or one that listsById doesn't know, leaves listName as the empty
		// string rather than null.
		final TaskList list = displayTask.listId != null ? (TaskList) app.listsById.get(displayTask.listId) : null;
		String listName = list != null ? list.getName() : null;
		if (listName == null) {
			listName = "";
		}

		// Notes are dated by postponedAt and tasks by dueDate; the same millis drive both the
		// color and the label below.
		final Timestamp date = displayTask.isNote ? displayTask.postponedAt : displayTask.dueDate;
		final SidebarItem source = currentSection;
		final boolean isSpecialSource = source != null && source.special;
		final boolean isSpecialDateSource = source != null && source.dated;
		boolean isOverdue;
		String dateText;
		int dateColor;

		if (date != null) {
			long dateInt = date.millis;
			// Comparisons against these bounds are half-open, so a date exactly equal to dayEnd
			// falls into the next bucket, not today.
			final long dayStart = app.baseMillis;
			final long dayEnd = app.endTime;
			final long now = new Timestamp().millis;

			// Buckets are tested in order and the first match wins: a recurring task is overdue
			// once its time has passed, any other task only once it is before dayStart. For
			// example, viewed at 15:00, a one-off task due at 9:00 today lands in the due-today
			// bucket, while a recurring one at 9:00 takes the overdue color.
			if (displayTask.isNote) {
				// Notes
				dateColor = -1645593;
			} else if ((displayTask.isRecurring && dateInt < now) || dateInt < dayStart) {
				// Overdue tasks
				dateColor = -1355264;
			} else if (dateInt >= dayStart && dateInt < dayEnd) {
				// Due today
				dateColor = -14389546;
			} else if (dateInt < app.tomorrowMillis) {
				// Later dates get one color per further day boundary up to sixDaysMillis; anything
				// beyond takes the same value as an undated row.
				dateColor = -9539986;
			} else if (dateInt < app.dayAfterMillis) {
				dateColor = -8816263;
			} else if (dateInt < app.threeDaysMillis) {
				dateColor = -8026747;
			} else if (dateInt < app.fourDaysMillis) {
				dateColor = -7237231;
			} else if (dateInt < app.fiveDaysMillis) {
				dateColor = -6447715;
			} else if (dateInt < app.sixDaysMillis) {
				dateColor = -5723992;
			} else {
				dateColor = -5131855;
			}

			// Unlike the color, isOverdue depends only on dayStart, so a recurring task due
			// earlier today gets the overdue color but not the overdue flag. In a dated section, a
			// task from today onward shows no text if it does not repeat and only its time of day
			// if it does.
			if (!displayTask.isNote) {
				if (isSpecialDateSource) {
					if (dateInt >= dayStart) {
						if (!displayTask.isRecurring) {
							dateText = null;
						} else {
							String timePattern = RTMApplication.is24HourFormat ? app.getString(R.string.FORMAT_FRIENDLY_24HR_TIME) : app.getString(R.string.FORMAT_FRIENDLY_TIME);
							dateText = DateFormat.format(timePattern, date.toDate()).toString();

							if (RTMApplication.englishRepeatText) {
								boolean use24Hour = RTMApplication.is24HourFormat;
							}
						}
						isOverdue = false;
					} else {
						dateText = app.formatDateLabel(date, displayTask.isRecurring);
						isOverdue = true;
					}
				} else {
					dateText = app.formatDateLabel(date, displayTask.isRecurring);

					if (dateInt >= dayStart) {
						if (RTMApplication.englishRepeatText && !RTMApplication.is24HourFormat && displayTask.isRecurring && dateInt >= dayStart) {
							long endTime = app.endTime;
							int endOrder = dateInt < endTime ? -1 : dateInt == endTime ? 0 : 1;
						}
						isOverdue = false;
					} else {
						isOverdue = true;
					}
				}
			} else {
				// Notes are never flagged overdue; in a special section they show only the time of
				// day.
				if (isSpecialSource) {
					String timePattern = RTMApplication.is24HourFormat ? app.getString(R.string.FORMAT_FRIENDLY_24HR_TIME) : app.getString(R.string.FORMAT_FRIENDLY_TIME);
					dateText = DateFormat.format(timePattern, date.toDate()).toString();

					if (RTMApplication.englishRepeatText) {
						boolean use24Hour = RTMApplication.is24HourFormat;
					}
				} else {
					boolean isTimed = dateInt >= dayStart && dateInt < dayEnd;

					if (RTMApplication.englishRepeatText) {
						boolean use24Hour = RTMApplication.is24HourFormat;
					}

					// For notes, formatDateLabel's second argument is whether the date lies within
					// today, where for tasks it is isRecurring.
					dateText = app.formatDateLabel(date, isTimed);
				}
				isOverdue = false;
			}

			// An AM/PM suffix is lowercased in place, for example "3:30 PM" becomes "3:30 pm";
			// other labels are left as they are.
			if (dateText != null && (dateText.endsWith("PM") || dateText.endsWith("AM"))) {
				String l = dateText.substring(dateText.length() - 2, dateText.length()).toLowerCase();
				dateText = dateText.substring(0, dateText.length() - 2) + l;
			}
		} else {
			dateText = null;
			isOverdue = false;
			dateColor = -5131855;
		}

		// Attributes are looked up by the task's seriesId and sorted by key with SortComparator; a
		// missing or empty map passes null to the row.
		final HashMap attrMap = (HashMap)application.attributesByListId.get(displayTask.seriesId);
		ArrayList attributes = null;
		if (attrMap != null && attrMap.size() > 0) {
			attributes = new ArrayList(attrMap.keySet());
			Collections.sort(attributes, SortComparator.getInstance());
		}

		// The subtask count is read from the week map's "subtasks" entry by taskId and is 0 when
		// either the entry or the ID is missing.
		final ItemMap weekMap = (ItemMap)app.getWeekMap().get("subtasks");
		int subtasks = 0;
		if (weekMap != null) {
			Integer i = (Integer)weekMap.get(displayTask.taskId);
			subtasks = i != null ? i : 0;
		}

		final boolean validList = app.hasValidList(displayTask);

		// updateRowStyle returns early for a null task, which cannot happen here because
		// displayTask is never null.
		updateRowStyle(taskCell, displayTask);

		taskCell.setDraggable(draggable);

		String priority = displayTask.getPriorityName();
		// A task counts as active when its seriesId has an entry in activeCache.
		final boolean isActive = displayTask.seriesId != null && app.activeCache.get(displayTask.seriesId) != null;
		taskCell.bind(displayTask.name, listName, dateText, isOverdue, displayTask.isNote, priority, attributes, selectionMode, isActive, displayTask.notes != null, subtasks, displayTask.repeatRule, displayTask.parentTaskId != null, validList, dateColor);

		taskCell.setPosition(position);
	}
	
    /**
     * Recreates the map if the public field was set to null, so callers always receive a non-null
     * map.
     */
    public final HashMap getSelectedIds() {
    	if (selectedIds == null) {
    		selectedIds = new HashMap();
    	}

    	return selectedIds;
    }

	/**
	 * A null list installs an empty one and returns at once, leaving selectedIds untouched.
	 */
	public final void setTasks(ArrayList tasks) {
		if (tasks == null) {
			this.tasks = new ArrayList();
			return;
		}

		this.tasks = tasks;

		// Update selectedIds to contain new taskIds if they have
		// changed
		if (!this.selectedIds.isEmpty()) {
			ItemMap cache = application.listCacheE;

			// The loop walks a copy of the keys because it removes and adds entries in
			// selectedIds.
			HashSet set = new HashSet(this.selectedIds.keySet());

			for (Object id : set) {
				String taskId = (String)id;
				// listCacheE maps a task ID to its replacement; a selected "a1" that maps to "b7"
				// is re-keyed as "b7".
				String update = (String)cache.get(taskId);
				if (update != null) {
					this.selectedIds.remove(taskId);
					this.selectedIds.put(update, update);
				}
			}

			// Keeps only IDs that belong to a task in the new list, so selections of tasks no
			// longer shown are dropped.
			HashMap tmp = new HashMap();

			int count = this.tasks.size();
			for (int i = 0; i < count; ++i) {
				Task task = (Task)this.tasks.get(i);
				if (this.selectedIds.containsKey(task.taskId)) {
					String taskId = task.taskId;
					tmp.put(taskId, taskId);
				}
			}

			// Clearing the old map before replacing it also empties any reference to it that
			// getSelectedIds handed out earlier.
			this.selectedIds.clear();
			this.selectedIds = tmp;
		}
	}

	/**
	 * Reapplies theme colors on every bind, so recycled rows pick up the current theme; a null
	 * task leaves the row untouched.
	 */
	public final void updateRowStyle(SwipeableTaskRow cell, Task task)
	{
		if (task == null) return;

		cell.separator.setBackgroundColor(ThemeManager.colorFor(ThemeColor.taskCellSeparator));

		int color = ThemeManager.colorFor(ThemeColor.taskCellName);
		cell.contentPanel.textColor = color;

		SwipeActionView view = cell.taskCell;
		color = ThemeManager.colorFor(ThemeColor.tasklistCheckmark);
		view.checkmarkColor = color;

		// The checkmark color also becomes the swipe view's background when showBackground is set.
		if (view.showBackground) {
			view.setBackgroundColor(color);
		}

		cell.contentPanel.invalidate();

		// In selection mode the check box is created on demand and its checked state is read from
		// selectedIds; otherwise the background marks only the row whose taskId equals
		// selectedTaskId.
		if (selectionMode) {
			cell.setBackgroundDrawable(null);
			HashMap ids = this.selectedIds;
			boolean checked = ids != null && ids.get(task.taskId) != null;
			cell.ensureCheckBox();
			if (cell.checkBox != null) {
				cell.checkBox.setChecked(checked);
			}
		} else {
			cell.setBackgroundDrawable(null);
			if (this.selectedTaskId != null && this.selectedTaskId.equals(task.taskId)) {
				cell.setBackgroundColor(bottomOffset);
			} else {
				cell.setBackgroundResource(topOffset);
			}
		}
	}
}
