/*
 * Builds the RemoteViews rows of one home-screen list widget. onDataSetChanged reads the widget's
 * type from the prefs, filters the app's tasks with a search query, drops notes and sorts them.
 * The week widget (type 8) then groups the tasks into day sections through buildSections; other
 * types group them with TaskGrouper. The tasks and sections fields carry that result to getCount
 * and getViewAt, which map flat list positions onto section header rows and task rows through
 * findSection. onCreate must run first, because it sets the app field that every other callback
 * dereferences.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.zenderex.MobileRTM.AppWidget.RTMWidgetListRemoteService;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Services.RTMAlertService;

import java.util.ArrayList;
import java.util.Collections;

import app.filter.SearchQuery;
import app.model.Contact;
import app.model.SortableList;
import app.model.Task;
import app.qualedex.AppUtils;
import app.rtm.TimedText;
import app.tasks.sort.SortComparator;
import app.tasks.sort.SortConstants;
import app.tasks.sort.SortSetting;
import app.tasks.sort.TaskGroup;
import app.tasks.sort.TaskGrouper;
import app.ui.DueDateGroups;
import app.widgets.AvatarMaskDrawable;
import search.TaskFilter;
import time.Timestamp;

/**
 * Rows of one list widget. The widget's settings are read from "WIDGET_LIST_PREFS" under keys
 * ending in the widget id.
 */
