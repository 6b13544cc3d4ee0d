package com.zenderex.MobileRTM;

import app.recurrence.SortComparator;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import settings.SettingsStore;

import com.zenderex.MobileRTM.Activities.RTMWelcomeActivity;
import com.zenderex.MobileRTM.Controllers.DialogOverlays.RTMProRenewOverlay;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;

import app.qualedex.AppAction;
import app.qualedex.AppCountdownTimer;
import app.qualedex.AppEventHandler;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.qualedex.FontManager;
import app.qualedex.FontSize;
import app.qualedex.InitTask;
import app.qualedex.ItemMap;
import core.JsonUtils;
import core.NotificationCenter;
import app.qualedex.PeriodicSyncTask;
import app.qualedex.StateSaver;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import model.BaseRecord;
import app.model.Contact;
import model.Task;
import app.model.TaskContext;
import app.model.TaskList;

import app.datetime.RecurrenceParser;

import time.Timestamp;

import chrono.DateTime;

import app.tasks.AppDataSync;

import analytics.AnalyticsTracker;
import app.taskcount.SmartListCounter;
import app.datasource.SortedSources;
import app.sync.error.JsonSyncEngine;
import app.sync.GeofenceManager;
import sorters.RegisteredSorter;
import sorters.SorterRegistry;
import state.SharedState;

public class RTMApplication extends Application implements StateSaver
{
    public static RTMApplication instance;
    public static boolean ready = true;
    public static boolean isInForeground;
    public static boolean isLocked;
    public static boolean debugEnabled;
    public static boolean isNetworkAvailable;
    public static boolean isDebug;
    public static boolean isOfflineMode;
    public static boolean geofencesActive;
    public static int cachedIndex = -1;
    public static boolean firstRun;
    public static boolean isLoadingLists;
    public static boolean accountActive;
    public static boolean isNetworkRestored;
    public static boolean isDebugMode;
    public static String[] cachedNames;
    public static Timestamp[] timestampCache;
    public static Contact cachedSettings;
    public static ConnectivityManager connectivityManager;
    public ArrayList changedTasks;
    public SettingsStore cacheManager;
    public RecurrenceParser dataStore;
    public SharedPreferences preferences;
    public Timer syncTimer;
    public Timestamp todayDate;
    public LocationManager locationManager;
    public Timestamp baseFilterCache;
    public int appState = 1;
    public long baseMillis = 0L;
    public long fourDaysMillis = 0L;
    public final ItemMap tasksById = new ItemMap();
    public final ItemMap locationCache = new ItemMap();
    public final ItemMap noteCache = new ItemMap();
    public final ItemMap notesById = new ItemMap();
    public final ItemMap filterCache = new ItemMap();
    public final ItemMap attributesByListId = new ItemMap();
    public final ItemMap secondaryCache = new ItemMap();
    public final ItemMap fixedContexts = new ItemMap();
    public final ItemMap contactsById = new ItemMap();
    public final ItemMap notificationSinks = new ItemMap();
    public final ItemMap historyCache = new ItemMap();
    public final ItemMap notifications = new ItemMap();
    public final ItemMap favorites = new ItemMap();
    public final ItemMap attachments = new ItemMap();
    public final ItemMap pendingCache = new ItemMap();
    public final ItemMap deletedItems = new ItemMap();
    public final ItemMap attachmentsByList = new ItemMap();
    public ItemMap activeCache = new ItemMap();
    public final ItemMap locationsBySeriesId = new ItemMap();
    public final ItemMap filters = new ItemMap();
    public final ItemMap listCache = new ItemMap();
    public final ItemMap aliasMap = new ItemMap();
    public final ItemMap listIndexCache = new ItemMap();
    public final ItemMap filterOverrides = new ItemMap();
    public final ItemMap contactOverrides = new ItemMap();
    public final ItemMap countCache = new ItemMap();
    public final ItemMap contactRenames = new ItemMap();
    public final ItemMap dirtyTasks = new ItemMap();
    public final ItemMap deletedById = new ItemMap();
    public final ItemMap badgeCache = new ItemMap();
    public final ItemMap dirtyLists = new ItemMap();
    public int pendingFlags = 0;
    public ItemMap countsMap = null;
    public boolean isBackgrounded = false;
    public Location lastLocation = null;
    public List locationList = null;
    public final CountDownLatch readyLatch = new CountDownLatch(1);
    public final AppDataSync stringCache = new AppDataSync(10);
    public final AppDataSync listQueue = new AppDataSync(10);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String firstListId = null;
    public String defaultListId = null;
    public boolean isSessionValid = false;
    public SmartListCounter syncThread = null;
    public final AppAction deferredAction = new AppAction(this, 8);
    public SortComparator activeList = null;
    public int dayMode = 1;
    public double lastSyncDelay = 0.0;
    public JsonSyncEngine dataCache = null;
    public AppCountdownTimer autoSyncThread = null;
    public WeakReference activityRef = null;
    public WeakReference dialogActivityRef = null;
    public WeakReference listRef = null;

