/*
 * Runs a one-cell home-screen widget provider that shows one list, tag, location or contact, an
 * all-tasks shortcut or an add-task shortcut. onReceive copies the broadcast's "widgetOptions"
 * bundle into instance fields before the superclass dispatches to onUpdate, onDeleted or
 * onRestored, which all read those fields. onUpdate can first rewrite stored list and location
 * ids, then loads lists, locations, contacts and tags from the database once and has
 * buildRemoteViews render every configured widget from that shared cache. Per-widget state lives
 * in three preference files: WIDGET_ID_PREFS maps a widget id to its type, WIDGET_PREFS holds
 * per-widget keys such as "widget_listid_<id>", and WIDGET_SMART_BADGE_PREFS maps a list id to a
 * JSON set of widget ids. sendUpdateBroadcast and updateAllWidgets start the update cycle.
 */
package com.zenderex.MobileRTM.AppWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;

import com.zenderex.MobileRTM.Activities.RTMQualeDexWidgetActivity;
import com.zenderex.MobileRTM.Launchers.RTMWidgetLauncher;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.qualedex.ItemMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import database.DatabaseOperationController;
import database.DatabaseHolder;
import database.RtmDatabaseHelper;

import app.model.Contact;
import app.model.TaskList;
import app.model.Place;

public class RTMWidget1by1 extends AppWidgetProvider {
	public static final int NO_WIDGET = 0;
	/**
	 * Set anew in each onReceive; null when the intent carries no "widgetOptions" extra, in which
	 * case every option flag below reads as false.
	 */
	public Bundle widgetOptions;
	/**
	 * True only when the options bundle carries "lockout" as true; passed to buildRemoteViews as
	 * loginNeeded.
	 */
	public boolean lockedOut = false;
	public boolean proActive = false;

	@Override
	public final void onReceive(Context context, Intent intent) {
		// These fields must be set before super.onReceive, because that call dispatches to the
		// callbacks that read them.
		widgetOptions = intent != null ? intent.getBundleExtra("widgetOptions") : null;
		lockedOut = widgetOptions != null && widgetOptions.getBoolean("lockout", false);
		proActive = RTMApplication.instance.isProActive();
		super.onReceive(context, intent);
	}

	@Override
	public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Either flag means the options bundle also carries "remappedListArray" or
		// "remappedLocationsArray", flat lists of old and new id pairs.
		boolean listsUpdateOnly = widgetOptions != null && widgetOptions.getBoolean("listsUpdateOnly");
		boolean locationsUpdateOnly = widgetOptions != null && widgetOptions.getBoolean("locationsUpdateOnly");