public final class ListWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
	private Context context;
	private int widgetId;
	private String widgetIdString;
	private RTMApplication app = null;
	/**
	 * Rows in display order. Null until the first full load, and set back to null when the app is
	 * not started, which makes getCount return 0.
	 */
	ArrayList<Task> tasks = null;
	/**
	 * Replaced on each full reload; when empty, no headers are drawn and positions map straight
	 * onto tasks.
	 */
	ArrayList<TaskGroup> sections = null;
	/**
	 * Returned by findSection when no section covers a position, so callers never get null.
	 */
	private final TaskGroup emptySection = new TaskGroup();
	/**
	 * Built on the first task row that has a repeatRule and reused for every later row.
	 */
	private AvatarMaskDrawable avatarDrawable = null;

	/**
	 * Scans the sections in order, and the first range that holds the position wins.
	 */
	private TaskGroup findSection(final int position) {
		// A section holds its header at rangeStart and its tasks up to rangeEnd.
		for (int i = 0, n = sections.size(); i < n; ++i) {
			final TaskGroup section = sections.get(i);
			if (position >= section.rangeStart && position <= section.rangeEnd) {
				return section;
			}
		}

		return emptySection;
	}

	public ListWidgetFactory(final Context context, final Intent intent) {
		this.context = context;
		// Without the extra, widgetId falls back to INVALID_APPWIDGET_ID; widgetIdString is the
		// suffix of each pref key and the key into widgetRefresh.
		widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		widgetIdString = String.valueOf(widgetId);
	}

	@Override public final void onCreate() {
		AppUtils.logVerboseMessage("RTMWidgetRemoteService", "onCreate " + widgetId);
		app = RTMApplication.getInstance();
	}

	@Override public final void onDestroy() {
		AppUtils.logVerboseMessage("RTMWidgetRemoteService", "onDestroy " + widgetId);
	}

	/**
	 * Sorts the tasks field in place and appends one TimedText per day, from the filter query's
	 * start onward, to sections; it relies on tasks already holding the filtered rows.
	 */
	private void buildSections(final SortableList filterList) {
		Timestamp when = app.getFilterQuery();
		ArrayList<TimedText> days = new ArrayList<TimedText>(7);

		String[] weekdayNames = app.getHelper().getWeekdayNames();

		for (int i = 0; i < 7; ++i) {
			String label;
			if (i == 0) {
				label = app.getString(R.string.GENERAL_TODAY);
			} else if (i == 1) {
				label = app.getString(R.string.GENERAL_TOMORROW);
			} else {
				label = weekdayNames[DueDateGroups.nextWeekday(when.getWeekday())];
			}

			days.add(new TimedText(label, when.millis));
			when = when.addDays(1);
		}

		// The loop leaves when seven days past the start, so afterLast is eight days past it and
		// the seventh bucket also takes tasks due on the following day.
		final Timestamp afterLast = when.addDays(1);

		// days.get(d).timestamp is the start of day d, so each boundary is the first instant after
		// a day: boundaries[0] is the start plus one day.
		final long afterToday = days.get(1).timestamp;
		final long afterTomorrow = days.get(2).timestamp;
		final long afterTwoDays = days.get(3).timestamp;
		final long afterThreeDays = days.get(4).timestamp;
		final long afterFourDays = days.get(5).timestamp;
		final long afterFiveDays = days.get(6).timestamp;
		final long afterEverything = afterLast.millis;

		final long[] boundaries = {afterToday, afterTomorrow, afterTwoDays, afterThreeDays, afterFourDays, afterFiveDays, afterEverything};

		String listId = filterList.getSortKey();
		// No sort key, or "4", takes the default order, as the main screen's week view does.
		if (listId == null || listId.equals("4")) {
			// The stored setting is parsed as an int: 1 maps to "3", 2 to "1", and any other value
			// to "2".
			final int mode = Integer.parseInt((String) app.getPreference("0", "set.tasks.sortorder"));
			listId = mode == 1 ? "3" : mode == 2 ? "1" : "2";
		}
		if (listId != null) {
			if (listId.equals("10") || listId.equals("3")) {
				// The sorter gets the same day boundaries that the counting below uses. A sort
				// key outside these pairs leaves the loaded order unchanged.
				Collections.sort(tasks, DueDateGroups.getComparator(boundaries, new SortComparator(SortConstants.comparator.getSortOption("3"))));
			} else if (listId.equals("8") || listId.equals("1")) {
				Collections.sort(tasks, DueDateGroups.getComparator(boundaries, new SortComparator(SortConstants.comparator.getSortOption("1"))));
			} else if (listId.equals("9") || listId.equals("2")) {
				Collections.sort(tasks, DueDateGroups.getComparator(boundaries, new SortComparator(SortConstants.comparator.getSortOption("2"))));
			}
		}

		final int[] counts = new int[7];
		final int nItems = tasks.size();
		for (int i = 0; i < nItems; ++i) {
			// An undated task becomes Long.MAX_VALUE, passes no boundary and is counted in no day.
			// Anything due before boundaries[0], overdue tasks included, counts as today. A task
			// due 2.5 days after the start fails boundaries[0] (1 day) and boundaries[1] (2 days)
			// and lands in counts[2].
			final long dueDate = tasks.get(i).dueDate == null ? Long.MAX_VALUE : tasks.get(i).dueDate.millis;
			for (int day = 0; day < 7; ++day) {
				if (dueDate < boundaries[day]) {
					++counts[day];
					break;
				}
			}
		}

		// Only days with tasks keep a section, each taking one header line plus its tasks.
		DueDateGroups.filterGroups(counts, days);
		sections.addAll(days);
	}

	@Override public final void onDataSetChanged() {
		// Before the app has started there is nothing to show; dropping tasks makes getCount
		// report 0 rows.
		if (!app.isStarted()) {
			tasks = null;
			return;
		}

		// The rows are rebuilt only when none are cached, when the app is still starting, or when
		// the refresh flag is set; otherwise the last result is kept.
		boolean needFullReload = false;
		if (!app.isStarted() || app.isStarting() || tasks == null) {
			needFullReload = true;
		}

		app.initTimeConstants();
		final Boolean needRefresh = RTMAlertService.widgetRefresh.get(widgetIdString);
		if (needRefresh != null && needRefresh.booleanValue()) {
			needFullReload = true;
		}

		if (needFullReload) {
			// The flag is cleared so that later calls reuse the cached rows until it is set again.
			RTMAlertService.widgetRefresh.remove(widgetIdString);

			final SharedPreferences prefs = app.getSharedPreferences("WIDGET_LIST_PREFS", Context.MODE_PRIVATE);

			String filterString = "(status:incomplete AND duebefore:tomorrow) AND NOT (isGiven:t AND NOT givenTo:me)";
			final int defaultSortOrder = Integer.parseInt((String) app.getPreference("0", "set.tasks.sortorder"));

			// Type 1 (the default) is the today filter, 2 a saved filter and list, 3 every task
			// with an empty query, and 8 the week view.
			int widgetType = prefs.getInt("widget_type_" + widgetIdString, 1);
			SortableList filterList = null;
			String filterId = "today";
			if (widgetType == 2) {
				filterId = "list";
				filterString = prefs.getString("widget_filter_" + widgetIdString, filterString);

				final String listId = prefs.getString("widget_listid_" + widgetIdString, null);
				// Without a stored list id, filterList stays null and the list-specific sort and
				// id suffix are skipped.
				if (listId != null) {
					filterList = (SortableList) app.listsById.get(listId);
				}
			} else if (widgetType == 3) {
				filterId = "all";
				filterList = app.getSmartListOrGroup("all");
				filterString = "";
			} else if (widgetType == 8) {
				filterList = app.getSmartListOrGroup("week");
				filterId = "week";
				filterString = "((status:incomplete AND dueBefore:\"7 days\") OR (status:completed AND completedwithin:\"1 week of today\")) AND NOT (isGiven:t AND NOT givenTo:me)";
			} else {
				filterList = app.getSmartListOrGroup("today");
			}

			if (filterList != null) {
				// The filter list's id is appended to filterId; filterId is passed to the
				// logical sort below.
				filterId = filterId + "::" + filterList.getId();
			}

			// Null tasks and notes are dropped before sorting, so positions count only the
			// rows shown.
			final ArrayList<Task> tasksCopy = new ArrayList<Task>();
			for (final Object found : new TaskFilter(app.tasksById, new SearchQuery(filterString).terms, true).search(true, false)) {
				final Task task = (Task) found;
				if (task != null && !task.isNote) {
					tasksCopy.add(task);
				}
			}

			// tasks must be assigned before buildSections, which sorts and counts this field
			// rather than tasksCopy.
			tasks = tasksCopy;

			// A fresh list, so headers from an earlier load never carry over.
			sections = new ArrayList<TaskGroup>();

			// the week widget groups tasks by day
			if (widgetType == 8) {
				buildSections(filterList);
				return ;
			}

			String listId = null;
			if (filterList != null) {
				listId = filterList.getSortKey();
			}

			// A null list id is passed as is; the fallback below applies when there is no option,
			// or when the key is unknown and no user is logged in.
			SortSetting sortOrder = SortConstants.comparator.getSortOption(listId);
			if (sortOrder == null || !sortOrder.hasKnownKey() && !RTMApplication.isLoggedIn) {
				// Maps the stored setting to a sort key: 1 to "3", 2 to "1", 4 to "4", and
				// anything else to "2". This is also used when the list's own order needs an
				// unlock.
				final String id = (defaultSortOrder == 1 ? "3" : defaultSortOrder == 2 ? "1" : defaultSortOrder == 4 ? "4" : "2");
				sortOrder = SortConstants.comparator.getSortOption(id);
			}

			if (sortOrder.sortOrders.size() == 0) {
				// Without sort options the list's own manual order decides.
				Collections.sort(tasksCopy, new SortComparator(sortOrder, filterList, filterId));
			} else {
				Collections.sort(tasksCopy, new SortComparator(sortOrder));
			}

			final TaskGrouper.SpacerState config = new TaskGrouper.SpacerState();
			config.a = 0;
			config.b = 1;
			config.c = 0;
			config.d = sortOrder.groupMode;

			// sections is handed to the grouper, and tasks takes the list it returns as the rows
			// to show.
			tasks = TaskGrouper.groupTasks(sortOrder.groupMode, config, sections, tasksCopy);
		}
	}

	@Override public final int getCount() {
		if (app.isStarted() && tasks != null) {
			final int size = tasks.size();
			// Each section adds one header row: 3 tasks today and 2 tomorrow give 5 + 2 = 7 rows.
			return (hasSections() ? size + sections.size() : size);
		}

		return 0;
	}

	private boolean hasSections() {
		return sections != null && sections.size() > 0;
	}

	@Override public final RemoteViews getViewAt(int position) {
		// Prefs are read on every row, so a size change shows on the next redraw.
		final SharedPreferences prefs = app.getSharedPreferences("WIDGET_LIST_PREFS", Context.MODE_PRIVATE);

		final int widgetSize = prefs.getInt("widget_size_" + widgetIdString, 4);
		// Size 6, the compact widget, selects the 2x2 row layout. Any other value, including the
		// default of 4, selects the standard row.
		final int stdLayout = (widgetSize == 6) ? R.layout.app_widget_row_2x2 : R.layout.app_widget_row;

		RemoteViews row = null;
		TaskGroup section = null;
		boolean isSectionHeader = false;

		if (hasSections()) {
			section = findSection(position);

			// Only the first position of a section's range is its header.
			if (section.rangeStart == position) {
				row = new RemoteViews(context.getPackageName(), R.layout.app_widget_section_row);
				isSectionHeader = true;
			} else {
				row = new RemoteViews(context.getPackageName(), stdLayout);
				// Task rows sit after one header line per section so far; spanCount counts
				// those headers. With 3 tasks today and 2 tomorrow, headers sit at 0 and 4,
				// and position 5 maps to task 5 - 2 = 3.
				position = position - section.spanCount;
			}
		} else {
			row = new RemoteViews(context.getPackageName(), stdLayout);
		}

		final Intent fillInIntent = new Intent();
		if (isSectionHeader) {
			row.setTextViewText(R.id.widget_xy_section_label, section.label);
			row.setOnClickFillInIntent(R.id.widget_xy_row, fillInIntent);
		} else {
			final boolean hasDate = (widgetSize != 6);

			// A position past the end of tasks, as with emptySection's range, gets the blank row
			// below.
			if (tasks != null && position < tasks.size()) {
				final Task task = tasks.get(position);
				final ArrayList notes = app.getNotes(task.seriesId);
				final boolean hasNotes = (notes != null && notes.size() > 0);

				row.setTextViewText(R.id.widget_xy_row_taskname, task.name);
				row.setImageViewResource(R.id.widget_xy_row_prio, RTMAlertService.priorityIcon(task.getPriorityName()));
				if (task.parentTaskId != null) {
					row.setViewVisibility(R.id.widget_xy_row_subtask, View.VISIBLE);
				} else {
					row.setViewVisibility(R.id.widget_xy_row_subtask, View.GONE);
				}

				if (hasNotes) {
					// The note icon is shown only in layouts that have a date, which excludes
					// the compact size.
					row.setViewVisibility(R.id.widget_xy_row_note, hasDate ? View.VISIBLE : View.GONE);
				} else {
					row.setViewVisibility(R.id.widget_xy_row_note, View.GONE);
				}

				// Avatar
				if (task.repeatRule == null) {
					row.setViewVisibility(R.id.widget_xy_row_avatar, View.GONE);
				} else {
					if (avatarDrawable == null) {
						avatarDrawable = new AvatarMaskDrawable(app.getResources(), 5.0F);
					}

					final Contact contact = (Contact) app.contactsById.get(task.repeatRule);
					RTMWidgetListRemoteService.setupListIcon(app, row, contact, avatarDrawable, R.id.widget_xy_row_avatar, 5.0F);
				}

				if (task.dueDate != null) {
					final long dueDate = task.dueDate.millis;
					final long now = app.baseMillis;
					final long nowTime = new Timestamp().millis;

					// The first test that matches picks the colour. Recurring tasks count as
					// overdue against the current time, others against app.baseMillis; a
					// non-recurring task due between baseMillis and endTime gets the today blue.
					final int dateColor = ((task.isRecurring && dueDate < nowTime) || dueDate < now) ?  0xFFEB5200 : // OVERDUE
											(dueDate >= now && dueDate < app.endTime) ? 0xFF246ED6 : // TODAY
											(dueDate < app.tomorrowMillis) ? 0xFF6E6E6E : // TOMORROW
											(dueDate < app.dayAfterMillis) ? 0xFF797979 : // AFTERTOMORROW
											(dueDate < app.threeDaysMillis) ? 0xFF858585 : // 3RD DAY
											(dueDate < app.fourDaysMillis) ? 0xFF919191 : // 4TH DAY
											(dueDate < app.fiveDaysMillis) ? 0xFF9D9D9D : // 5TH DAY
											(dueDate < app.sixDaysMillis) ? 0xFFA8A8A8 : // 6TH DAY
											0xFFB1B1B1;		 					// 7DAYS

					// Overdue dates are always formatted with false; otherwise the flag follows
					// isRecurring.
					if (dueDate < now) {
						row.setTextViewText(R.id.widget_xy_row_date, app.formatDate(task.dueDate, false));
					} else {
						row.setTextViewText(R.id.widget_xy_row_date, app.formatDate(task.dueDate, (task.isRecurring)));
					}

					row.setTextColor(R.id.widget_xy_row_date, dateColor);
				} else {
					row.setTextViewText(R.id.widget_xy_row_date, "");
				}

				// These extras are merged into the widget's pending-intent template, so tapping
				// the row opens this task.
				fillInIntent.putExtra("c_launchTo", 1);
				fillInIntent.putExtra("c_itemId", task.taskId);
				fillInIntent.putExtra("fromLauncher", true);
				fillInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				row.setOnClickFillInIntent(R.id.widget_xy_row, fillInIntent);
			} else {
				// empty list like all completed
				row.setTextViewText(R.id.widget_xy_row_taskname, "");
				row.setImageViewResource(R.id.widget_xy_row_prio, RTMAlertService.priorityIcon("PN"));
				row.setTextViewText(R.id.widget_xy_row_date, "");
				row.setViewVisibility(R.id.widget_xy_row_subtask, View.GONE);
				// A blank fill-in intent keeps the row's click on the template with no task id.
				row.setOnClickFillInIntent(R.id.widget_xy_row, fillInIntent);
			}
		}

		return row;
	}

	@Override public final RemoteViews getLoadingView() {
		return new RemoteViews(context.getPackageName(), R.layout.app_widget_loading_row);
	}

	@Override public final int getViewTypeCount() {
		// Header rows and task rows use different layouts; a widget without sections only uses its
		// task row layout.
		return hasSections() ? 2 : 1;
	}

	@Override public final long getItemId(final int position) {
		return position;
	}

	@Override public final boolean hasStableIds() {
		return true;
	}
}