    public final void startSession(boolean isRestore)
    {
        boolean syncing = isSyncing();
        Handler handler = mainHandler;
        // The full start runs only when neither flag is set. When isSyncing is already true and
        // isRunning is not, only the init task is posted and the location observers are
        // registered.
        if (!syncing && !isRunning()) {
            AppDataSync queue = this.listQueue;
            queue.tryAcquire();
            getHelper();
            getSettingsStore();
            // Constructed for its side effects only.
            new AppEventHandler();
            initTimeConstants();
            if (!isRestore) {
                try {
                    loadFromDatabase(4094);
                } catch (Exception e) {
                    AppUtils.logException("RTMApplication", "queryForDataMapping failed with", e);
                    throw e;
                }
                // The latch is counted down only after the load succeeds; if loadFromDatabase
                // throws, the exception is rethrown and the latch stays closed.
                readyLatch.countDown();
                String taskCounts = (String) getPreference(null, "device.task_counts");
                int requiredFlags;
                // With no stored counts, countsMap starts empty and no recount flags are set.
                if (taskCounts != null) {
                    countsMap = new ItemMap();
                    // Stored counts containing null entries have to be recounted.
                    if (taskCounts.indexOf(":null") > -1) {
                        requiredFlags = 16;
                    } else {
                        requiredFlags = 0;
                    }
                    // If the stored text does not parse to a map, countsMap stays empty, but the
                    // flag from the null check still applies.
                    HashMap map = JsonUtils.mapFromJson(taskCounts);
                    if (map != null) {
                        for (String key : (Set<String>) map.keySet()) {
                            ItemMap counts = new ItemMap();
                            counts.mergeFrom(AppUtils.getMap(key, map));
                            countsMap.put(key, counts);
                        }
                    }
                } else {
                    countsMap = new ItemMap();
                    requiredFlags = 0;
                }
                Long lastLaunch = (Long) getPreference(null, "device.last_launch");
                if (lastLaunch != null) {
                    long lastLaunchValue = lastLaunch;
                    long baseMillis = this.baseMillis;
                    if (baseMillis != lastLaunchValue) {
                        putPreference(new Long(baseMillis), "device.last_launch");
                        // This replaces any 16 chosen above, but 48 is 32 | 16, so the recount for
                        // null entries is still requested whenever the stored launch value differs
                        // from baseMillis.
                        requiredFlags = 48;
                    }
                } else {
                    putPreference(new Long(this.baseMillis), "device.last_launch");
                }
                Integer requiredCounts = (Integer) getPreference(null, "device.required_counts");
                if (requiredCounts != null) {
                    // Flags saved by an earlier run are merged in with OR, so none of them is
                    // lost; for example, 48 | 2 gives 50.
                    requiredFlags |= requiredCounts.intValue();
                }
                if (requiredFlags != 0) {
                    updateRequiredCounts(0, requiredFlags);
                }
            }
            createNotificationChannels();
            (syncTimer = new Timer("RTMTimer", true)).schedule(new PeriodicSyncTask(this), 0L, 60000L);
            // isSyncing reads the flag held by stringCache and isRunning reads the one held by
            // listQueue; the check above uses both to decide whether to run the full start again.
            stringCache.tryAcquire();
            queue.tryRelease();
            if (!isRestore) {
                handler.post(new androidx.lifecycle.c_2(8, this));
            }
            updatePushRegistration(false);
        } else if (!isRunning()) {
            handler.post(new InitTask(0));
            if (isSyncing()) {
                android.support.v4.media.q events = NotificationCenter.shared;
                events.C(this, "AppDeviceLocationChanged");
                events.C(this, "AppHasLocationPermissionsGranted");
                events.C(this, "AppHasLocationPermissionsDenied");
            }
        }
    }

