package com.zenderex.MobileRTM;

import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.i;

import com.zenderex.MobileRTM.AppWidget.RTMWidget1by1;

import app.qualedex.AppUtils;
import app.qualedex.StateSaver;
import app.qualedex.AppUtils3;
import app.qualedex.ItemMap;
import app.qualedex.QualeDex;
import app.qualedex.AppCountdownTimer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.util.StringUtils2;

import app.model.TagProperty;
import app.model.SortableList;
import app.model.ItemBase;

import app.datetime.RecurrenceParser;
import app.datetime.RecurrenceParserHolder;

import app.time.Timestamp;

import app.datasource.SortedSources;

import app.sync.GeofenceManager;

import database.DatabaseOperationController;
import database.DatabaseHolder;
import database.DatabaseWriteTask;
import database.OperationBatch;

public class RTMApplication extends Application implements StateSaver {
	public static boolean debugEnabled;
	public static boolean firstRun;
	public static boolean isDebugMode;
	public static boolean isLoadingLists;
	public static boolean networkAvailable;

	public RecurrenceParser dataStore;
	public SharedPreferences preferences;
	public Locale locale2;
	public Timestamp baseDate;
	public Timestamp todayDate;
	public LocationManager locationManager;
	public Timestamp baseFilterCache;

	public int appState = 1;
	public long lastRefreshTime = 0L;

	public final ItemMap filterCache = new ItemMap();
	public final ItemMap attributesByListId = new ItemMap();
	public final ItemMap secondaryCache = new ItemMap();
	public final ItemMap extraCache = new ItemMap();
	public final ItemMap countCache = new ItemMap();
	public final ItemMap badgeCache = new ItemMap();
	public final ItemMap dirtyLists = new ItemMap();
	public int pendingFlags = 0;

	public ItemMap countsMap = null;

	public Location lastLocation = null;
	public final HashMap locationMap = new HashMap<>();
	public AppCountdownTimer locationTimer = null;
	public boolean isStarted = false;
	public WeakReference activityRef2 = null;

	@Override
	public final void onEvent(Bundle data, String eventName) {
		if (eventName.equals("AppHasLocationPermissionsGranted")) {
			data.getInt("code", -1);
		} else if (eventName.equals("AppHasLocationPermissionsDenied")) {
			// Denied permission turns location alerts off and drops every geofence, so none stay
			// active without access.
			putPreference(("off"), ("set.locations.alerttype")); 
			GeofenceManager.removeGeofences();
		} 
		else if (eventName.equals("AppDeviceLocationChanged")) {
			float minDelta = 20f;

			Location lastLocation2 = lastLocation;
			// The stored fix is cleared before the new one is read, and is restored below only
			// when the move is not significant.
			lastLocation = null;

			if (locationManager == null) {
				locationManager = (LocationManager)getSystemService("location");
			}

			Location thisLocation = getDeviceLocation();

			// A move counts only when both fixes exist and are at least 20 metres apart; with no
			// earlier fix, any new fix counts. If there is no current fix, the else branch puts
			// the old fix back.
			if (lastLocation2 != null && thisLocation != null ? lastLocation2.distanceTo(thisLocation) >= minDelta : thisLocation != null) {
				locationMap.clear();

				// the timer is only restarted when some widget filters by location
				boolean hasLocationWidgets = false;
				SharedPreferences widgetIds = getSharedPreferences("WIDGET_ID_PREFS", 0);
				SharedPreferences widgetFilters = getSharedPreferences("WIDGET_PREFS", 0);
				Map ids = widgetIds.getAll();
				int count = ids != null ? ids.size() : 0;
				if (count > 0) {
					Iterator iter = ids.keySet().iterator();
					String keyPrefix = ("widget_filter_");
					while (iter.hasNext()) {
						String key = (String)iter.next();
						String filter = i.j(keyPrefix, key, widgetFilters, (""));
						if (filter != null && filter.length() > 0) {
							// The match ignores case, so any letter case of "locatedwithin" in a
							// widget filter counts.
							if (filter.toLowerCase().indexOf("locatedwithin") > -1) {
								hasLocationWidgets = true;
								break;
							}
						}
					}
				}

				if (hasLocationWidgets) {
					// Any running timer is cancelled first, so only one location timer is live at
					// a time.
					if (locationTimer != null) {
						locationTimer.cancel();
						locationTimer = null;
					}

					locationTimer = new AppCountdownTimer(this, 1);
					locationTimer.start();
				}

				logEvent(null, "AppSignificantLocationChanged");
			} else {
				lastLocation = lastLocation2;
			}
		}
	}
	
