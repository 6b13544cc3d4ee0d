/*
 * An activity that shows a digest of overdue tasks and tasks starting or due soon, grouped by day
 * under dated headings, in a task list below a title bar with a cancel control. buildDigestItems
 * checks all loaded tasks against the digest preferences and returns DigestItems. refreshDigest
 * flattens those items into TaskGroups and one task list for the DigestListController's adapter.
 * onContentCreate creates the list controller and moves its list view into listContainer, so
 * setupContentView must already have created listContainer. The undo toast delegate points to this
 * activity while it is resumed and is cleared on pause and on destroy.
 */
package com.zenderex.MobileRTM.Dialogs;

import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenderex.MobileRTM.Activities.RTMActivity;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMMultiEditOverlay;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.Views.Layout.RTMWindowLayout;
import com.zenderex.MobileRTM.RTMApplication;

import time.Timestamp;
import digest.DigestItem;
import app.tasks.sort.TaskGroup;
import app.tasks.sort.TaskGrouper;
import app.model.Task;
import app.overlay.OverlayResultCallback;
import search.SearchFilter;
import app.datasource.SidebarItem;
import app.recurrence.SortComparator;
import app.ui.DigestListController;
import app.ui.TaskListColumn;
import app.ui.ToastDelegate;
import app.ui.UndoToastView;
import app.qualedex.DisplayDimens;
import app.vellera.TopBarCancelView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RTMDigestOverlay extends RTMActivity implements OverlayResultCallback, ToastDelegate, View.OnClickListener
{
	/**
	 * Height of the title bar, in pixels scaled for the display.
	 */
	public static final int headerHeight = DisplayDimens.scaleIfNotMdpi(45);

	/**
	 * Shared by both date groupings and created on first use, so later digest builds reuse the
	 * same instance.
	 */
	public static SortComparator taskComparator;

	public RTMWindowLayout rootView = null;
	public LinearLayout contentLayout;
	public FrameLayout listContainer = null;
	public DigestListController listController = null;

	/**
	 * The activity serves as both its own context and its own delegate. setClipToOutline is looked
	 * up by reflection once and shared through RTMOverlayController; it stays null when the
	 * platform has no such method.
	 */
	public RTMDigestOverlay()
	{
		super();

		context = this;
		delegate = this;

		if (RTMOverlayController.setClipToOutlineMethod == null)
		{
			try
			{
				RTMOverlayController.setClipToOutlineMethod = View.class.getMethod("setClipToOutline", new Class[] { boolean.class });
			}
			catch (NoSuchMethodException e)
			{
				RTMOverlayController.setClipToOutlineMethod = null;
			}
		}
	}

	@Override
	public final boolean isDismissable()
	{
		return false;
	}

	@Override
	public final void applyBackground(View view)
	{
		// Lollipop and later get the shaped overlay background; older versions get the compat
		// dialog background.
		view.setBackgroundResource(DisplayDimens.sdkVersion >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.aa_shape_overlay_bg : R.drawable.dialog_background_mtrl_compat);
		Method method = RTMOverlayController.setClipToOutlineMethod;
		if (method != null)
		{
			try
			{
				// Clipping to the outline keeps content inside the shaped corners; any failure is
				// ignored, and the background stays applied.
				method.invoke(view, true);
			}
			catch (Exception ignored)
			{
			}
		}
	}

	@Override
	public final boolean isFocusBlocking()
	{
		// Focus is blocked on phones only, not on tablets.
		return !DisplayDimens.isTablet;
	}

	@Override
	public final void onContentCreate(Bundle bundle, LayoutInflater inflater)
	{
		listController = new DigestListController(context, this);
		listController.initialize();
		SidebarItem item = new SidebarItem();
		item.filterCache = new SearchFilter();

		listController.loadSource(item);

		// The list view is detached from the controller's own frame first, because an Android view
		// can have only one parent before it is added to listContainer.
		listController.contentFrame.removeView(listController.listView.container);
		listController.listView.refreshLayout.setEnabled(false);
		listController.listView.emptyLayout.setEnabled(false);

		LinearLayout.LayoutParams pane1_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		listContainer.addView(listController.listView.container, pane1_lp);

		listController.reloadTasks(false);

		UndoToastView.setToastDelegate(this);
	}

	/**
	 * With anyOnly true, the method returns one placeholder item if any category matched and an
	 * empty list otherwise, which makes a cheap yes-or-no check. Otherwise it returns an overdue
	 * item first, then one item per due day and one per start day, all sorted by
	 * SortComparator(22).
	 */
	public static ArrayList buildDigestItems(boolean anyOnly)
	{
		RTMApplication app = RTMApplication.instance;

		ArrayList<Task> overdueTasks = new ArrayList<Task>();
		ArrayList<Task> startingTodayTasks = new ArrayList<Task>();
		ArrayList<Task> startingTomorrowTasks = new ArrayList<Task>();
		ArrayList<Task> startingWeekTasks = new ArrayList<Task>();
		ArrayList<Task> dueTodayTasks = new ArrayList<Task>();
		ArrayList<Task> dueTomorrowTasks = new ArrayList<Task>();
		ArrayList<Task> dueWeekTasks = new ArrayList<Task>();

		// Every category defaults to off, so a task is collected only under the categories whose
		// preference has been set true.
		boolean includeOverdue = (Boolean) app.getPreference(Boolean.FALSE, "digest.overdue");
		boolean includeStartingToday = (Boolean) app.getPreference(Boolean.FALSE, "digest.start_today");
		boolean includeStartingTomorrow = (Boolean) app.getPreference(Boolean.FALSE, "digest.start_tomorrow");
		boolean includeStartingWeek = (Boolean) app.getPreference(Boolean.FALSE, "digest.start_week");
		boolean includeDueToday = (Boolean) app.getPreference(Boolean.FALSE, "digest.due_today");
		boolean includeDueTomorrow = (Boolean) app.getPreference(Boolean.FALSE, "digest.due_tomorrow");
		boolean includeDueWeek = (Boolean) app.getPreference(Boolean.FALSE, "digest.due_week");

		// All windows are half-open. Today is [todayStart, tomorrowStart), tomorrow is
		// [tomorrowStart, tomorrowStart + 1 day), and the week is [todayStart, todayStart + 7
		// days), which covers today and the next six days.
		long todayStart = app.getFilterQuery().millis;
		long tomorrowStart = app.getSmartFilter().millis;
		long tomorrowEnd = app.getSmartFilter().plusDays(1).millis;
		long weekEnd = app.getFilterQuery().plusDays(7).millis;

		for (Task task : (Collection<Task>) app.tasksById.values())
		{
			if (task == null)
				continue;
			// Tasks with a reminder time and notes never enter the digest.
			if (task.reminderTime != null)
				continue;
			if (task.isNote)
				continue;

			if (task.startDate != null)
			{
				long startDate = task.startDate.millis;
				// When the week option is on and a start date falls inside the week, the task goes
				// only into the week list and skips the today and tomorrow checks.
				if (includeStartingWeek && startDate >= todayStart && startDate < weekEnd)
					// Include one item for the rest of the week
					startingWeekTasks.add(task);
				else if (includeStartingToday || includeStartingTomorrow)
				{
					// Otherwise, split into today and tomorrow
					if (includeStartingToday && startDate >= todayStart && startDate < tomorrowStart)
						startingTodayTasks.add(task);
					if (includeStartingTomorrow && startDate >= tomorrowStart && startDate < tomorrowEnd)
						startingTomorrowTasks.add(task);
				}
			}
			if (task.dueDate != null)
			{
				long dueDate = task.dueDate.millis;
				// Overdue is checked separately from the week, today and tomorrow branch, and
				// needs a due date strictly before todayStart.
				if (includeOverdue && dueDate < todayStart)
					overdueTasks.add(task);
				if (includeDueWeek && dueDate >= todayStart && dueDate < weekEnd)
					// Include one item for the rest of the week
					dueWeekTasks.add(task);
				else if (includeDueToday || includeDueTomorrow)
				{
					// Otherwise, split into today and tomorrow
					if (includeDueToday && dueDate >= todayStart && dueDate < tomorrowStart)
						dueTodayTasks.add(task);
					if (includeDueTomorrow && dueDate >= tomorrowStart && dueDate < tomorrowEnd)
						dueTomorrowTasks.add(task);
				}
			}
		}

		ArrayList<DigestItem> items = new ArrayList<DigestItem>();

		if (anyOnly)
		{
			// Any tasks for any digest item?
			if (overdueTasks.size() > 0 ||
			startingWeekTasks.size() > 0 || startingTodayTasks.size() > 0 || startingTomorrowTasks.size() > 0 ||
			dueWeekTasks.size() > 0 || dueTodayTasks.size() > 0 || dueTomorrowTasks.size() > 0)
			{
				// Only the size of the returned list matters here, so the placeholder carries no
				// title, tasks or key.
				items.add(new DigestItem(null, null, false, null));
			}
			return items;
		}

		if (overdueTasks.size() > 0)
		{
			items.add(new DigestItem(app.getString(R.string.DIGEST_OVERDUE), overdueTasks, false, ""));
		}

		// Today and tomorrow lists are merged into the week list, and the week flag is forced on,
		// so every start task goes through the same per-day grouping. For example, with only
		// start_today on and 2 matching tasks, both land under a single start heading for today.
		if (startingTodayTasks.size() > 0 || startingTomorrowTasks.size() > 0)
		{
			includeStartingWeek = true;
			startingWeekTasks.addAll(startingTodayTasks);
			startingWeekTasks.addAll(startingTomorrowTasks);
		}

		if (dueTodayTasks.size() > 0 || dueTomorrowTasks.size() > 0)
		{
			includeDueWeek = true;
			dueWeekTasks.addAll(dueTodayTasks);
			dueWeekTasks.addAll(dueTomorrowTasks);
		}

		if (includeDueWeek && dueWeekTasks.size() > 0)
		{
			// The tasks must be sorted before grouping. groupTasks fills the empty groups list and
			// returns the list that each group's filterStart and filterEnd index into.
			TaskGrouper.SpacerState sortSpec = new TaskGrouper.SpacerState();
			sortSpec.a = 0;
			sortSpec.b = 1;
			sortSpec.c = 0;
			sortSpec.d = 3;
			if (taskComparator == null)
				taskComparator = new SortComparator(6);
			Collections.sort(dueWeekTasks, taskComparator);
			ArrayList groups = new ArrayList();
			dueWeekTasks = TaskGrouper.groupTasks(3, sortSpec, groups, dueWeekTasks);
			Iterator itr = groups.iterator();
			while (itr.hasNext())
			{
				TaskGroup group = (TaskGroup) itr.next();
				// Each groupKey is parsed as epoch millis for a day, and the heading is built as
				// "datePart, d MMMM" inside the DIGEST_DUE_X format.
				Timestamp date = new Timestamp(Long.parseLong(group.groupKey));
				String datePart = app.formatDateLabel(date, false);
				String monthPart = DateFormat.format("d MMMM", date.toCalendar()).toString();
				String title = String.format(app.getString(R.string.DIGEST_DUE_X), datePart + ", " + monthPart);
				// filterEnd is inclusive, so the subList end adds 1; the false flag marks a due
				// item, while start items below pass true.
				items.add(new DigestItem(title, dueWeekTasks.subList(group.filterStart, group.filterEnd + 1), false, group.groupKey));
			}
		}

		if (includeStartingWeek && startingWeekTasks.size() > 0)
		{
			TaskGrouper.SpacerState sortSpec = new TaskGrouper.SpacerState();
			sortSpec.a = 0;
			sortSpec.b = 1;
			sortSpec.c = 0;
			sortSpec.d = 4;
			if (taskComparator == null)
				taskComparator = new SortComparator(6);
			Collections.sort(startingWeekTasks, taskComparator);
			ArrayList groups = new ArrayList();
			startingWeekTasks = TaskGrouper.groupTasks(4, sortSpec, groups, startingWeekTasks);
			Iterator itr = groups.iterator();
			while (itr.hasNext())
			{
				TaskGroup group = (TaskGroup) itr.next();
				Timestamp date = new Timestamp(Long.parseLong(group.groupKey));
				String datePart = app.formatDateLabel(date, false);
				String monthPart = DateFormat.format("d MMMM", date.toCalendar()).toString();
				String title = String.format(app.getString(R.string.DIGEST_START_X), datePart + ", " + monthPart);
				items.add(new DigestItem(title, startingWeekTasks.subList(group.filterStart, group.filterEnd + 1), true, group.groupKey));
			}
		}

		// The final order comes from SortComparator(22) and interleaves overdue, due and start
		// items.
		Collections.sort(items, new SortComparator(22));
		return items;
	}

	@Override
	public final void setupContentView()
	{
		rootView = new RTMWindowLayout(context);

		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		applyBackground(contentLayout);

		String title = RTMApplication.instance.getString(R.string.INTERFACE_DIGEST) + " (" +
				DateFormat.format("EEE, d MMM y", app.getFilterQuery().toCalendar()).toString() + ")";

		int topBarHeight = RTMMultiEditOverlay.TOP_BAR_HEIGHT;
		TopBarCancelView heading = new TopBarCancelView(context);
		heading.setText(title);
		heading.setCancelListener(this);
		contentLayout.addView(heading, ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);

		listContainer = new FrameLayout(context);
		contentLayout.addView(listContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		rootView.addView(contentLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// listContainer becomes the content container, the same frame into which onContentCreate
		// later moves the list view.
		contentContainer = listContainer;

		setContentView(rootView);
		attachToRoot(rootView, contentLayout);
	}

	@Override
	public final void onResult(RTMOverlayController controller, HashMap map, boolean finished)
	{
		listController.onResult(controller, map, finished);
	}

	/**
	 * Rebuilds the list from the current digest. Each item becomes a section, and its heading
	 * takes one extra row in the range count. For example, items of 3 and 2 tasks give filter
	 * ranges 0–2 and 3–4 and row ranges [0,3) and [4,6), with subIndex 0 and 1 and spanCount 1 and
	 * 2.
	 */
	public final void refreshDigest(boolean refreshListView)
	{
		ArrayList dueTasks = buildDigestItems(false);
		ArrayList groups = new ArrayList();
		ArrayList tasks = new ArrayList();
		int start = 0;
		int taskIdx = 0;
		int subIdx = 0;
		int spanIdx = 1;
		Iterator itr = dueTasks.iterator();
		while (itr.hasNext())
		{
			DigestItem item = (DigestItem) itr.next();
			TaskGroup group = new TaskGroup(item.title, 1);
			group.flagged = true;
			List bucket = item.tasks;
			int count = bucket.size();
			group.count = count;
			group.rangeStart = start;
			group.rangeEnd = start + count;
			group.subIndex = subIdx++;
			group.spanCount = spanIdx++;
			group.filterStart = taskIdx;
			taskIdx += count;
			group.filterEnd = taskIdx - 1;
			start += count + 1;
			groups.add(group);
			tasks.addAll(bucket);
		}

		// A task listed under more than one item, such as one both starting and due this week, has
		// its id recorded once in selectedIds, which is handed to the list controller at the end.
		HashMap selectedIds = new HashMap<String, String>();
		HashMap uniqueIds = new HashMap<String, String>();
		itr = tasks.iterator();
		while (itr.hasNext())
		{
			Task task = (Task) itr.next();
			if (uniqueIds.containsKey(task.taskId))
			{
				String taskId = task.taskId;
				selectedIds.put(taskId, taskId);
			}
			else
			{
				String taskId = task.taskId;
				uniqueIds.put(taskId, taskId);
			}
		}
		TaskListColumn listCtrl = listController;
		ArrayList groupList = listCtrl.groups;
		groupList.clear();
		groupList.addAll(groups);
		// The task lists are created on the first refresh and then cleared and refilled on each
		// later one.
		if (listCtrl.tasks == null)
		{
			listCtrl.tasks = new ArrayList<Task>();
			listCtrl.extraTasks = new ArrayList<Task>();
		}
		listCtrl.tasks.clear();
		listCtrl.tasks.addAll(tasks);
		// The view mode is set to 2 before selectDataList runs, and displayList is then pointed at
		// the freshly filled tasks list.
		listCtrl.viewMode = 2;
		int viewMode = listCtrl.viewMode;
		listCtrl.selectDataList(viewMode);
		ArrayList list = listCtrl.tasks;
		listCtrl.displayList = list;
		listCtrl.empty = (list == null) || (list.size() <= 0);
		listCtrl.adapter.setTasks(listCtrl.displayList);
		listCtrl.adapter.buildSections(groupList);
		// The adapter is told to redraw only when the caller asks for it.
		if (refreshListView)
		{
			listCtrl.adapter.notifyDataSetChanged();
		}
		listController.selectedIds = selectedIds;
	}

	@Override
	public final void onBackPressed()
	{
		// An overlay presented on top gets the first chance to consume the back press.
		if ((presentedController != null) && presentedController.handleBackPressed())
			return;
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		// The only view registered here is the heading's cancel control, so any click closes the
		// digest.
		finish();
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		// Clearing the toast delegate means undo toasts no longer call back into a destroyed
		// activity.
		UndoToastView.setToastDelegate(null);
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		// Undo toasts stop reporting to this activity while it is paused, and onResume registers
		// it again.
		UndoToastView.setToastDelegate(null);
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		UndoToastView.setToastDelegate(this);
	}
}