    /**
     * Returns true only when no activity is active or referenced, the sync mode is not "manual",
     * the active network is connected, the user is logged in and debugEnabled is false. With
     * debugEnabled set it always returns false, and markPending only sets geofencesActive.
     */
    public final boolean canAutoSync(boolean markPending) {
        if (!hasActiveActivity() && !hasActivityRef()) {
            Reference reference = listRef;
            if (reference == null || reference.get() == null) {
                String syncMode = (String) getPreference("auto", "set.sync.mode");
                if (!syncMode.equals("manual")) {
                    if (RTMApplication.connectivityManager == null) {
                        // The manager is looked up once and kept in a static field for later
                        // calls.
                        RTMApplication.connectivityManager = (ConnectivityManager) instance.getSystemService("connectivity");
                    }
                    ConnectivityManager manager = RTMApplication.connectivityManager;
                    NetworkInfo activeNetworkInfo;
                    if (manager != null) {
                        activeNetworkInfo = manager.getActiveNetworkInfo();
                    } else {
                        activeNetworkInfo = null;
                    }
                    // Any connected network qualifies, except that "auto-wifi" requires type 1,
                    // which is ConnectivityManager.TYPE_WIFI.
                    if (manager != null
                        && activeNetworkInfo != null
                        && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED
                        && (
                        !syncMode.equals("auto-wifi")
                            || syncMode.equals("auto-wifi") && activeNetworkInfo.getType() == 1
                    )
                        && isLoggedIn()) {
                        if (!debugEnabled) {
                            return true;
                        }
                        if (markPending) {
                            geofencesActive = true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public final boolean containsEntry(String type, String value) {
        if (type.equals("list")) {
            value = resolveAlias(value);
        } else if (type.equals("location")) {
            value = resolveLocationName(value);
        } else if (type.equals("contact")) {
            value = getLocalizedName(value);
        }
        for (TaskContext context : (Collection<TaskContext>) favorites.values()) {
            if (context.type.equals(type) && context.value.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The two flags are checked separately. 1001 and 1002 are dropped while isInForeground is set.
     * When isBackgrounded is set, 1002 becomes 1001 and then 1010, so both end up silent. Codes
     * 1005 to 1010 and 1017 are never logged as AppShowAlert.
     */
    public final void showErrorAlert(int code) {
        if (isInForeground && (code == 1002 || code == 1001)) {
            return;
        }
        if (code == 1002 && isBackgrounded) {
            code = 1001;
        }
        if (code == 1001 && isBackgrounded) {
            code = 1010;
        }
        if (code != 1005 && code != 1006 && code != 1007 && code != 1008 && code != 1009 && code != 1010) {
            if (code == 1017) {
                return;
            }
            logEvent(AppUtils.makeBundle("messageCode", code, "cancelable", Boolean.TRUE), "AppShowAlert");
        }
    }

    public final boolean isSyncing() {
        return ((AtomicBoolean) stringCache.content).get();
    }

    // Shows the Pro renewal overlay three days and one day before expiry, and once after expiry.
    public final void checkProStatus(Object proUntil) {
        SharedPreferences preferences = this.preferences;
        Number number = null;
        String proType = preferences.getString("account.pro_type", null);
        String shownOneDay = this.preferences.getString("account.pro_shown_1_day", null);
        String shownThreeDays = this.preferences.getString("account.pro_shown_3_days", null);
        String shownExpired = this.preferences.getString("account.pro_shown_expired", null);
        boolean isManual = proType != null ? proType.equalsIgnoreCase("manual") : false;
        // Once all three markers are stored, this method does nothing.
        if (shownOneDay == null || shownThreeDays == null || shownExpired == null) {
            long nowSeconds = System.currentTimeMillis() / 1000L;
            // proUntil is in seconds, given as a Number or a numeric String. Any other value, or a
            // String that does not parse as a whole number, shows nothing.
            if (proUntil instanceof Number) {
                number = (Number) proUntil;
            } else if (proUntil instanceof String) {
                try {
                    number = Long.parseLong((String) proUntil);
                } catch (Exception e) {}
            }
            long expirySeconds;
            if (number != null) {
                expirySeconds = number.longValue();
            } else {
                expirySeconds = 0L;
            }
            if (number != null && expirySeconds > nowSeconds) {
                Timestamp expiry = new Timestamp(expirySeconds * 1000L);
                DateTime oneDayBefore = expiry.addDays(-1);
                DateTime threeDaysBefore = expiry.addDays(-3);
                long oneDayBeforeSeconds = oneDayBefore.millis / 1000L;
                int overlayType;
                // The three-day window runs from three days before expiry up to one day before;
                // the one-day window runs from then until expiry. The marker is stored before the
                // activity check, so a window that passes with no activity open, or with a
                // non-manual plan, is never shown later.
                if (nowSeconds >= threeDaysBefore.millis / 1000L && nowSeconds < oneDayBeforeSeconds && shownThreeDays == null) {
                    putPreference("1", "account.pro_shown_3_days");
                    overlayType = 2;
                } else if (nowSeconds >= oneDayBeforeSeconds && nowSeconds < expirySeconds && shownOneDay == null) {
                    putPreference("1", "account.pro_shown_1_day");
                    overlayType = 1;
                } else {
                    overlayType = 0;
                }
                RTMColumnActivity activity = RTMColumnActivity.getInstance();
                // Pre-expiry overlays appear only for the "manual" pro type; the expired overlay
                // below has no such check.
                if (activity != null && overlayType > 0 && isManual) {
                    RTMOverlayController controller = new RTMProRenewOverlay(activity.overlayParent, activity, overlayType);
                    controller.stateFlag = 9393;
                    activity.showOverlay(controller);
                }
            } else if (number != null && expirySeconds < nowSeconds && (shownExpired == null || !proUntil.toString().equals(shownExpired))) {
                putPreference(proUntil.toString(), "account.pro_shown_expired");
                RTMColumnActivity activity = RTMColumnActivity.getInstance();
                if (activity != null) {
                    RTMOverlayController controller = new RTMProRenewOverlay(activity.overlayParent, activity, 3);
                    controller.stateFlag = 9393;
                    activity.showOverlay(controller);
                }
            }
        }
    }

    public final boolean isRunning() {
        return ((AtomicBoolean) listQueue.content).get();
    }

    public final void cancelCountdown() {
        CountDownTimer timer = autoSyncThread;
        if (timer != null) {
            timer.cancel();
            autoSyncThread = null;
        }
    }

    /**
     * Precondition: second.dueDate must be non-null on every path. The result is positive when
     * second is due after first's reference time; for example, first due at 1000 ms and second at
     * 5000 ms gives 4000. The reference falls back to first's start date, then to the current time
     * if second recurs, and otherwise to baseMillis.
     */
    public final long compareDueDates(Task first, Task second) {
        if (first.dueDate != null) {
            return second.dueDate.millis - first.dueDate.millis;
        }
        if (first.startDate != null) {
            return second.dueDate.millis - first.startDate.millis;
        }
        return second.dueDate.millis - (second.isRecurring ? new Timestamp().millis : baseMillis);
    }

    public final boolean isProActive() {
        String proUntil = (String) getPreference(null, "account.pro_until");
        if (proUntil == null) {
            return false;
        }
        long untilMillis;
        long currentTimeMillis;
        try {
            // The stored value is in seconds and may have a fraction, which is dropped before
            // scaling: "12.7" gives 12000 ms. Unparsable text counts as not active, and an expiry
            // equal to now still counts as active.
            untilMillis = Double.valueOf(Double.parseDouble(proUntil)).longValue() * 1000L;
            currentTimeMillis = System.currentTimeMillis();
        } catch (Exception e) {
            return false;
        }
        return untilMillis >= currentTimeMillis;
    }

    public final void resetSyncState(boolean notify) {
        firstRun = false;
        isLoadingLists = false;
        debugEnabled = false;
        isLocked = false;
        isDebug = false;
        isInForeground = false;
        // The refresh request goes out only when notify is set and offline mode was on before this
        // reset.
        boolean wasOffline = RTMApplication.isOfflineMode;
        RTMApplication.isOfflineMode = false;
        dirtyTasks.clear();
        deletedById.clear();
        logEvent(null, "AppSyncActivityEnded");
        if (notify && wasOffline) {
            AnalyticsTracker.requestRefresh(new Object[]{"tasks", Boolean.TRUE, "reminders", Boolean.TRUE});
        }
        lastSyncDelay = 0.0;
        // The AppAction is posted only when isNetworkAvailable changes from true to false here.
        if (isNetworkAvailable) {
            isNetworkAvailable = false;
            AppAction action = new AppAction(this, 0);
            mainHandler.post(action);
        }
    }

    public final boolean hasValidList(Task task) {
        boolean valid = false;
        if (task != null) {
            String listId = task.listId;
            // The list id is looked up in tasksById, whose values are TaskList here; a task with
            // no list id is never valid.
            if (listId != null && hasMatchingItemOfType(0, (TaskList) tasksById.get(listId))) {
                valid = true;
            }
        }
        return valid;
    }

    public final ItemMap getItemsCache() {
        return attributesByListId;
    }

    public final void resetApp() {
        accountActive = false;
        Intent intent = new Intent(this, RTMWelcomeActivity.class);
        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which is needed because the activity is
        // started from the application context rather than from an activity.
        intent.addFlags(268435456);
        startActivity(intent);
        logEvent(null, "AppKillSelf");
        isSyncing();
        AppUtils.logVerboseMessage("RTMApplication", "Resetting memory and notifications");
        // dataCache and syncThread are threads. Exceptions from interrupting them are ignored so
        // the rest of the reset still runs.
        Thread engineThread = dataCache;
        if (engineThread != null) {
            try {
                engineThread.interrupt();
            } catch (Exception e) {}
        }
        Thread counterThread = syncThread;
        if (counterThread != null) {
            try {
                counterThread.interrupt();
            } catch (Exception e) {}
        }
        Timer timer = syncTimer;
        if (timer != null) {
            timer.cancel();
        }
        cancelCountdown();
        AnalyticsTracker.sendAction("com.zenderex.MobileRTM.CANCEL_INTENTS", new Object[]{"app_reset", Boolean.TRUE});
        sendLockoutToWidgets(this);
        GeofenceManager.removeGeofences();
        tasksById.clear();
        locationCache.clear();
        noteCache.clear();
        filterCache.clear();
        attributesByListId.clear();
        activeCache.clear();
        notesById.clear();
        locationsBySeriesId.clear();
        filters.clear();
        AbstractMap counts = this.countsMap;
        if (counts != null) {
            counts.clear();
        }
        listCache.clear();
        aliasMap.clear();
        listIndexCache.clear();
        filterOverrides.clear();
        contactOverrides.clear();
        badgeCache.clear();
        dirtyTasks.clear();
        deletedById.clear();
        fixedContexts.clear();
        secondaryCache.clear();
        AppDataSync registry = SorterRegistry.registry;
        Iterator iterator = registry.items().iterator();
        while (iterator.hasNext()) {
            BaseRecord sorter = (RegisteredSorter) iterator.next();
            ((ItemMap) registry.content).remove(sorter.id);
        }
        contactsById.clear();
        cachedSettings = null;
        notificationSinks.clear();
        historyCache.clear();
        deletedItems.clear();
        notifications.clear();
        favorites.clear();
        attachments.clear();
        attachmentsByList.clear();
        pendingCache.clear();
        countCache.clear();
        contactRenames.clear();
        AppUtils.logVerboseMessage("RTMApplication", "Resetting db and prefs");
        // sFirstLaunch is read before the preference files are cleared and written back into
        // RTMPREFS afterwards, so the first-launch marker survives a reset; if it was never set,
        // it stays unset.
        Boolean firstLaunch = (Boolean) getPreference(null, "sFirstLaunch");
        new JsonSyncEngine().clearDatabase();
        getSharedPreferences("device.tags", 0).edit().clear().commit();
        getSharedPreferences("RTMPREFS", 0).edit().clear().commit();
        getSharedPreferences("columnprefs", 0).edit().clear().commit();
        if (firstLaunch != null) {
            getSharedPreferences("RTMPREFS", 0).edit().putBoolean("sFirstLaunch", firstLaunch).commit();
        }
        FontManager.fontSize = FontSize.NORMAL;
        DisplayDimens.initLayoutSizes();
        firstListId = null;
        defaultListId = null;
        cacheManager = null;
        dataStore = null;
        SortedSources.byUniqueId.clear();
        SharedState.lastResult = null;
        SharedState.lastQuery = null;
        SharedState.lastFilter = null;
        SharedState.lastSelection = null;
        SharedState.lastContext = null;
        SharedState.owner = null;
        SharedState.session = null;
        registerFirebaseToken();
        // The release comes last, after every cache and store has been cleared.
        stringCache.tryRelease();
    }

    public final ItemMap getSecondaryCache() {
        return secondaryCache;
    }

    /**
     * Providers are queried only while no location is cached; once a fix is stored, later calls
     * return it unchanged.
     */
    public final Location getLastLocation() {
        if (lastLocation == null) {
            if (locationManager != null) {
                try {
                    getLocationProviders();
                    Iterator iterator = locationList.iterator();
                    long newestTime = 0L;
                    Location newest = null;
                    // Pick the most recent last known fix across all providers.
                    while (iterator.hasNext()) {
                        String provider = (String) iterator.next();
                        Location candidate = null;
                        try {
                            candidate = locationManager.getLastKnownLocation(provider);
                        } catch (SecurityException e) {}
                        // A strictly newer fix wins, so on equal times the earlier provider is
                        // kept, and fixes with time 0 are never picked.
                        if (candidate != null && candidate.getTime() > newestTime) {
                            newestTime = candidate.getTime();
                            newest = candidate;
                        }
                    }
                    if (newest != null) {
                        lastLocation = newest;
                    } else {
                        lastLocation = null;
                    }
                } catch (Exception e) {
                    lastLocation = null;
                }
            } else {
                // Without a manager, the method returns the cached value, which is null on this
                // path.
                AppUtils.logVerboseMessage("RTMApplication", "Didn't have a location manager!");
            }
        }
        return lastLocation;
    }

    public final ArrayList getSortedKeys() {
        // The method sorts a copy, so filterCache itself is left unchanged.
        ArrayList list = new ArrayList<>(filterCache.keySet());
        Collections.sort(list, SortComparator.getInstance());
        return list;
    }

    public final ItemMap getListMap() {
        return tasksById;
    }

    /**
     * Only the generated tasks are returned; the input tasks are changed in place.
     */
    public final ArrayList processTasks(ArrayList tasks) {
        Timestamp now = new Timestamp();
        HashMap result = buildTaskResult(tasks);
        ArrayList generatedTasks = (ArrayList) result.get("generatedTasks");
        boolean needLocationIntent = (Boolean) result.get("needLocationIntent");
        ArrayList changed = new ArrayList<>();
        int size = tasks.size();
        for (int index = 0; index < size; index++) {
            Task task = (Task) tasks.get(index);
            // Tasks that already have both postponedAt and isNote set are skipped, so a second
            // call does not restamp them. Null entries are also skipped.
            if (task != null && (task.postponedAt == null || !task.isNote)) {
                task.postponedAt = now;
                task.isNote = true;
                String seriesId = task.seriesId;
                if (locationsBySeriesId.get(seriesId) != null) {
                    needLocationIntent = true;
                }
                changed.add(task);
                collectChildTasksForDate(changed, task, now);
            }
        }
        Task.syncTasks(changed);
        // The snapshot is taken only when the input had exactly one task, and before the generated
        // tasks are appended, so it holds copies of that task and its children only.
        if (tasks.size() == 1) {
            if (changedTasks == null) {
                changedTasks = new ArrayList<>();
            }
            changedTasks.clear();
            for (Task task : (ArrayList<Task>) changed) {
                changedTasks.add(new Task(task));
            }
            dayMode = 2;
        }
        // Generated tasks are saved along with the rest but are not passed to syncTasks.
        changed.addAll(generatedTasks);
        Task.saveTaskIds(changed);
        if (needLocationIntent) {
            logEvent(null, "AppTaskLocationChanged");
        }
        updateRequiredCounts(0, 126);
        return generatedTasks;
    }

    public final ArrayList getSortedLists() {
        ArrayList list = new ArrayList<>(tasksById.values());
        Collections.sort(list, getTaskComparator());
        return list;
    }

    /**
     * Returns the moved series ids, each mapped to TRUE, or null when the target list does not
     * exist or nothing moved. The caller's list is extended with the child tasks.
     */
    public final HashMap moveTasksToList(ArrayList tasks, String listId) {
        String targetListId = resolveAlias(listId);
        if ((TaskList) tasksById.get(targetListId) != null) {
            ArrayList children = new ArrayList<>();
            for (Task task : (ArrayList<Task>) tasks) {
                collectChildTasks(children, task);
            }
            tasks.addAll(children);
            int size = tasks.size();
            HashMap movedSeries = new HashMap<>(size);
            HashMap movedTasks = new HashMap<>(size);
            ArrayList moved = new ArrayList<>(size);
            for (Task task : (ArrayList<Task>) tasks) {
                // Tasks already in the target list are left out of moved.
                if (!task.listId.equals(targetListId)) {
                    String seriesId = task.seriesId;
                    task.listId = targetListId;
                    moved.add(task);
                    Boolean flag = Boolean.TRUE;
                    movedSeries.put(seriesId, flag);
                    movedTasks.put(task.taskId, flag);
                }
            }
            // Tasks returned here are moved whatever their current list, and their children are
            // moved too; movedTasks is not updated for them.
            ArrayList related = filterTasks(movedSeries, movedTasks);
            if (related != null && related.size() > 0) {
                for (Task task : (ArrayList<Task>) related) {
                    task.listId = targetListId;
                    movedSeries.put(task.seriesId, Boolean.TRUE);
                    // children is reused as a scratch list for each related task.
                    children.clear();
                    collectChildTasks(children, task);
                    if (children.size() > 0) {
                        for (Task child : (ArrayList<Task>) children) {
                            child.listId = targetListId;
                            movedSeries.put(child.seriesId, Boolean.TRUE);
                        }
                        moved.addAll(children);
                    }
                }
                moved.addAll(related);
            }
            if (moved.size() > 0) {
                Task.syncTasks(moved);
                // This assignment replaces pendingFlags rather than merging into it with OR.
                pendingFlags = 126;
                startSyncThreadIfNeeded();
                return movedSeries;
            }
        }
        return null;
    }
}
