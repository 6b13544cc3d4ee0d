package com.zenderex.MobileRTM.AppWidget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenderex.MobileRTM.Controllers.WeekdayUtils;
import com.zenderex.MobileRTM.C2DMFlags;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Services.RTMAlertService;
import com.zenderex.MobileRTM.Views.drawables.RoundedAvatarDrawable;
import com.zenderex.MobileRTM.Views.drawables.RoundedBitmapDrawable;
import com.zenderex.MobileRTM.AppContainer;
import com.zenderex.MobileRTM.grouping.SectionHeader;
import com.zenderex.MobileRTM.grouping.SortConfig;
import com.zenderex.MobileRTM.graphics.ColorUtils;
import com.zenderex.MobileRTM.model.FilterList;
import com.zenderex.MobileRTM.model.ListRecord;
import com.zenderex.MobileRTM.model.NoteRecord;
import com.zenderex.MobileRTM.model.TaskRecord;
import com.zenderex.MobileRTM.model.UserRecord;
import com.zenderex.MobileRTM.listing.ListProcessor;
import com.zenderex.MobileRTM.listing.Section;
import com.zenderex.MobileRTM.listing.SortOrder;
import com.zenderex.MobileRTM.listing.SortOrderRegistry;
import com.zenderex.MobileRTM.listing.TaskSorter;
import com.zenderex.MobileRTM.query.TaskListLoader;
import com.zenderex.MobileRTM.query.TaskQuery;
import com.zenderex.locations.MonitoredLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RTMWidgetRemoteService extends RemoteViewsService {
	public static Bitmap toBitmap(final Drawable d) {
		// A BitmapDrawable gives back its own bitmap rather than a newly drawn one.
		if (d instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable)d;
			if (bd.getBitmap() != null) {
				return bd.getBitmap();
			}
		}

		Bitmap b;
		int w = d.getIntrinsicWidth(), 
			h = d.getIntrinsicHeight();
		if ((w > 0) && (h > 0)) {
			b = Bitmap.createBitmap(w, h, 
				Bitmap.Config.ARGB_8888);
		} else {
			b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // one pixel for drawables without an intrinsic size
		}
	
		final Canvas canvas = new Canvas(b);
		// The drawable is stretched to the bitmap size, which may be 1x1.
		d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		d.draw(canvas);

		return b;
	}

	public static void loadAvatar(final RTMApplication app, final RemoteViews row,
						   final UserRecord rec, 
						   RoundedAvatarDrawable d,
						   final int viewId, final float cornerRadius) {
		if (d == null) {
			d = new RoundedAvatarDrawable(app.getResources(), cornerRadius);
		}

		// With no user record, the view is left as the layout set it.
		if (rec != null) {
			// The placeholder is tinted with the user's color and shown right away. The downloaded
			// image replaces it if it arrives, and on an error the placeholder stays.
			final PorterDuffColorFilter cf = new PorterDuffColorFilter(ColorUtils.colorFor(rec.colorId), PorterDuff.Mode.SRC_ATOP);
			d.setColorFilter(cf);
			row.setImageViewBitmap(viewId, toBitmap(d));
			row.setViewVisibility(viewId, View.VISIBLE);

			final ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
				@Override public final void onResponse(final ImageLoader.ImageContainer response, final boolean isImmediate) {
					final Bitmap b = response.getBitmap();
					if (b != null) {
						final RoundedBitmapDrawable drawable = new RoundedBitmapDrawable(b, cornerRadius);
						row.setImageViewBitmap(viewId, toBitmap(drawable));
						row.setViewVisibility(viewId, View.VISIBLE);
					}
				}
				@Override public final void onErrorResponse(final VolleyError error) {
				}
			};

			final ImageLoader avatarLoader = AppContainer.get(app).getImageLoader();
			avatarLoader.a(rec.getAvatarUrl(), listener, 0, 0, ImageView.ScaleType.CENTER, true);
		}
	}

	@Override public RemoteViewsFactory onGetViewFactory(final Intent intent) {
		return new WidgetViewsFactory(getApplicationContext(), intent);
	}
	
	final class WidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {
		private Context context;
		private int widgetId;
		private String widgetIdString;
		private RTMApplication app = null;
		ArrayList<TaskRecord> tasks = null;
		ArrayList<Section> sections = null;
		private final Section emptySection = new Section();
		private RoundedAvatarDrawable avatarDrawable = null;
		
		private Section findSection(final int position) {
			for (int i = 0, n = sections.size(); i < n; ++i) {
				final Section section = sections.get(i);
				if (section.contains(position)) {
					return section;
				}
			}

			// Returning emptySection when no section holds the position means callers never get
			// null.
			return emptySection;
		}

		public WidgetViewsFactory(final Context context, final Intent intent) {
			this.context = context;
			// A missing extra leaves widgetId as INVALID_APPWIDGET_ID, and the preference keys are
			// then built from that value.
			widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			widgetIdString = String.valueOf(widgetId);
		}
		
		@Override public final void onCreate() {
			C2DMFlags.log("RTMWidgetRemoteService", "onCreate " + widgetId);
			app = RTMApplication.getInstance();
		}

		@Override public final void onDestroy() {
			C2DMFlags.log("RTMWidgetRemoteService", "onDestroy " + widgetId);
		}

		private TaskSorter sorter = null;

		private TaskSorter getSorter(final long[] boundaries, final Comparator<TaskRecord> comparator) {
			// The sorter is created once and has its boundaries and comparator reset on every
			// call.
			if (sorter == null) {
				sorter = new TaskSorter();
			}

			sorter.setBoundaries(boundaries);
			sorter.setComparator(comparator);
			return sorter;
		}

		private void buildSections(final FilterList filterList) {
			MonitoredLocation when = app.getFilterQuery();
			ArrayList<SectionHeader> days = new ArrayList<SectionHeader>(7);
			
			String[] weekdayNames = app.getHelper().getWeekdayNames();
					
			for (int i = 0; i < 7; ++i) {
				String label;
				if (i == 0) {
					label = app.getString(R.string.GENERAL_TODAY);
				} else if (i == 1) {
					label = app.getString(R.string.GENERAL_TOMORROW);
				} else {
					label = weekdayNames[WeekdayUtils.weekdayIndex(when.getDayOfWeek())];
				}
				
				days.add(new SectionHeader(label, String.valueOf(when.getDayOfMonth()), i, when.getMillis()));
				when = when.plusDays(1);
			}
			
			// After the loop, when is already seven days past today, so afterLast is eight days
			// out and the last section takes everything before it.
			final MonitoredLocation afterLast = when.plusDays(1);
			
			final long afterToday = days.get(1).startMillis;
			final long afterTomorrow = days.get(2).startMillis;
			final long afterTwoDays = days.get(3).startMillis;
			final long afterThreeDays = days.get(4).startMillis;
			final long afterFourDays = days.get(5).startMillis;
			final long afterFiveDays = days.get(6).startMillis;
			final long afterEverything = afterLast.getMillis();
			
			final long[] boundaries = {afterToday, afterTomorrow, afterTwoDays, afterThreeDays, afterFourDays, afterFiveDays, afterEverything}; 

			final String listId = filterList.g();
			if (listId != null) {
				if (listId.equals("10") || listId.equals("3")) {
					// The sorter gets the same day boundaries that the counting below uses. A list
					// id outside these pairs leaves the loaded order unchanged.
					Collections.sort(tasks, getSorter(boundaries, new ListProcessor.OrderComparator(SortOrderRegistry.getInstance().byId("3"))));
				} else if (listId.equals("8") || listId.equals("1")) {
					Collections.sort(tasks, getSorter(boundaries, new ListProcessor.OrderComparator(SortOrderRegistry.getInstance().byId("1"))));					
				} else if (listId.equals("9") || listId.equals("2")) {
					Collections.sort(tasks, getSorter(boundaries, new ListProcessor.OrderComparator(SortOrderRegistry.getInstance().byId("2"))));					
				}				
			}
				
			int position = 0, sectionIndex = 0, sectionNumber = 1, taskNumber = 0;
					
			final int nItems = tasks.size();
			for (int i = 0; i < nItems; ++i) {
				final TaskRecord rec = tasks.get(i);
				final long dueDate = rec.due.getMillis();
				// Overdue tasks fall into the first (today) bucket. Tasks due on or after
				// afterEverything are not counted in any section.
				if (dueDate < afterToday) {
					++days.get(0).taskCount;
				} else if (dueDate < afterTomorrow) {
					++days.get(1).taskCount;
				} else if (dueDate < afterTwoDays) {
					++days.get(2).taskCount;
				} else if (dueDate < afterThreeDays) {
					++days.get(3).taskCount;
				} else if (dueDate < afterFourDays) {
					++days.get(4).taskCount;
				} else if (dueDate < afterFiveDays) {
					++days.get(5).taskCount;
				} else if (dueDate < afterEverything) {
					++days.get(6).taskCount;
				}
			}
					
			// Only days with tasks get a section, each taking one header line plus its tasks. With
			// counts 3, 0, 2, headers land at 0 and 4, the sections end at 3 and 6, and the task
			// ranges are 0..2 and 3..4.
			for (int i = 0, n = days.size(); i < n; ++i) {
				final SectionHeader h = days.get(i);
				if (h.taskCount > 0) {
					h.headerPosition = position;
					h.endPosition = (position + h.taskCount);
					h.itemCount = h.taskCount;
					h.sectionIndex = (sectionIndex);
					h.headerOffset = (sectionNumber);
					// firstTask and lastTask are counted in sequence, so they only match the list
					// when the tasks of each day sit together in day order.
					h.firstTask = taskNumber;
					taskNumber += h.taskCount;
					h.lastTask = taskNumber - 1;
					++sectionNumber;
					position += h.taskCount + 1;	// header takes one line
					++sectionIndex;
					sections.add(h);
				}
			}
		}

		@Override public final void onDataSetChanged() {
			// Clearing tasks makes getCount return 0 until the data is ready.
			if (!app.isSyncing()) {
				tasks = null;
				return;
			}

			boolean needFullReload = false;
			if (!app.isSyncing() || app.isRunning() || tasks == null) {
				needFullReload = true;
			}

			app.initTimeConstants();
			// A refresh flag for this widget forces a reload even when the cached tasks would
			// otherwise be reused. The flag is cleared only when a reload happens.
			final Boolean needRefresh = RTMAlertService.widgetRefresh.get(widgetIdString);
			if (needRefresh != null && needRefresh.booleanValue()) {
				needFullReload = true;
			}

			if (needFullReload) {
				RTMAlertService.widgetRefresh.remove(widgetIdString);

				final SharedPreferences idPrefs = app.getSharedPreferences("WIDGET_ID_PREFS", Context.MODE_PRIVATE);
				final SharedPreferences prefs = app.getSharedPreferences("WIDGET_PREFS", Context.MODE_PRIVATE);
				final ConcurrentHashMap<String, ListRecord> listRecords = app.listsById;

				final String keyId = "widget_listid_" + widgetIdString;
				final String keyFilter = "widget_filter_" + widgetIdString;
				String filterString = "(status:incomplete AND duebefore:tomorrow) AND NOT (isGiven:t AND NOT givenTo:me)";
				// Integer.parseInt throws if the stored setting is not a plain integer.
				final int defaultSortOrder = Integer.parseInt((String)app.getSetting((Object) "0", "set.tasks.sortorder"));

				// Widget type 1 is the default and shows today's tasks. Type 2 uses the filter and
				// list stored for this widget, type 3 has no filter, and type 8 shows the week.
				int widgetType = idPrefs.getInt(widgetIdString, 1);
				FilterList filterList = null;
				String filterId = "today";
				if (widgetType == 2) {
					filterId = "list";
					filterString = prefs.getString(keyFilter, filterString);

					final String listId = prefs.getString(keyId, null);
					if (listId != null) {
						filterList = listRecords.get(listId);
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
					// The filter list's key is appended to filterId; filterId is passed to the
					// logical sort below.
					filterId = filterId + "::" + filterList.b();
				}

				final ConcurrentHashMap<String, TaskRecord> taskRecords = app.tasksById;
				final TaskQuery tq = new TaskQuery(filterString);
				TaskListLoader loader = new TaskListLoader(taskRecords, tq.compile(), "name", true);
				tasks = loader.load();

				final ArrayList<TaskRecord> tasksCopy = new ArrayList<TaskRecord>();
				// Null and hidden tasks are dropped before sorting, so positions count only
				// visible tasks.
				for (final TaskRecord taskRecord : tasks) {
					if (taskRecord != null && !taskRecord.hidden) {
						tasksCopy.add(taskRecord);
					}
				}
				
				tasks = tasksCopy;

				sections = new ArrayList<Section>();
				
				// the week widget groups tasks by day
				if (widgetType == 8) {
					buildSections(filterList);
					return ;
				}
				
				String listId = null;
				if (filterList != null) {
					listId = filterList.g();
				}

				SortOrder sortOrder = SortOrderRegistry.getInstance().byId(listId);
				if (sortOrder == null || !sortOrder.isAlwaysAvailable() && !RTMApplication.isLoggedIn) {					
					// Maps the stored setting to a registry id: 1 to "3", 2 to "1", 4 to "4", and
					// anything else to "2". This is also used when the list's own order needs an
					// unlock.
					final String id = (defaultSortOrder == 1 ? "3" : defaultSortOrder == 2 ? "1" : defaultSortOrder == 4 ? "4" : "2"); 
					sortOrder = SortOrderRegistry.getInstance().byId(id);
				}

				if (sortOrder.isLogical()) {
					ListProcessor.sortByLogicalOrder(tasksCopy, sortOrder, filterList, filterId);
				} else {
					ListProcessor.sortByStandardOrder(tasksCopy, sortOrder);
				}
				
				final SortConfig config = new SortConfig();
				config.startPosition = 0;
				// Each section gets one header row, counted from position 0.
				config.headerRows = 1;
				config.offset = 0;
				config.sectionType = sortOrder.sectionType;
				
				tasks = ListProcessor.processList(sortOrder.sectionType, config, sections, tasksCopy);
			}
		}

		@Override public final int getCount() {
			if (app.isSyncing() && tasks != null) {
				final int size = tasks.size();
				// Adds one row per section header on top of the task rows.
				return (hasSections() ? size + sections.size() : size);
			}

			return 0;
		}

		private boolean hasSections() {
			return sections != null && sections.size() > 0;
		}
		
		@Override public final RemoteViews getViewAt(int position) {
			final String layoutKey = "widget_size_" + widgetIdString;
			final SharedPreferences prefs = app.getSharedPreferences("WIDGET_PREFS", Context.MODE_PRIVATE);

			final int widgetSize = prefs.getInt(layoutKey, 2);
			// Size 1 selects the 2x2 row layout. Any other value, including the default of 2,
			// selects the standard row.
			final int stdLayout = (widgetSize == 1) ? R.layout.app_widget_row_2x2 : R.layout.app_widget_row;
			
			RemoteViews row = null;
			Section section = null;
			boolean isSectionHeader = false;
			
			if (hasSections()) {
				section = findSection(position);
				
				if (section.headerPosition == position) {
					row = new RemoteViews(context.getPackageName(), R.layout.app_widget_section_row);
					isSectionHeader = true;
				} else {
					row = new RemoteViews(context.getPackageName(), stdLayout);
					// Task rows sit after one header line per section so far; headerOffset counts
					// those headers. With 3 tasks today and 2 tomorrow, headers sit at 0 and 4,
					// and position 5 maps to task 5 - 2 = 3.
					position = position - section.headerOffset;
				}
			} else {
				row = new RemoteViews(context.getPackageName(), stdLayout);
			}

			final Intent fillInIntent = new Intent();
			if (isSectionHeader) {
				row.setTextViewText(R.id.widget_xy_section_label, section.label);
				row.setOnClickFillInIntent(R.id.widget_xy_row, fillInIntent);
			} else {
				final boolean hasDate = (widgetSize != 1);
				
				// Positions past the end of the list get a blank row with the "PN" priority icon
				// and an empty click intent.
				if (tasks != null && position < tasks.size()) {
					final TaskRecord task = tasks.get(position);
					final ArrayList<NoteRecord> notes = app.getNotes(task.id);
					final boolean hasNotes = (notes != null && notes.size() > 0);

					row.setTextViewText(R.id.widget_xy_row_taskname, task.name);
					row.setImageViewResource(R.id.widget_xy_row_prio, RTMAlertService.priorityIcon(task.getPriority()));
					if (task.parentId != null) {
						row.setViewVisibility(R.id.widget_xy_row_subtask, View.VISIBLE);
					} else {
						row.setViewVisibility(R.id.widget_xy_row_subtask, View.GONE);
					}

					if (hasNotes) {
						// The note icon is shown only in layouts that have a date, which excludes
						// the 2x2 size.
						row.setViewVisibility(R.id.widget_xy_row_note, hasDate ? View.VISIBLE : View.GONE);
					} else {
						row.setViewVisibility(R.id.widget_xy_row_note, View.GONE);
					}

					// Avatar
					if (task.assignedTo == null) {
						row.setViewVisibility(R.id.widget_xy_row_avatar, View.GONE);
					} else {
						// One avatar drawable is reused for every row, and each call changes its
						// color filter.
						if (avatarDrawable == null) {
							avatarDrawable = new RoundedAvatarDrawable(app.getResources(), 5.0F);
						}

						final UserRecord contact = (UserRecord) RTMApplication.getInstance().contactsById.get(task.assignedTo);
						loadAvatar(app, row, contact, avatarDrawable, R.id.widget_xy_row_avatar, 5.0F);
					}

					if (task.due != null) {
						final long dueDate = task.due.getMillis();
						final long now = app.baseMillis;
						final long nowTime = MonitoredLocation.now().getMillis();
						
						// A task counts as overdue when its due time has passed, or when its date
						// is before today's start even if it has no time.
						final int dateColor = ((task.hasDueTime && dueDate < nowTime) || dueDate < now) ?  0xFFEB5200 : // OVERDUE
												(dueDate >= now && dueDate < app.endTime) ? 0xFF246ED6 : // TODAY
												(dueDate < app.lastUpdateTime) ? 0xFF6E6E6E : // TOMORROW
												(dueDate < app.dayAfterMillis) ? 0xFF797979 : // AFTERTOMORROW
												(dueDate < app.lastPollTime) ? 0xFF858585 : // 3RD DAY
												(dueDate < app.fourDaysMillis) ? 0xFF919191 : // 4TH DAY
												(dueDate < app.fiveDaysMillis) ? 0xFF9D9D9D : // 5TH DAY
												(dueDate < app.lastWriteTime) ? 0xFFA8A8A8 : // 6TH DAY
												0xFFB1B1B1;		 					// 7DAYS
						
						// Overdue dates are formatted without the time.
						if (dueDate < now) {
							row.setTextViewText(R.id.widget_xy_row_date, app.formatDate(task.due, false));	
						} else {
							row.setTextViewText(R.id.widget_xy_row_date, app.formatDate(task.due, (task.hasDueTime)));	
						}

						row.setTextColor(R.id.widget_xy_row_date, dateColor);
					} else {
						row.setTextViewText(R.id.widget_xy_row_date, "");						
					}

					fillInIntent.putExtra("c_launchTo", 1);
					fillInIntent.putExtra("c_itemId", task.getItemId());
					fillInIntent.putExtra("fromLauncher", true);
   					fillInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					row.setOnClickFillInIntent(R.id.widget_xy_row, fillInIntent);
				} else {
					// empty list like all completed
					row.setTextViewText(R.id.widget_xy_row_taskname, "");
					row.setImageViewResource(R.id.widget_xy_row_prio, RTMAlertService.priorityIcon("PN"));
					row.setTextViewText(R.id.widget_xy_row_date, "");
					row.setViewVisibility(R.id.widget_xy_row_subtask, View.GONE);
					row.setOnClickFillInIntent(R.id.widget_xy_row, fillInIntent);
				}
			}

			return row;
		}

		@Override public final RemoteViews getLoadingView() {
			return new RemoteViews(context.getPackageName(), R.layout.app_widget_loading_row);
		}

		@Override public final int getViewTypeCount() {
			// With sections there are two row kinds, headers and tasks.
			return hasSections() ? 2 : 1;
		}

		@Override public final long getItemId(final int position) {
			return position;
		}

		@Override public final boolean hasStableIds() {
			return true;
		}
	}
}
