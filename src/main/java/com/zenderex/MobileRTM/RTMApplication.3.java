package com.zenderex.MobileRTM;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.i;

import base.CacheManager;
import com.google.android.gms.common.util.concurrent.NamedThreadFactory;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenderex.MobileRTM.Activities.RTMLauncher;
import com.zenderex.MobileRTM.Services.RTMSyncService;
import app.qualedex.AppCountdownTimer;
import core.AppRunnable;
import app.qualedex.AppUtils;
import app.qualedex.AppUtils3;
import app.qualedex.ItemMap;
import app.qualedex.MediaScanListener;
import app.qualedex.StateSaver;
import database.DatabaseHolder;
import database.DatabaseOperationController;
import database.DatabaseWriteTask;
import database.SqlOperation;
import app.datasource.SidebarAdapter;
import app.datetime.RecurrenceParser;
import app.datetime.TimeRange;
import app.model.FileService;
import app.model.NotifSink;
import app.model.Place;
import app.model.RtmAttachment;
import app.model.Task2;
import operations.PendingOperation;
import push.PushStore;
import pushtasks.MessagingNetworkTask;
import rules.RecurrenceRule;
import app.recurrence.SortComparator;
import app.taskcount.SmartListCounter;
import time.Timestamp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class RTMApplication extends Application implements StateSaver {
	public static RTMApplication instance; 
	public static boolean geofencesActive; 
	public static boolean isNonUsLocale = true;
	public static boolean isUsEnglish = true;
	public static boolean isSessionValid;
	public static boolean isLoadingLists; 
	public static boolean isOfflineMode;
	public static boolean isDebugMode; 
	public static boolean hasAppResumed; 
	public static boolean isNComplete;
	public static boolean isLocked; 
	public static boolean isDirty; 
	public static int cachedIndex = -1; 
	public static String locale = "en_US"; 
	public static boolean isDebug; 
	public static boolean is24HourFormat; 
	public static boolean isPaused;
	public static boolean isReady;
	public static String authToken;
	public static String[] cachedNames; 
	public static Timestamp[] appWidgets; 
	public static ConnectivityManager connectivityManager;
	public ArrayList changedTasks;
	public CacheManager cacheManager;
	public SharedPreferences preferences;
	public Locale locale2; 
	public LocationManager locationManager;
	public Timestamp baseFilterCache;
	public int appState = 1; 
	public long lastSyncTime = 0L;
	public long baseMillis = 0L;
	public long lastRefreshTime = 0L;
	public final ItemMap taskCache = new ItemMap();
	public final ItemMap tasksById = new ItemMap();
	public final ItemMap childIdsByParentId = new ItemMap();
	public final ItemMap contactsById = new ItemMap();
	public final ItemMap notificationSinks = new ItemMap();
	public final ItemMap groupsById = new ItemMap();
	public final ItemMap attachmentsByList = new ItemMap();
	public final ItemMap locationsBySeries = new ItemMap();
	public final ItemMap filters = new ItemMap();
	public final ItemMap notesById = new ItemMap();
	public final ItemMap tagsById = new ItemMap();
	public final ItemMap remindersById = new ItemMap();
	public final ItemMap contactOverrides = new ItemMap();
	public final ItemMap smartListsById = new ItemMap();
	public final ItemMap sharedListsById = new ItemMap();
	public final ItemMap invitesById = new ItemMap();
	public final ItemMap deletedById = new ItemMap();
	public final ItemMap pendingChanges = new ItemMap();
	public ItemMap countsMap = null;
	public List locationList = null;
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public boolean isForeground = false;
	public SmartListCounter syncThread = null;
	public HashMap syncParams = null;
	public final AppRunnable listenerC = new AppRunnable(this, 8);
	public SortComparator activeList = null;
	public int dayMode = 1;
	public PendingOperation pendingOperation = null;
	public AppCountdownTimer autoSyncThread = null;
	public WeakReference activityRef = null;

    public final void shiftTaskDueDates(ArrayList list, int days) {
        // Tasks without a due date are shifted from yesterday
        Timestamp today = new Timestamp(baseMillis);
        // Tasks with no due date are shifted starting from the day before the base date.
        Timestamp shiftRef = today.offset(-1);
        for (Task2 task : (ArrayList<Task2>) list) {
            Timestamp due = task.dueDate;
            if (due == null) {
                due = shiftRef;
            }
            Timestamp newDue = due.offset(days);
            // If the shift lands in the past, keep the day and month on the base date
            if (newDue.millis < baseMillis) {
                newDue = today.withDay(due.getDay()).withMonth(due.getMonth());
            }
            task.dueDate = newDue;
            // Each shifted task's order is raised by one.
            task.order++;
        }
        Task2.syncTasks(list);
        Task2.saveTaskIds(list);
        updateRequiredCounts(0, 126);
    }
   
    /**
     * Get ArrayList containing all values in the task cache
     *
     * @return      ArrayList<Task2>
     */
    public final ArrayList getTasks() { 
    	return new ArrayList(taskCache.values());
    }

   
    public final void refreshTasks(ArrayList syncTaskList, boolean isUndo) {
        // For a normal refresh, children of the given tasks are added. They go into a separate
        // list first, because adding to syncTaskList while looping over it would fail. An undo
        // refresh uses the list as given.
        if (!isUndo) {
            ArrayList<Task2> expanded = new ArrayList<>(10);
            for (Task2 task : (ArrayList<Task2>) syncTaskList) {
                collectChildTasks(expanded, task);
            }
            syncTaskList.addAll(expanded);
        }
        boolean hasLocationTask = false;
        for (Task2 task : (ArrayList<Task2>) syncTaskList) {
            task.postponedAt = null;
            task.isNote = false;
            // One task with a location is enough to log a single location-changed event, so later
            // tasks skip the lookup.
            if (!hasLocationTask) {
                String seriesId = task.seriesId;
                if (locationsBySeries.get(seriesId) != null) {
                    hasLocationTask = true;
                }
            }
        }
        Task2.syncTasks(syncTaskList);
        Task2.saveTaskIds(syncTaskList);
        if (hasLocationTask) {
            logEvent(null, "AppTaskLocationChanged");
        }
        updateRequiredCounts(0, 126);
    }   

    /**
     * Get list of location providers
     *
     * @return      List<String>
     */
    public final List getLocationProviders() {
        // Providers are worked out once and cached. Later changes to the GPS setting or to
        // connectivity have no effect while locationList is set.
        if (locationList == null) {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            List<String> providers = locationManager.getProviders(true);
            // GPS is left out unless the user turned it on, and it is off by default.
            if (!(Boolean)getPreference(Boolean.FALSE, "set.locations.use_gps"))
                providers.remove("gps");
            if (connectivityManager == null)
                connectivityManager = (ConnectivityManager)instance.getSystemService("connectivity");
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // The network provider is dropped unless there is an active, connected network.
            if (networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED)
                providers.remove("network");
            locationList = providers;
        }
        return locationList;
    }

    /**
     * Resolve changedTasks against tasksById (keeping the changed copy in mode 5),
     * refresh them in mode 2, and clear changedTasks.
     */
    public final void collectChangedTasks() {
        if (changedTasks == null) return;
        ArrayList tasks = new ArrayList(changedTasks.size());
        for (Task2 task2 : (ArrayList<Task2>)changedTasks) {
            String taskId = task2.taskId;
            Task2 cached = (Task2)tasksById.get(taskId);
            // Changed tasks no longer in tasksById are dropped. In mode 5 the changed copy is
            // kept, otherwise the cached one.
            if (cached != null) {
                if (dayMode == 5)
                    tasks.add(task2);
                else
                    tasks.add(cached);
            }
        }
        // Only mode 2 refreshes the tasks, as an undo, so children are not expanded. changedTasks
        // is cleared in every mode.
        if (dayMode == 2){
            refreshTasks(tasks, true);
            logEvent(AppUtils.makeBundle("senderId", "undo"), "AppTaskChanged");
        }
        changedTasks.clear();
    }
    
	public final ItemMap getLocations() {
		return locationsBySeries;
	}
    
    /**
     * Start the counting thread, or restart the running one with the new parameters.
     */
    public final void startSyncThread(HashMap params) {
        // If a counter is already running, the new params are stored and the running thread is
        // interrupted instead of starting a second one.
        boolean running = ((AtomicBoolean) SmartListCounter.lock.lock).get();
        Handler handler = mainHandler;
        if (running) {
            syncParams = params;
            Thread thread = syncThread;
            if (thread != null){
                thread.interrupt();
            } else if (handler != null){
                AppRunnable retry = listenerC;
                handler.removeCallbacks(retry);
                handler.postDelayed(retry, 1000L);
            }
            return;
        }

        // The counter's shared app and handler are set only the first time.
        if (SmartListCounter.handler == null){
            SmartListCounter.app = instance;
            SmartListCounter.handler = handler;
        }
        
        isSessionValid = true;
        SmartListCounter counter = new SmartListCounter(params);
        counter.setPriority(Thread.MIN_PRIORITY);
        counter.start();
        syncThread = counter;
    }
    
    /**
     * Get sorted list of lists
     *
     * @return      ArrayList
     */
    public final ArrayList getLists(boolean addNone, boolean addContacts) {
        // Sort lists
        ArrayList list = new ArrayList(filters.values());
        // The comparator is created once and reused for later calls.
        if (activeList == null)
            activeList = new SortComparator(8);
        Collections.sort(list, activeList);

        if (addNone) {
            // "None" is inserted after sorting so it always comes first. It also goes through the
            // contact filter below.
            list.add(0, new Place(this.getString(R.string.TASKS_NONE), "NONEID"));
        }

        if (!addContacts) {
            ArrayList<Place> filtered = new ArrayList<>();
            for (Place place : (ArrayList<Place>)list){
                if (SidebarAdapter.findContactFor(place, this) == null)
                    filtered.add(place);
            }
            return filtered;
        } else
            return list;

    }
    
    public final ItemMap getWeekMap() {
        if (countsMap == null)
            countsMap = new ItemMap();
        return countsMap;
    }
	
    /**
     * Get the filter (list) map
     *
     * @return      ItemMap - Filter (list) map
     */
    public final ItemMap getSortedLists() {
        return filters;
    }

    /**
     * Tasks whose series id is in notedMap and whose task id is not in cancelledMap
     *
     * @return      ArrayList<Task2>, or null when there are none
     */
    public final ArrayList filterTasks(HashMap notedMap, HashMap cancelledMap) {
        ArrayList tasks = new ArrayList(10);
        for (Task2 task : (Collection<Task2>)tasksById.values()) {
            if (task == null) continue;
            String seriesId = task.seriesId;
            if (notedMap.get(seriesId) != null && (cancelledMap.get(task.taskId) == null))
                tasks.add(task);
        }
        // Returns null rather than an empty list when nothing matches, so callers must check for
        // null.
        return tasks.size() == 0 ? null : tasks;
    }

    /**
     * Return sorted (and filtered) list of groups.
     *
     * @return      ArrayList<FileService>
     */
    public final ArrayList getMatchingLists() {
        ArrayList contacts = new ArrayList(groupsById.values());
        String currUserId = getCurrentContact().id;

        // Keep only groups owned by the current user that are not deleted
        for (int index = contacts.size() - 1; index >= 0; index--) {
            FileService contact = (FileService)contacts.get(index);
            // The owner match ignores case.
            if (!contact.ownerId.equalsIgnoreCase(currUserId) || contact.dateDeleted != null)
                contacts.remove(index);
        }

        Collections.sort(contacts, new SortComparator(20));
        return contacts;
    }

    public final boolean hasActiveActivity() {
        Reference reference = activityRef;
        return reference != null && reference.get() != null;
    }
    
    /**
     * Start auto-sync timer
     *
     */
    public final void startAutoSync() {
        cancelCountdown();
        // The unsynced-changes flag is set before the check, so it is recorded even when auto-sync
        // cannot run.
        putPreference(Boolean.TRUE, "device.non_synced_changes");
        if (canAutoSync(false)){
            // Any countdown still running is cancelled again before the new timer replaces
            // autoSyncThread.
            cancelCountdown();
            AppCountdownTimer thread = new AppCountdownTimer(this, 0);
            autoSyncThread = thread;
            thread.start();
        } else {
            // When auto-sync is not possible, cachedIndex is reset and the event reports a dot
            // count of -1.
            cachedIndex = -1;
            Integer dotCount = -1;
            logEvent(AppUtils.makeBundle("canSync", Boolean.FALSE, "autoSyncDotCount", dotCount), "AppAutoSyncOnChange");
        }
    }

    /**
     * Return the items that are verified, have reminders active and are not deleted
     *
     * @return      ArrayList<NotifSink>
     */
    public final ArrayList getUnsyncedItems() {
        ArrayList unsyncedItems = new ArrayList(notificationSinks.size());
        for (NotifSink item : (Collection<NotifSink>)(Collection<?>)notificationSinks.values()) {
            if (!item.verified || !item.remindersActive || item.dateDeleted != null)
                continue;
            unsyncedItems.add(item);
        }
        return unsyncedItems;
    }
    
    public final void addFlag(int flag, String key) {
        Integer value = (Integer) deletedById.get(key);
        // Flags accumulate by OR and are never cleared here. For example, an existing 4 plus flag
        // 2 stores 6.
        int newValue = value != null ? flag | value.intValue() : flag;
        deletedById.put(key, newValue);
    }
    
    public final void lookupWeekValue(String key) {
        ItemMap weekMap = countsMap;
        if (weekMap == null) return;
        ItemMap countsByWeek = (ItemMap)weekMap.get("week");
        if (countsByWeek != null) {
            Integer countValue = (Integer)countsByWeek.get(key);
        }
    }
    
    public final void indexTask(Task2 task) {
        String parentId = task.parentTaskId;
        if (parentId != null) {
            ItemMap byParent = childIdsByParentId;
            HashMap map = (HashMap) byParent.get(parentId);
            // The child map is created on the first child of a parent. It maps each task id to
            // itself, so a child added twice appears once.
            if (map == null) {
                map = new HashMap();
                byParent.put(task.parentTaskId, map);
            } 
            String taskId = task.taskId;
            map.put(taskId, taskId);
        }
    }
    
    /**
     * Get preferred location radius as string
     *
     */
    public final String getNearbyRadiusText() {
        String value = (String)getPreference("1", "set.locations.nearbyradius");
        return i.k(value, " ", isUsEnglish ? "km" : "mi");
    }
	
	public final void registerFirebaseToken() {
		// Without the sync feature, nothing is done, not even the sign-out below.
		if (!AppUtils.hasSyncFeature) {
			return;
		}
		try {
			PushStore messagingStore = FirebaseMessaging.l;
			FirebaseMessaging messaging;
			synchronized (FirebaseMessaging.class) {
				messaging = FirebaseMessaging.getInstance(FirebaseApp.getInstance());
			}
			if (messaging.e() == null) {
				Tasks.forResult(null);
			} else {
				TaskCompletionSource tcs = new TaskCompletionSource<>();
				// The token request runs on its own thread. This method does not wait for its
				// result.
				Executors.newSingleThreadExecutor(new NamedThreadFactory("Firebase-Messaging-Network-Io"))
						.execute(new MessagingNetworkTask(messaging, tcs, 0));
				tcs.getTask();
			}
		} catch (Exception localException) {
			// Failures here are ignored; the sign-out below still runs
		}
		RTMSyncService.pushActive = false;
		authToken = null;
		Executors.defaultThreadFactory().newThread(new AppRunnable(this, 3)).start();
	}
 
    public final CacheManager getCacheManager() {
        if (this.cacheManager == null)
            this.cacheManager = new CacheManager();
        return this.cacheManager;
    }

	public final void postBundle(Bundle bundle){
        mainHandler.post(new androidx.lifecycle.c_2(9, bundle));
    }

    public final void updateItem(RtmAttachment item, boolean flag) {
        updateListenerMap(item, flag, item.seriesId, attachmentsByList);
    }
  
    public final ArrayList getItemsFor(String seriesId) {
        ArrayList attachments = (ArrayList)attachmentsByList.get(seriesId);
        if (attachments == null) attachments = new ArrayList(0);
        // Attachments whose file service cannot be found are removed before sorting. The loop runs
        // backwards so the removals keep the indexes valid.
        for (int index = attachments.size() - 1; index >= 0; index--) {
            RtmAttachment attachment = (RtmAttachment)attachments.get(index);
            FileService filter = getFilterByName(attachment.fileServiceId);
            if (filter == null) {
                attachments.remove(index);
            }
        }
        Collections.sort(attachments, new SortComparator(19));
        return attachments;
    }

    public final ArrayList findDueTasks(String input){
        return getRecurrenceParser().parseByLanguage(input);
    }
    
    /**
     * Store fromId under toId and its parsed recurrence under toName when it differs from fromName
     *
     * @return      boolean - Whether preference changed
     */
    public final boolean setLocationPair(String fromId, String fromName, String toId, String toName) {
        boolean hasSync = AppUtils.hasSyncFeature;

        boolean changed = true;
        // True only when fromId and fromName differ, and null-safe on both sides. Two nulls or two
        // equal strings change nothing and return false.
        if (fromId == null ? !(fromName == null) : fromName == null || !fromId.equals(fromName)) {
            // fromId is stored under the key toId. The parsed period is stored under toName, or
            // null when fromId is null or does not parse.
            putPreference(fromId, toId);
            RecurrenceRule rule = null;
            if (fromId != null) {
                getRecurrenceParser();
                rule = RecurrenceParser.parsePeriod(fromId);
            }
            if (rule != null) {
                String ruleString = rule.toString();
                putPreference(ruleString, toName);
            } else {
                putPreference(null, toName);
            }
            return changed;
        }
        changed = false;
        return changed;
    }
    
    public final ArrayList getContacts() {
        return new ArrayList(contactsById.values());
    }

	/**
	 * Parse "<amount> <unit> of <date>" into a time range; the date defaults to today
	 */
	public final TimeRange parseDueDate(String dateStr, boolean fromTomorrow) {
		RecurrenceParser helper = getRecurrenceParser();
		TimeRange result = null;
		if (dateStr != null) {
			// The key is the untrimmed input, so " today" and "today" are cached separately;
			// containsKey is used because failed inputs are cached as null and must still count as
			// hits.
			String cacheKey = new String(dateStr);
			String trimmed = dateStr.trim();
			if (helper.cacheEnabled && helper.cache.containsKey(cacheKey)) {
				result = (TimeRange) helper.cache.get(cacheKey);
			} else if (trimmed.length() == 0) {
				if (helper.cacheEnabled) {
					helper.cache.put(cacheKey, null);
				}
			} else {
				// Splits on "of" as a whole word only, so "2 weeks of tomorrow" gives an amount of
				// "2 weeks" and a date of "tomorrow", while "often" is not split.
				String[] parts = trimmed.split("\\bof\\b");
				int length = parts.length;
				String amountText;
				String dateText;
				// With no "of", the whole text is the amount and the range starts today. For
				// example, "3 days" is read as "3 days of today".
				if (length == 1) {
					amountText = parts[0];
					dateText = "today";
				} else if (length == 2) {
					amountText = parts[0];
					dateText = parts[1];
				} else {
					amountText = new String(parts[0]);
					// With more than one "of", the date text is all parts rejoined with "of", not
					// only the text after the first one.
					dateText = AppUtils3.join("of", parts);
				}
				String amount = amountText.trim();
				ArrayList dates = helper.parseByLanguage(dateText.trim());
				if (dates == null) {
					if (helper.cacheEnabled) {
						helper.cache.put(cacheKey, null);
					}
				} else {
					Timestamp from = (Timestamp) dates.get(0);
					// "a " becomes "1 ", so "a week" is read as "1 week". An amount with no unit,
					// such as "3" or the empty amount in "of today", has one word and gives null.
					String[] words = amount.replaceAll("a ", "1 ").split("\\s+");
					if (words.length == 1) {
						if (helper.cacheEnabled) {
							helper.cache.put(cacheKey, null);
						}
					} else {
						Timestamp to = RecurrenceParser.addPeriod(from, new String(words[0]), new String(words[1]), fromTomorrow);
						// When counting from tomorrow, the start becomes the day after the
						// computed end and the end becomes the day after the base date.
						if (fromTomorrow) {
							Timestamp shiftedFrom = to.offset(1);
							to = from.offset(1);
							from = shiftedFrom;
						}
						result = new TimeRange();
						result.start = from.millis;
						result.end = to.millis;
						if (helper.cacheEnabled) {
							helper.cache.put(cacheKey, result);
						}
					}
				}
			}
		}
		return result;
	}

    public final void setTaskLocation(String sourceId, String targetId) {
        if (sourceId != null) {
            // An override for the series id replaces it before any lookup or write.
            String mappedId = (String)contactOverrides.get(sourceId);
            if (mappedId != null) sourceId = mappedId;
        }

        ItemMap locations = locationsBySeries;
        // Clearing a series that had no location writes nothing. Clearing one that had a location
        // still persists a row with a null location_id.
        boolean shouldPersist = locations.get(sourceId) != null;

        ArrayList values;
        if (targetId == null) {
            locations.remove(sourceId);
            values = AppUtils3.listOf(sourceId, null);
        } else {
            locations.put(sourceId, targetId);
            values = AppUtils3.listOf(sourceId, targetId);
            shouldPersist = true;
        }

        if (shouldPersist) {
            Handler handler = DatabaseOperationController.handler;
            DatabaseOperationController controller = DatabaseHolder.instance;
            if (RTMApplication.isDebugMode) {
                RTMApplication app = DatabaseOperationController.app;
                if (app != null) {
                    // In debug mode, flag 4 is ORed into the series id's entry in deletedById
                    // before the write is queued.
                    app.addFlag(4, (String) values.get(0));
                }
            }
            
            DatabaseWriteTask task = new DatabaseWriteTask();
            task.opCode = 3;
            task.args = new Object[]{
                    "INSERT INTO task_series_location (id, location_id) VALUES (?, ?)",
                    new Object[]{values.get(0), values.get(1)},
                    SqlOperation.kINSERT
            };
            controller.addTaskOperation(task);
        }
    }
       
    public final void createNotificationChannels() {
    // Channels are only created on Android 8.0 and later.
    if (AppUtils.isOreoOrLater) {
    boolean canLaunchMainScreen = RTMLauncher.canLaunchMainScreen();
    NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    // Reminders
    int imp;
    boolean vibrate;
    String name = getString(R.string.GENERAL_REMINDERS);
    // When the main screen cannot be launched, user settings are ignored. Reminders then use high
    // importance with vibration.
    if (canLaunchMainScreen) {
        String sound = (String)getPreference("default", "set.reminders.alertsound");
        imp = sound.equals("none") ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_HIGH;
        // Any alert type other than "show" turns the channel off, whatever the sound setting is.
        if (!((String)getPreference("show", "set.reminders.alerttype")).equals("show")) {
            imp = NotificationManager.IMPORTANCE_NONE;
        }
        vibrate = ((Boolean)getPreference(Boolean.TRUE, "set.reminders.alertvibrate")).booleanValue();
    } else {
        imp = NotificationManager.IMPORTANCE_HIGH;
        vibrate = true;
    }
    NotificationChannel channel = new NotificationChannel("notifchanneltasks", name, imp);
    channel.enableLights(true);
    channel.setLightColor(-16752449);
    channel.enableVibration(vibrate);
    channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    nm.createNotificationChannel(channel);

    // Digest
    name = getString(R.string.INTERFACE_DIGEST);
    if (canLaunchMainScreen) {
        String sound = (String)getPreference("default", "set.digest.alertsound");
        imp = sound.equals("none") ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT;
        if (!((String)getPreference("show", "set.digest.alerttype")).equals("show")) {
            imp = NotificationManager.IMPORTANCE_NONE;
        }
        vibrate = ((Boolean)getPreference(Boolean.TRUE, "set.digest.alertvibrate")).booleanValue();
    } else {
        // Here vibrate keeps the value chosen for reminders.
        imp = NotificationManager.IMPORTANCE_DEFAULT;
    }
    channel = new NotificationChannel("notifchanneldigest", name, imp);
    channel.enableLights(true);
    channel.setLightColor(-16752449);
    channel.enableVibration(vibrate);
    channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    nm.createNotificationChannel(channel);

    // Locations
    imp = NotificationManager.IMPORTANCE_DEFAULT;
    name = getString(R.string.LOCATIONS_NEARBY);
    // Location alerts are off by default. In that case the channel uses default importance and
    // keeps the digest's vibrate value.
    if (canLaunchMainScreen && !((String)getPreference("off", "set.locations.alerttype")).equals("off")) {
        String sound = (String)getPreference("default", "set.locations.alertsound");
        imp = sound.equals("none") ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_HIGH;
        vibrate = ((Boolean)getPreference(Boolean.TRUE, "set.locations.alertvibrate")).booleanValue();
    }
    channel = new NotificationChannel("notifchannellocation", name, imp);
    channel.enableLights(true);
    channel.setLightColor(-16752449);
    channel.enableVibration(vibrate);
    channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    nm.createNotificationChannel(channel);

    // Set notification sounds
    File notifDir = getNotificationsDir();
    // Only the first sound file is checked. If it exists, both files are assumed to be present.
    boolean needCopy = notifDir == null || !new File(notifDir, "RTM - Moo.mp3").exists();
    if (needCopy) {
        AppUtils.logVerboseMessage("RTMCustomSound", "copyCustomSounds");
        notifDir = getNotificationsDir();
        if (notifDir != null) {
            boolean isExist = notifDir.exists();
            if (!isExist) {
                isExist = notifDir.mkdir();
            }

            if (isExist) {
                AppUtils.logVerboseMessage("RTMCustomSound", "notifDir: " + notifDir.toString());

                int[] rawId = new int[]{R.raw.moo2, R.raw.bell2};
                String[] filename = new String[]{"RTM - Moo.mp3", "RTM - Cow Bell.mp3"};
                String[] copiedFiles = new String[rawId.length];
                String[] copiedMimeTypes = new String[rawId.length];

                // Open the file
                for (int index = 0; index < rawId.length; index++) {
                    try {
                        int resId = rawId[index];
                        File outputFile = new File(notifDir, filename[index]);
                        InputStream in = getResources().openRawResource(resId);
                        OutputStream out = new FileOutputStream(outputFile);

                        // Transfer bytes from in to out
                        byte[] buf = new byte[in.available()];
                        in.read(buf);
                        out.write(buf);
                        in.close();
                        out.close();

                        copiedFiles[index] = outputFile.toString();
                        copiedMimeTypes[index] = "audio/mpeg";
                    } catch (IOException localIOException) {
                        // A failed copy leaves its entry null, which stops the media scan below.
                        AppUtils.logVerboseMessage("RTMCustomSound", "copyCustomSounds IOException: " + localIOException);
                    }
                }

                AppUtils.logVerboseMessage("RTMCustomSound", "copiedFilesLength: " + copiedFiles.length);

                boolean copiedOk = true;
                for (int index = 0; index < copiedFiles.length; index++) {
                    // Any file that was not copied skips the scan for both files.
                    if (copiedFiles[index] == null || copiedFiles[index].length() == 0) {
                        copiedOk = false;
                        break;
                    }
                }

                AppUtils.logVerboseMessage("RTMCustomSound", "copiedFilesOk: " + copiedOk);

                // Scan the copied files so they're available from outside our app
                if (copiedOk) {
                    MediaScannerConnection.scanFile(this, copiedFiles, copiedMimeTypes, new MediaScanListener());
                }
                return;
            }
            AppUtils.logVerboseMessage("RTMCustomSound", "Could not access or create notification dir");
           }
        } else
            AppUtils.logVerboseMessage("RTMCustomSound", "Custom sounds already copied.");
        }
    }
}
