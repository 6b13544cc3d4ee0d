/*
 * Rebuilds the RemoteViews of the scrollable task-list widgets named in the start intent. It first
 * loads the task lists that are neither archived nor deleted. Then, for each requested widget id
 * marked true in WIDGET_LIST_PREFS, it picks a title and tap targets by widget type and shows
 * either the list or a lockout panel. It attaches RTMWidgetListRemoteService as the list's remote
 * adapter, pushes the views, and then signals a data change so the rows reload.
 */
package com.zenderex.MobileRTM.Services;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.zenderex.MobileRTM.AppWidget.RTMAppWidgetProvider;
import com.zenderex.MobileRTM.AppWidget.RTMWidgetListRemoteService;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.qualedex.ItemMap;

import java.util.ArrayList;

import database.DatabaseHolder;
import database.DatabaseOperationController;
import database.RtmDatabaseHelper;

import app.model.TaskList;

import time.Timestamp;

public class RTMListWidgetService extends Service
{
	@Override
	public final IBinder onBind(Intent intent)
	{
		// The service is only started, never bound.
		return null;
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId)
	{

		SharedPreferences prefs = getSharedPreferences("WIDGET_LIST_PREFS", Context.MODE_PRIVATE);
		// A null intent, as on a restart with no intent to deliver, skips all work and goes
		// straight to the super call.
		if (intent != null)
		{
			{
				// Load the current task lists that are neither archived nor deleted
				final Handler mDatabaseHandler = DatabaseOperationController.handler;
				SQLiteDatabase db = DatabaseHolder.writer.dbHelper.getWritableDatabase();
				ArrayList latestTaskIds = new ArrayList();
				String query = RtmDatabaseHelper.buildLatestVersionQuery("list", "id");
				Cursor cursor = db.rawQuery(query, null);
				ItemMap<TaskList> listsById = new ItemMap<>();
				// Only lists with neither dateArchived nor dateDeleted go into listsById. A type 2
				// widget whose list was archived therefore finds no entry and gets an empty title.
				// latestTaskIds collects column 0 of each kept row.
				while (cursor.moveToNext())
				{
					TaskList list2 = new TaskList(cursor);
					if (list2.dateArchived == null && list2.dateDeleted == null) {
						listsById.put(list2.id, list2);
						latestTaskIds.add(cursor.getString(0));
					}
				}
				cursor.close();

				RTMApplication app = RTMApplication.instance;
				final boolean isPro = app.isProActive();
				// The isLockout extra forces the sign-in lockout panel, whatever the pro status.
				final boolean forceLockout = intent.getBooleanExtra("isLockout", false);

				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
				int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
				for (int id = 0; id < appWidgetIds.length; ++id)
				{
					final int appWidgetId = appWidgetIds[id];
					String widgetIdStr = String.valueOf(appWidgetId);
					// Only widget ids whose widget_id_<id> flag is true in WIDGET_LIST_PREFS are
					// rebuilt.
					if (false == prefs.getBoolean("widget_id_" + widgetIdStr, false))
						continue; // Do nothing
					RemoteViews rv = new RemoteViews(this.getPackageName(), R.layout.app_widget_scrollable);
					// Widget types: 1 today, 2 single list, 3 all tasks, 8 this week
					final int type = prefs.getInt("widget_type_" + widgetIdStr, 1);

					String listId = prefs.getString("widget_listid_" + widgetIdStr, null);

					String listName = "";
					String listTitle = "";
					// Type 2 shows its list's name, or an empty title when there is no list id or
					// the list is not live. Types 3 and 8 use fixed strings. Any other type,
					// including 1 and unknown values, shows Today followed by the month and day.
					if (type == 2)
					{
						if (listId != null)
						{
							TaskList list = listsById.get(listId);
							if (list != null)
							{
								listName = list.getName(); 
							}
						}
						listTitle = listName;
					}
					else if (type == 3)
					{
						listTitle = listName = this.getString(R.string.GENERAL_ALL_TASKS);
					}
					else if (type == 8)
					{
						listTitle = listName = this.getString(R.string.GENERAL_THIS_WEEK);
					}
					else
					{
						Timestamp now = new Timestamp();
						listTitle = this.getString(R.string.GENERAL_TODAY) + ", " + app.formatMonthDay(now);
					}

					// Specify the service to provide data for the collection widget, with the
					// appWidgetId embedded in the data.
					final Intent interactionIntent = new Intent(this, RTMWidgetListRemoteService.class);
					// Putting the intent's own URI into its data makes each widget's adapter
					// intent distinct. Intent equality ignores extras, so without this the widgets
					// could share one adapter.
					interactionIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					interactionIntent
							.setData(Uri.parse(interactionIntent.toUri(Intent.URI_INTENT_SCHEME)));
					final PendingIntent mainAppPendingIntent = RTMAppWidgetProvider.dashboardIntent(app);
					rv.setOnClickPendingIntent(R.id.widget_btn_cow, mainAppPendingIntent);

					PendingIntent pendingIntent = null;
					// Type 2 without a list id fails the middle condition and falls to the today
					// branch. Each branch gives the add-task button the same kind of intent, with
					// true instead of false.
					if (type == 8)
					{
						pendingIntent = RTMAppWidgetProvider.weekIntent(app, false);
						rv.setOnClickPendingIntent(R.id.widget_btn_tasklist, pendingIntent);
						rv.setOnClickPendingIntent(R.id.widget_touch_outline_frame, pendingIntent);
						rv.setOnClickPendingIntent(R.id.widget_btn_add_task,
								RTMAppWidgetProvider.weekIntent(app, true));
					}
					else if (type != 1 && (type == 3 || listId != null))
					{
						if (type == 3)
						{
							pendingIntent = RTMAppWidgetProvider.allTasksIntent(app, false);
							rv.setOnClickPendingIntent(R.id.widget_btn_tasklist, pendingIntent);
							rv.setOnClickPendingIntent(R.id.widget_touch_outline_frame, pendingIntent);
							rv.setOnClickPendingIntent(R.id.widget_btn_add_task,
									RTMAppWidgetProvider.allTasksIntent(app, true));
						}
						else if (type == 2)
						{
							pendingIntent = RTMAppWidgetProvider.listIntent(app, listId, false);
							rv.setOnClickPendingIntent(R.id.widget_btn_tasklist, pendingIntent);
							rv.setOnClickPendingIntent(R.id.widget_touch_outline_frame, pendingIntent);
							rv.setOnClickPendingIntent(R.id.widget_btn_add_task,
									RTMAppWidgetProvider.listIntent(app, listId, true));
						}
					}
					else
					{
						pendingIntent = RTMAppWidgetProvider.todayIntent(app, false);
						rv.setOnClickPendingIntent(R.id.widget_btn_tasklist, pendingIntent);
						rv.setOnClickPendingIntent(R.id.widget_touch_outline_frame, pendingIntent);
						rv.setOnClickPendingIntent(R.id.widget_btn_add_task,
								RTMAppWidgetProvider.todayIntent(app, true));
					}

					// Rows clicked in the list fill in this template, which is the same intent as
					// the title tap. It is not set when lockout is forced.
					if (forceLockout == false)
						rv.setPendingIntentTemplate(R.id.widget_xy_listview, pendingIntent);

					// The outline frame is set VISIBLE and then GONE, and the later call wins.
					// When locked out, forceLockout alone decides the text: the sign-in text if
					// true, otherwise the upgrade text, which links to goProIntent.
					if (forceLockout == false && isPro)
					{
						rv.setOnClickPendingIntent(R.id.widget_lockout_container,
								RTMAppWidgetProvider.dashboardIntent(app));
						rv.setViewVisibility(R.id.widget_touch_outline_frame, View.VISIBLE);
						rv.setViewVisibility(R.id.widget_btn_cow, View.GONE);
						rv.setViewVisibility(R.id.widget_btn_tasklist, View.VISIBLE);
						rv.setViewVisibility(R.id.widget_btn_add_task, View.VISIBLE);
						rv.setViewVisibility(R.id.widget_lockout_container, View.GONE);
						rv.setViewVisibility(R.id.widget_tasks_empty, View.VISIBLE);
						rv.setViewVisibility(R.id.widget_xy_listview, View.VISIBLE);
						rv.setViewVisibility(R.id.widget_touch_outline_frame, View.GONE);
						rv.setTextViewText(R.id.widget_tasks_empty_text,
								this.getString(R.string.GENERAL_NO_TASKS));
					}
					else
					{
						rv.setViewVisibility(R.id.widget_lockout_container, View.VISIBLE);
						rv.setViewVisibility(R.id.widget_content_container, View.GONE);
						rv.setViewVisibility(R.id.widget_tasks_empty, View.GONE);
						rv.setViewVisibility(R.id.widget_touch_outline_frame, View.GONE);
						rv.setTextViewText(R.id.widget_tasks_empty_text, "");
						rv.setViewVisibility(R.id.widget_btn_cow, View.GONE);
						rv.setViewVisibility(R.id.widget_btn_tasklist, View.GONE);
						rv.setViewVisibility(R.id.widget_btn_add_task, View.GONE);
						rv.setViewVisibility(R.id.widget_xy_listview, View.GONE);
						if (forceLockout)
						{
							// Tap to SIGN IN
							rv.setTextViewText(R.id.widget_label_lockout1, this.getString(R.string.WIDGET_NOT_SIGNED_IN));
							rv.setTextViewText(R.id.widget_label_lockout2, this.getString(R.string.WIDGET_TAP_TO_START));
							rv.setOnClickPendingIntent(R.id.widget_lockout_container, RTMAppWidgetProvider.dashboardIntent(app));
						}
						else
						{
							// Tap to UPGRADE
							rv.setTextViewText(R.id.widget_label_lockout1, this.getString(R.string.WIDGET_PRO_NEEDED));
							rv.setTextViewText(R.id.widget_label_lockout2, this.getString(R.string.WIDGET_LEARN_MORE));
							rv.setOnClickPendingIntent(R.id.widget_lockout_container, RTMAppWidgetProvider.goProIntent(app));
						}
					}
					// Set in both branches, even when the title button is hidden.
					rv.setTextViewText(R.id.widget_btn_tasklist, listTitle);

					// The adapter and empty view are attached even in lockout, where the list
					// itself is GONE.
					rv.setRemoteAdapter(R.id.widget_xy_listview, interactionIntent);
					rv.setEmptyView(R.id.widget_xy_listview, R.id.widget_tasks_empty);

					appWidgetManager.updateAppWidget(appWidgetId, rv);

					// Makes the widget host ask the adapter's factory for fresh rows;
					// updateAppWidget alone does not reload an existing list.
					appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId,
							R.id.widget_xy_listview);
				}
			}
		}

		// Uses Service's default return value; nothing here calls stopSelf, so the service stays
		// started after the widgets are updated.
		return super.onStartCommand(intent, flags, startId);
	}
}