	public final boolean hasActivityRef() {
		// The activity may have been collected even while the reference object still exists.
		return activityRef2 != null && activityRef2.get() != null;
	}
	
	public final void setTags(String listID, HashMap tags) {
		updateTagsForList(listID, tags, true, false);
	}

	public final void updateTagsForList(String listId, HashMap tags, boolean forceSave, boolean isRapidAdd) {
		HashMap entryMap = (HashMap)attributesByListId.get(listId);
		boolean isSecondaryCacheUpdated = false;
		boolean isFilterChanged = false;
		int size;

		if (entryMap == null) {
			if (tags != null) {
				entryMap = new HashMap();
				attributesByListId.put(listId, entryMap);
			}
		} else {
			// The keys are copied so entries can be removed from entryMap while iterating.
			HashSet keys = new HashSet(entryMap.keySet());
			SharedPreferences pref = getSharedPreferences("device.tags", 0);

			for (Object key : keys) {
				String keyStr = (String)key;

				// A tag is dropped when the new set is null or no longer holds it.
				if (keyStr != null && (tags == null || tags.get(keyStr) == null)) {
					entryMap.remove(key);

					HashMap filterEntry = (HashMap)filterCache.get(keyStr);
					if (filterEntry != null) {
						filterEntry.remove(listId);

						size = filterEntry.size();
						// An emptied tag entry stays cached when the "device.tags" preference
						// marks it true.
						if (size == 0 && !pref.getBoolean(keyStr, false)) {
							filterCache.remove(keyStr);
						}
					}
				}
			}
		}

		// entryMap is non-null here, because a null map was replaced above whenever tags is
		// non-null.
		if (tags != null) {
			Iterator iter = tags.keySet().iterator();
			while (iter.hasNext()){
				String key = (String)iter.next();
				if (key != null && entryMap.get(key) == null) {
					entryMap.put(key, "true");

					HashMap filterEntry = (HashMap)filterCache.get(key);
					if (filterEntry == null) {
						filterEntry = new HashMap();
						filterCache.put(key, filterEntry);
						// A brand-new tag with no secondary entry means the tag views need
						// refreshing.
						if (!secondaryCache.containsKey(key)) {
							isSecondaryCacheUpdated = true;
						}
					}

					filterEntry.put(listId, "true");
					isFilterChanged = true;
				}
			}
		}

		// Every column write, plus the optional rapid-add insert, goes into one batch, so they are
		// queued together.
		if (forceSave) {
			HashMap columnMap = AppUtils3.buildTagMap(listId, tags != null ? tags.keySet() : null);

			final Handler handler = DatabaseOperationController.handler;
			final DatabaseOperationController writer = DatabaseHolder.instance;
			final OperationBatch task = new OperationBatch();
			ArrayList ops = task.operations;
			Set columns = columnMap.keySet();

			for (Object column : columns) {
				DatabaseWriteTask rowTask = new DatabaseWriteTask();
				rowTask.opCode = 10;
				rowTask.payload = AppUtils3.tagValues((String)column, columnMap.get(column));
				ops.add(rowTask);

				if (RTMApplication.debugEnabled) {
					RTMApplication application = DatabaseOperationController.application;
					if (application != null) {
						application.addFlag(2, (String)column);
					}
				}
			}

			if (isRapidAdd) {
				// The tag names are joined with commas, for example "a,b".
				ops.add(DatabaseOperationController.opsInsert(1, "0", "tag", AppUtils3.join(columns, ",")));
			}

			writer.enqueue(task);

			if (isFilterChanged) {
				logEvent(AppUtils.makeBundle("value", 14), "AppListViewReload");
			}

			if (isSecondaryCacheUpdated) {
				QualeDex.instance.refreshTags();
			}
		}
	}
		
	public final RecurrenceParser getSettingsStore() {
		if (dataStore == null) {
			// reading the table first loads RecurrenceParser before its shared instance is taken
			int[] lookupTable = RecurrenceParser.LOOKUP_TABLE;
			dataStore = RecurrenceParserHolder.INSTANCE;
		}
		return dataStore;
	}

