package com.zenderex.MobileRTM;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Handler;

import settings.SettingsStore;

import com.zenderex.MobileRTM.AppWidget.RTMAppWidgetListProvider;
import com.zenderex.MobileRTM.AppWidget.RTMWidget1by1;

import app.qualedex.AppUtils;
import app.qualedex.StateSaver;
import app.qualedex.AppUtils3;
import app.qualedex.ItemMap;
import app.qualedex.AppAction;
import app.qualedex.LocationUpdateListener;
import app.qualedex.QualeDex;

import app.ui.ListPickerAdapter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import app.model.ContactRecord;
import app.model.TaskContext;
import app.model.FileService;
import app.model.Place;
import app.model.Note;
import app.model.NotifSink;
import app.model.Participant;
import app.model.Reminder;
import app.model.SortableList;
import app.model.TagProperty;
import app.model.Task2;
import app.model.FixedContext;
import app.model.TaskList;
import app.model.ListPermission;
import app.model.RtmAttachment;
import app.model.Contact;

import time.Timestamp;

import app.tasks.AppDataSync;

import app.tasks.sort.SortOption2;
import app.tasks.sort.SortConstants;
import app.list.QualeDexPicker;
import app.rtm.Defaults;
import app.theme2.ThemeManager;
import database.DatabaseHolder;
import database.DatabaseOperationController;
import database.RtmDatabaseHelper;

public class RTMApplication extends Application implements StateSaver {
	public static RTMApplication instance = null;

	public SharedPreferences preferences;

	public SettingsStore cacheManager;

	public static int cachedIndex = -1;

	public Locale locale2;
	
	public static Timestamp[] appWidgets;

	public static String[] cachedNames;

	public Timer syncTimer = null;

	public static boolean firstRun;

	public int appState = 1;

	public static boolean isDebug;

	public static boolean debugLogging; 

	public static boolean startupFlag;

	public static boolean sessionFlag;

	public long lastRefreshTime = 0;
	public long lastUpdateTime = 0;

	public long dayAfterMillis = 0;
	public long lastWriteTime = 0;

	public Timestamp todayDate = null;

	public Timestamp refreshDate;

	public static boolean isLoggedIn;

	// when set, tasks whose list is not loaded are moved to the first list
	public static boolean isDebugMode;

	public static String authToken = null;

	public final ItemMap listCacheA = new ItemMap();
	
	public final ItemMap tasksById = new ItemMap();

	public final ItemMap deletedItems = new ItemMap(); 

	public final ItemMap historyCache = new ItemMap();
	
	public final ItemMap notesById = new ItemMap();

	public final ItemMap filterCache = new ItemMap();

	public final ItemMap attributesByListId = new ItemMap();

	public final ItemMap secondaryCache = new ItemMap();

	public final ItemMap fixedContexts = new ItemMap();

	public final ItemMap contactsById = new ItemMap();

	public final ItemMap notificationSinks = new ItemMap();

	public final ItemMap remindersById = new ItemMap();

	public final ItemMap notifications = new ItemMap();

	public final ItemMap favorites = new ItemMap();

	public final ItemMap attachments = new ItemMap();

	public final ItemMap fileServices = new ItemMap();

	public final ItemMap remindersBySeries = new ItemMap();

	public final ItemMap attachmentsByList = new ItemMap();

	public final ItemMap listCacheC = new ItemMap(); //task locations by task series ID
	
	public final ItemMap filters = new ItemMap(); //saved locations by id
	
	public final ItemMap countCache = new ItemMap();
	
	public final ItemMap favoriteRenames = new ItemMap();
	
	public final ItemMap badgeCache = new ItemMap();
	
    public static String locale = "en_US";

	public boolean isBackgrounded = false;

	public LocationManager locationManager = null;
	
	public List locationList = null;

	public final AppAction listenerA = new AppAction(this, 6);
	public final AppAction listenerB = new AppAction(this, 7);

	@SuppressWarnings("unchecked")
	public final boolean startLocationUpdates(LocationUpdateListener lur) {
		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		}