		if (listsUpdateOnly || locationsUpdateOnly) {
			SharedPreferences widgetIdPrefs = context.getSharedPreferences("WIDGET_ID_PREFS", Context.MODE_PRIVATE);
			SharedPreferences widgetPrefs = context.getSharedPreferences("WIDGET_PREFS", Context.MODE_PRIVATE);
			SharedPreferences.Editor e = widgetPrefs.edit();
			HashMap<String, String> listIdMap = new HashMap<String,String>();
			HashMap<String,String> locIdMap = new HashMap<String,String>();

			String id = null;
			String listKey = "widget_listid_";
			String locKey = "widget_locid_";
			// Only the keys of WIDGET_ID_PREFS are used here; each key is a widget id in string
			// form.
			Map<String,?> widgetIdsMap = widgetIdPrefs.getAll();
			Set<String> widgetIds = widgetIdsMap.keySet();

			// list out the current listIds so we can correlate to widgets
			for(String widgetId : widgetIds) {
				// Several widgets may share a list or location id, so each widget is remapped here
				// on its own; the map then holds only the last one seen.
				id = widgetPrefs.getString(listKey + widgetId, null);
				if (id != null) {
					listIdMap.clear();
					listIdMap.put(id, widgetId);
					// remapIds only stages writes on e; nothing reaches disk until the commit
					// after all remapping.
					if (listsUpdateOnly)
						remapIds(widgetOptions.getStringArrayList("remappedListArray"), listKey, listIdMap, e);
				}

				id = widgetPrefs.getString(locKey + widgetId, null);
				if (id != null) {
					locIdMap.clear();
					locIdMap.put(id, widgetId);
					if (locationsUpdateOnly)
						remapIds(widgetOptions.getStringArrayList("remappedLocationsArray"), locKey, locIdMap, e);
				}
			}

			// After the loop listIdMap still holds the last widget that had a list id, so this
			// pass writes that widget's key again with the same new id.
			if (listsUpdateOnly) {
				// replace existing list ids with new ones
				ArrayList<String> oldNewList = widgetOptions.getStringArrayList("remappedListArray");
				remapIds(oldNewList, listKey, listIdMap, e);

				// Same pair check as remapIds: an even size of at least 2 keeps i2 inside the
				// list. For ["a","b","c","d"] the badge set stored under a is copied to b and that
				// under c to d; the old keys stay in place.
				if (oldNewList != null && oldNewList.size() >= 2 && oldNewList.size() % 2 == 0) {
					// copy the smart badge sets over to the new list ids
					SharedPreferences smartBadgePrefs = context.getSharedPreferences("WIDGET_SMART_BADGE_PREFS", Context.MODE_PRIVATE);
					SharedPreferences.Editor badgeEditor = smartBadgePrefs.edit();
					int i1 = 0;
					int i2 = 1;

					while (i1 < oldNewList.size()) {
						String origId = oldNewList.get(i1);
						String newId = oldNewList.get(i2);
						String badgeSet = smartBadgePrefs.getString(origId, null);

						if (badgeSet != null)
							badgeEditor.putString(newId, badgeSet);

						i1 += 2;
						i2 += 2;
					}

					// Badge copies go to their own preference file and commit apart from e.
					badgeEditor.commit();
				}
			}

			if (locationsUpdateOnly) {
				remapIds(widgetOptions.getStringArrayList("remappedLocationsArray"), locKey, locIdMap, e);
			}

			e.commit();
		}

		ArrayList<Integer> initedWidgets = new ArrayList<Integer>();
		
		int[] countCfgWidgets = null;
		SharedPreferences widgetPrefs = context.getSharedPreferences("WIDGET_ID_PREFS", Context.MODE_PRIVATE);
		