	public final void setListCount(int total, String listId, boolean bypassNotify) {
		// Without a counts map or a list id, nothing is stored or sent.
		if (countsMap != null && (listId != null)) {
			ItemMap countList = (ItemMap)countsMap.get("lists");
			if (countList == null) {
				countList = new ItemMap();
				ItemMap tmpList = (ItemMap)countsMap.put("lists", countList);
				if (tmpList != null) {
					countList = tmpList;
				}
			}

			boolean isNewList = true;

			Integer current = (Integer)countList.get(listId);
			if (current != null) {
				// Integer is unboxed here, so the values are compared, not references. An
				// unchanged count skips both the reload and the widget broadcast.
				if (current == total) {
					isNewList = false;
				}
			}

			if (isNewList) {
				countList.put(listId, total);

				if (!bypassNotify) {
					logEvent(AppUtils.makeBundle(
							"value", 13,
							"countsOnly", Boolean.TRUE),
							"AppListViewReload");
				}

				final SharedPreferences smartBadgeListMapPrefs = getSharedPreferences("WIDGET_SMART_BADGE_PREFS", 0);
				final int CALLING_WIDGET_ID_DEFAULT_VALUE = RTMWidget1by1.DEFAULT_VALUE;

				String storedSmartBadgeValue = smartBadgeListMapPrefs.getString(listId, null);
				Set smartBadgeIds = AppUtils3.parseIdSet(storedSmartBadgeValue);

				// A negative total updates the stored count but sends no widget broadcast.
				if ((smartBadgeIds != null) && (smartBadgeIds.size() != 0) && (total >= 0)) {
					int isize = smartBadgeIds.size();
					Iterator iter = smartBadgeIds.iterator();
					final int[] smartWidgetIds = new int[isize];
					for (int i = 0; i < isize; i++) {
						try {
							smartWidgetIds[i] = Integer.valueOf((String)iter.next());
						} catch (Exception e) {
							// An id that fails to parse is sent as 0, which keeps the array the
							// same length as the id set.
							smartWidgetIds[i] = 0;
						}
					}
					
					RTMWidget1by1.sendUpdateBroadcast(this, AppUtils.makeBundle(
						"smartCountOnly", Boolean.TRUE,
						"count", total),
						smartWidgetIds
					);
				}
			}
		}
	}

	public final Timestamp getFilterQuery() {
		if (baseDate == null) {
			// Start of the current day, computed once and then kept.
			baseDate = new Timestamp().atStartOfDay();
		}
		return baseDate;
	}

	public final String getSortOrder(String sortKey) {
		String prop = null;
		ArrayList sortedList = null;
		if (sortKey.equals("source.favorites_sorting")) {
			sortedList = SortedSources.getSortedFavorites();
		} else if (sortKey.equals("source.lists_sorting")) {
			sortedList = SortedSources.getSortedLists();
		} else if (sortKey.equals("source.smart_lists_sorting")) {
			sortedList = SortedSources.getSortedSmartLists();
		} else if (sortKey.equals("source.contacts_sorting")) {
			sortedList = SortedSources.getSortedContacts();
		} else if (sortKey.equals("source.tags_sorting")) {
			// Only tags that also have an entry in secondaryCache go into the sorted list.
			ArrayList keys = new ArrayList(filterCache.keySet());
			sortedList = new ArrayList(keys.size());

			Iterator iter = keys.iterator();
			while (iter.hasNext()) {
				String key = (String)iter.next();
				Object obj = secondaryCache.get(key);
				if (obj != null) {
					sortedList.add((TagProperty)obj);
				}
			}
		} else if (sortKey.equals("source.locations_sorting")) {
			sortedList = SortedSources.getSortedLocations();
		}

		ItemBase list = null;
		int count = sortedList != null ? sortedList.size() : 0;
		if (count > 0) {
			if (SortedSources.isSortingEnabled(sortKey)) {
				list = (SortableList)(StringUtils2.getItem(sortedList, 1));
			}
			prop = list != null ? list.getId() : null;
		} else {
			// An empty or unknown sort source yields "HEAD"; a non-empty one yields null when
			// sorting is off.
			prop = "HEAD";
		}

		return prop;
	}

	public final Timestamp getSmartFilter() {
		if (todayDate == null) {
			// One day after the cached start of day.
			todayDate = getFilterQuery().plusDays(1);
		}
		return todayDate;
	}
}