		boolean ret = false;
		try {
			// The loop below iterates locationList, not the value returned, so
			// getLocationProviders() must fill that field. Clearing it first keeps a stale list
			// from being reused.
			locationList = null;
			if (getLocationProviders() != null) {
				for (String prov : (List<String>) locationList) {
					requestSingleLocationUpdate(locationManager, prov, lur);
				}
				if (locationList.size() > 0) {
					ret = true;
				}
			}
		} catch (Exception ex) {

		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	public final void loadFromDatabase(final int value) {
		// each flag bit selects one group of records to reload
		boolean needsLists = (value & 2) == 2;
		boolean needsNotes = (value & 4) == 4;
		boolean needsTags = (value & 8) == 8;
		boolean needsLocData = (value & 0x10) == 16;
		boolean needsTasks = (value & 0x20) == 32;
		boolean needsTaskSubtasksOrTimeEntries = (needsTasks || (value & 0x40) == 64);
		boolean needsContacts = (value & 0x80) == 128;
		boolean needsReminders = (value & 0x200) == 512;
		boolean needsNotifications = (value & 0x100) == 256;
		boolean needsAttachments = (value & 0x800) == 2048;
		boolean needsFavorites = (value & 0x400) == 1024;

		final ItemMap userFileServices = fileServices;
		final ItemMap userAttachments = attachments;
		final ItemMap userFavorites = favorites;
		final ItemMap userNotifications = notifications;
		final ItemMap userNotificationSinks = notificationSinks;

		final Handler handler = DatabaseOperationController.handler;

		SQLiteDatabase db = DatabaseHolder.shared.openHelper.getWritableDatabase();
		String initialQuery = null;
		Cursor initialCursor = null;
		String nextQuery = null;
		Cursor nextCursor = null;
		
		int i;
		int count;
		Collection vals;
		
		int sent = 0;
		// Lists load first because the task block below keeps only tasks whose listId is in
		// listCacheA; reloading tasks without the lists bit filters them against whatever lists
		// are already cached.
		if (needsLists) {
			// load the lists
			listCacheA.clear();
			ArrayList listIds = new ArrayList();
							
			initialQuery = "list";
			initialCursor = db.rawQuery(RtmDatabaseHelper.buildLatestVersionQuery(initialQuery, "id"), null);

			while (initialCursor.moveToNext()) {
				TaskList nl = new TaskList(initialCursor);
				
				// Deleted or closed lists are left out, so their tasks are dropped from tasksById
				// as well.
				if ((nl.dateDeleted != null) || (nl.dateClosed != null)) {
					continue;
				}
				
				listCacheA.put((Object) nl.id, (Object) nl);
				// Column 0 of each kept list row is collected to match list_version in the
				// list_permission query.
				listIds.add(initialCursor.getString(0));
			}
							
			initialCursor.close();

			// remove the old sorting schemes
			AppDataSync sortLists = SortConstants.comparator;
			Iterator it = sortLists.getSchemes().iterator();
			while (it.hasNext()) {
				SortableList old = (SortOption2) it.next();
				((ItemMap) sortLists.schemesById).remove(old.id);
			}

			// add the current sorting schemes
			initialQuery = "sorting_scheme";
			initialCursor = db.rawQuery(RtmDatabaseHelper.buildLatestVersionQuery(initialQuery, "id"), null);
			while (initialCursor.moveToNext()) {
				SortableList ss = new SortOption2(initialCursor);
				
				if (ss.dateDeleted == null) {
					((ItemMap) SortConstants.comparator.schemesById).put(ss.id, ss);
				}
			}
			initialCursor.close();

			fixedContexts.clear();
			initialQuery = "fixed_context";
			initialCursor = db.rawQuery(RtmDatabaseHelper.buildLatestVersionQuery(initialQuery, "id"), null);
			while (initialCursor.moveToNext()) {
				FixedContext fc = new FixedContext(initialCursor);
				fixedContexts.put((Object) fc.id, (Object) fc);
			}
			initialCursor.close();

			// load the list permissions and put them onto the TaskLists
			initialQuery = "SELECT * FROM list_permission WHERE list_version IN (" + AppUtils3.joinCollection(listIds, ",") + ")";
			initialCursor = db.rawQuery(initialQuery, null);
											
			Map ip = new HashMap();
			while (initialCursor.moveToNext()) {					
				final String k = initialCursor.getString(2);
				
				ArrayList ipm = (ArrayList) ip.get(k);
				if (ipm == null) {
					ipm = new ArrayList();
					ip.put(k, ipm);
				}
				final ListPermission sl = new ListPermission(initialCursor);
				if (sl.dateDeleted == null) {
					ipm.add(sl);
				}
			}
							
			initialCursor.close();
			
			// keySet() and values() of the same unmodified HashMap iterate in the same order, so
			// keys2[i] is the key of the i-th value.
			if (ip.size() > 0) {					
				final Object[] keys2 = ip.keySet().toArray();
				i = 0;
				
				vals = ip.values();
				for(Object oo : vals) {						
					final TaskList l = (TaskList) listCacheA.get((String) keys2[i]);
					// Permission groups whose key matches no loaded list are discarded.
					if (l != null) {
						l.permissions = (ArrayList) oo;
					}
					i++;
				}
			}
			
			if (isRunning()) {
				postBundle(AppUtils.makeBundle("completeQueries", 2));
				// This is a plain assignment, not an OR, because it is always the first group to
				// report.
				sent = 2;
			}
		}

		if (needsTags) {
			final ArrayList ids2 = new ArrayList();
			final ArrayList ids = new ArrayList();
			
			initialQuery = "tag";
			initialCursor = db.rawQuery(RtmDatabaseHelper.buildLatestVersionQuery(initialQuery, "task_series_id"), null);

			while (initialCursor.moveToNext()) {		
				ids2.add(initialCursor.getString(0));
				ids.add(initialCursor.getString(1));
			}
							
			initialCursor.close();

			initialQuery = "SELECT * FROM task_series_tag WHERE task_series_version IN (" + AppUtils3.joinCollection(ids2, ",") + ")";
			initialCursor = db.rawQuery(initialQuery, null);
							
			// filterCache maps the column-3 value of task_series_tag to a set of column-2 values;
			// each set is a HashMap whose values are all "true".
			filterCache.clear();
			while (initialCursor.moveToNext()) {
				if (initialCursor.isNull(3)) {
					continue;
				}
				
				final String k = initialCursor.getString(3);
				final String ll = initialCursor.getString(2);
									
				final HashMap hm = (HashMap) filterCache.get(k);
				
				if (hm == null) {
					filterCache.put(k, AppUtils3.mapOf(ll, "true"));
				} else {
					hm.put(ll, "true");
				}
			}
							
			initialCursor.close();

			// build the reverse index of filterCache
			attributesByListId.clear();
			
			if (filterCache.size() > 0) {					
				final Object[] keys2 = filterCache.keySet().toArray();

				i = 0;

				Collection vals2 = filterCache.values();
				for (Object oo : vals2) {						
					final String lk = (String) keys2[i];
					
					final Set items = ((Map) oo).keySet();

					count = items.size();
					
					if (count > 0) {
						final Object[] keys3 = items.toArray();
						
						String tl;
						HashMap y;
						for (int ii = 0; ii < count; ii++) {
							tl = (String) keys3[ii];
							y = (HashMap) attributesByListId.get(tl);
							
							if (y == null) {
								y = new HashMap();
								attributesByListId.put(tl, y);
							}
							
							y.put(lk, "true");
						}
					}
					i++;
				}
			}
								
			// Every key stored in device.tags gets an empty entry if it is missing, so it is
			// present even with no tagged rows. This runs before tag_props, so a deleted tag_props
			// record still removes it.
			SharedPreferences sp = getSharedPreferences("device.tags", MODE_PRIVATE);
			Map m = sp.getAll();
			
			if ((m != null) && (m.size() > 0)) {					
				final Object[] keys2 = m.keySet().toArray();

				for (i = 0; i < keys2.length; i++) {
					if (filterCache.get((String) keys2[i]) == null) {
						filterCache.put((String) keys2[i], new HashMap(1));
					}
				}
			}

			// now load the tag definitions
			secondaryCache.clear();

			initialQuery = "tag_props";
			initialCursor = db.rawQuery(RtmDatabaseHelper.buildLatestVersionQuery(initialQuery, "name"), null);

			while (initialCursor.moveToNext()) {
				final TagProperty tp = new TagProperty(initialCursor);
				
				// A definition is kept only if it is not deleted and has both a created and a
				// last-modified date. Otherwise a deleted one removes its name from filterCache
				// even when tagged rows exist.
				if ((tp.dateDeleted == null) && (tp.dateCreated != null) && (tp.dateLastModified != null)) {
					secondaryCache.put((Object) tp.name, (Object) tp);
					
					if ((filterCache.get(tp.name) == null) && ((tp.dateCreated != null) || (tp.dateLastModified != null))) {
						filterCache.put(tp.name, new HashMap(1));
					}
				} else if (tp.dateDeleted != null) {
					filterCache.remove(tp.name);
				}
			}
							
			initialCursor.close();
			
			if (isRunning()) {					
				sent |= 8;
				postBundle(AppUtils.makeBundle("completeQueries", sent));
			}
		}
		
		if (needsLocData) {
			initialQuery = "location";
			initialCursor = db.rawQuery(RtmDatabaseHelper.buildLatestVersionQuery(initialQuery, "id"), null);

			filters.clear();
			
			while (initialCursor.moveToNext()) {
				final Place ss = new Place(initialCursor);
				if (ss.dateDeleted == null) {
					filters.put(ss.id, ss);
				}
			}
			
			initialCursor.close();

			// load the task series locations
			initialQuery = "task_series_location";
			initialCursor = db.rawQuery(RtmDatabaseHelper.buildLatestVersionQuery(initialQuery, "id"), null);

			listCacheC.clear();
			
			while (initialCursor.moveToNext()) {
				// Rows with a null column 2 are skipped, so listCacheC only ever holds non-null
				// values.
				if (initialCursor.isNull(2)) {
					continue;
				}
				
				listCacheC.put(initialCursor.getString(1), initialCursor.getString(2));
			}

			initialCursor.close();
			
			if (isRunning()) {
				sent |= 0x10;
				postBundle(AppUtils.makeBundle("completeQueries", sent));
			}
		}
		
		if (needsContacts) {
			contactsById.clear();
			initialQuery = "contact";
			initialCursor = db.rawQuery(RtmDatabaseHelper.buildLatestVersionQuery(initialQuery, "id"), null);
			while (initialCursor.moveToNext()) {
				Contact clt = new Contact(initialCursor);
				contactsById.put(clt.id, clt);
			}
			initialCursor.close();
			
			if (isRunning()) {
				sent |= 0x80;
				postBundle(AppUtils.makeBundle("completeQueries", sent));
			}
		}
		
		if (needsNotes) {
			// load the notes in pages of 800
			notesById.clear();
			// Paging repeats while a page comes back full. With exactly 1600 notes, a third query
			// returns 0 rows and ends the loop. offset only advances after a non-empty page.
			int offset = 0;
			do {
				initialQuery = "SELECT t1.version, t1.id, t1.task_series_id, t1.date_created, t1.date_last_modified, t1.date_deleted," + 
						" t1.is_compressed, t1.creator_id, t1.last_editor_id," + 
		        		" t1.note_generated_from_id FROM note t1" +
						" INNER JOIN (SELECT id, MAX(version) AS max_version" +
						" FROM note GROUP BY id) AS latest ON latest.id = t1.id AND latest.max_version = t1.version" +
						" LIMIT 800 OFFSET " + offset;
				
				initialCursor = db.rawQuery(initialQuery, null);
				count = initialCursor.getCount();
				if (count > 0) {
					while (initialCursor.moveToNext()) { 
						// Column 5 is date_deleted in the select list above, so only notes that
						// are not deleted are kept.
						if (initialCursor.isNull(5)) {
							Note nn = new Note(initialCursor);
							notesById.put(nn.id, nn);
						}
					}		
					offset += 800;
				}
				initialCursor.close();
			} while (count == 800);
			
			// This runs after every page has loaded, so the index sees all notes.
			rebuildGroupIndex();
			
			if (isRunning()) {
				sent |= 4;
				postBundle(AppUtils.makeBundle("completeQueries", sent));
			}
		}
		
		
		if (needsTasks) {
			// load the tasks in pages of 2000
			tasksById.clear();
			deletedItems.clear();
			final ArrayList taskIds = new ArrayList();
			int offset = 0;

			do {
				// The ORDER BY keeps the pages in a fixed order, so LIMIT/OFFSET neither repeats
				// nor skips rows between pages.
				initialQuery = "SELECT t1.* FROM task t1 " +
						"INNER JOIN (SELECT id, MAX(version) AS max_version FROM task GROUP BY id) AS latest " +
						"ON latest.id = t1.id AND latest.max_version = t1.version " +
						"ORDER BY t1.version ASC LIMIT 2000 OFFSET " + offset;
				initialCursor = db.rawQuery(initialQuery, null);

				count = initialCursor.getCount();

				if (count > 0) {
					Task2 del;
					while (initialCursor.moveToNext()) {
						del = new Task2(initialCursor);
						// Only tasks with a null reminderTime are loaded.
						if (del.reminderTime == null) {
							// a task whose list is not loaded is moved to the first list
							if (isDebugMode && !listCacheA.containsKey(del.listId)) {
								// The task is reassigned before the list check below, so it is
								// kept instead of dropped. It is also recorded in deletedItems.
								del.listId = getFirstListId();
								deletedItems.put(del.taskId, del);
							}
							
							if (listCacheA.containsKey(del.listId)) {
								tasksById.put(del.taskId, del);
								indexTask(del);
								// Column 0 of each kept task row feeds the task_version IN list of
								// the participant query.
								taskIds.add(initialCursor.getString(0));
							}
						}
					}
					offset += 2000;
				}
				initialCursor.close();
			} while (count == 2000);

			if (needsTaskSubtasksOrTimeEntries) {
				initialQuery = "SELECT * FROM task_participant WHERE task_version IN (" + AppUtils3.joinCollection(taskIds, ",") + ")";
				initialCursor = db.rawQuery(initialQuery, null);
									
				Map ip = new HashMap();
				while (initialCursor.moveToNext()) {
					final String k = initialCursor.getString(2);

					ArrayList ipm = (ArrayList) ip.get(k);

					if (ipm == null) {
						ipm = new ArrayList();
						ip.put(k, ipm);
					}

					ipm.add(new Participant(initialCursor));
				}					
				
				initialCursor.close();
				
				if (ip.size() > 0) {
				final Object[] keys2 = ip.keySet().toArray();

				i = 0;
					for(Object oo : ip.values()) {						
						final Task2 ir = (Task2) tasksById.get((String) keys2[i]);
						if (ir != null) {
							// A task with no participant rows keeps whatever subtasks its
							// constructor set.
							ir.subtasks = (ArrayList) oo;
						}
						i++;
					}
				}
			}
			
			if (isRunning()) {
				// 0x60 reports both the 0x20 and 0x40 bits, since participants load together with
				// tasks.
				sent |= 0x60;
				postBundle(AppUtils.makeBundle("completeQueries", sent));
			}						
		}
		
		if (needsReminders) {
			ArrayList ss;

			remindersById.clear();
			remindersBySeries.clear();
			
			initialQuery = "series_reminder";
			initialCursor = db.rawQuery(RtmDatabaseHelper.buildLatestVersionQuery(initialQuery, "id"), null);
			while (initialCursor.moveToNext()) { 
				final Reminder rc = new Reminder(initialCursor);
				
				if (rc.dateDeleted == null) {
					remindersById.put(rc.reminderId, rc);
					// Reminders are also grouped by task series, in load order.
					ss = (ArrayList) remindersBySeries.get(rc.taskSeriesId);
					if (ss == null) {
						ss = new ArrayList();
						remindersBySeries.put(rc.taskSeriesId, ss);
					}
					ss.add(rc);
				}
			}
			
			initialCursor.close();
											
			userNotificationSinks.clear();
			initialQuery = "notification_sink";
			initialCursor = db.rawQuery(RtmDatabaseHelper.buildLatestVersionQuery(initialQuery, "id"), null);
			
			while (initialCursor.moveToNext()) {
				final NotifSink nc = new NotifSink(initialCursor);
				
				if (nc.dateDeleted == null) {
					userNotificationSinks.put(nc.id, nc);
				}
			}
							
			initialCursor.close();
			
			if (isRunning()) {
				sent |= 0x200;
				postBundle(AppUtils.makeBundle("completeQueries", sent));
			}
		}
		
		if (needsNotifications) {
			userNotifications.clear();
			
			initialQuery = "notification";
			initialCursor = db.rawQuery(RtmDatabaseHelper.buildLatestVersionQuery(initialQuery, "id"), null);
			
			while (initialCursor.moveToNext()) { 
				final ContactRecord csr = new ContactRecord(initialCursor);
				
				if (csr.dateDeleted == null) {
					userNotifications.put(csr.id, csr);
				}
			}
			
			initialCursor.close();
			
			if (isRunning()) {
				sent |= 0x100;
				postBundle(AppUtils.makeBundle("completeQueries", sent));
			}
		}

		if (needsFavorites) {
			userFavorites.clear();
			
			nextQuery = "favorite";
			nextCursor = db.rawQuery(RtmDatabaseHelper.buildLatestVersionQuery(nextQuery, "id"), null);

			while (nextCursor.moveToNext()) { 
				TaskContext wc = new TaskContext(nextCursor);
				
				if (wc.dateDeleted == null) {
					userFavorites.put((Object) wc.id, (Object) wc);
				}
			}

			nextCursor.close();

			if (isRunning()) {
				sent |= 0x400;
				postBundle(AppUtils.makeBundle("completeQueries", sent));
			}
			
		}			
		
		if (needsAttachments) {
			ArrayList ss;

			userAttachments.clear();
			attachmentsByList.clear();

			initialQuery = "attachment";
			initialCursor = db.rawQuery(RtmDatabaseHelper.buildLatestVersionQuery(initialQuery, "id"), null);
			
			while (initialCursor.moveToNext()) { 
				final RtmAttachment rc = new RtmAttachment(initialCursor);

				// Attachments without a seriesId are skipped, because attachmentsByList is keyed
				// by seriesId.
				if ((rc.dateDeleted == null) && (rc.seriesId != null)) {
					userAttachments.put(rc.id, rc);
					final String k = rc.seriesId;
					ss = (ArrayList) attachmentsByList.get(k);

					if (ss == null) {
						ss = new ArrayList();
						attachmentsByList.put(k, ss);
					}

					ss.add(rc);
				}
			}
			
			initialCursor.close();
							
			userFileServices.clear();

			nextQuery = "file_service";
			nextCursor = db.rawQuery(RtmDatabaseHelper.buildLatestVersionQuery(nextQuery, "id"), null);

			while (nextCursor.moveToNext()) {
				FileService fs = new FileService(nextCursor);
				
				if (fs.dateDeleted == null) {
					userFileServices.put((Object) fs.id, (Object) fs);
				}
			}
			
			nextCursor.close();
			
			if (isRunning()) {
				// This is the last group, so its bit is only posted and is never stored in sent.
				postBundle(AppUtils.makeBundle("completeQueries", 0x800 | sent));
			}
		}
	}

	/**
	 * Reads RTMPREFS, opening it on first use. Note the argument order: default first, then key. A
	 * missing key returns defaultValue. A stored value comes back with its stored type, so callers
	 * cast it.
	 */
	public final Object getPreference(Object defaultValue, String key) {
		 if (preferences == null) {
			 preferences = getSharedPreferences("RTMPREFS", MODE_PRIVATE);
		 }
		 Object value = preferences.getAll().get(key);
	     return value == null ? defaultValue : value;
	}

	@Override
	public final void onConfigurationChanged(Configuration newConf) {
		super.onConfigurationChanged(newConf);

		final RTMApplication app = this;
		
		final boolean dark = ThemeManager.isDarkMode(app);
		final int theme = ThemeManager.themeFromName((String) instance.getPreference("system", "set.general.theme"), dark);
		
		if (Defaults.defaultOptions.themeId != theme) {
			ThemeManager.applyTheme(theme, true);
		}
		
		// Without a locale in the new configuration there is nothing to compare, so the locale
		// reset is skipped. The theme check above has already run.
		if (newConf.locale == null) {
			return;
		}

		// locale2 must already be set, or this comparison throws. The new value comes from
		// resolveLocale() rather than from newConf.locale.
		if (!locale2.equals((Object) newConf.locale)) {
			locale2 = resolveLocale();
			updateLocaleFlags();

			// soft reset
			if (cacheManager != null) {
				// Cached formats, labels and names are built in the old language; clearing them
				// forces a rebuild in the new one.
				cacheManager.formatCache = null;
				cacheManager.labelCache = null;
			}
			cachedNames = null;
			TaskList.cachedRows = null;
			TaskList.cachedCols = null;
			
			// reset all cached data
			QualeDex.app.clear();

			// The pickers are rebuilt rather than cleared so their text follows the new locale.
			QualeDex.picker = new QualeDexPicker(instance, 3, 1);
			QualeDex.listPicker = new ListPickerAdapter(instance, 3, 2);
			QualeDex.secondPicker = new QualeDexPicker(instance, 3, 0);
			
			QualeDex.icons.clear();
			QualeDex.reminderIcons.clear();
			QualeDex.timeIcons.clear();
			QualeDex.repeatIcons.clear();

			// Channels are created again so their user-visible text uses the new locale.
			createNotificationChannels();
			
			logEvent(null, "AppLocaleChanged");
			
			// update widgets
			RTMAppWidgetListProvider.updateAllWidgets(this, null);
			RTMWidget1by1.updateAllWidgets(this, null);
		}
	}
}