		for (int i = 0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
			// A widget with no stored type reads -1; only positive types count as configured, and
			// the rest get the bare layout with no label or click action.
			int widgetType = widgetPrefs.getInt(String.valueOf(appWidgetId), -1);
			
			if (widgetType > 0) {
				initedWidgets.add(Integer.valueOf(appWidgetId));
			} else {
				AppUtils.logVerboseMessage("RTMWidget1by1", "onUpdate() widget was not init: " + appWidgetId);
				
				// setup a blank nonworking widget
				RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.app_widgett_1x1);
				appWidgetManager.updateAppWidget(appWidgetId, rv);
			}
		}

		// With no configured widget nothing is rendered and the badge service is not started.
		if (initedWidgets.size() > 0) {
			// Perform this loop procedure for each App Widget that belongs to this provider
			boolean smartCountOnly = false;
			boolean locationFilterOnly = false;
			
			if (widgetOptions != null) {
				// locationFilterOnly skips the whole render below, so only the badge service can
				// run for such an update.
				locationFilterOnly = widgetOptions.getBoolean("locationFilterOnly", false);
				smartCountOnly = widgetOptions.getBoolean("smartCountOnly", false);
			}
			
			AppUtils.logVerboseMessage("RTMWidget1by1", "onUpdate() starting widget update");
			countCfgWidgets = RTMAppWidgetListProvider.toIntArray(initedWidgets);
			long start = System.currentTimeMillis();
			
			if (locationFilterOnly == false) {
				AppWidgetManager appManager = AppWidgetManager.getInstance(context);
				
				int count = -1;
				
				if (widgetOptions != null) {
					// count is used only when smartCountOnly is set, to overwrite the badge number
					// on every widget.
					count = widgetOptions.getInt("count", -1);
					smartCountOnly = widgetOptions.getBoolean("smartCountOnly", false);
				}
				
				// this is five+ read calls, not bad...
				Handler handler = DatabaseOperationController.handler;
				SQLiteDatabase db = DatabaseHolder.writer.dbHelper.getWritableDatabase();
				
				Cursor cursor;
				ItemMap<TaskList> lists = new ItemMap<TaskList>();
				// Lists that are archived or deleted are left out, so a widget pointing at an
				// archived list shows the deleted label in buildRemoteViews.
				cursor = db.rawQuery(RtmDatabaseHelper.buildLatestVersionQuery("list", "id"), null);
				TaskList list;
				
				while (cursor.moveToNext()) {
					list = new TaskList(cursor);
					
					if (list.dateArchived == null && list.dateDeleted == null)
						lists.put(list.id, list);
				}
				
				cursor.close();
				ItemMap<Place> locations = new ItemMap<Place>();
				cursor = db.rawQuery(RtmDatabaseHelper.buildLatestVersionQuery("location", "id"), null);
				Place loc;
				
				while (cursor.moveToNext()) {
					loc = new Place(cursor);
					
					// Deleted locations are dropped here, while contacts are kept as loaded and
					// buildRemoteViews checks their dateDeleted itself.
					if (loc.dateDeleted == null)
						locations.put(loc.id, loc);
				}
				
				cursor.close();
				ItemMap<Contact> contacts = new ItemMap<Contact>();
				cursor = db.rawQuery(RtmDatabaseHelper.buildLatestVersionQuery("contact", "id"), null);
				Contact c;
				
				while (cursor.moveToNext()) {
					c = new Contact(cursor);
					contacts.put(c.id, c);
				}
				
				cursor.close();
				ItemMap<String> tags = new ItemMap<String>();
				// The first column of each row is collected and joined with commas into the IN
				// clause of the next query.
				cursor = db.rawQuery(RtmDatabaseHelper.buildLatestVersionQuery("tag", "task_series_id"), null);
				ArrayList<String> taskSeriesIds = new ArrayList<String>();
				
				while (cursor.moveToNext()) {
					taskSeriesIds.add(cursor.getString(0));
				}
				
				cursor.close();
				String inString = AppUtils.joinCollection(taskSeriesIds, ",");
				cursor = db.rawQuery("SELECT * FROM task_series_tag WHERE task_series_version IN (" + inString + ")",  null);
				
				while (cursor.moveToNext()) {
					// Rows whose column 3 is null are skipped; column 3 becomes the tag key and
					// column 2 its value, and buildRemoteViews checks only that the key is
					// present.
					if (cursor.isNull(3))
						continue;
					
					tags.put(cursor.getString(3), cursor.getString(2));
				}
				
				cursor.close();
				// load the device tags
				SharedPreferences prefs = context.getSharedPreferences("device.tags", Context.MODE_PRIVATE);
				Map<String,?> map = prefs.getAll();
				Set<String> keys;
				
				if (map != null && map.size() > 0) {
					keys = map.keySet();
					
					for (String key : keys) {
						if (tags.get(key) == null) {
							tags.put(key, "true");
						}
					}
				}
				
				// These four keys must match the lookups and casts at the top of buildRemoteViews.
				HashMap<String,Object> cachedValues = new HashMap<String,Object>();
				cachedValues.put("lists", lists);
				cachedValues.put("locations", locations);
				cachedValues.put("contacts", contacts);
				cachedValues.put("tags", tags);
				
				for (int i = 0; i < countCfgWidgets.length; i++) {
					int widgetId = countCfgWidgets[i];
					// lockedOut is passed as loginNeeded, so a locked-out update renders the login
					// prompt instead of content.
					RemoteViews rv = buildRemoteViews(context, cachedValues, String.valueOf(widgetId), lockedOut);
					
					// Only a smart-count update sets the badge number here; a count of 0 or less
					// hides the badge behind a blank so the old number is not left showing.
					if (smartCountOnly) {
						if (count > 0) {
							rv.setTextViewText(R.id.widget_badge_count, count + "");
							rv.setViewVisibility(R.id.widget_badge_count, View.VISIBLE);
						} else {
							rv.setTextViewText(R.id.widget_badge_count, " ");
							rv.setViewVisibility(R.id.widget_badge_count, View.INVISIBLE);
						}
					}
					
					appManager.updateAppWidget(widgetId, rv);
				}
			}
			
			long dur = System.currentTimeMillis() - start;
			AppUtils.logVerboseMessage("RTMWidget1by1", "onUpdate() widget update took: " + dur);
			
			// The badge service is queued only when not locked out, pro is active and this was not
			// already a smart-count update; it gets the configured widget ids and the
			// locationFilterOnly flag.
			if (lockedOut == false && proActive && !smartCountOnly) {
				// kickoff intent service for ensuring filter badge counts are up to date
				Intent intent = new Intent(context, RTMWidgetBadgeService.class);
				intent.putExtra("widgetIds", countCfgWidgets);
				intent.putExtra("locationFilterOnly", locationFilterOnly);
				
				int jobId = RTMWidgetBadgeService.JOB_ID;
				JobIntentService.enqueueWork(context, RTMWidgetBadgeService.class, 2000, intent);
			}
		}
	}
	
	@Override
	public final void onDeleted(Context context, int[] appWidgetIds) {
		if (appWidgetIds != null && appWidgetIds.length > 0) {
			SharedPreferences widgetIdPrefs = context.getSharedPreferences("WIDGET_ID_PREFS", Context.MODE_PRIVATE);
			SharedPreferences widgetPrefs = context.getSharedPreferences("WIDGET_PREFS", Context.MODE_PRIVATE);
			SharedPreferences smartBadgePrefs = context.getSharedPreferences("WIDGET_SMART_BADGE_PREFS", Context.MODE_PRIVATE);
			
			SharedPreferences.Editor e = widgetIdPrefs.edit();
			SharedPreferences.Editor e1 = widgetPrefs.edit();
			String id = null;
			int wt = 0;

			for (int index = 0; index < appWidgetIds.length; index++) {
				id = String.valueOf(appWidgetIds[index]);
				// A widget with no stored type reads 0 and falls through every branch, so only its
				// type and size entries are removed.
				wt = widgetIdPrefs.getInt(id, 0);
				e.remove(id);
				e1.remove("widget_size_" + id);

				if (wt == 2) {
					String smartBadgeListId = widgetPrefs.getString("widget_listid_" + id, null);
					// removeFromSmartBadge commits its own editor at once, apart from e and e1.
					removeFromSmartBadge(smartBadgeListId, id, smartBadgePrefs);
					e1.remove("widget_listid_" + id);
					e1.remove("widget_filter_" + id);
				} else if (wt == 4) {
					e1.remove("widget_filter_" + id);
				} else if (wt == 5) {
					e1.remove("widget_locid_" + id);
				}
			}

			e.commit();
			e1.commit();
		}
	}

	@Override
	public final void onRestored(Context context, int[] oldWidgetIds, int[] appWidgetIds) {
		SharedPreferences widgetIdPrefs = context.getSharedPreferences("WIDGET_ID_PREFS", Context.MODE_PRIVATE);
		SharedPreferences widgetPrefs = context.getSharedPreferences("WIDGET_PREFS", Context.MODE_PRIVATE);
		SharedPreferences smartBadgePrefs = context.getSharedPreferences("WIDGET_SMART_BADGE_PREFS", Context.MODE_PRIVATE);

		SharedPreferences.Editor e = widgetIdPrefs.edit();
		SharedPreferences.Editor e1 = widgetPrefs.edit();
		String oldId = null;
		String newId = null;
		int wt = 0;

		// oldWidgetIds and appWidgetIds are parallel: the entry at each index in the second is the
		// new id for the same index in the first. Old ids with no stored type are skipped.
		for(int index = 0;  index < oldWidgetIds.length;  ++index) {
			oldId = String.valueOf(oldWidgetIds[index]);
			wt = widgetIdPrefs.getInt(oldId, 0);
			
			if (wt != 0) {
				newId = String.valueOf(appWidgetIds[index]);
				e.putInt(newId, wt);
				e.remove(oldId);
				
				// A missing size reads 0 and is still written under the new id.
				int size = widgetPrefs.getInt("widget_size_" + oldId, 0);
				e1.remove("widget_size_" + oldId);
				e1.putInt("widget_size_" + newId, size);

				if (wt == 2) {
					String listId = widgetPrefs.getString("widget_listid_" + oldId, null);
					e1.remove("widget_listid_" + oldId);
					
					if (listId != null)
						e1.putString("widget_listid_" + newId, listId);
					
					String id = widgetPrefs.getString("widget_filter_" + oldId, null);
					e1.remove("widget_filter_" + oldId);
					
					if (id != null)
						e1.putString("widget_filter_" + newId, id);
					
					// Moving the widget in the list's badge set takes two steps: remove the old
					// id, which commits, then read the set again and add the new id. Reading after
					// that commit keeps the removal from being overwritten. Example: set ["11"]
					// for old id 11 loses its key, the re-read finds nothing, and a fresh set
					// ["42"] is stored for new id 42.
					removeFromSmartBadge(listId, oldId, smartBadgePrefs);
					
					SharedPreferences.Editor badgeEditor = smartBadgePrefs.edit();
					
					if (listId != null && newId != null) {
						Set<String> smartBadgeSet = null;
						
						smartBadgeSet = AppUtils.setFromJson(smartBadgePrefs.getString(listId, null));
						
						if (smartBadgeSet == null) {
							smartBadgeSet = new HashSet<String>(1);
						}
						
						smartBadgeSet.add(newId);
						badgeEditor.putString(listId, AppUtils.setToJson(smartBadgeSet));
					}

					badgeEditor.commit();
				} else if (wt == 4) {
					String id = widgetPrefs.getString("widget_filter_" + oldId, null);
					e1.remove("widget_filter_" + oldId);
					
					if (id != null)
						e1.putString("widget_filter_" + newId, id);
				} else if (wt == 5) {
					String id = widgetPrefs.getString("widget_locid_" + oldId, null);
					e1.remove("widget_locid_" + oldId);
					
					if (id != null)
						e1.putString("widget_locid_" + newId, id);
				} else if (wt == 7) {
					String id = widgetPrefs.getString("widget_contactid_" + oldId, null);
					e1.remove("widget_contactid_" + oldId);

					if (id != null)
						e1.putString("widget_contactid_" + newId, id);
				}
			}
		}
		
		e.commit();
		e1.commit();
	}

	// oldNewList holds pairs of old and new ids; widgets pointing at an old id get the new one
	public static void remapIds(ArrayList<String> oldNewList, String key, HashMap<String, String> idMap, SharedPreferences.Editor e) {
		if (oldNewList != null && oldNewList.size() >= 2 && oldNewList.size() % 2 == 0) {
			int i1 = 0;
			int i2 = 1;
			String origId;
			String newId;
			while (i1 < oldNewList.size()) {
				origId = oldNewList.get(i1);
				newId = oldNewList.get(i2);
				String widgetId = idMap.get(origId);

				if (widgetId != null)
					e.putString(key.concat(widgetId), newId);

				i1 += 2;
				i2 += 2;
			}
		}
	}
	
	/**
	 * Commits even when nothing changed; a set left empty has its key removed, so an absent key
	 * means no widget shows that list's badge.
	 */
	public static void removeFromSmartBadge(String listId, String widgetId, SharedPreferences smartBadgePrefs) {
		SharedPreferences.Editor e = smartBadgePrefs.edit();

		if (listId != null && widgetId != null) {
			// remove widget id from the list's smart badge set in shared prefs
			String smartBadgeListString = smartBadgePrefs.getString(listId, null);
			Set<String> smartBadgeSet = AppUtils.setFromJson(smartBadgeListString);
			
			AppUtils.logVerboseMessage("RTMWidget1by1", "smartBadgeSet: " + smartBadgeSet + " widgetId: " + widgetId + " listId: " + listId);
			
			if (smartBadgeSet != null) {
				smartBadgeSet.remove(widgetId);
				
				if (smartBadgeSet.size() == 0) {
					e.remove(listId);
				} else {
					e.putString(listId, AppUtils.setToJson(smartBadgeSet));
				}
			}
			
			AppUtils.logVerboseMessage("RTMWidget1by1", "smartBadgeSet after delete: " + smartBadgeSet + " widgetId: " + widgetId + " listId: " + listId);

		}
		
		e.commit();
	}

	/**
	 * cachedValues must hold the four maps built in onUpdate; widgetId is the widget id in string
	 * form, used for all preference keys.
	 */
	public static RemoteViews buildRemoteViews(Context context, HashMap<String,Object> cachedValues, String widgetId, boolean loginNeeded) {
		RTMApplication app = RTMApplication.instance;
		SharedPreferences widgetIdPrefs = context.getSharedPreferences("WIDGET_ID_PREFS", Context.MODE_PRIVATE);
		SharedPreferences widgetPrefs = context.getSharedPreferences("WIDGET_PREFS", Context.MODE_PRIVATE);
		ItemMap<TaskList> lists = (ItemMap<TaskList>)cachedValues.get("lists");
		ItemMap<Place> locations = (ItemMap<Place>)cachedValues.get("locations");
		ItemMap<Contact> contacts = (ItemMap<Contact>)cachedValues.get("contacts");
		ItemMap<String> tags = (ItemMap<String>)cachedValues.get("tags");
		// A widget with no stored type reads as 6, which falls through to the add-task icon and
		// the QualeDex action.
		int iconType = widgetIdPrefs.getInt(widgetId, 6);
		
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.app_widgett_1x1);

		// widget badge type and icon
		int badgeIcon = R.drawable.ic_widget_badge_add;

		if (iconType == 2 || iconType == 3) {
			badgeIcon = R.drawable.ic_widget_badge_list;
		} else if (iconType == 4) {
			badgeIcon = R.drawable.ic_widget_badge_tag;
		} else if (iconType == 5) {
			badgeIcon = R.drawable.ic_widget_badge_location;
		} else if (iconType == 7) {
			badgeIcon = R.drawable.ic_widget_badge_contact;
		}

		rv.setImageViewResource(R.id.widget_badge_icon, badgeIcon);
		boolean proActive = app.isProActive();
		
		// Content is shown only when no login is needed and pro is active; otherwise a prompt
		// replaces it and the badge count is hidden.
		if (loginNeeded == false && proActive) {
			if (iconType == 2) {
				String id = widgetPrefs.getString("widget_listid_" + widgetId, null);
				// lists holds only live lists, so an archived list also takes the deleted branch.
				TaskList list = (id != null ? (TaskList)lists.get(id) : null);
				
				// if list isn't deleted
				if (list != null && list.dateDeleted == null) {
					rv.setTextViewText(R.id.widget_badge_label, list.getName());
					rv.setOnClickPendingIntent(R.id.widget_badge_tappable, RTMAppWidgetProvider.listIntent(app, id, false));
				} else {
					rv.setTextViewText(R.id.widget_badge_label, app.getString(R.string.TOAST_LIST_DELETED));
					rv.setOnClickPendingIntent(R.id.widget_badge_tappable, RTMAppWidgetProvider.dashboardIntent(app));
				}
			} else if (iconType == 5) {
				String id = widgetPrefs.getString("widget_locid_" + widgetId, null);
				Place loc = (id != null ? (Place)locations.get(id) : null);
				
				// if location isn't deleted
				if (loc != null && loc.dateDeleted == null) {
					rv.setTextViewText(R.id.widget_badge_label, loc.name);
					Intent launchIntent = new Intent(app, RTMWidgetLauncher.class);
					launchIntent.setAction("RTMWidgetLaunch");
					launchIntent.putExtra("widgetType", 13);
					launchIntent.putExtra("widgetVersion", 1);
					launchIntent.putExtra("id", id);
					launchIntent.putExtra("type", 15);
					launchIntent.putExtra("is_launch", true);
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// PendingIntent equality compares the intent's data but not its extras, so
					// putting the id in the URI keeps widgets for different locations from sharing
					// one PendingIntent under request code 0 and FLAG_UPDATE_CURRENT.
					launchIntent.setData(Uri.fromParts("content", id, null));
					rv.setOnClickPendingIntent(R.id.widget_badge_tappable, PendingIntent.getActivity(app, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				} else {
					rv.setTextViewText(R.id.widget_badge_label, app.getString(R.string.TOAST_LOCATION_DELETED));
					rv.setOnClickPendingIntent(R.id.widget_badge_tappable, RTMAppWidgetProvider.dashboardIntent(app));
				}
			} else if (iconType == 7) {
				String id = widgetPrefs.getString("widget_contactid_" + widgetId, null);
				Contact contact = (id != null ? (Contact)contacts.get(id) : null);
				
				// if contact isn't deleted
				if (contact != null && contact.dateDeleted == null) {
					rv.setTextViewText(R.id.widget_badge_label, contact.getDisplayName());
					
					// This replaces the type icon set earlier with a picture built for the
					// contact.
					RTMWidgetListRemoteService.setupListIcon(app, rv, contact, null, R.id.widget_badge_icon, DisplayDimens.scaleIfNotMdpi(48));
					
					Intent launchIntent = new Intent(app, RTMWidgetLauncher.class);
					launchIntent.setAction("RTMWidgetLaunch");
					launchIntent.putExtra("widgetType", 13);
					launchIntent.putExtra("widgetVersion", 1);
					launchIntent.putExtra("id", id);
					launchIntent.putExtra("type", 21);
					launchIntent.putExtra("is_launch", true);
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					launchIntent.setData(Uri.fromParts("content", id, null));
					rv.setOnClickPendingIntent(R.id.widget_badge_tappable, PendingIntent.getActivity(app, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				} else {
					rv.setTextViewText(R.id.widget_badge_label, app.getString(R.string.TOAST_CONTACT_DELETED));
					rv.setOnClickPendingIntent(R.id.widget_badge_tappable, RTMAppWidgetProvider.dashboardIntent(app));
				}
			} else if (iconType == 4) {
				String id = widgetPrefs.getString("widget_filter_" + widgetId, null);
				
				// if tag still exists
				if (id != null && tags.get(id) != null) {
					// The label is the tag key itself, because the tags map stores no separate
					// display name.
					rv.setTextViewText(R.id.widget_badge_label, id);
					Intent launchIntent = new Intent(app, RTMWidgetLauncher.class);
					launchIntent.setAction("RTMWidgetLaunch");
					launchIntent.putExtra("widgetType", 13);
					launchIntent.putExtra("widgetVersion", 1);
					launchIntent.putExtra("id", id);
					launchIntent.putExtra("type", 14);
					launchIntent.putExtra("is_launch", true);
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The "contenttag" scheme keeps a tag's URI apart from a location or contact
					// with the same id, so their PendingIntents stay distinct.
					launchIntent.setData(Uri.fromParts("contenttag", id, null));
					rv.setOnClickPendingIntent(R.id.widget_badge_tappable, PendingIntent.getActivity(app, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				} else {
					rv.setTextViewText(R.id.widget_badge_label, app.getString(R.string.TOAST_TAG_DELETED));
					rv.setOnClickPendingIntent(R.id.widget_badge_tappable, RTMAppWidgetProvider.dashboardIntent(app));
				}
			} else if (iconType == 3) {
				rv.setTextViewText(R.id.widget_badge_label, app.getString(R.string.GENERAL_ALL_TASKS));
				rv.setOnClickPendingIntent(R.id.widget_badge_tappable, RTMAppWidgetProvider.allTasksIntent(app, false));
			} else {
				// Reached for type 6, the default for widgets with no stored type, and for any
				// type not handled above.
				rv.setTextViewText(R.id.widget_badge_label, app.getString(R.string.TASKS_ADD_TASK));
				Intent launchIntent = new Intent(app, RTMQualeDexWidgetActivity.class);
				launchIntent.setData(Uri.fromParts("content", "QualeDex", null));
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				rv.setOnClickPendingIntent(R.id.widget_badge_tappable, PendingIntent.getActivity(app, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE));
			}
		} else {
			// The login prompt takes precedence, so a locked-out user is never sent to the pro
			// screen.
			if (loginNeeded) {
				rv.setTextViewText(R.id.widget_badge_label, app.getString(R.string.WIDGET_1BY1_LOGIN_NEEDED));
				rv.setOnClickPendingIntent(R.id.widget_badge_tappable,  RTMAppWidgetProvider.dashboardIntent(app));
			} else {
				rv.setTextViewText(R.id.widget_badge_label, app.getString(R.string.WIDGET_1BY1_PRO_NEEDED));
				rv.setOnClickPendingIntent(R.id.widget_badge_tappable,  RTMAppWidgetProvider.goProIntent(app));
			}
			
			rv.setTextViewText(R.id.widget_badge_count, " ");
			rv.setViewVisibility(R.id.widget_badge_count, View.INVISIBLE);
		}
		
		return rv;
	}
	
	/**
	 * Sends an explicit update broadcast to this provider; the extras arrive as "widgetOptions"
	 * for onReceive, and a null bundle becomes an empty one so every flag reads false.
	 */
	public static void sendUpdateBroadcast(Context context, Bundle extras, int[] ids) {
		if (extras == null)
			extras = new Bundle();
		
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, RTMWidget1by1.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		intent.putExtra("widgetOptions", extras);
		context.sendBroadcast(intent);
	}
	
	public static void updateAllWidgets(Context context, Bundle extras) {
		// Covers every placed instance of this provider, whether configured or not.
		int[] allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context.getPackageName(), RTMWidget1by1.class.getName()));
		sendUpdateBroadcast(context, extras, allWidgetIds);
	}
}
