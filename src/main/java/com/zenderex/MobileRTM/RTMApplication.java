/*
 * Holds the process-wide state of the app: static flags, SharedPreferences access and dozens of
 * ItemMap caches of lists, tasks, notes, tags, locations, contacts, reminders, attachments,
 * favorites and old-to-new id remaps, many of them reached under several alias fields.
 * startSession fills the caches from SQLite through loadFromDatabase and starts a periodic timer,
 * and applySyncData later merges server responses into the same maps, moving local ids to server
 * ids. Task edits such as processTasks, refreshTasks, moveTasksToList and shiftTaskDueDates write
 * through Task.syncTasks and then mark count groups as stale with updateRequiredCounts, which can
 * start a background counting thread. State changes are announced as named events through
 * logEvent, and saveState receives the location events this object subscribes to. The class also
 * formats dates, intervals and repeat rules, parses localized repeat text, builds notification
 * channels and drives location and geofence updates.
 */
package com.zenderex.MobileRTM;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.messaging.FirebaseMessaging;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.Activities.RTMLauncher;
import com.zenderex.MobileRTM.Activities.RTMWelcomeActivity;
import com.zenderex.MobileRTM.AppWidget.RTMAppWidgetListProvider;
import com.zenderex.MobileRTM.AppWidget.RTMWidget1by1;
import com.zenderex.MobileRTM.AppWidget.RTMWidget4by1;
import com.zenderex.MobileRTM.Controllers.DialogOverlays.RTMProRenewOverlay;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.Services.RTMSyncService;

import org.joda.time.Chronology;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.ReadableInstant;
import org.joda.time.chrono.ISOChronology;

import app.events.AnalyticsTracker;
import app.datasource.SidebarAdapter;
import app.datasource.SortedSources;
import app.datetime.DateTimeTokens;
import app.datetime.MonthHolder;
import app.datetime.OrdinalHolder;
import app.datetime.RecurrenceParser;
import app.datetime.TimeRange;
import app.list.QualeDexPicker;
import app.model.Contact;
import app.model.ContactRecord;
import app.model.FileService;
import app.model.FixedContext;
import app.model.ItemBase;
import app.model.ListPermission;
import app.model.Note;
import app.model.NoteCache;
import app.model.NotifSink;
import app.model.Participant;
import app.model.Place;
import app.model.Reminder;
import app.model.RtmAttachment;
import app.model.SortableList;
import app.model.TagProperty;
import app.model.Task;
import app.model.TaskContext;
import app.model.TaskList;
import app.qualedex.AppAction;
import app.qualedex.AppCountdownTimer;
import app.qualedex.AppEventHandler;
import app.qualedex.AppUtils2;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.qualedex.FontManager;
import app.qualedex.FontSize;
import app.qualedex.InitTask;
import app.qualedex.ItemMap;
import app.qualedex.LocationUpdateListener;
import app.qualedex.MediaScanListener;
import app.qualedex.PeriodicSyncTask;
import app.qualedex.QualeDex;
import app.qualedex.SharedExecutors;
import app.qualedex.StateSaver;
import app.qualedex.TaggedValue;
import app.recurrence.RecurrenceFactory;
import app.recurrence.SortComparator;
import app.rtm.Defaults;
import app.settings.DeferredAction;
import app.sync.GeofenceManager;
import app.sync.TokenCheckThread;
import app.sync.error.JsonSyncEngine;
import app.taskcount.CountsCollector;
import app.taskcount.SmartListCounter;
import app.tasks.AppDataSync;
import app.tasks.sort.SortConstants;
import app.tasks.sort.SortSetting;
import app.theme2.ThemeManager;
import app.ui.DueDateGroups;
import app.ui.ListPickerAdapter;

import calendar.RRuleProperty;
import database.DatabaseHolder;
import database.DatabaseOperationController;
import database.DatabaseWriteTask;
import database.OperationBatch;
import database.RtmDatabaseHelper;
import database.SqlOperation;
import numbers.NumberParser;
import recurrence.RecurrenceSet;
import settings.SettingsStore;
import state.SharedState;
import text.StringUtils;
import codec.Crypto;
import time.Duration;
import time.Timestamp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The Application subclass itself. The constructor publishes the object in the static instance
 * field, and the static helpers here read that field directly, so they work only after the
 * platform has created the Application. saveState is the StateSaver callback that receives the
 * observer events registered in startSession.
 */
public class RTMApplication extends Application implements StateSaver {
    /**
     * Set by the constructor and read without null checks by static methods such as
     * getWeekdayLabels, hasPlayStore and postAuthMessage.
     */
    public static RTMApplication instance;
    /**
     * Set by updateLocaleFlags and true for any "en_" locale. formatRepeatRule then adds its
     * ENGLISH marker, and parseLocalizedInput sends text straight to the English parser instead of
     * the per-language tables.
     */
    public static boolean englishRepeatText = true;
    public static boolean is24HourFormat;
    /**
     * updateLocaleFlags sets isUsEnglish only for exactly "en_US" and sets isNonUsLocale to its
     * opposite. isUsEnglish picks miles in getNearbyRadiusText and the US year-month-day format in
     * the date formatters.
     */
    public static boolean isUsEnglish = true;
    public static boolean isNonUsLocale = true;
    public static boolean hasAppResumed;
    /**
     * While set, showErrorAlert drops codes 1001 and 1002 at once; resetSyncState clears it.
     */
    public static boolean isInForeground;
    /**
     * While set, startSyncThreadIfNeeded starts no counting thread; resetSyncState clears it.
     */
    public static boolean isLocked;
    /**
     * While set, canAutoSync returns false (optionally setting geofencesActive) and
     * updateTagsForList records tag flag 2 in localChangeFlags for each saved series.
     */
    public static boolean debugEnabled;
    /**
     * resetSyncState turns this off and, only when it was on, posts an AppAction with code 0 to
     * the main thread.
     */
    public static boolean isNetworkAvailable;
    public static boolean isDebug;
    /**
     * resetSyncState clears it and, when its notify argument is true and this flag had been set,
     * broadcasts UPDATE_INTENTS for tasks and reminders.
     */
    public static boolean isOfflineMode;
    public static boolean isLoadingLists;
    /**
     * Last locale string, copied from locale2 by updateLocaleFlags; it starts as "en_US".
     */
    public static String locale = "en_US";
    /**
     * Set by canAutoSync(true) when debugEnabled blocks a sync that would otherwise be allowed.
     */
    public static boolean geofencesActive;
    public static boolean firstRun;
    public static boolean playStoreInstalled = true;
    /**
     * hasPlayStore uses this as its "already checked" marker: the first call sets it and stores
     * the package lookup result in playStoreInstalled, and later calls return that stored result.
     */
    public static boolean isNetworkAvailable2;
    /**
     * While set, updateRequiredCounts stores the flags but does not try to start the counting
     * thread.
     */
    public static boolean debugLogging;
    /**
     * onCreate sets it from accessibility touch exploration when AppUtils.hasRepeatFeature is set,
     * and applySyncData clears it whenever tasks were updated or remapped.
     */
    public static boolean isDirty;
    /**
     * Enables two side paths: loadFromDatabase moves tasks whose list is missing into the Inbox
     * instead of dropping them, and setTaskLocation records location flag 4 in localChangeFlags.
     */
    public static boolean isDebugMode;
    /**
     * Push token delivered by the listener in updatePushRegistration; registerFirebaseToken and
     * the non-push branch of updatePushRegistration clear it.
     */
    public static String authToken;
    /**
     * Comparator for getSortedLists, created on first use by getCache with mode 7.
     */
    public static SortComparator sortComparator;
    /**
     * Seven display labels and their matching dates built by getWeekdayLabels;
     * onConfigurationChanged nulls weekdayLabels so the next call rebuilds both arrays in the new
     * language.
     */
    public static String[] weekdayLabels;
    public static Timestamp[] weekdayDates;
    /**
     * Filled by getCurrentContact from the contact whose userName matches "auth.username" and
     * cleared by resetApp; currentContactId serves only as a fallback key into contactsById.
     */
    public static Contact currentContact;
    public static String currentContactId;
    /**
     * Shared ConnectivityManager, created on demand by canAutoSync and getLocationProviders.
     */
    public static ConnectivityManager connectivityManager;
    /**
     * Reflective handle to LocationManager.requestSingleUpdate; requestSingleLocationUpdate looks
     * it up on each call while it is still null, and no request is made on that path while it
     * stays null.
     */
    public static Method requestSingleUpdateMethod;
    /**
     * Copies of the tasks changed by a single-task processTasks call, kept so collectChangedTasks
     * can reverse the change; each copy is taken after the change was written.
     */
    public ArrayList changedTasks;
    /**
     * SettingsStore created on demand by getHelper; a locale change drops its formatCache and
     * labelCache, and resetApp nulls the whole object.
     */
    public SettingsStore cacheManager;
    /**
     * Parser returned by getSettingsStore; it holds the cache shared by parseDueDate and
     * formatRepeatRule and the durationCache of formatInterval.
     */
    public RecurrenceParser dataStore;
    /**
     * The "RTMPREFS" preferences, opened on demand by getPreference, putPreference and isLoggedIn.
     */
    public SharedPreferences preferences;
    /**
     * Locale chosen by resolveLocale in onCreate and again when the configuration's locale
     * changes; updateLocaleFlags derives the static language flags from it.
     */
    public Locale locale2;
    /**
     * Midnight at the start of today, set by initTimeConstants or on demand by getFilterQuery; it
     * stays fixed until initTimeConstants runs again.
     */
    public Timestamp baseDate;
    /**
     * Daemon Timer started by startSession to run PeriodicSyncTask every 60 seconds; resetApp
     * cancels it.
     */
    public Timer syncTimer;
    /**
     * Midnight at the start of tomorrow; getSmartFilter fills it on demand when initTimeConstants
     * has not run.
     */
    public Timestamp todayDate;
    /**
     * Created on demand in saveState and startLocationUpdates; getLastLocation only logs when it
     * is still null.
     */
    public LocationManager locationManager;
    public Timestamp weekEndDate;
    /**
     * 1 for an en_US locale and 0 for every other locale, as set by updateLocaleFlags.
     */
    public int appState = 1;
    /**
     * Day boundaries in epoch milliseconds from initTimeConstants; formatFriendlyDate and
     * formatDateLabel compare a date's millis against them as half-open ranges.
     */
    public long yesterdayMillis = 0L;
    public long baseMillis = 0L;
    public long endTime = 0L;
    public long tomorrowMillis = 0L;
    public long dayAfterMillis = 0L;
    public long threeDaysMillis = 0L;
    public long fourDaysMillis = 0L;
    public long fiveDaysMillis = 0L;
    public long sixDaysMillis = 0L;
    /**
     * Each final ItemMap below is one shared cache, and the alias fields further down name several
     * of them again, so a clear or put through either name affects the same map. listCacheA holds
     * TaskList objects by list id as loaded by loadFromDatabase.
     */
    public final ItemMap listCacheA = new ItemMap();
    /**
     * Task by task id, filled by loadFromDatabase and applySyncData and read by most task
     * operations.
     */
    public final ItemMap tasksById = new ItemMap();
    /**
     * Tasks that loadFromDatabase reassigned to the Inbox in debug mode, keyed by task id.
     */
    public final ItemMap locationCache = new ItemMap();
    /**
     * Parent task id to a HashMap of child id to the same child id, maintained by indexTask and by
     * the remap code in applySyncData; collectChildTasks walks it recursively.
     */
    public final ItemMap childIdsByParentId = new ItemMap();
    public final ItemMap noteCache = new ItemMap();
    /**
     * Note by note id; after loadFromDatabase it holds only notes without a deletion date.
     */
    public final ItemMap notesById = new ItemMap();
    /**
     * Tag name to a HashMap of series id to "true". A tag with an empty map is still listed, which
     * is how pinned tags from "device.tags" and tags that only have properties stay visible.
     */
    public final ItemMap filterCache = new ItemMap();
    /**
     * Reverse of filterCache: series id to a HashMap of tag name to "true". updateTagsForList
     * keeps both directions in step.
     */
    public final ItemMap attributesByListId = new ItemMap();
    /**
     * Tag name to TagProperty; a tag missing here makes updateTagsForList rebuild the tag adapter
     * rows when the tag first appears.
     */
    public final ItemMap secondaryCache = new ItemMap();
    /**
     * FixedContext by id, loaded with the lists and created on demand by getSmartListOrGroup.
     */
    public final ItemMap fixedContexts = new ItemMap();
    /**
     * Contact by contact id; loadFromDatabase stores every contact row without checking a deletion
     * date.
     */
    public final ItemMap contactsById = new ItemMap();
    /**
     * NotifSink by id; getUnsyncedItems filters it.
     */
    public final ItemMap notificationSinks = new ItemMap();
    /**
     * Reminder by reminder id, also named remindersById.
     */
    public final ItemMap historyCache = new ItemMap();
    /**
     * ContactRecord by id, merged from the sync key "notifications".
     */
    public final ItemMap notifications = new ItemMap();
    /**
     * TaskContext by id; containsEntry and updateEntryValue match its ctxType and ctxId.
     */
    public final ItemMap favorites = new ItemMap();
    /**
     * RtmAttachment by attachment id, also named attachmentMap.
     */
    public final ItemMap attachments = new ItemMap();
    /**
     * FileService by id, reached also as groupsById, fileServicesById and fileServices.
     */
    public final ItemMap pendingCache = new ItemMap();
    /**
     * Series id to an ArrayList of Reminder, kept by saveReminder through updateListenerMap.
     */
    public final ItemMap deletedItems = new ItemMap();
    /**
     * Series id to an ArrayList of RtmAttachment, kept by updateItem through updateListenerMap.
     */
    public final ItemMap attachmentsByList = new ItemMap();
    /**
     * Series id to a HashMap of note id to Note. Not final because applySyncData swaps in a
     * rebuilt map, while rebuildGroupIndex clears and refills it in place.
     */
    public ItemMap activeCache = new ItemMap();
    /**
     * Series id to location id; loadFromDatabase skips task_series_location rows with a null
     * location.
     */
    public final ItemMap listCacheC = new ItemMap();
    /**
     * Place by location id, also named locationsById, sorted and listed by getLists.
     */
    public final ItemMap filters = new ItemMap();
    /**
     * Old task id to new task id after sync, also named taskIdRemap, groupOverrides and listCache;
     * resolveTaskId reads it.
     */
    public final ItemMap listCacheE = new ItemMap();
    /**
     * Old list id to new list id; resolveAlias reads it.
     */
    public final ItemMap aliasMap = new ItemMap();
    /**
     * Old location id to new location id; resolveLocation reads it.
     */
    public final ItemMap listCacheG = new ItemMap();
    /**
     * Old note id to new note id; resolveNoteId reads it.
     */
    public final ItemMap filterOverrides = new ItemMap();
    /**
     * Old series id to new series id; resolveSeriesId and setTaskLocation read it.
     */
    public final ItemMap contactOverrides = new ItemMap();
    public final ItemMap countCache = new ItemMap();
    /**
     * Old contact id to new contact id; resolveContactId reads it.
     */
    public final ItemMap contactRenames = new ItemMap();
    public final ItemMap favoriteRenames = new ItemMap();
    public final ItemMap attachmentRenames = new ItemMap();
    /**
     * Old file service id to new id; getFilterByName reads it.
     */
    public final ItemMap aliasNames = new ItemMap();
    /**
     * Tasks edited locally and not yet sent, by task id; applySyncData keeps these instead of
     * overwriting them with server values.
     */
    public final ItemMap dirtyTasks = new ItemMap();
    /**
     * Per-series bitmask of pending local changes set through addFlag: bit 2 for tags and bit 4
     * for the location. applySyncData skips server values for a flagged series and writes the
     * local value again afterwards.
     */
    public final ItemMap deletedById = new ItemMap();
    /**
     * "seriesId_sequenceNumber" to task id for occurrences created locally by copyListContents;
     * applySyncData uses it to match them with the ids the server sends.
     */
    public final ItemMap badgeCache = new ItemMap();
    public final ItemMap dirtyLists = new ItemMap();
    /**
     * Bitmask of count groups that need recounting; updateRequiredCounts persists it as
     * "device.required_counts", while moveTasksToList sets 126 directly.
     */
    public int pendingFlags = 0;
    /**
     * Counts restored from the "device.task_counts" JSON in startSession; setListCount keeps
     * per-list totals under "lists" and lookupWeekValue reads "week". Null until startSession or
     * getWeekMap creates it.
     */
    public ItemMap countsMap = null;
    /**
     * Used by showErrorAlert to turn code 1002 into 1001 and code 1001 into 1010.
     */
    public boolean isBackgrounded = false;
    /**
     * Newest fix found by getLastLocation; saveState nulls it to force a fresh read.
     */
    public Location lastLocation = null;
    /**
     * Provider names cached by getLocationProviders; startLocationUpdates nulls it so settings and
     * connectivity are read again.
     */
    public List locationList = null;
    /**
     * Cleared by saveState when the device moves at least 20 m.
     */
    public final HashMap locationMap = new HashMap();
    /**
     * Opened once startSession has loaded the database; awaitReady blocks on it.
     */
    public final CountDownLatch readyLatch = new CountDownLatch(1);
    /**
     * AppDataSync whose value is the AtomicBoolean behind isStarted; startSession acquires it at
     * the end of the full start and resetApp releases it.
     */
    public final AppDataSync stringCache = new AppDataSync(10);
    /**
     * Holds the AtomicBoolean behind isStarting; startSession acquires it for the duration of the
     * full start and releases it at the end.
     */
    public final AppDataSync listQueue = new AppDataSync(10);
    /**
     * Main-thread handler; onCreate hands it to JsonSyncEngine, DatabaseOperationController and
     * TokenCheckThread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Countdown restarted by saveState when some widget filters by location.
     */
    public AppCountdownTimer locationTimer = null;
    public LocationUpdateListener client = null;
    public AppCountdownTimer backgroundListener = null;
    public final AppAction listenerA = new AppAction(this, 6);
    public final AppAction listenerB = new AppAction(this, 7);
    /**
     * Inbox id cached by getFirstListId; resetApp clears it.
     */
    public String firstListId = null;
    /**
     * Cached by getDefaultListId, where "" means no list was found.
     */
    public String defaultListId = null;
    /**
     * True from the moment startSyncThread starts a SmartListCounter until resetSyncFlag clears
     * it; while true, startSyncThreadIfNeeded starts nothing.
     */
    public boolean isSessionValid = false;
    /**
     * Most recent SmartListCounter; startSyncThread and resetApp interrupt it.
     */
    public SmartListCounter syncThread = null;
    /**
     * Parameters left for the running counter when startSyncThread finds one busy.
     */
    public HashMap syncParams = null;
    /**
     * AppAction with code 8; startSyncThread reposts it one second out when a counter is running
     * but no thread reference is held.
     */
    public final AppAction listenerC = new AppAction(this, 8);
    /**
     * Comparator with mode 8 for places in getLists, created on first use.
     */
    public SortComparator activeList = null;
    /**
     * Set to 2 by processTasks after a single-task change; collectChangedTasks refreshes the saved
     * tasks only in mode 2 and keeps the saved copies instead of the cached ones in mode 5.
     */
    public int dayMode = 1;
    public double lastSyncDelay = 0.0d;
    /**
     * Interrupted by resetApp.
     */
    public JsonSyncEngine dataCache = null;
    /**
     * Countdown started by startAutoSync and stopped by cancelCountdown.
     */
    public AppCountdownTimer autoSyncThread = null;
    /**
     * While activityRef, activityRef2 or listRef points to a live object, canAutoSync returns
     * false.
     */
    public WeakReference activityRef = null;
    public WeakReference activityRef2 = null;
    public WeakReference listRef = null;
    public boolean dataChanged = false;
    /**
     * Read from "set.general.sounds" in onCreate.
     */
    public static boolean soundsEnabled = true;
    public static boolean syncScheduled;
    public static boolean fullSyncRequested;
    public static boolean mustUpgrade;
    public static boolean reminderSettingsChanged;
    /**
     * startAutoSync resets it to -1 when auto sync is not allowed.
     */
    public static int cachedIndex = -1;
    /**
     * Static flag separate from the isLoggedIn() method: onCreate stores isProActive() here and
     * resetApp clears it.
     */
    public static boolean isLoggedIn;
    public static boolean isPro;
    // The same maps as above under the other names the code uses for them.
    public final ItemMap locationsBySeriesId = listCacheC;
    /**
     * listCache, taskIdRemap and groupOverrides are one map, listCacheE, so resetApp's
     * listCache.clear() also empties the task id remap.
     */
    public final ItemMap listCache = listCacheE;
    public final ItemMap listIndexCache = listCacheG;
    /**
     * taskCache and listsById both name listCacheA, the map of TaskList objects.
     */
    public final ItemMap taskCache = listCacheA;
    public final ItemMap groupsById = pendingCache;
    /**
     * locationsBySeries, locationsBySeriesId and locationIdBySeriesId all name listCacheC, series
     * id to location id.
     */
    public final ItemMap locationsBySeries = listCacheC;
    public final ItemMap remindersById = historyCache;
    public final ItemMap listsById = listCacheA;
    public final ItemMap seriesIdsByTag = filterCache;
    public final ItemMap tagsBySeriesId = attributesByListId;
    public final ItemMap tagPropertiesByName = secondaryCache;
    public final ItemMap favoritesById = favorites;
    public final ItemMap attachmentMap = attachments;
    public final ItemMap fileServicesById = pendingCache;
    public final ItemMap remindersBySeriesId = deletedItems;
    public final ItemMap attachmentsBySeriesId = attachmentsByList;
    public final ItemMap locationIdBySeriesId = listCacheC;
    public final ItemMap locationsById = filters;
    public final ItemMap taskIdRemap = listCacheE;
    public final ItemMap listIdRemap = aliasMap;
    public final ItemMap locationIdRemap = listCacheG;
    public final ItemMap noteIdRemap = filterOverrides;
    public final ItemMap seriesIdRemap = contactOverrides;
    public final ItemMap reminderIdRemap = countCache;
    public final ItemMap contactIdRemap = contactRenames;
    public final ItemMap favoriteIdRemap = favoriteRenames;
    public final ItemMap attachmentIdRemap = attachmentRenames;
    public final ItemMap fileServiceIdRemap = aliasNames;
    public final ItemMap dirtyTaskMap = dirtyTasks;
    public final ItemMap localChangeFlags = deletedById;
    public final ItemMap taskIdBySeriesOccurrence = badgeCache;
    public final ItemMap fileServices = pendingCache;
    public final ItemMap remindersBySeries = deletedItems;
    public final ItemMap groupOverrides = listCacheE;
    public final ItemMap locationOverrides = listCacheG;

    static {
        sortComparator = null;
        weekdayLabels = null;
        weekdayDates = null;
        currentContact = null;
        currentContactId = null;
        connectivityManager = null;
        requestSingleUpdateMethod = null;
    }

    /**
     * Publishes this object; the platform creates one Application per process, so the static field
     * refers to the running one.
     */
    public RTMApplication() {
        instance = this;
    }

    public static RTMApplication getInstance() {
        return instance;
    }

    /**
     * Asks for coarse and fine location through the edit activity or, failing that, the current
     * column activity, and the answer comes back under requestCode. With no activity at all, a
     * denied event with reason "cancel" is logged, which saveState handles by turning location
     * alerts off and removing geofences.
     */
    public static void requestLocationPermissions(int requestCode, RTMEditControllerActivity editController) {
        RTMOverlayController controller = editController;
        if (editController == null) {
            controller = RTMColumnActivity.getInstance();
        }
        if (controller != null) {
            ActivityCompat.requestPermissions(controller, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, requestCode);
            return;
        }
        logEvent(AppUtils.makeBundle("code", requestCode, "reason", "cancel"), "AppHasLocationPermissionsDenied");
    }

    /**
     * Checks once per process: when AppUtils.isKindle or AppUtils.isBlackBerry is set the answer
     * is true, otherwise a lookup of the com.android.vending package decides, and
     * NameNotFoundException means it is absent.
     */
    public static boolean hasPlayStore() {
        if (!isNetworkAvailable2) {
            isNetworkAvailable2 = true;
            if (AppUtils.isKindle || AppUtils.isBlackBerry) {
                playStoreInstalled = true;
            } else {
                PackageManager packageManager = instance.getPackageManager();
                try {
                    packageManager.getPackageInfo("com.android.vending", 0);
                    playStoreInstalled = true;
                } catch (PackageManager.NameNotFoundException e) {
                    playStoreInstalled = false;
                }
            }
        }
        return playStoreInstalled;
    }

    /**
     * Creates on demand the mode-7 comparator shared by every getSortedLists call.
     */
    public static SortComparator getCache() {
        if (sortComparator == null) {
            sortComparator = new SortComparator(7);
        }
        return sortComparator;
    }

    /**
     * Does nothing unless both a username and stored credentials exist. The message carries the
     * device info, the Base64 string built from the username and the stored value, the stored
     * value's flag, and the token. It is handed to the main thread as a DeferredAction. Any
     * exception during encoding drops the message without notice.
     */
    public static void postAuthMessage(RTMApplication app, String otp) {
        String username = (String) instance.getPreference(null, "auth.username");
        TaggedValue authValue = app.getStoredCredentials();
        if (username != null && authValue != null) {
            String id = AppUtils2.getDeviceInfo(instance);
            // The credential string is the username, a colon and the stored value as is;
            // auth_is_enc carries the TaggedValue flag, which is true when the value came from
            // auth.enc_pwd.
            String auth = new StringBuilder(username).append(":").append((String) authValue.value).toString();
            try {
                byte[] out = Crypto.encode(AppUtils.toUtf8Bytes(auth));
                String authEnc = new String(out);
                HashMap params = new HashMap(2);
                params.put("dev", id);
                params.put("auth", authEnc);
                params.put("auth_is_enc", "" + authValue.flag);
                params.put("token", otp);
                RTMApplication a = instance;
                if (a != null) {
                    Handler handler = a.mainHandler;
                    if (handler != null) {
                        // A DeferredAction with code 2 runs the map on the main thread; this
                        // method itself sends nothing over the network.
                        handler.post(new DeferredAction(2, params));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends the same lockout=TRUE bundle to the list widgets, the 1x1 widgets and the 4x1 widgets;
     * resetApp calls it during a reset.
     */
    public static void sendLockoutToWidgets(RTMApplication app) {
        Boolean lockout = Boolean.TRUE;
        RTMAppWidgetListProvider.updateAllWidgets(app, AppUtils.makeBundle("lockout", lockout));
        RTMWidget1by1.updateAllWidgets(app, AppUtils.makeBundle("lockout", lockout));
        RTMWidget4by1.sendUpdate(app, AppUtils.makeBundle("lockout", lockout));
    }

    /**
     * Built once and cached until onConfigurationChanged clears weekdayLabels. Slot 0 is today and
     * slot 1 tomorrow; slots 2 to 6 use getHelper().getWeekdayNames() indexed by
     * DueDateGroups.nextWeekday of that day's weekday. weekdayDates[i] is baseDate plus i days, so
     * slot 3 pairs its name with the date three days ahead.
     */
    public static String[] getWeekdayLabels() {
        if (weekdayLabels == null) {
            weekdayLabels = new String[7];
            weekdayDates = new Timestamp[7];
            RTMApplication app = instance;
            Timestamp date = app.getFilterQuery();
            String[] namesBySetting = app.getHelper().getWeekdayNames();
            for (int i = 0; i < 7; i++) {
                if (i == 0) {
                    weekdayLabels[i] = app.getString(R.string.GENERAL_TODAY);
                } else if (i == 1) {
                    weekdayLabels[i] = app.getString(R.string.GENERAL_TOMORROW);
                } else {
                    weekdayLabels[i] = namesBySetting[DueDateGroups.nextWeekday(date.getWeekday())];
                }
                weekdayDates[i] = date;
                date = date.addDays(1);
            }
        }
        return weekdayLabels;
    }

    /**
     * Keeps key-to-list indexes such as reminders and attachments per series. A deleted item is
     * removed by id from its key's list, first match only. Otherwise, when equals is true, it is
     * appended, creating a five-slot list for a new key. A live item with equals false leaves the
     * list unchanged, and appending the same item twice stores it twice.
     */
    public static void updateListenerMap(ItemBase item, boolean equals, String key, ConcurrentHashMap map) {
        if (item.getDateDeleted() != null) {
            ArrayList items = (ArrayList) map.get(key);
            if (items != null) {
                boolean found = false;
                int index = -1;
                int i = 0;
                while (true) {
                    if (i >= items.size()) {
                        break;
                    } else if (((ItemBase) items.get(i)).getId().equals(item.getId())) {
                        index = i;
                        found = true;
                        break;
                    } else {
                        i++;
                    }
                }
                if (found) {
                    items.remove(index);
                    return;
                }
                return;
            }
            return;
        }
        if (equals) {
            ArrayList items2 = (ArrayList) map.get(key);
            if (items2 == null) {
                ArrayList items3 = new ArrayList(5);
                items3.add(item);
                map.put(key, items3);
                return;
            }
            items2.add(item);
        }
    }

    /**
     * Today's midnight moved by the given number of days, computed fresh on each call rather than
     * from baseDate.
     */
    public static Timestamp getDateOffset(int days) {
        return new Timestamp().startOfDay().addDays(days);
    }

    /**
     * Null-aware inequality: two nulls are equal, a single null differs, otherwise equals decides.
     */
    public static boolean valuesDiffer(Object obj, Object obj2) {
        if ((obj != null && obj2 == null) || ((obj == null && obj2 != null) || (obj != null && obj2 != null && !obj.equals(obj2)))) {
            return true;
        }
        return false;
    }

    /**
     * Every event name in this class goes through SharedExecutors.pool with an optional bundle;
     * startSession registers this object with the same pool for the three location event names
     * that saveState handles.
     */
    public static void logEvent(Bundle bundle, String type) {
        SharedExecutors.pool.logEvent(bundle, type);
    }

    /**
     * Keeps the configuration locale when its toString starts with a supported prefix (zh and pt
     * only with their listed regions) or with "en". Otherwise it picks Locale.UK if available,
     * then Locale.ENGLISH, then the first available locale starting with "en", keeping the
     * configuration locale when none exists. A null configuration locale falls back to
     * Locale.getDefault(). The result becomes the JVM default, so later default-locale formatting
     * follows it. Example: "xx_YY" on a device offering en_GB yields Locale.UK.
     */
    public final Locale resolveLocale() {
        Locale l = null;
        Locale locale3 = getResources().getConfiguration().locale;
        if (locale3 != null) {
            String it = locale3.toString();
            if (it == null || (!it.startsWith("ja") && !it.startsWith("ko") && !it.startsWith("ru") && !it.startsWith("fr") && !it.startsWith("nl") && !it.startsWith("it") && !it.startsWith("el") && !it.startsWith("nn") && !it.startsWith("nb") && !it.startsWith("sr") && !it.startsWith("de") && !it.startsWith("da") && !it.startsWith("zh_CN") && !it.startsWith("zh_TW") && !it.startsWith("pt_BR") && !it.startsWith("pt_PT") && !it.startsWith("pl") && !it.startsWith("sl") && !it.startsWith("sv") && !it.startsWith("cs") && !it.startsWith("fi") && !it.startsWith("es") && !it.startsWith("uk"))) {
                if (it == null || it.startsWith("en")) {
                    l = locale3;
                } else {
                    // Unsupported language: prefer British English, then plain English, then any English locale.
                    Locale uk = Locale.UK;
                    Locale english = Locale.ENGLISH;
                    Locale[] availableLocales = Locale.getAvailableLocales();
                    if (availableLocales != null) {
                        boolean enFound = false;
                        Locale first = null;
                        for (Locale available : availableLocales) {
                            if (available.equals(uk)) {
                                l = uk;
                                break;
                            }
                            if (available.equals(english)) {
                                enFound = true;
                            }
                            if (first == null && available.toString().startsWith("en")) {
                                first = available;
                            }
                        }
                        if (l == null) {
                            if (enFound) {
                                l = Locale.ENGLISH;
                            } else if (first != null) {
                                l = first;
                            }
                        }
                    }
                }
            } else {
                l = locale3;
            }
        }
        if (l != null || locale3 == null) {
            if (l == null && locale3 == null) {
                locale3 = Locale.getDefault();
            } else {
                locale3 = l;
            }
        }
        if (locale3 != null) {
            Locale.setDefault(locale3);
        }
        return locale3;
    }

    /**
     * First external media directory plus the standard Notifications folder name, or null when the
     * platform reports none; createNotificationChannels copies the bundled sounds there.
     */
    public final File getNotificationsDir() {
        File[] externalMediaDirs = getExternalMediaDirs();
        if (externalMediaDirs != null && externalMediaDirs.length > 0) {
            File file = externalMediaDirs[0];
            return new File(file.toString() + File.separator + Environment.DIRECTORY_NOTIFICATIONS);
        }
        return null;
    }

    /**
     * With AppUtils.hasNotesFeature set, asks for one fix per provider on the main looper through
     * reflection, swallowing any invocation failure, a missing permission included. Otherwise it
     * registers continuous updates with zero time and distance thresholds, and a SecurityException
     * from a missing permission is swallowed.
     */
    public final void requestSingleLocationUpdate(LocationManager locationManager2, String provider, LocationUpdateListener listener) {
        if (AppUtils.hasNotesFeature) {
            Looper looper = getMainLooper();
            // requestSingleUpdate is looked up by reflection so older platforms still load this class.
            if (requestSingleUpdateMethod == null) {
                try {
                    requestSingleUpdateMethod = LocationManager.class.getMethod("requestSingleUpdate", String.class, LocationListener.class, Looper.class);
                } catch (NoSuchMethodException e) {
                    requestSingleUpdateMethod = null;
                }
            }
            if (requestSingleUpdateMethod != null) {
                try {
                    requestSingleUpdateMethod.invoke(locationManager2, provider, listener, looper);
                } catch (Exception e2) {
                }
            }
        } else {
            try {
                locationManager2.requestLocationUpdates(provider, 0L, 0.0f, listener);
            } catch (SecurityException e3) {
            }
        }
    }

    /**
     * The stored auth.enc_pwd wins over auth.password, and when both exist the plain one is
     * deleted from preferences during this call. The TaggedValue flag is true for the encoded
     * value and false for the plain one; null means neither is stored.
     */
    public final TaggedValue getStoredCredentials() {
        SharedPreferences p = getSharedPreferences("RTMPREFS", Context.MODE_PRIVATE);
        String storedAuthPwdEnc = p.getString("auth.enc_pwd", null);
        String authPwdNormal = p.getString("auth.password", null);
        if (storedAuthPwdEnc != null && authPwdNormal != null) {
            putPreference(null, "auth.password");
            authPwdNormal = null;
        }
        if (storedAuthPwdEnc != null) {
            return new TaggedValue(storedAuthPwdEnc, true);
        }
        if (authPwdNormal != null) {
            return new TaggedValue(authPwdNormal, false);
        }
        return null;
    }

    /**
     * Worked cases: "en_US" gives englishRepeatText true, isUsEnglish true, isNonUsLocale false
     * and appState 1; "en_GB" gives englishRepeatText true, isUsEnglish false, isNonUsLocale true
     * and appState 0; "fr_FR" turns englishRepeatText and isUsEnglish off. is24HourFormat is read
     * again from the system on each call.
     */
    public final void updateLocaleFlags() {
        is24HourFormat = DateFormat.is24HourFormat(this);
        String localeItem = this.locale2.toString();
        if (localeItem != null) {
            locale = localeItem;
        }
        appState = 0;
        if (localeItem == null || !localeItem.startsWith("en_")) {
            englishRepeatText = false;
            isUsEnglish = false;
            isNonUsLocale = true;
            if (localeItem != null && localeItem.startsWith("ja")) {
                appState = 0;
                return;
            }
            return;
        }
        englishRepeatText = true;
        if (localeItem.equals("en_US")) {
            appState = 1;
            isUsEnglish = true;
            isNonUsLocale = false;
            return;
        }
        isUsEnglish = false;
        isNonUsLocale = true;
    }

    /**
     * Groups cached tasks by series id: a task goes into the result under its seriesId only when
     * itemsMap holds a non-null value for that id. Example: itemsMap {"s1": true} with three
     * cached tasks of series s1 yields {"s1": [t1, t2, t3]}; ids with no cached task get no entry.
     */
    public final HashMap groupByListId(HashMap itemsMap) {
        HashMap results = new HashMap(itemsMap.size());
        for (Task item : (Collection<Task>) this.tasksById.values()) {
            String itemId = item.seriesId;
            if (itemsMap.get(itemId) != null) {
                ArrayList items = (ArrayList) results.get(itemId);
                if (items == null) {
                    items = new ArrayList();
                    results.put(itemId, items);
                }
                items.add(item);
            }
        }
        return results;
    }

    /**
     * All four conditions must hold: no valid session, the app started, some pending flags and the app
     * not locked. resetSyncFlag clears isSessionValid so this can proceed.
     */
    public final void startSyncThreadIfNeeded() {
        // The AtomicBoolean in CountsCollector.lock marks a running collector, so a second one is
        // not started while it is set. The collector receives the current pendingFlags and runs at
        // priority 1, the lowest thread priority.
        if (!this.isSessionValid && isStarted() && this.pendingFlags != 0 && !isLocked) {
            if (CountsCollector.handler == null) {
                CountsCollector.handler = this.mainHandler;
                CountsCollector.app = instance;
            }
            if (!((AtomicBoolean) CountsCollector.lock.value).get()) {
                Thread t = new CountsCollector(this.pendingFlags);
                t.setPriority(1);
                t.start();
            }
        }
    }

    public final boolean hasLocationPermission() {
        if (!AppUtils.isMarshmallow) {
            return true;
        }
        RTMColumnActivity activityLocal = RTMColumnActivity.getInstance();
        if (activityLocal != null) {
            if (ContextCompat.checkSelfPermission(activityLocal, "android.permission.ACCESS_COARSE_LOCATION") == 0 && ContextCompat.checkSelfPermission(activityLocal, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                return true;
            }
            return false;
        } else if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == 0 && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the id of the first position-1 list (the given-to-others list) in sorted order and
     * caches it. When none exists the cache is set to "", and because "" counts as unset, the
     * search runs again on every call until such a list appears.
     */
    public final String getDefaultListId() {
        if (this.defaultListId == null || this.defaultListId.equals("")) {
            ArrayList lists = getSortedLists();
            if (lists.size() > 0) {
                Iterator it = lists.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    TaskList listA = (TaskList) it.next();
                    if (listA.position == 1) {
                        this.defaultListId = listA.id;
                        break;
                    }
                }
            }
            if (this.defaultListId == null) {
                this.defaultListId = "";
            }
        }
        return this.defaultListId;
    }

    /**
     * True when the current contact holds a ListPermission of this type on the list; type 2 is
     * also granted when the list has no permissions at all, and a null list gives false.
     * getCurrentContact falls back to the placeholder id "NOT_A_CONTACT", which matches no
     * permission.
     */
    public final boolean hasMatchingItemOfType(int type, TaskList list) {
        boolean matchedAsOwner = false;
        if (list != null) {
            if (type == 2 && (list.permissions == null || list.permissions.size() == 0)) {
                matchedAsOwner = true;
            }
            if (list.permissions != null) {
                Iterator it = list.permissions.iterator();
                while (it.hasNext()) {
                    ListPermission lp = (ListPermission) it.next();
                    if (lp.contactId.equals(getCurrentContact().id) && lp.type == type) {
                        matchedAsOwner = true;
                    }
                }
            }
        }
        return matchedAsOwner;
    }

    /**
     * Null removes the key; Boolean, String, Long, Integer and Float use their typed setters, any
     * other type writes nothing while commit still runs. commit writes synchronously on the
     * calling thread.
     */
    public final void putPreference(Object value, String key) {
        if (this.preferences == null) {
            this.preferences = getSharedPreferences("RTMPREFS", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = this.preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());
        } else if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue());
        }
        editor.commit();
    }

    public final void setPreference(Object value, String key) {
        putPreference(value, key);
    }

    /**
     * Needs a username, a last-sync timestamp other than "0" and stored credentials;
     * getStoredCredentials may delete a duplicate plain password as a side effect.
     */
    public final boolean isLoggedIn() {
        if (this.preferences == null) {
            this.preferences = getSharedPreferences("RTMPREFS", 0);
        }
        if (this.preferences.getString("auth.username", null) != null) {
            String lastTs = this.preferences.getString("sync.last_ts", null);
            if (lastTs != null && !lastTs.equals("0") && getStoredCredentials() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every value is counted from midnight at the start of today and stays fixed until this runs
     * again. In day offsets: yesterdayMillis is -1, baseDate and baseMillis 0, todayDate and
     * endTime +1, tomorrowMillis +2, dayAfterMillis +3, threeDaysMillis +4, fourDaysMillis +5,
     * fiveDaysMillis +6, weekEndDate and sixDaysMillis +7.
     */
    public final void initTimeConstants() {
        this.baseDate = new Timestamp().startOfDay();
        this.todayDate = this.baseDate.addDays(1);
        this.weekEndDate = this.baseDate.addDays(7);
        this.yesterdayMillis = this.baseDate.addDays(-1).millis;
        this.baseMillis = this.baseDate.millis;
        this.endTime = this.todayDate.millis;
        this.tomorrowMillis = this.baseDate.addDays(2).millis;
        this.dayAfterMillis = this.baseDate.addDays(3).millis;
        this.threeDaysMillis = this.baseDate.addDays(4).millis;
        this.fourDaysMillis = this.baseDate.addDays(5).millis;
        this.fiveDaysMillis = this.baseDate.addDays(6).millis;
        this.sixDaysMillis = this.weekEndDate.millis;
    }

    /**
     * Maps the Calendar first-day constant to an RRULE weekday code: SUNDAY (1) gives "SU",
     * SATURDAY (7) "SA", FRIDAY (6) "FR", and any other value, Monday included, "MO". A locale
     * whose week starts on Sunday thus yields "SU".
     */
    public final String getFirstDayOfWeekCode() {
        int firstDayOfWeek = Calendar.getInstance(this.locale2).getFirstDayOfWeek();
        if (firstDayOfWeek == 1) {
            return "SU";
        }
        if (firstDayOfWeek == 7) {
            return "SA";
        }
        if (firstDayOfWeek == 6) {
            return "FR";
        }
        return "MO";
    }

    /**
     * Clears isSessionValid and retries startSyncThreadIfNeeded at once, so flags raised while the
     * SmartListCounter session was open are counted now.
     */
    public final void resetSyncFlag() {
        this.isSessionValid = false;
        startSyncThreadIfNeeded();
    }

    /**
     * Returns the id of the Inbox (position -1). Stays null until that list exists, so the lookup
     * repeats. Once set, it is not refreshed when the lists change.
     */
    public final String getFirstListId() {
        if (this.firstListId == null) {
            for (Object list : getSortedLists()) {
                // The loop does not break, so if several lists have position -1 the last one in
                // sorted order is kept.
                if (((TaskList) list).position == -1) this.firstListId = ((TaskList) list).id;
            }
        }
        return this.firstListId;
    }

    /**
     * Action 0 replaces the flags and action 1 ORs them in; any other action returns without
     * persisting. Example: pendingFlags 16 with action 1 and flags 32 becomes 48. A zero result
     * removes "device.required_counts"; otherwise the value is stored and, unless debugLogging is
     * set, a collector may start.
     */
    public final void updateRequiredCounts(int action, int flags) {
        if (action == 0) {
            this.pendingFlags = flags;
        } else if (action != 1) {
            return;
        } else {
            this.pendingFlags |= flags;
        }
        if (this.pendingFlags == 0) {
            putPreference(null, "device.required_counts");
        } else {
            putPreference(Integer.valueOf(this.pendingFlags), "device.required_counts");
            if (!debugLogging) {
                startSyncThreadIfNeeded();
            }
        }
    }


    /**
     * isRestore true skips the database load, the count restore, the readyLatch release and the
     * first InitTask post, while the timer, the flags and push registration still run.
     */
    public final void startSession(boolean isRestore)
    {
        boolean started = isStarted();
        Handler handler = mainHandler;
        // The full start runs only when neither flag is set. When isStarted is already true and
        // isStarting is not, only the init task is posted and the location observers are
        // registered.
        if (!started && !isStarting()) {
            AppDataSync queue = this.listQueue;
            // Marks the start as in progress, so isStarting is true while the caches load and
            // loadFromDatabase posts its AppCompleteQueries progress events.
            queue.tryAcquire();
            // getHelper and getSettingsStore are called for their side effect of creating the
            // SettingsStore and the parser before any data is used.
            getHelper();
            getSettingsStore();
            // Constructed for its side effects only.
            new AppEventHandler();
            initTimeConstants();
            if (!isRestore) {
                try {
                    // 4094 is every bit from 2 to 2048 added together, so all record groups are
                    // loaded. A failure is logged and rethrown, which leaves readyLatch closed and
                    // the in-progress flag set.
                    loadFromDatabase(4094);
                } catch (Exception e) {
                    AppUtils.logException("RTMApplication", "queryForDataMapping failed with", e);
                    throw e;
                }
                // Releases threads blocked in awaitReady once the caches are filled.
                readyLatch.countDown();
                String taskCounts = (String) getPreference(null, "device.task_counts");
                int requiredFlags;
                if (taskCounts != null) {
                    // Each top-level JSON key becomes its own ItemMap of counts, so countsMap
                    // mirrors the stored "device.task_counts" structure.
                    countsMap = new ItemMap();
                    // Stored counts containing null entries have to be recounted.
                    if (taskCounts.indexOf(":null") > -1) {
                        requiredFlags = 16;
                    } else {
                        requiredFlags = 0;
                    }
                    HashMap map = AppUtils.mapFromJson(taskCounts);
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
                    // A launch on a different day than the stored one sets requiredFlags to 48
                    // (bits 16 and 32), replacing the earlier value instead of adding to it, and
                    // stores today's midnight.
                    if (baseMillis != lastLaunchValue) {
                        putPreference(new Long(baseMillis), "device.last_launch");
                        requiredFlags = 48;
                    }
                } else {
                    putPreference(new Long(this.baseMillis), "device.last_launch");
                }
                // Flags persisted by an earlier updateRequiredCounts are ORed in; for example 48
                // with a stored 6 gives 54, which then replaces pendingFlags through action 0.
                Integer requiredCounts = (Integer) getPreference(null, "device.required_counts");
                if (requiredCounts != null) {
                    requiredFlags |= requiredCounts.intValue();
                }
                if (requiredFlags != 0) {
                    updateRequiredCounts(0, requiredFlags);
                }
            }
            // Channels are rebuilt from the current alert preferences on each full start; the
            // daemon Timer that follows runs PeriodicSyncTask at once and then every 60000 ms.
            createNotificationChannels();
            (syncTimer = new Timer("RTMTimer", true)).schedule(new PeriodicSyncTask(this), 0L, 60000L);
            // isStarted reads the flag held by stringCache and isStarting reads the one held by
            // listQueue; the check above uses both to decide whether to run the full start again.
            stringCache.tryAcquire();
            // The in-progress flag is released only after the started flag is set, so during a
            // full start the two flags are never both false.
            queue.tryRelease();
            if (!isRestore) {
                handler.post(new InitTask(0));
            }
            // Called with force false, so registration depends on the sync mode and schedule
            // preferences.
            updatePushRegistration(false);
        } else if (!isStarting()) {
            // A repeat call after the start only posts another InitTask, and the three location
            // observers are registered on this path, not in the full start branch; while a start
            // is in progress nothing happens.
            handler.post(new InitTask(0));
            if (isStarted()) {
                SharedExecutors.pool.addObserver(this, "AppDeviceLocationChanged");
                SharedExecutors.pool.addObserver(this, "AppHasLocationPermissionsGranted");
                SharedExecutors.pool.addObserver(this, "AppHasLocationPermissionsDenied");
            }
        }
    }

    /**
     * Auto sync needs no live activity reference in activityRef, activityRef2 or listRef, a sync
     * mode other than "manual" (default "auto"), a connected active network, Wi-Fi (type 1) when
     * the mode is "auto-wifi", and a logged-in account. When all of that holds but debugEnabled is
     * set, it returns false and, if markPending, sets geofencesActive.
     */
    public final boolean canAutoSync(boolean markPending) {
        if (!hasActiveActivity() && !hasActivityRef()) {
            Reference reference = listRef;
            if (reference == null || reference.get() == null) {
                String syncMode = (String) getPreference("auto", "set.sync.mode");
                if (!syncMode.equals("manual")) {
                    if (RTMApplication.connectivityManager == null) {
                        RTMApplication.connectivityManager = (ConnectivityManager) instance.getSystemService("connectivity");
                    }
                    ConnectivityManager manager = RTMApplication.connectivityManager;
                    NetworkInfo activeNetworkInfo;
                    if (manager != null) {
                        activeNetworkInfo = manager.getActiveNetworkInfo();
                    } else {
                        activeNetworkInfo = null;
                    }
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

    /**
     * The id is first passed through the remap for its type (list, location or contact), so a
     * caller holding the old local id still matches a favorite whose ctxId was moved to the new id
     * by updateEntryValue.
     */
    public final boolean containsEntry(String type, String value) {
        if (type.equals("list")) {
            value = resolveAlias(value);
        } else if (type.equals("location")) {
            value = resolveLocation(value);
        } else if (type.equals("contact")) {
            value = resolveContactId(value);
        }
        for (TaskContext context : (Collection<TaskContext>) favorites.values()) {
            if (context.ctxType.equals(type) && context.ctxId.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Worked paths: 1002 while foregrounded returns at once; 1002 while backgrounded and not
     * foregrounded becomes 1001 and then 1010, which is silenced. Codes 1005 to 1010 and 1017 are
     * not logged, and any other code is logged as an AppShowAlert event with cancelable true.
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

    /**
     * Started flag: true from the end of a full startSession until resetApp releases it.
     */
    public final boolean isStarted() {
        return ((AtomicBoolean) stringCache.value).get();
    }

    // Shows the Pro renewal overlay three days and one day before expiry, and once after expiry.
    public final void checkProStatus(Object proUntil) {
        // Each marker preference is written when its window is reached, so each overlay is offered
        // once; once all three markers exist nothing is checked. proUntil is epoch seconds as a
        // Number or a digit string, and any other value counts as missing.
        SharedPreferences preferences = this.preferences;
        Number number = null;
        String proType = preferences.getString("account.pro_type", null);
        String shownOneDay = this.preferences.getString("account.pro_shown_1_day", null);
        String shownThreeDays = this.preferences.getString("account.pro_shown_3_days", null);
        String shownExpired = this.preferences.getString("account.pro_shown_expired", null);
        boolean isManual = proType != null ? proType.equalsIgnoreCase("manual") : false;
        if (shownOneDay == null || shownThreeDays == null || shownExpired == null) {
            long nowSeconds = System.currentTimeMillis() / 1000L;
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
                Timestamp oneDayBefore = expiry.addDays(-1);
                Timestamp threeDaysBefore = expiry.addDays(-3);
                long oneDayBeforeSeconds = oneDayBefore.millis / 1000L;
                int overlayType;
                // Example: an expiry two days away lies in the window from three days before to
                // one day before and gives overlay type 2; an expiry twelve hours away gives type
                // 1. The marker is written before the activity and the "manual" pro type are
                // checked, so a skipped overlay is not offered again.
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
                if (activity != null && overlayType > 0 && isManual) {
                    RTMOverlayController controller = new RTMProRenewOverlay(activity, activity, overlayType);
                    controller.stateFlag = 9393;
                    activity.enqueueOverlay(controller);
                }
            } else if (number != null && expirySeconds < nowSeconds && (shownExpired == null || !proUntil.toString().equals(shownExpired))) {
                // Storing the proUntil text means a different expired value can show the overlay
                // again while another marker is still unset; the expired overlay (type 3) does not
                // check the pro type.
                putPreference(proUntil.toString(), "account.pro_shown_expired");
                RTMColumnActivity activity = RTMColumnActivity.getInstance();
                if (activity != null) {
                    RTMOverlayController controller = new RTMProRenewOverlay(activity, activity, 3);
                    controller.stateFlag = 9393;
                    activity.enqueueOverlay(controller);
                }
            }
        }
    }

    /**
     * In-progress flag of the full start in startSession.
     */
    public final boolean isStarting() {
        return ((AtomicBoolean) listQueue.value).get();
    }

    public final void cancelCountdown() {
        CountDownTimer timer = autoSyncThread;
        if (timer != null) {
            timer.cancel();
            autoSyncThread = null;
        }
    }

    /**
     * Returns how far second's due date lies after a reference point on first: first's due date,
     * else its start date, else now when second recurs or baseMillis when it does not. Example:
     * first due Monday 09:00 and second due Wednesday 09:00 give 172800000 ms. second.dueDate must
     * be set. generateChildRepeats shifts each child clone by this amount.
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

    /**
     * "account.pro_until" holds epoch seconds as text; parsing through double drops any fraction
     * before the millisecond comparison, unparsable text counts as inactive, and an expiry equal
     * to the current millisecond still counts as active.
     */
    public final boolean isProActive() {
        String proUntil = (String) getPreference(null, "account.pro_until");
        if (proUntil == null) {
            return false;
        }
        long untilMillis;
        long currentTimeMillis;
        try {
            untilMillis = Double.valueOf(Double.parseDouble(proUntil)).longValue() * 1000L;
            currentTimeMillis = System.currentTimeMillis();
        } catch (Exception e) {
            return false;
        }
        return untilMillis >= currentTimeMillis;
    }

    /**
     * Resets the run flags, drops pending dirty tasks and local change flags, and logs
     * AppSyncActivityEnded; the refresh broadcast is sent only when notify is true and offline
     * mode had been on.
     */
    public final void resetSyncState(boolean notify) {
        firstRun = false;
        isLoadingLists = false;
        debugEnabled = false;
        isLocked = false;
        isDebug = false;
        isInForeground = false;
        boolean wasOffline = RTMApplication.isOfflineMode;
        RTMApplication.isOfflineMode = false;
        dirtyTasks.clear();
        deletedById.clear();
        logEvent(null, "AppSyncActivityEnded");
        if (notify && wasOffline) {
            AnalyticsTracker.broadcast("com.zenderex.MobileRTM.UPDATE_INTENTS", new Object[]{"tasks", Boolean.TRUE, "reminders", Boolean.TRUE});
        }
        lastSyncDelay = 0.0;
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
            // The list id is looked up in listsById, whose values are TaskList here; a task with
            // no list id is never valid.
            if (listId != null && hasMatchingItemOfType(0, (TaskList) listsById.get(listId))) {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Series id to its tag map (attributesByListId).
     */
    public final ItemMap getItemsCache() {
        return attributesByListId;
    }

    /**
     * The welcome screen is started first, then the engine thread, the counter, the timer and the
     * countdown are stopped before caches, database and preferences are wiped. At the end the
     * started flag is released, so a later startSession runs the full start again.
     */
    public final void resetApp() {
        isLoggedIn = false;
        Intent intent = new Intent(this, RTMWelcomeActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        logEvent(null, "AppKillSelf");
        isStarted();
        AppUtils.logVerboseMessage("RTMApplication", "Resetting memory and notifications");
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
        AnalyticsTracker.broadcast("com.zenderex.MobileRTM.CANCEL_INTENTS", new Object[]{"app_reset", Boolean.TRUE});
        sendLockoutToWidgets(this);
        GeofenceManager.removeGeofences();
        // These clears also empty the alias fields, since each alias names one of these maps;
        // listCache here is listCacheE and locationsBySeriesId is listCacheC.
        tasksById.clear();
        listCacheA.clear();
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
        // Each sort scheme is removed by id from the registry's backing map, the same way
        // loadFromDatabase empties it before loading.
        AppDataSync registry = SortConstants.comparator;
        Iterator iterator = registry.getSortedLists().iterator();
        while (iterator.hasNext()) {
            SortSetting sorter = (SortSetting) iterator.next();
            ((ItemMap) registry.value).remove(sorter.id);
        }
        contactsById.clear();
        currentContact = null;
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
        // sFirstLaunch is read before RTMPREFS is wiped and written back afterwards, so the
        // first-launch marker survives the reset.
        Boolean firstLaunch = (Boolean) getPreference(null, "sFirstLaunch");
        // The database is cleared through a fresh JsonSyncEngine, then device.tags, RTMPREFS and
        // columnprefs are emptied with synchronous commits.
        new JsonSyncEngine().clearDatabase();
        getSharedPreferences("device.tags", Context.MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences("RTMPREFS", Context.MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences("columnprefs", Context.MODE_PRIVATE).edit().clear().commit();
        if (firstLaunch != null) {
            getSharedPreferences("RTMPREFS", Context.MODE_PRIVATE).edit().putBoolean("sFirstLaunch", firstLaunch).commit();
        }
        FontManager.fontSize = FontSize.NORMAL;
        DisplayDimens.initLayoutSizes();
        // Cached ids and on-demand helpers are nulled so they are rebuilt from the emptied data.
        firstListId = null;
        defaultListId = null;
        cacheManager = null;
        dataStore = null;
        // SortedSources and SharedState keep static caches outside this object, so they are
        // cleared here by hand.
        SortedSources.sorterCache.clear();
        SharedState.lastResult = null;
        SharedState.lastQuery = null;
        SharedState.lastFilter = null;
        SharedState.lastSelection = null;
        SharedState.lastContext = null;
        SharedState.owner = null;
        SharedState.session = null;
        // Deletes the push token and runs AppAction code 3 on a new thread, as
        // registerFirebaseToken does.
        registerFirebaseToken();
        stringCache.tryRelease();
    }

    public final ItemMap getSecondaryCache() {
        return secondaryCache;
    }

    /**
     * A cached fix is returned without reading again; saveState nulls lastLocation first when it
     * wants a new one. With no locationManager the method only logs and returns the cached value.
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
                        // Providers without permission or without a fix are skipped; the newest
                        // getTime wins, and a fix reporting time 0 is not chosen because the
                        // comparison is strictly greater.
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
                AppUtils.logVerboseMessage("RTMApplication", "Didn't have a location manager!");
            }
        }
        return lastLocation;
    }

    /**
     * Tag names from filterCache sorted with the shared SortComparator instance.
     */
    public final ArrayList getSortedKeys() {
        ArrayList list = new ArrayList<>(filterCache.keySet());
        Collections.sort(list, SortComparator.getInstance());
        return list;
    }

    public final ItemMap getListMap() {
        return listsById;
    }

    /**
     * generateRepeats runs first on the tasks as passed in, producing the next occurrences. Then
     * each task not yet stamped, and its unstamped descendants, get postponedAt = now and isNote =
     * true. With exactly one input task, copies go to changedTasks and dayMode becomes 2 so
     * collectChangedTasks can reverse the change. Flags 126 (bits 2 to 64) are marked for recount,
     * and only the generated tasks are returned.
     */
    public final ArrayList processTasks(ArrayList tasks) {
        Timestamp now = new Timestamp();
        HashMap result = generateRepeats(tasks);
        ArrayList generatedTasks = (ArrayList) result.get("generatedTasks");
        boolean needLocationIntent = (Boolean) result.get("needLocationIntent");
        ArrayList changed = new ArrayList<>();
        int size = tasks.size();
        for (int index = 0; index < size; index++) {
            Task task = (Task) tasks.get(index);
            // A task already stamped with both postponedAt and isNote is skipped along with its
            // subtree; a task whose series has a location makes the method log
            // AppTaskLocationChanged.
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
        // Only the stamped tasks are synced here; generated tasks were synced inside
        // generateRepeats when their source task was not dirty, and are appended below only for
        // saveTaskIds.
        Task.syncTasks(changed);
        // The copies are taken after syncing, so they carry the new postponedAt;
        // collectChangedTasks later passes the cached tasks to refreshTasks, which clears it.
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
        changed.addAll(generatedTasks);
        Task.saveTaskIds(changed);
        if (needLocationIntent) {
            logEvent(null, "AppTaskLocationChanged");
        }
        // Action 0 replaces any pending flags with 126.
        updateRequiredCounts(0, 126);
        return generatedTasks;
    }

    /**
     * A new list on each call, so callers may change it freely.
     */
    public final ArrayList getSortedLists() {
        ArrayList list = new ArrayList<>(listsById.values());
        Collections.sort(list, getCache());
        return list;
    }

    /**
     * Moves tasks, their descendants and every other cached task of the same series into the
     * target list, then syncs them and marks counts 126 for recount. The target id goes through
     * aliasMap and must exist in listsById, otherwise null is returned; null also means nothing
     * moved. The caller's list is extended with the descendants. Returns the moved series ids.
     */
    public final HashMap moveTasksToList(ArrayList tasks, String listId) {
        String targetListId = resolveAlias(listId);
        if ((TaskList) listsById.get(targetListId) != null) {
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
                // Tasks already in the target list are not synced, and their series counts as
                // moved only if another of its tasks changed.
                if (!task.listId.equals(targetListId)) {
                    String seriesId = task.seriesId;
                    task.listId = targetListId;
                    moved.add(task);
                    Boolean flag = Boolean.TRUE;
                    movedSeries.put(seriesId, flag);
                    movedTasks.put(task.taskId, flag);
                }
            }
            // filterTasks returns the other cached tasks sharing a moved series id that were not
            // moved above, so the whole series ends up in one list.
            ArrayList related = filterTasks(movedSeries, movedTasks);
            if (related != null && related.size() > 0) {
                for (Task task : (ArrayList<Task>) related) {
                    task.listId = targetListId;
                    movedSeries.put(task.seriesId, Boolean.TRUE);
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
                // pendingFlags is set directly here instead of through updateRequiredCounts, so
                // this value is not written to preferences.
                pendingFlags = 126;
                startSyncThreadIfNeeded();
                return movedSeries;
            }
        }
        return null;
    }

    /**
     * A task without a due date is shifted from yesterday, so days 1 lands it on today and days 2
     * on tomorrow. Each task's order is incremented, and the batch is synced, saved and marked for
     * recount with flags 126.
     */
    public final void shiftTaskDueDates(ArrayList list, int days) {
        // Tasks without a due date are shifted from yesterday
        Timestamp today = new Timestamp(baseMillis);
        Timestamp shiftRef = today.offset(-1);
        for (Task task : (ArrayList<Task>) list) {
            Timestamp due = task.dueDate;
            if (due == null) {
                due = shiftRef;
            }
            Timestamp newDue = due.offset(days);
            // If the shift lands in the past, keep the day and month on the base date
            if (newDue.millis < baseMillis) {
                // The replacement is today's date with the old due date's day and month put back
                // in.
                newDue = today.withDay(due.getDay()).withMonth(due.getMonth());
            }
            task.dueDate = newDue;
            task.order++;
        }
        Task.syncTasks(list);
        Task.saveTaskIds(list);
        updateRequiredCounts(0, 126);
    }
   
    /**
     * Get ArrayList containing all values in the task cache
     *
     * @return      ArrayList<Task>
     */
    public final ArrayList getTasks() { 
    	// taskCache is another name for listCacheA, the map loadFromDatabase fills with TaskList
    	// entries by list id; the result is a new list of its values.
    	return new ArrayList(taskCache.values());
    }

   
    /**
     * Reverses processTasks by clearing postponedAt and isNote. Outside undo, descendants are
     * collected first and appended; the undo path from collectChangedTasks passes the saved set as
     * is, which already holds them. A task whose series has a location triggers
     * AppTaskLocationChanged, and counts are marked 126.
     */
    public final void refreshTasks(ArrayList syncTaskList, boolean isUndo) {
        if (!isUndo) {
            ArrayList<Task> expanded = new ArrayList<>(10);
            for (Task task : (ArrayList<Task>) syncTaskList) {
                collectChildTasks(expanded, task);
            }
            syncTaskList.addAll(expanded);
        }
        boolean hasLocationTask = false;
        for (Task task : (ArrayList<Task>) syncTaskList) {
            task.postponedAt = null;
            task.isNote = false;
            if (!hasLocationTask) {
                String seriesId = task.seriesId;
                if (locationsBySeries.get(seriesId) != null) {
                    hasLocationTask = true;
                }
            }
        }
        Task.syncTasks(syncTaskList);
        Task.saveTaskIds(syncTaskList);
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
        // Built once until startLocationUpdates clears the cache: enabled providers, minus "gps"
        // unless "set.locations.use_gps" is true, and minus "network" when no network is
        // connected. With the preference off and no network, only providers such as "passive"
        // remain.
        if (locationList == null) {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            List<String> providers = locationManager.getProviders(true);
            if (!(Boolean)getPreference(Boolean.FALSE, "set.locations.use_gps"))
                providers.remove("gps");
            if (connectivityManager == null)
                connectivityManager = (ConnectivityManager)instance.getSystemService("connectivity");
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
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
        for (Task task2 : (ArrayList<Task>)changedTasks) {
            String taskId = task2.taskId;
            Task cached = (Task)tasksById.get(taskId);
            if (cached != null) {
                if (dayMode == 5)
                    tasks.add(task2);
                else
                    tasks.add(cached);
            }
        }
        // Only mode 2, as set by processTasks, triggers the refresh and the undo event;
        // changedTasks is emptied in every mode.
        if (dayMode == 2){
            refreshTasks(tasks, true);
            logEvent(AppUtils.makeBundle("senderId", "undo"), "AppTaskChanged");
        }
        changedTasks.clear();
    }
    
	public final ItemMap getLocations() {
		return locationsById;
	}
    
    /**
     * Start the counting thread, or restart the running one with the new parameters.
     */
    public final void startSyncThread(HashMap params) {
        boolean running = ((AtomicBoolean) SmartListCounter.lock.value).get();
        Handler handler = mainHandler;
        if (running) {
            syncParams = params;
            Thread thread = syncThread;
            if (thread != null){
                thread.interrupt();
            } else if (handler != null){
                // Without a thread reference, listenerC is posted again one second out after
                // removing any pending copy, so repeated calls keep a single retry queued.
                AppAction retry = listenerC;
                handler.removeCallbacks(retry);
                handler.postDelayed(retry, 1000L);
            }
            return;
        }

        // The counter's static app and handler are wired on first use only.
        if (SmartListCounter.handler == null){
            SmartListCounter.app = instance;
            SmartListCounter.handler = handler;
        }
        
        // isSessionValid is set before the thread starts, blocking startSyncThreadIfNeeded until
        // resetSyncFlag.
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
        // Returns Places from the location map (filters), sorted with comparator mode 8. addNone
        // prepends a Place with id "NONEID" and the localized none label; addContacts false drops
        // any place that SidebarAdapter.findContactFor links to a contact, the none entry included
        // if it matches.
        if (activeList == null)
            activeList = new SortComparator(8);
        Collections.sort(list, activeList);

        if (addNone) {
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
    
    /**
     * Creates countsMap on demand, unlike setListCount, which does nothing while it is null.
     */
    public final ItemMap getWeekMap() {
        if (countsMap == null)
            countsMap = new ItemMap();
        return countsMap;
    }

    /**
     * Tasks whose series id is in notedMap and whose task id is not in cancelledMap
     *
     * @return      ArrayList<Task>, or null when there are none
     */
    public final ArrayList filterTasks(HashMap notedMap, HashMap cancelledMap) {
        // Example: notedMap {"s1"} and cancelledMap {"t1"} with cached tasks t1 and t2 of series
        // s1 return [t2].
        ArrayList tasks = new ArrayList(10);
        for (Task task : (Collection<Task>)tasksById.values()) {
            if (task == null) continue;
            String seriesId = task.seriesId;
            if (notedMap.get(seriesId) != null && (cancelledMap.get(task.taskId) == null))
                tasks.add(task);
        }
        return tasks.size() == 0 ? null : tasks;
    }

    /**
     * Return sorted (and filtered) list of groups.
     *
     * @return      ArrayList<FileService>
     */
    public final ArrayList getMatchingLists() {
        // Iterates from the end so removals do not shift entries not yet visited; the owner
        // comparison ignores case, and the survivors are sorted with comparator mode 20.
        ArrayList contacts = new ArrayList(groupsById.values());
        String currUserId = getCurrentContact().id;

        // Keep only groups owned by the current user that are not deleted
        for (int index = contacts.size() - 1; index >= 0; index--) {
            FileService contact = (FileService)contacts.get(index);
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
        // Records "device.non_synced_changes" true before deciding. When canAutoSync allows it, a
        // fresh countdown (AppCountdownTimer code 0) replaces any previous one; otherwise
        // cachedIndex resets to -1 and AppAutoSyncOnChange reports canSync false with dot count
        // -1.
        cancelCountdown();
        putPreference(Boolean.TRUE, "device.non_synced_changes");
        if (canAutoSync(false)){
            cancelCountdown();
            AppCountdownTimer thread = new AppCountdownTimer(this, 0);
            autoSyncThread = thread;
            thread.start();
        } else {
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
        // A sink is kept only when verified with reminders active and no deletion date; either
        // flag false or a deletion date drops it.
        ArrayList unsyncedItems = new ArrayList(notificationSinks.size());
        for (NotifSink item : (Collection<NotifSink>)(Collection<?>)notificationSinks.values()) {
            if (!item.verified || !item.remindersActive || item.dateDeleted != null)
                continue;
            unsyncedItems.add(item);
        }
        return unsyncedItems;
    }
    
    /**
     * ORs the flag into the series' entry in localChangeFlags: an entry of 2 plus flag 4 becomes
     * 6, marking both tags and location as pending for applySyncData.
     */
    public final void addFlag(int flag, String key) {
        Integer value = (Integer) deletedById.get(key);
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
    
    /**
     * Adds the task under its parent in childIdsByParentId; a repeat call changes nothing because
     * the child id is the key. It does not remove the task from an earlier parent, which
     * applySyncData does itself.
     */
    public final void indexTask(Task task) {
        String parentId = task.parentTaskId;
        if (parentId != null) {
            ItemMap byParent = childIdsByParentId;
            HashMap map = (HashMap) byParent.get(parentId);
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
        // The default is "1", so an unset preference reads "1 km", or "1 mi" when isUsEnglish is
        // set.
        String value = (String)getPreference("1", "set.locations.nearbyradius");
        return value + " " + (isUsEnglish ? "mi" : "km");
    }
	
	public final void registerFirebaseToken() {
		if (!AppUtils.hasSyncFeature) {
			return;
		}
		try {
			// The token is deleted in the background. This method does not wait for its result.
			FirebaseMessaging.getInstance().deleteToken();
		} catch (Exception localException) {
			// Failures here are ignored; the sign-out below still runs
		}
		// pushActive and authToken are cleared before AppAction code 3 starts on its own thread.
		RTMSyncService.pushActive = false;
		authToken = null;
		Executors.defaultThreadFactory().newThread(new AppAction(this, 3)).start();
	}
 
    public final SettingsStore getHelper() {
        if (this.cacheManager == null)
            this.cacheManager = new SettingsStore();
        return this.cacheManager;
    }

	/**
	 * loadFromDatabase uses this to report finished record groups as AppCompleteQueries events
	 * from the main thread while the start is in progress.
	 */
	public final void postBundle(Bundle bundle){
        mainHandler.post(() -> logEvent(bundle, "AppCompleteQueries"));
    }

    /**
     * New attachments are appended to their series list and deleted ones removed, as
     * updateListenerMap does.
     */
    public final void updateItem(RtmAttachment item, boolean flag) {
        updateListenerMap(item, flag, item.seriesId, attachmentsByList);
    }
  
    /**
     * Works on a copy, drops attachments whose file service (after id remap) is unknown, and sorts
     * with comparator mode 19; an unknown series gives an empty list.
     */
    public final ArrayList getItemsFor(String seriesId) {
        ArrayList attachments = (ArrayList)attachmentsByList.get(seriesId);
        attachments = attachments == null ? new ArrayList(0) : new ArrayList(attachments);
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

    /**
     * The result's first element is the parsed instant and the second a Boolean, as dayDifference
     * and parseDueDate read it; null when nothing parses.
     */
    public final ArrayList findDueTasks(String input){
        return getSettingsStore().parseByLanguage(input);
    }
    
    /**
     * Store fromId under toId and its parsed recurrence under toName when it differs from fromName
     *
     * @return      boolean - Whether preference changed
     */
    public final boolean setLocationPair(String fromId, String fromName, String toId, String toName) {
        // Example: fromId "2 days" against fromName "1 day" differs, so "2 days" is stored under
        // key toId and the parsed period text under toName, or toName is removed when the period
        // does not parse. A null fromId with a non-null fromName removes both keys. Equal values,
        // or two nulls, return false with nothing written.
        boolean hasSync = AppUtils.hasSyncFeature;

        boolean changed = true;
        if (fromId == null ? !(fromName == null) : fromName == null || !fromId.equals(fromName)) {
            putPreference(fromId, toId);
            Duration rule = null;
            if (fromId != null) {
                getSettingsStore();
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
    
    /**
     * Returns the contacts in contactsById; getCurrentContact searches this list.
     */
    public final ArrayList getLocationValues() {
        return new ArrayList(contactsById.values());
    }

	/**
	 * Parse "<amount> <unit> of <date>" into a time range; the date defaults to today
	 */
	public final TimeRange parseDueDate(String dateStr, boolean fromTomorrow) {
		// Example: "2 weeks of tomorrow" splits on the word "of" into "2 weeks" and "tomorrow";
		// the date text parses to a first Timestamp and "2" and "weeks" go to shiftDate. With
		// fromTomorrow, the start becomes the shifted end plus one and the end the parsed date
		// plus one. "a week" reads as "1 week". Results, null ones too, are cached under the raw
		// input when the parser's cache is on.
		RecurrenceParser helper = getSettingsStore();
		TimeRange result = null;
		if (dateStr != null) {
			String cacheKey = new String(dateStr);
			String trimmed = dateStr.trim();
			if (helper.cacheEnabled && helper.cache.containsKey(cacheKey)) {
				result = (TimeRange) helper.cache.get(cacheKey);
			} else if (trimmed.length() == 0) {
				if (helper.cacheEnabled) {
					helper.cache.put(cacheKey, null);
				}
			} else {
				String[] parts = trimmed.split("\\bof\\b");
				int length = parts.length;
				String amountText;
				String dateText;
				if (length == 1) {
					amountText = parts[0];
					dateText = "today";
				} else if (length == 2) {
					amountText = parts[0];
					dateText = parts[1];
				} else {
					amountText = new String(parts[0]);
					dateText = AppUtils.joinTail("of", parts);
				}
				String amount = amountText.trim();
				ArrayList dates = helper.parseByLanguage(dateText.trim());
				if (dates == null) {
					if (helper.cacheEnabled) {
						helper.cache.put(cacheKey, null);
					}
				} else {
					Timestamp from = (Timestamp) dates.get(0);
					// A single-word amount such as "week" has no count, so the result is null.
					String[] words = amount.replaceAll("a ", "1 ").split("\\s+");
					if (words.length == 1) {
						if (helper.cacheEnabled) {
							helper.cache.put(cacheKey, null);
						}
					} else {
						Timestamp to = RecurrenceParser.shiftDate(from, new String(words[0]), new String(words[1]), fromTomorrow);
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

    /**
     * The series id first goes through the series remap. Removing a location that a series did not
     * have writes nothing; any set, or removal of an existing entry, appends a row, and
     * loadFromDatabase skips rows whose location is null. In debug mode bit 4 is also recorded in
     * localChangeFlags.
     */
    public final void setTaskLocation(String sourceId, String targetId) {
        if (sourceId != null) {
            String mappedId = (String)contactOverrides.get(sourceId);
            if (mappedId != null) sourceId = mappedId;
        }

        ItemMap locations = locationsBySeries;
        boolean shouldPersist = locations.get(sourceId) != null;

        ArrayList values;
        if (targetId == null) {
            locations.remove(sourceId);
            values = AppUtils.listOf(sourceId, null);
        } else {
            locations.put(sourceId, targetId);
            values = AppUtils.listOf(sourceId, targetId);
            shouldPersist = true;
        }

        if (shouldPersist) {
            Handler handler = DatabaseOperationController.handler;
            DatabaseOperationController controller = DatabaseHolder.writer;
            if (RTMApplication.isDebugMode) {
                RTMApplication app = DatabaseOperationController.application;
                if (app != null) {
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
            controller.enqueue(task);
        }
    }
       
    /**
     * Runs on Oreo and later only. Rebuilds the tasks, digest and location channels from the alert
     * preferences, then copies two bundled sounds into the shared notifications folder. It runs at
     * each full start and again after a locale change so channel names follow the language.
     */
    public final void createNotificationChannels() {
    if (AppUtils.isOreoOrLater) {
    // When RTMLauncher.canLaunchMainScreen is false, the preferences are ignored and fixed
    // defaults apply: high importance with vibration for reminders and default importance for the
    // digest.
    boolean canLaunchMainScreen = RTMLauncher.canLaunchMainScreen();
    NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    // Reminders
    int imp;
    boolean vibrate;
    String name = getString(R.string.GENERAL_REMINDERS);
    if (canLaunchMainScreen) {
        String sound = (String)getPreference("default", "set.reminders.alertsound");
        // Example: alertsound "none" gives IMPORTANCE_LOW and any other sound HIGH, and an
        // alerttype other than "show" overrides both with IMPORTANCE_NONE.
        imp = sound.equals("none") ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_HIGH;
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
        // vibrate is not reset in this branch, so the digest channel reuses the reminder channel's
        // value, true.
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
    // The location channel stays at default importance unless location alerts are on; vibrate then
    // comes from the location preference, otherwise it carries over from the digest setting.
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
    // The presence of the first sound file is the marker that the copy was done before.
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
                    int resId = rawId[index];
                    File outputFile = new File(notifDir, filename[index]);
                    try (InputStream in = getResources().openRawResource(resId);
                         OutputStream out = new FileOutputStream(outputFile)) {

                        // Transfer bytes from in to out
                        byte[] buf = new byte[in.available()];
                        in.read(buf);
                        out.write(buf);

                        copiedFiles[index] = outputFile.toString();
                        copiedMimeTypes[index] = "audio/mpeg";
                    } catch (IOException localIOException) {
                        AppUtils.logVerboseMessage("RTMCustomSound", "copyCustomSounds IOException: " + localIOException);
                    }
                }

                AppUtils.logVerboseMessage("RTMCustomSound", "copiedFilesLength: " + copiedFiles.length);

                // The media scan runs only when both copies produced a path.
                boolean copiedOk = true;
                for (int index = 0; index < copiedFiles.length; index++) {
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

    /**
     * Example: text parsing to a day three days before today returns 3, and one two days ahead
     * returns -2, because the count runs from the parsed instant to baseDate. A true flag in slot
     * 1 or unparsable text returns 0.
     */
    public final int dayDifference(final String taskTime) {
        final ArrayList attributes = this.findDueTasks(taskTime);
        if (attributes != null && attributes.size() > 0) {
            ReadableInstant cachedTime = (ReadableInstant) attributes.get(0);
            if ((Boolean) attributes.get(1)) {
                return 0;
            }
            // Either endpoint being null throws IllegalArgumentException rather than returning 0.
            // The first argument is the stored instant and the second is the query's.
            return Days.daysBetween(cachedTime, this.getFilterQuery()).getDays();
        }
        return 0;
    }

    /**
     * Reminders are listed per series in deletedItems (remindersBySeriesId); the second argument
     * is the flag that appends a live reminder.
     */
    public final void saveReminder(final Reminder cachedTime, final boolean onAudioFocusChange) {
        updateListenerMap(cachedTime, onAudioFocusChange, cachedTime.taskSeriesId, this.deletedItems);
    }

    /**
     * Matches the account username, ignoring case, against contact userName values, and failing
     * that uses currentContactId. The "NOT_A_CONTACT" placeholder is built fresh on each call and
     * not cached, so the search runs again until a match appears.
     */
    public final Contact getCurrentContact() {
        if (RTMApplication.currentContact == null) {
            final String userName = (String) RTMApplication.instance.getPreference(null, "auth.username");
            for (Contact next : (ArrayList<Contact>) this.getLocationValues()) {
                String cachedTime = next.userName;
                if (cachedTime != null && cachedTime.equalsIgnoreCase(userName)) {
                    RTMApplication.currentContact = next;
                    break;
                }
            }
        }
        if (RTMApplication.currentContact == null && RTMApplication.currentContactId != null) {
            RTMApplication.currentContact =
                    (Contact) this.contactsById.get(RTMApplication.currentContactId);
        }
        Contact current = RTMApplication.currentContact;
        if (current == null) {
            current = new Contact();
            current.id = "NOT_A_CONTACT";
        }
        return current;
    }

    /**
     * English locales go straight to the parser. Other listed languages lowercase and trim the
     * text, return null for empty text or text containing that language's marker string, otherwise
     * rewrite it with their replacement table and pass it to OrdinalHolder.INSTANCE. Both
     * Portuguese variants use their own parsers, and unlisted languages fall back to the parser on
     * the lowercased text. Here the local name instance means the parser, not the application.
     */
    public final ArrayList parseLocalizedInput(final String arabicText) {
        final RecurrenceParser instance = this.getSettingsStore();
        ArrayList recurrence = null;
        if (arabicText != null) {
            if (RTMApplication.englishRepeatText) {
                recurrence = instance.parseRecurrence(arabicText);
            } else {
                String dateStr;
                try {
                    final DateTimeTokens localeParser = MonthHolder.INSTANCE;
                    final String localeStr = instance.app.locale2.toString();
                    dateStr = arabicText.toLowerCase();
                    // Each replacement table holds pairs: the replacement at an even index, its pattern right after it.
                    int index = 0;
                    if (localeStr.startsWith("ja")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("\u306a\u3057") < 0) {
                            // Japanese text has its digits normalized before the table runs.
                            String normalized = RecurrenceParser.normalizeDigits(trimmed);
                            String[] replacements = DateTimeTokens.JAPANESE_REPLACEMENTS;
                            // The bound is the number of table entries read: 68 means 34 pattern
                            // and replacement pairs, applied in order as regular expressions, so
                            // an earlier pair can change what a later pattern sees. A shorter
                            // table throws, which the catch turns into a null result.
                            for (; index < 68; index += 2) {
                                normalized = normalized.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(normalized);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("ko")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("\uc5c6\uc74c") < 0) {
                            String[] replacements = DateTimeTokens.KOREAN_REPLACEMENTS;
                            for (; index < 72; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("ru")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("\u043d\u0435\u0442") < 0) {
                            String[] replacements = DateTimeTokens.RUSSIAN_REPLACEMENTS;
                            for (; index < 76; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("fr")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("jamais") < 0) {
                            String[] replacements = DateTimeTokens.FRENCH_REPLACEMENTS;
                            for (; index < 74; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("nl")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("nooit") < 0) {
                            String[] replacements = DateTimeTokens.DUTCH_REPLACEMENTS;
                            for (; index < 74; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("it")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("mai") < 0) {
                            String[] replacements = DateTimeTokens.ITALIAN_REPLACEMENTS;
                            for (; index < 78; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("el")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("\u03c0\u03bf\u03c4\u03ad") < 0) {
                            String[] replacements = DateTimeTokens.GREEK_REPLACEMENTS;
                            for (; index < 60; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("nn")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("aldri") < 0) {
                            String[] replacements = DateTimeTokens.NYNORSK_REPLACEMENTS;
                            for (; index < 76; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("nb")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("aldri") < 0) {
                            String[] replacements = DateTimeTokens.BOKMAL_REPLACEMENTS;
                            for (; index < 76; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("sr")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("\u043d\u0438\u043a\u0430\u0434\u0430") < 0) {
                            String[] replacements = DateTimeTokens.SERBIAN_REPLACEMENTS;
                            for (; index < 76; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("de")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("niemals") < 0) {
                            String[] replacements = DateTimeTokens.GERMAN_REPLACEMENTS;
                            for (; index < 80; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("da")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("aldrig") < 0) {
                            for (; index < 76; index += 2) {
                                String[] replacements = DateTimeTokens.DANISH_REPLACEMENTS;
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("zh_CN")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("\u4ece\u4e0d") < 0) {
                            String[] replacements = DateTimeTokens.SIMPLIFIED_CHINESE_REPLACEMENTS;
                            for (; index < 68; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("zh_TW")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("\u6c38\u9060\u4e0d\u6703") < 0) {
                            String[] replacements = DateTimeTokens.TRADITIONAL_CHINESE_REPLACEMENTS;
                            for (; index < 58; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("pt_BR")) {
                        return DateTimeTokens.parseBrazilianPortuguese(dateStr);
                    }
                    if (localeStr.startsWith("pt_PT")) {
                        return DateTimeTokens.parseEuropeanPortuguese(dateStr);
                    }
                    if (localeStr.startsWith("pl")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("nigdy") < 0) {
                            String[] replacements = DateTimeTokens.POLISH_REPLACEMENTS;
                            for (; index < 72; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("sl")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("nikoli") < 0) {
                            String[] replacements = DateTimeTokens.SLOVENIAN_REPLACEMENTS;
                            for (; index < 74; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("sv")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("aldrig") < 0) {
                            String[] replacements = DateTimeTokens.SWEDISH_REPLACEMENTS;
                            for (; index < 76; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("cs")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("nikdy") < 0) {
                            String[] replacements = DateTimeTokens.CZECH_REPLACEMENTS;
                            for (; index < 74; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("fi")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("ei koskaan") < 0) {
                            String[] replacements = DateTimeTokens.FINNISH_REPLACEMENTS;
                            for (; index < 76; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("es")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("nunca") < 0) {
                            String[] replacements = DateTimeTokens.SPANISH_REPLACEMENTS;
                            for (; index < 76; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("uk")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("\u043d\u0456\u043a\u043e\u043b\u0438") < 0) {
                            String[] replacements = DateTimeTokens.UKRAINIAN_REPLACEMENTS;
                            for (; index < 76; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                } catch (Exception ignored) {
                    // Any exception in a language branch yields null without trying the English
                    // parser.
                    return recurrence;
                }
                // Reached only for a language without a branch above; the lowercased text then
                // goes to the English parser.
                recurrence = instance.parseRecurrence(dateStr);
            }
        }
        return recurrence;
    }

    public final int getPosition(final String taskTime) {
        return this.getSettingsStore().parseDuration(taskTime);
    }

    /**
     * Registers newList in tasksById and under its parent, then copies the series data of oldList
     * onto newList's series: location, tags, notes, reminders and attachments, each with new ids
     * and database inserts. Returns true only when a location was copied, which callers OR
     * together to decide on AppTaskLocationChanged. With reverseTags true nothing is copied; only
     * newList's "seriesId_sequenceNumber" key is recorded in badgeCache.
     */
    public final boolean copyListContents(final Task newList, final Task oldList, final boolean reverseTags) {
        final String taskId = newList.taskId;
        this.tasksById.put(taskId, newList);
        this.indexTask(newList);
        boolean b = false;
        if (!reverseTags) {
            final String seriesId = oldList.seriesId;
            final String s5 = (String) this.listCacheC.get(seriesId);
            if (s5 != null) {
                // setTaskLocation queues the database insert, so the copied location is persisted.
                this.setTaskLocation(newList.seriesId, s5);
                b = true;
            } else {
                b = false;
            }
            final HashMap tags = (HashMap) this.attributesByListId.get(seriesId);
            if (tags != null) {
                // updateTagsForList with forceSave true persists the copied tag set for the new
                // series.
                this.updateTagsForList(newList.seriesId, tags, true, false);
            }
            final HashMap listLocations = (HashMap) this.activeCache.get(seriesId);
            if (listLocations != null) {
                final ArrayList<Note> notes = new ArrayList<Note>(listLocations.size());
                for (final Note note : (Collection<Note>) listLocations.values()) {
                    final String id = newList.seriesId;
                    final Note note2 = new Note();
                    note2.id = note.id;
                    note2.seriesId = id;
                    // load runs on the source note before its content and compressed fields are
                    // read.
                    note.load();
                    note2.title = note.title;
                    note2.content = note.getContent();
                    note2.dateCreated = note.dateCreated;
                    note2.dateLastModified = note.dateLastModified;
                    note2.dateDeleted = note.dateDeleted;
                    note2.compressed = note.compressed;
                    note2.compressedContent = note.compressedContent;
                    note2.loaded = note.loaded;
                    note2.sourceId = note.sourceId;
                    note2.sourceName = note.sourceName;
                    // genFrom keeps the source note's id.
                    note2.genFrom = note.id;
                    notes.add(note2);
                }
                final NoteCache cache2 = Note.cache;
                if (notes.size() > 0) {
                    Collections.sort(notes, new SortComparator(14));
                    Timestamp timestamp = new Timestamp();
                    // Walking back from the current time, the last note in sort order gets now and
                    // each earlier one a day later; three notes at indexes 0, 1 and 2 get now plus
                    // two days, now plus one day and now.
                    for (int i = notes.size() - 1; i >= 0; --i) {
                        final Note value = notes.get(i);
                        value.id = null;
                        value.dateLastModified = timestamp;
                        value.id = UUID.randomUUID().toString();
                        if (value.dateCreated == null) {
                            value.dateCreated = timestamp;
                        }
                        Handler handler = DatabaseOperationController.handler;
                        DatabaseHolder.writer.enqueue(DatabaseOperationController.noteInsert(value, true));
                        // advance the modification time by one day for the next note
                        timestamp = timestamp.addDays(1);
                    }
                }
                // The new series' note map replaces any existing entry in activeCache, and each
                // copy is also added to notesById.
                final HashMap<String, Note> hashMap = new HashMap<String, Note>(listLocations.size());
                for (final Note value2 : notes) {
                    this.notesById.put(value2.id, value2);
                    hashMap.put(value2.id, value2);
                }
                this.activeCache.put(newList.seriesId, hashMap);
            }
            final ArrayList<Reminder> reminders = (ArrayList<Reminder>) this.deletedItems.get(seriesId);
            if (reminders != null) {
                final ArrayList<Reminder> list5 = new ArrayList<Reminder>(reminders.size());
                for (final Reminder reminder : reminders) {
                    final Reminder reminder2 = new Reminder(reminder);
                    // The reminder id is nulled, so b2 below is true for each copy: it gets a new
                    // UUID and is inserted as new, with generatedFromId pointing at the source
                    // reminder.
                    reminder2.reminderId = null;
                    reminder2.taskSeriesId = newList.seriesId;
                    reminder2.generatedFromId = reminder.reminderId;
                    list5.add(reminder2);
                }
                Timestamp timestamp2 = new Timestamp();
                for (final Reminder reminder3 : list5) {
                    reminder3.dateLastModified = timestamp2;
                    final boolean b2 = reminder3.reminderId == null;
                    if (b2) {
                        reminder3.reminderId = UUID.randomUUID().toString();
                    }
                    Handler handler = DatabaseOperationController.handler;
                    DatabaseHolder.writer
                            .enqueue(DatabaseOperationController
                                    .seriesReminderInsert(reminder3, b2));
                }
                // The copies become the new series' list and are also registered by id in
                // historyCache, the remindersById map.
                this.deletedItems.put(newList.seriesId, list5);
                for (final Reminder value3 : list5) {
                    this.historyCache.put(value3.reminderId, value3);
                }
            }
            final ArrayList<RtmAttachment> cache3 = (ArrayList<RtmAttachment>) this.attachmentsByList.get(seriesId);
            if (cache3 != null) {
                final ArrayList<RtmAttachment> list7 = new ArrayList<RtmAttachment>(cache3.size());
                for (final RtmAttachment rtmAttachment : cache3) {
                    final RtmAttachment rtmAttachment2 = new RtmAttachment(rtmAttachment);
                    rtmAttachment2.id = null;
                    rtmAttachment2.seriesId = newList.seriesId;
                    list7.add(rtmAttachment2);
                    // insert(null, null) runs before the copy is stored in attachments under the
                    // id it then holds.
                    rtmAttachment2.insert(null, null);
                    this.attachments.put(rtmAttachment2.id, rtmAttachment2);
                }
                this.attachmentsByList.put(newList.seriesId, list7);
            }
        }
        else {
            // The key is the new task's series id, "_" and its sequence number; applySyncData
            // later uses it to replace this local task id with the server's.
            this.badgeCache.put(newList.seriesId + "_" + newList.sequenceNumber, newList.taskId);
        }
        return b;
    }

	/**
	 * Observer callback for the three events registered in startSession. A denied permission turns
	 * location alerts off and removes geofences. A device location change reads the newest fix and
	 * treats it as significant when it is the first fix or at least 20 m from the previous one.
	 */
	@Override
	public final void saveState(Bundle data, String eventName) {
		if (eventName.equals("AppHasLocationPermissionsGranted")) {
			data.getInt("code", -1);
		} else if (eventName.equals("AppHasLocationPermissionsDenied")) {
			putPreference(("off"), ("set.locations.alerttype")); 
			GeofenceManager.removeGeofences();
		} 
		else if (eventName.equals("AppDeviceLocationChanged")) {
			float minDelta = 20f;

			// The cache is nulled so getLastLocation queries the providers again; the old fix is
			// kept in lastLocation2 for the comparison and put back when the move is too small.
			Location lastLocation2 = lastLocation;
			lastLocation = null;

			if (locationManager == null) {
				locationManager = (LocationManager)getSystemService("location");
			}

			Location thisLocation = getLastLocation();

			// With both fixes present, the move is significant when distanceTo, in metres, is 20
			// or more; otherwise only a new fix counts, so a missing new fix restores the old one.
			if (lastLocation2 != null && thisLocation != null ? lastLocation2.distanceTo(thisLocation) >= minDelta : thisLocation != null) {
				locationMap.clear();

				// the timer is only restarted when some widget filters by location
				boolean hasLocationWidgets = false;
				// Widget ids come from WIDGET_ID_PREFS and each widget's filter from WIDGET_PREFS
				// under "widget_filter_" plus the id; the search for "locatedwithin" ignores case
				// and stops at the first match.
				SharedPreferences widgetIds = getSharedPreferences("WIDGET_ID_PREFS", Context.MODE_PRIVATE);
				SharedPreferences widgetFilters = getSharedPreferences("WIDGET_PREFS", Context.MODE_PRIVATE);
				Map ids = widgetIds.getAll();
				int count = ids != null ? ids.size() : 0;
				if (count > 0) {
					Iterator iter = ids.keySet().iterator();
					String keyPrefix = ("widget_filter_");
					while (iter.hasNext()) {
						String key = (String)iter.next();
						String filter = widgetFilters.getString(keyPrefix + key, (""));
						if (filter != null && filter.length() > 0) {
							if (filter.toLowerCase().indexOf("locatedwithin") > -1) {
								hasLocationWidgets = true;
								break;
							}
						}
					}
				}

				if (hasLocationWidgets) {
					if (locationTimer != null) {
						locationTimer.cancel();
						locationTimer = null;
					}

					// Any running location countdown is cancelled first, so one countdown with
					// code 1 is active at a time.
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
		return activityRef2 != null && activityRef2.get() != null;
	}
	
	/**
	 * Persists with forceSave true and isRapidAdd false.
	 */
	public final void setTags(String listID, HashMap tags) {
		updateTagsForList(listID, tags, true, false);
	}

	/**
	 * Keeps the two tag indexes in step for one series (listId is a series id):
	 * attributesByListId[series][tag] and filterCache[tag][series]. Tags missing from the new set
	 * are removed, and a tag left with no series leaves filterCache unless "device.tags" pins it.
	 * New tags are added both ways. A null tags argument removes every tag but leaves the empty
	 * per-series map in place.
	 */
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
			HashSet keys = new HashSet(entryMap.keySet());
			// Pinned tags are read from the "device.tags" preference file, where a true boolean
			// under the tag name keeps the tag listed.
			SharedPreferences pref = getSharedPreferences("device.tags", Context.MODE_PRIVATE);

			for (Object key : keys) {
				String keyStr = (String)key;

				if (keyStr != null && (tags == null || tags.get(keyStr) == null)) {
					entryMap.remove(key);

					HashMap filterEntry = (HashMap)filterCache.get(keyStr);
					if (filterEntry != null) {
						filterEntry.remove(listId);

						size = filterEntry.size();
						if (size == 0 && !pref.getBoolean(keyStr, false)) {
							filterCache.remove(keyStr);
						}
					}
				}
			}
		}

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
						// A brand-new tag without a TagProperty sets the flag that rebuilds the
						// tag adapter rows, which happens only when forceSave is true.
						if (!secondaryCache.containsKey(key)) {
							isSecondaryCacheUpdated = true;
						}
					}

					filterEntry.put(listId, "true");
					isFilterChanged = true;
				}
			}
		}

		// forceSave queues one DatabaseWriteTask (op code 10) carrying the series id and its full
		// tag set, or null when tags is null, inside a single OperationBatch. Without forceSave
		// nothing is written and no events fire, which is how applySyncData applies server tags.
		if (forceSave) {
			HashMap columnMap = AppUtils.mapOf(listId, tags != null ? tags.keySet() : null);

			final Handler handler = DatabaseOperationController.handler;
			final DatabaseOperationController writer = DatabaseHolder.writer;
			final OperationBatch task = new OperationBatch();
			ArrayList ops = task.operations;
			Set columns = columnMap.keySet();

			for (Object column : columns) {
				DatabaseWriteTask rowTask = new DatabaseWriteTask();
				rowTask.opCode = 10;
				rowTask.payload = AppUtils.listOf((String)column, columnMap.get(column));
				ops.add(rowTask);

				// debugEnabled records tag flag 2 for the series in localChangeFlags, the same bit
				// applySyncData checks before overwriting tags.
				if (RTMApplication.debugEnabled) {
					RTMApplication application = DatabaseOperationController.application;
					if (application != null) {
						application.addFlag(2, (String)column);
					}
				}
			}

			// A rapid add appends an opsInsert of type "tag" carrying the joined key set, which
			// here is the single series id.
			if (isRapidAdd) {
				ops.add(DatabaseOperationController.opsInsert(1, "0", "tag", AppUtils.joinCollection(columns, ",")));
			}

			writer.enqueue(task);

			// The list view reload (value 14) fires only when a tag was actually added.
			if (isFilterChanged) {
				logEvent(AppUtils.makeBundle("value", 14), "AppListViewReload");
			}

			if (isSecondaryCacheUpdated) {
				QualeDex.tagAdapter.rebuildRows();
			}
		}
	}
		
	public final RecurrenceParser getSettingsStore() {
		if (dataStore == null) {
			// reading the table first loads RecurrenceParser before its shared instance is taken
			int[] lookupTable = RecurrenceParser.DAYS_IN_MONTH;
			dataStore = OrdinalHolder.INSTANCE;
		}
		return dataStore;
	}

	/**
	 * Needs countsMap; before startSession or getWeekMap creates it the call does nothing. An
	 * unchanged total is ignored. A changed total is stored, announced with AppListViewReload
	 * (value 13, counts only) unless bypassNotify, and sent to the 1x1 smart badge widgets.
	 */
	public final void setListCount(int total, String listId, boolean bypassNotify) {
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

				final SharedPreferences smartBadgeListMapPrefs = getSharedPreferences("WIDGET_SMART_BADGE_PREFS", Context.MODE_PRIVATE);
				final int CALLING_WIDGET_ID_DEFAULT_VALUE = RTMWidget1by1.NO_WIDGET;

				// "WIDGET_SMART_BADGE_PREFS" maps a list id to a JSON set of widget id strings; an
				// id that does not parse becomes 0, and negative totals are not sent.
				String storedSmartBadgeValue = smartBadgeListMapPrefs.getString(listId, null);
				Set smartBadgeIds = AppUtils.setFromJson(storedSmartBadgeValue);

				if ((smartBadgeIds != null) && (smartBadgeIds.size() != 0) && (total >= 0)) {
					int isize = smartBadgeIds.size();
					Iterator iter = smartBadgeIds.iterator();
					final int[] smartWidgetIds = new int[isize];
					for (int i = 0; i < isize; i++) {
						try {
							smartWidgetIds[i] = Integer.valueOf((String)iter.next());
						} catch (Exception e) {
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

	/**
	 * Falls back to today's midnight when initTimeConstants has not set baseDate, and reuses that
	 * value afterwards.
	 */
	public final Timestamp getFilterQuery() {
		if (baseDate == null) {
			baseDate = new Timestamp().atStartOfDay();
		}
		return baseDate;
	}

	/**
	 * For a known key, returns the id of StringUtils.getItem(sortedList, 1) when sorting is
	 * enabled for that key, or null otherwise; an empty source or an unknown key returns "HEAD".
	 * The tag source is built from filterCache names that have a TagProperty, in map order.
	 */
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
				list = (SortableList)(StringUtils.getItem(sortedList, 1));
			}
			prop = list != null ? list.getId() : null;
		} else {
			prop = "HEAD";
		}

		return prop;
	}

	/**
	 * Tomorrow's midnight, derived on demand from getFilterQuery when unset.
	 */
	public final Timestamp getSmartFilter() {
		if (todayDate == null) {
			todayDate = getFilterQuery().plusDays(1);
		}
		return todayDate;
	}

    /**
     * Merges a sync response into the in-memory caches: "objs" holds changed objects grouped by an
     * outer key, "map" holds old-to-new id remaps. Posts the matching change notifications and
     * returns whether any synced data changed.
     */
    public final boolean applySyncData(HashMap data, boolean instantSync) {
        // Within "objs", each type key holds groups, and each group maps an id to its fields; for
        // tasks and notes the group values are already Task and Note objects. The per-type flags
        // declared below start false and feed the events and the return value.
        HashMap objects = AppUtils.getMap("objs", data);
        HashMap renamedLists = new HashMap<>(5);
        HashMap renamedLocations = new HashMap<>(5);
        HashMap changedNoteIds = new HashMap<>(5);
        ArrayList remappedTaskIds = new ArrayList<>(5);
        // Ids of dirty tasks whose local version was kept or moved to a server id; they go to
        // Task.storeRemapped after the merge.
        HashSet keptDirtyTaskIds = new HashSet<>(5);
        HashSet pendingTagSeriesIds = new HashSet<>(5);
        HashSet pendingLocationSeriesIds = new HashSet<>(5);
        // One list reused for every type and cleared before each, collecting the undeleted objects
        // whose sort order is rebuilt.
        ArrayList sortables = new ArrayList<>(10);
        // Geofence removals and additions gathered while merging places and remapping ids; applied
        // only when instantSync is false.
        ArrayList<String> removedGeofenceIds = new ArrayList<>();
        ArrayList addedLocations = new ArrayList<>();
        ItemMap taskIdRemap = this.taskIdRemap;
        ItemMap taskIdBySeriesOccurrence = this.taskIdBySeriesOccurrence;
        ItemMap fileServicesById = this.fileServicesById;
        ItemMap attachmentMap = this.attachmentMap;
        ItemMap favoritesById = this.favoritesById;
        ItemMap remindersById = this.remindersById;
        ItemMap locationsById = this.locationsById;
        ItemMap notesById = this.notesById;
        ItemMap dirtyTaskMap = this.dirtyTaskMap;
        ItemMap contactsById = this.contactsById;
        ItemMap listsById = this.listsById;
        ItemMap childIdsByParentId = this.childIdsByParentId;
        ItemMap locationIdBySeriesId = this.locationIdBySeriesId;
        ItemMap tasksById = this.tasksById;
        boolean listsUpdated;
        int taskLocationChanged;
        boolean mapsUpdated;
        boolean tasksUpdated;
        boolean notesUpdated;
        boolean locationsUpdated;
        boolean taskLocationsUpdated;
        boolean tagPropsUpdated;
        boolean sinksUpdated;
        boolean contactsUpdated;
        boolean tagsUpdated;
        boolean remindersUpdated;
        boolean attachmentsUpdated;
        boolean favoritesUpdated;
        boolean bellNotifsUpdated;
        boolean fileServicesUpdated;
        if (objects != null) {
            HashMap listGroups = AppUtils.getMap("lists", objects);
            if (listGroups != null) {
                sortables.clear();
                listsUpdated = false;
                for (String groupKey : (Set<String>) listGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, listGroups);
                    if (group != null) {
                        for (String listId : (Set<String>) group.keySet()) {
                            HashMap fields = AppUtils.getMap(listId, group);
                            TaskList existing = (TaskList) listsById.get(listId);
                            TaskList taskList;
                            if (existing == null) {
                                taskList = new TaskList();
                                // putIfAbsent keeps whichever TaskList got in first if another
                                // thread inserted the id meanwhile.
                                existing = (TaskList) listsById.putIfAbsent(listId, taskList);
                                if (existing != null) {
                                    taskList = existing;
                                }
                            } else {
                                taskList = existing;
                            }
                            String oldName = taskList.getName();
                            taskList.updateFromMap(fields);
                            // A list with a deletion date is removed but still counts as an
                            // update; a rename is recorded only when a previous name existed and
                            // differs.
                            if (taskList.getDateDeleted() != null) {
                                listsById.remove(listId);
                            } else {
                                if (oldName != null) {
                                    String newName = taskList.getName();
                                    if (newName != null && !oldName.equals(newName)) {
                                        renamedLists.put(listId, newName);
                                    }
                                }
                                sortables.add(taskList);
                            }
                            listsUpdated = true;
                        }
                    }
                }
                // Lists and smart lists rebuild their sort order from the same input, the
                // undeleted lists of this response.
                SortedSources.rebuildSortOrder(sortables, "source.lists_sorting");
                SortedSources.rebuildSortOrder(sortables, "source.smart_lists_sorting");
            } else {
                listsUpdated = false;
            }
            HashMap fixedContextGroups = AppUtils.getMap("fixed_contexts", objects);
            if (fixedContextGroups != null) {
                for (String groupKey : (Set<String>) fixedContextGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, fixedContextGroups);
                    if (group != null) {
                        for (String contextId : (Set<String>) group.keySet()) {
                            HashMap fields = AppUtils.getMap(contextId, group);
                            ItemMap fixedContexts = this.fixedContexts;
                            FixedContext existing = (FixedContext) fixedContexts.get(contextId);
                            FixedContext fixedContext;
                            if (existing == null) {
                                fixedContext = new FixedContext();
                                existing = (FixedContext) fixedContexts.putIfAbsent(contextId, fixedContext);
                                if (existing != null) {
                                    fixedContext = existing;
                                }
                            } else {
                                fixedContext = existing;
                            }
                            fixedContext.updateFromMap(fields);
                            // A fixed context change is reported as a list update.
                            listsUpdated = true;
                        }
                    }
                }
            }
            HashMap taskGroups = AppUtils.getMap("tasks", objects);
            if (taskGroups != null) {
                tasksUpdated = false;
                int hasDueDate = 0;
                taskLocationChanged = 0;
                mapsUpdated = false;
                for (String groupKey : (Set<String>) taskGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, taskGroups);
                    // The "vanish" group carries only ids: each cached task it names is marked
                    // deleted at the current time and then dropped below, and unknown ids are
                    // skipped.
                    boolean vanish = groupKey.equals("vanish");
                    Timestamp vanishedAt = new Timestamp();
                    if (group != null) {
                        for (Map.Entry entry : (Set<Map.Entry>) group.entrySet()) {
                            String taskId = (String) entry.getKey();
                            Task task = (Task) tasksById.get(taskId);
                            String oldParentId;
                            if (!vanish) {
                                Task value = (Task) entry.getValue();
                                if (value == null) {
                                    continue;
                                }
                                int occurrence = value.sequenceNumber;
                                if (occurrence > 1) {
                                    // A locally created occurrence of a series now has a server id
                                    String localId = (String) taskIdBySeriesOccurrence.get(value.seriesId + "_" + occurrence);
                                    // Example: local occurrence 3 of series s is cached under
                                    // local id L, and the server now sends id S for "s_3", so the
                                    // task moves from L to S, taskIdRemap records L to S, and a
                                    // dirty entry follows it to S.
                                    if (localId != null && !localId.equals(taskId)) {
                                        Task localTask = (Task) tasksById.get(localId);
                                        if (localTask != null) {
                                            localTask.taskId = taskId;
                                            tasksById.put(taskId, localTask);
                                            tasksById.remove(localId);
                                            taskIdRemap.put(localId, taskId);
                                            remappedTaskIds.add(AppUtils.listOf(localId, taskId));
                                            taskIdBySeriesOccurrence.remove(value.seriesId + "_" + occurrence);
                                            if (dirtyTaskMap.containsKey(localId)) {
                                                dirtyTaskMap.remove(localId);
                                                dirtyTaskMap.put(taskId, localTask);
                                                keptDirtyTaskIds.add(taskId);
                                            }
                                            mapsUpdated = true;
                                        }
                                    }
                                }
                                // Checks whether a located task flips between stamped and
                                // unstamped (postponedAt) or between live and deleted; either flip
                                // sets taskLocationChanged to 1, after which no more tasks are
                                // checked. Example: cached postponedAt null and incoming set gives
                                // 1.
                                if (task != null && taskLocationChanged == 0 && locationIdBySeriesId.get(task.seriesId) != null) {
                                    int newCompleted = value.postponedAt != null ? 1 : 0;
                                    int oldCompleted;
                                    if (task.postponedAt != null) {
                                        oldCompleted = 1;
                                    } else {
                                        oldCompleted = 0;
                                    }
                                    if (newCompleted == 0 ? oldCompleted != 0 : oldCompleted == 0) {
                                        taskLocationChanged = 1;
                                    }
                                    if (taskLocationChanged == 0) {
                                        int newDeleted = value.getDateDeleted() != null ? 1 : 0;
                                        int oldDeleted;
                                        if (task.getDateDeleted() != null) {
                                            oldDeleted = 1;
                                        } else {
                                            oldDeleted = 0;
                                        }
                                        if (newDeleted == 0 ? oldDeleted != 0 : oldDeleted == 0) {
                                            taskLocationChanged = 1;
                                        }
                                    }
                                }
                                // A new id stores the incoming Task itself. An existing clean task
                                // is updated in place and its earlier parent remembered; a dirty
                                // task keeps its local fields and is listed in keptDirtyTaskIds.
                                task = (Task) tasksById.putIfAbsent(taskId, value);
                                if (task == null) {
                                    task = value;
                                    oldParentId = null;
                                } else if (!dirtyTaskMap.containsKey(taskId)) {
                                    oldParentId = task.parentTaskId;
                                    task.updateFrom(value);
                                } else {
                                    // Keep the local edits of tasks that are still waiting to be sent
                                    keptDirtyTaskIds.add(taskId);
                                    oldParentId = null;
                                }
                                // indexTask adds the task under its current parent; the check
                                // below removes it from a parent it left.
                                indexTask(task);
                            } else {
                                if (task == null) {
                                    continue;
                                }
                                task.setDateDeleted(vanishedAt);
                                task.setDateModified(vanishedAt);
                                oldParentId = null;
                            }
                            if (hasDueDate == 0 && task.getDueDate() != null) {
                                hasDueDate = 1;
                            }
                            if (oldParentId != null && !oldParentId.equals(task.parentTaskId)) {
                                HashMap siblings = (HashMap) childIdsByParentId.get(oldParentId);
                                if (siblings != null) {
                                    siblings.remove(task.taskId);
                                }
                            }
                            // A deleted task leaves tasksById, loses its own child index and is
                            // removed from its parent's child set.
                            if (task.getDateDeleted() != null) {
                                tasksById.remove(taskId);
                                childIdsByParentId.remove(taskId);
                                String parentId = task.parentTaskId;
                                if (parentId != null) {
                                    HashMap siblings = (HashMap) childIdsByParentId.get(parentId);
                                    if (siblings != null) {
                                        siblings.remove(task.taskId);
                                    }
                                }
                            }
                            tasksUpdated = true;
                        }
                    }
                }
            } else {
                tasksUpdated = false;
                taskLocationChanged = 0;
                mapsUpdated = false;
            }
            HashMap noteGroups = AppUtils.getMap("notes", objects);
            if (noteGroups != null) {
                notesUpdated = false;
                for (String groupKey : (Set<String>) noteGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, noteGroups);
                    if (group != null) {
                        for (Map.Entry entry : (Set<Map.Entry>) group.entrySet()) {
                            String noteId = (String) entry.getKey();
                            Note note = (Note) entry.getValue();
                            // putIfAbsent stores new notes directly, while an existing Note is
                            // updated in place, keeping the same object. Deleted notes leave
                            // notesById after being recorded in changedNoteIds.
                            Note existing = (Note) notesById.putIfAbsent(noteId, note);
                            if (existing != null) {
                                existing.updateFrom(note);
                                note = existing;
                            }
                            changedNoteIds.put(noteId, "true");
                            if (note.getDateDeleted() != null) {
                                notesById.remove(noteId);
                            }
                            notesUpdated = true;
                        }
                    }
                    // The per-series index is rebuilt from notesById and swapped in whole rather
                    // than edited. This is why activeCache is the one map field that is not
                    // final. It runs after each group once any note has changed, and deleted notes
                    // are never indexed.
                    if (notesUpdated) {
                        ItemMap notesBySeries = new ItemMap();
                        for (Map.Entry entry : (Set<Map.Entry>) notesById.entrySet()) {
                            String noteId = (String) entry.getKey();
                            Note note = (Note) entry.getValue();
                            if (note != null && note.getDateDeleted() == null) {
                                String seriesId = note.seriesId;
                                HashMap seriesNotes = (HashMap) notesBySeries.get(seriesId);
                                if (seriesNotes == null) {
                                    seriesNotes = new HashMap<>(1);
                                    notesBySeries.put(seriesId, seriesNotes);
                                }
                                seriesNotes.put(noteId, note);
                            }
                        }
                        activeCache = notesBySeries;
                    }
                }
            } else {
                notesUpdated = false;
            }
            HashMap locationGroups = AppUtils.getMap("locations", objects);
            if (locationGroups != null) {
                sortables.clear();
                locationsUpdated = false;
                for (String groupKey : (Set<String>) locationGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, locationGroups);
                    if (group != null) {
                        for (String locationId : (Set<String>) group.keySet()) {
                            HashMap fields = AppUtils.getMap(locationId, group);
                            Place existing = (Place) locationsById.get(locationId);
                            Place place;
                            if (existing == null) {
                                place = new Place();
                                // Only places created by this response are queued in
                                // addedLocations for geofencing; a deleted place has its geofence
                                // id queued for removal.
                                existing = (Place) locationsById.putIfAbsent(locationId, place);
                                if (existing == null) {
                                    addedLocations.add(place);
                                } else {
                                    place = existing;
                                }
                            } else {
                                place = existing;
                            }
                            String oldName = place.getName();
                            place.updateFromMap(fields);
                            if (place.getDateDeleted() != null) {
                                locationsById.remove(locationId);
                                removedGeofenceIds.add(locationId);
                            } else {
                                if (oldName != null) {
                                    String newName = place.getName();
                                    if (newName != null && !oldName.equals(newName)) {
                                        renamedLocations.put(locationId, newName);
                                    }
                                }
                                sortables.add(place);
                            }
                            locationsUpdated = true;
                        }
                    }
                }
                SortedSources.rebuildSortOrder(sortables, "source.locations_sorting");
            } else {
                locationsUpdated = false;
            }
            HashMap taskLocationGroups = AppUtils.getMap("ts_locations", objects);
            ItemMap localChangeFlags = this.localChangeFlags;
            if (taskLocationGroups != null) {
                taskLocationsUpdated = false;
                for (String groupKey : (Set<String>) taskLocationGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, taskLocationGroups);
                    if (group != null) {
                        for (String seriesId : (Set<String>) group.keySet()) {
                            Integer flags = (Integer) localChangeFlags.get(seriesId);
                            int flagValue;
                            if (flags != null) {
                                flagValue = flags;
                            } else {
                                flagValue = 0;
                            }
                            // A pending local location change is applied again after the merge
                            if ((flagValue & 4) == 4) {
                                pendingLocationSeriesIds.add(seriesId);
                                continue;
                            }
                            // A null location in the response clears the series' location, and an
                            // id sets or replaces it.
                            String locationId = AppUtils.getString(seriesId, group);
                            if (locationIdBySeriesId.get(seriesId) != null) {
                                if (locationId == null) {
                                    locationIdBySeriesId.remove(seriesId);
                                } else {
                                    locationIdBySeriesId.put(seriesId, locationId);
                                }
                            } else if (locationId != null) {
                                locationIdBySeriesId.put(seriesId, locationId);
                            }
                            taskLocationsUpdated = true;
                        }
                    }
                }
            } else {
                taskLocationsUpdated = false;
            }
            HashMap tagGroups = AppUtils.getMap("tags", objects);
            if (tagGroups != null) {
                tagsUpdated = false;
                for (String groupKey : (Set<String>) tagGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, tagGroups);
                    if (group != null) {
                        for (String seriesId : (Set<String>) group.keySet()) {
                            Integer flags = (Integer) localChangeFlags.get(seriesId);
                            int flagValue;
                            if (flags != null) {
                                flagValue = flags;
                            } else {
                                flagValue = 0;
                            }
                            // Pending local tag changes are applied again after the merge
                            if ((flagValue & 2) == 2) {
                                pendingTagSeriesIds.add(seriesId);
                                continue;
                            }
                            // Tag values arrive as a list of names or a map keyed by name, and
                            // both become a map of name to "true". forceSave is false, so nothing
                            // is queued for the database and no reload events fire.
                            Object tagValue = group.get(seriesId);
                            if (tagValue != null) {
                                HashMap tags = new HashMap<>();
                                if (tagValue instanceof ArrayList) {
                                    ArrayList tagList = (ArrayList) tagValue;
                                    int size = tagList.size();
                                    for (int index = 0; index < size; index++) {
                                        tags.put((String) tagList.get(index), "true");
                                    }
                                } else if (tagValue instanceof HashMap) {
                                    for (String tag : (Set<String>) ((HashMap) tagValue).keySet()) {
                                        tags.put(tag, "true");
                                    }
                                }
                                updateTagsForList(seriesId, tags, false, false);
                            } else {
                                updateTagsForList(seriesId, null, false, false);
                            }
                            tagsUpdated = true;
                        }
                    }
                }
            } else {
                tagsUpdated = false;
            }
            HashMap tagPropertyGroups = AppUtils.getMap("tag_props", objects);
            if (tagPropertyGroups != null) {
                sortables.clear();
                tagPropsUpdated = false;
                for (String groupKey : (Set<String>) tagPropertyGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, tagPropertyGroups);
                    if (group != null) {
                        for (String tagName : (Set<String>) group.keySet()) {
                            HashMap fields = AppUtils.getMap(tagName, group);
                            ItemMap tagProperties = tagPropertiesByName;
                            TagProperty existing = (TagProperty) tagProperties.get(tagName);
                            TagProperty tagProperty;
                            if (existing == null) {
                                tagProperty = new TagProperty();
                                existing = (TagProperty) tagProperties.putIfAbsent(tagName, tagProperty);
                                if (existing != null) {
                                    tagProperty = existing;
                                }
                            } else {
                                tagProperty = existing;
                            }
                            tagProperty.updateFromMap(fields);
                            Timestamp dateDeleted = tagProperty.getDateDeleted();
                            ItemMap seriesIdsByTag = this.seriesIdsByTag;
                            if (dateDeleted != null) {
                                tagProperties.remove(tagName);
                                seriesIdsByTag.remove(tagName);
                                tagsUpdated = true;
                            } else {
                                // A tag with a created or modified date gets an empty entry in
                                // seriesIdsByTag, so the tag is known even before any series
                                // carries it. Deleting a tag property also drops the tag from
                                // seriesIdsByTag.
                                if (seriesIdsByTag.get(tagName) == null && (tagProperty.dateCreated != null || tagProperty.dateLastModified != null)) {
                                    seriesIdsByTag.put(tagName, new HashMap<>());
                                    tagsUpdated = true;
                                }
                                sortables.add(tagProperty);
                            }
                            tagPropsUpdated = true;
                        }
                    }
                }
                SortedSources.rebuildSortOrder(sortables, "source.tags_sorting");
            } else {
                tagPropsUpdated = false;
            }
            HashMap sortingSchemeGroups = AppUtils.getMap("sorting_schemes", objects);
            if (sortingSchemeGroups != null) {
                for (String groupKey : (Set<String>) sortingSchemeGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, sortingSchemeGroups);
                    if (group != null) {
                        for (String schemeId : (Set<String>) group.keySet()) {
                            HashMap fields = AppUtils.getMap(schemeId, group);
                            AppDataSync sortSchemes = SortConstants.comparator;
                            // Sort schemes live in the SortConstants.comparator registry; a
                            // deleted one is removed from its backing map, and no update flag is
                            // set for this type.
                            SortSetting scheme = sortSchemes.getSortOption(schemeId);
                            if (scheme == null) {
                                scheme = new SortSetting();
                                scheme.populate(fields);
                                sortSchemes.putSortOption(scheme);
                            } else {
                                scheme.populate(fields);
                            }
                            if (scheme.getDateDeleted() != null) {
                                ((ItemMap) sortSchemes.value).remove(scheme.id);
                            }
                        }
                    }
                }
            }
            HashMap contactGroups = AppUtils.getMap("contacts", objects);
            if (contactGroups != null) {
                sortables.clear();
                contactsUpdated = false;
                for (String groupKey : (Set<String>) contactGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, contactGroups);
                    if (group != null) {
                        for (String contactId : (Set<String>) group.keySet()) {
                            HashMap fields = AppUtils.getMap(contactId, group);
                            Contact contact = (Contact) contactsById.get(contactId);
                            if (contact == null) {
                                contact = new Contact();
                                contact.updateFromMap(fields);
                                contactsById.put(contact.id, contact);
                            } else {
                                contact.updateFromMap(fields);
                            }
                            if (contact.getDateDeleted() == null) {
                                sortables.add(contact);
                            }
                            // An entry still stored under prevId is removed when the contact's id
                            // changed.
                            if (!contact.getId().equals(contact.prevId) && contactsById.containsKey(contact.prevId)) {
                                contactsById.remove(contact.prevId);
                            }
                            contactsUpdated = true;
                        }
                    }
                }
                SortedSources.rebuildSortOrder(sortables, "source.contacts_sorting");
            } else {
                contactsUpdated = false;
            }
            HashMap sinkGroups = AppUtils.getMap("notification_sinks", objects);
            if (sinkGroups != null) {
                sinksUpdated = false;
                for (String groupKey : (Set<String>) sinkGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, sinkGroups);
                    if (group != null) {
                        for (String sinkId : (Set<String>) group.keySet()) {
                            HashMap fields = AppUtils.getMap(sinkId, group);
                            ItemMap notificationSinks = this.notificationSinks;
                            NotifSink sink = (NotifSink) notificationSinks.get(sinkId);
                            if (sink == null) {
                                sink = new NotifSink();
                                sink.updateFromMap(fields);
                                notificationSinks.put(sink.id, sink);
                            } else {
                                sink.updateFromMap(fields);
                            }
                            if (sink.getDateDeleted() != null) {
                                notificationSinks.remove(sink.id);
                            }
                            sinksUpdated = true;
                        }
                    }
                }
            } else {
                sinksUpdated = false;
            }
            HashMap reminderGroups = AppUtils.getMap("series_reminders", objects);
            if (reminderGroups != null) {
                remindersUpdated = false;
                for (String groupKey : (Set<String>) reminderGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, reminderGroups);
                    if (group != null) {
                        for (String reminderId : (Set<String>) group.keySet()) {
                            HashMap fields = AppUtils.getMap(reminderId, group);
                            Reminder reminder = (Reminder) remindersById.get(reminderId);
                            boolean isNew;
                            if (reminder == null) {
                                reminder = new Reminder();
                                reminder.updateFromMap(fields);
                                // A new reminder is stored under the id its fields carry;
                                // saveReminder then appends a live one to its series list, and a
                                // deleted one is removed from both maps.
                                remindersById.put(reminder.reminderId, reminder);
                                isNew = true;
                            } else {
                                reminder.updateFromMap(fields);
                                isNew = false;
                            }
                            if (reminder.getDateDeleted() != null) {
                                remindersById.remove(reminder.reminderId);
                            }
                            saveReminder(reminder, isNew);
                            remindersUpdated = true;
                        }
                    }
                }
            } else {
                remindersUpdated = false;
            }
            HashMap notificationGroups = AppUtils.getMap("notifications", objects);
            if (notificationGroups != null) {
                bellNotifsUpdated = false;
                for (String groupKey : (Set<String>) notificationGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, notificationGroups);
                    if (group != null) {
                        for (String notificationId : (Set<String>) group.keySet()) {
                            HashMap fields = AppUtils.getMap(notificationId, group);
                            ItemMap notifications = this.notifications;
                            ContactRecord notification = (ContactRecord) notifications.get(notificationId);
                            if (notification == null) {
                                notification = new ContactRecord();
                                notification.updateFromMap(fields);
                                notifications.put(notification.id, notification);
                            } else {
                                notification.updateFromMap(fields);
                            }
                            if (notification.getDateDeleted() != null) {
                                notifications.remove(notification.id);
                            }
                        }
                        // bellNotifsUpdated is set for each non-null group, even an empty one;
                        // favorites and file services below follow the same rule.
                        bellNotifsUpdated = true;
                    }
                }
            } else {
                bellNotifsUpdated = false;
            }
            HashMap favoriteGroups = AppUtils.getMap("favorites", objects);
            if (favoriteGroups != null) {
                sortables.clear();
                favoritesUpdated = false;
                for (String groupKey : (Set<String>) favoriteGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, favoriteGroups);
                    if (group != null) {
                        for (String favoriteId : (Set<String>) group.keySet()) {
                            HashMap fields = AppUtils.getMap(favoriteId, group);
                            TaskContext favorite = (TaskContext) favoritesById.get(favoriteId);
                            if (favorite == null) {
                                favorite = new TaskContext();
                            }
                            // A favorite is stored again under the id from its fields after each
                            // update, or removed when deleted.
                            favorite.updateFromMap(fields);
                            if (favorite.getDateDeleted() != null) {
                                favoritesById.remove(favorite.id);
                            } else {
                                favoritesById.put(favorite.id, favorite);
                                sortables.add(favorite);
                            }
                        }
                        favoritesUpdated = true;
                    }
                }
                SortedSources.rebuildSortOrder(sortables, "source.favorites_sorting");
            } else {
                favoritesUpdated = false;
            }
            HashMap attachmentGroups = AppUtils.getMap("attachments", objects);
            if (attachmentGroups != null) {
                attachmentsUpdated = false;
                for (String groupKey : (Set<String>) attachmentGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, attachmentGroups);
                    if (group != null) {
                        for (String attachmentId : (Set<String>) group.keySet()) {
                            HashMap fields = AppUtils.getMap(attachmentId, group);
                            boolean isNew;
                            RtmAttachment attachment;
                            if ((attachment = (RtmAttachment) attachmentMap.get(attachmentId)) == null) {
                                isNew = true;
                            } else {
                                isNew = false;
                            }
                            if (isNew) {
                                attachment = new RtmAttachment();
                            }
                            attachment.updateFromMap(fields);
                            if (attachment.getDateDeleted() != null) {
                                attachmentMap.remove(attachment.id);
                            } else {
                                attachmentMap.put(attachment.id, attachment);
                            }
                            // updateItem appends new attachments to their series list and removes
                            // deleted ones, and leaves an existing one in place.
                            updateItem(attachment, isNew);
                            attachmentsUpdated = true;
                        }
                    }
                }
            } else {
                attachmentsUpdated = false;
            }
            HashMap fileServiceGroups = AppUtils.getMap("file_services", objects);
            if (fileServiceGroups != null) {
                fileServicesUpdated = false;
                for (String groupKey : (Set<String>) fileServiceGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, fileServiceGroups);
                    if (group != null) {
                        for (String fileServiceId : (Set<String>) group.keySet()) {
                            HashMap fields = AppUtils.getMap(fileServiceId, group);
                            FileService fileService = (FileService) fileServicesById.get(fileServiceId);
                            if (fileService == null) {
                                fileService = new FileService();
                            }
                            fileService.updateFromMap(fields);
                            if (fileService.getDateDeleted() != null) {
                                fileServicesById.remove(fileService.id);
                            } else {
                                fileServicesById.put(fileService.id, fileService);
                            }
                        }
                        fileServicesUpdated = true;
                    }
                }
            } else {
                fileServicesUpdated = false;
            }
        } else {
            fileServicesUpdated = false;
            sinksUpdated = false;
            attachmentsUpdated = false;
            locationsUpdated = false;
            tagPropsUpdated = false;
            tagsUpdated = false;
            taskLocationsUpdated = false;
            contactsUpdated = false;
            remindersUpdated = false;
            taskLocationChanged = 0;
            listsUpdated = false;
            mapsUpdated = false;
            notesUpdated = false;
            tasksUpdated = false;
            favoritesUpdated = false;
            bellNotifsUpdated = false;
        }
        // Each key of "map" names a type (list, task, series, contact, location, note, reminder,
        // attachment, file_service, favorite) and maps old ids to new ids; contact entries map to
        // field maps instead.
        HashMap remaps = AppUtils.getMap("map", data);
        ArrayList<String> remappedListIds = new ArrayList<>();
        ArrayList<String> remappedLocationIds = new ArrayList<>();
        ItemMap tagsBySeriesId = this.tagsBySeriesId;
        ItemMap listIdRemap = this.listIdRemap;
        HashMap listRemap;
        boolean contactsRemapped;
        int hasTaskRemap;
        boolean locationsRemapped;
        if (remaps != null) {
            HashMap listIds = AppUtils.getMap("list", remaps);
            int hasListRemap;
            if (listIds != null && listIds.size() > 0) {
                hasListRemap = 1;
            } else {
                hasListRemap = 0;
            }
            if (hasListRemap != 0) {
                // listRemap only marks that a list remap happened; it triggers AppListIDRemapped
                // and the preference updates further down.
                listRemap = hasListRemap != 0 ? listIds : null;
                for (String oldId : (Set<String>) listIds.keySet()) {
                    String newId = AppUtils.getString(oldId, listIds);
                    listIdRemap.put(oldId, newId);
                    remappedListIds.add(oldId);
                    remappedListIds.add(newId);
                    TaskList taskList = (TaskList) listsById.get(oldId);
                    if (taskList != null) {
                        taskList.setId(newId);
                        listsById.put(newId, taskList);
                        listsById.remove(oldId);
                        // Favorites pointing at the old list id are switched to the new one.
                        updateEntryValue("list", oldId, newId);
                    }
                }
                SortedSources.updateSorter("source.lists_sorting", listIds);
                SortedSources.updateSorter("source.smart_lists_sorting", listIds);
            } else {
                listRemap = null;
            }
            HashMap taskIds = AppUtils.getMap("task", remaps);
            HashMap seriesIds = AppUtils.getMap("series", remaps);
            if (taskIds != null && taskIds.size() > 0) {
                hasTaskRemap = 1;
            } else {
                hasTaskRemap = 0;
            }
            int hasSeriesRemap;
            if (seriesIds != null && seriesIds.size() > 0) {
                hasSeriesRemap = 1;
            } else {
                hasSeriesRemap = 0;
            }
            // Task and series remaps are recorded here and applied to cached tasks in the pass
            // further down.
            if (hasTaskRemap != 0) {
                for (String oldId : (Set<String>) taskIds.keySet()) {
                    String newId = AppUtils.getString(oldId, taskIds);
                    if (newId != null) {
                        taskIdRemap.put(oldId, newId);
                    }
                }
            }
            ItemMap seriesIdRemap = this.seriesIdRemap;
            if (hasSeriesRemap != 0) {
                for (String oldId : (Set<String>) seriesIds.keySet()) {
                    String newId = AppUtils.getString(oldId, seriesIds);
                    if (newId != null) {
                        seriesIdRemap.put(oldId, newId);
                    }
                }
            }
            HashMap contactIds = AppUtils.getMap("contact", remaps);
            int hasContactRemap;
            if (contactIds != null && contactIds.size() > 0) {
                hasContactRemap = 1;
            } else {
                hasContactRemap = 0;
            }
            ItemMap contactIdRemap = this.contactIdRemap;
            if (hasContactRemap != 0) {
                contactsRemapped = false;
                for (String oldId : (Set<String>) contactIds.keySet()) {
                    Contact contact = (Contact) contactsById.get(oldId);
                    if (contact != null) {
                        // The contact's new id comes from its updated fields, and contactIdRemap
                        // records old to new for resolveContactId.
                        contact.updateFromMap((HashMap) contactIds.get(oldId));
                        contactsById.remove(oldId);
                        contactsById.put(contact.getId(), contact);
                        contactIdRemap.put(oldId, contact.getId());
                        updateEntryValue("contact", oldId, contact.getId());
                    }
                    contactsRemapped = true;
                }
                SortedSources.updateSorter("source.contacts_sorting", contactIds);
            } else {
                contactsRemapped = false;
            }
            // Moves each per-series index to the new series id: tags are removed under the old id
            // and added under the new one, the location pointer moves, and the reminder and
            // attachment lists move with their items relabelled.
            if (hasSeriesRemap != 0) {
                for (String oldSeriesId : (Set<String>) seriesIds.keySet()) {
                    String newSeriesId = AppUtils.getString(oldSeriesId, seriesIds);
                    HashMap seriesTags = (HashMap) tagsBySeriesId.get(oldSeriesId);
                    if (seriesTags != null) {
                        HashMap tagsCopy = new HashMap<>(seriesTags);
                        updateTagsForList(oldSeriesId, null, false, false);
                        updateTagsForList(newSeriesId, tagsCopy, false, false);
                    }
                    String locationId = (String) locationIdBySeriesId.get(oldSeriesId);
                    if (locationId != null) {
                        locationIdBySeriesId.remove(oldSeriesId);
                        locationIdBySeriesId.put(newSeriesId, locationId);
                    }
                    ItemMap remindersBySeriesId = this.remindersBySeriesId;
                    ArrayList seriesReminders = (ArrayList) remindersBySeriesId.get(oldSeriesId);
                    if (seriesReminders != null) {
                        remindersBySeriesId.remove(oldSeriesId);
                        remindersBySeriesId.put(newSeriesId, seriesReminders);
                        Iterator iterator = seriesReminders.iterator();
                        while (iterator.hasNext()) {
                            ((Reminder) iterator.next()).taskSeriesId = newSeriesId;
                        }
                    }
                    ItemMap attachmentsBySeriesId = this.attachmentsBySeriesId;
                    ArrayList seriesAttachments = (ArrayList) attachmentsBySeriesId.get(oldSeriesId);
                    if (seriesAttachments != null) {
                        attachmentsBySeriesId.remove(oldSeriesId);
                        attachmentsBySeriesId.put(newSeriesId, seriesAttachments);
                        Iterator iterator = seriesAttachments.iterator();
                        while (iterator.hasNext()) {
                            ((RtmAttachment) iterator.next()).seriesId = newSeriesId;
                        }
                    }
                }
            }
            HashMap locationIds = AppUtils.getMap("location", remaps);
            if (locationIds != null) {
                locationsRemapped = false;
                for (String oldId : (Set<String>) locationIds.keySet()) {
                    String newId = AppUtils.getString(oldId, locationIds);
                    locationIdRemap.put(oldId, newId);
                    remappedLocationIds.add(oldId);
                    remappedLocationIds.add(newId);
                    Place place = (Place) locationsById.get(oldId);
                    if (place != null) {
                        place.setId(newId);
                        locationsById.put(newId, place);
                        locationsById.remove(oldId);
                        updateEntryValue("location", oldId, newId);
                        // A remapped place is registered for geofencing under its new id, and the
                        // old id's geofence is queued for removal.
                        removedGeofenceIds.add(oldId);
                        addedLocations.add(place);
                    }
                    locationsRemapped = true;
                }
                SortedSources.updateSorter("source.locations_sorting", locationIds);
            } else {
                locationsRemapped = false;
            }
            // Series-to-location pointers still holding an old location id are rewritten to the
            // new one.
            if (locationsRemapped) {
                for (String seriesId : new HashSet<>((Set<String>) locationIdBySeriesId.keySet())) {
                    String locationId = (String) locationIdBySeriesId.get(seriesId);
                    if (locationId != null) {
                        String newLocationId = (String) locationIds.get(locationId);
                        if (newLocationId != null) {
                            locationIdBySeriesId.put(seriesId, newLocationId);
                        }
                    }
                }
            }
            // One pass over the cached tasks applies list, series, contact and task id changes. A
            // task stored under its new key may be met again in the same pass, and movedTaskIds
            // makes the loop skip it.
            if (hasListRemap != 0 || hasContactRemap != 0 || hasTaskRemap != 0 || hasSeriesRemap != 0) {
                HashMap movedTaskIds = new HashMap<>();
                for (String taskId : (Set<String>) tasksById.keySet()) {
                    if (movedTaskIds.get(taskId) != null) {
                        continue;
                    }
                    Task task = (Task) tasksById.get(taskId);
                    if (task != null) {
                        if (hasListRemap != 0) {
                            Object newListId = listIds.get(task.listId);
                            if (newListId != null && newListId instanceof String) {
                                task.setListId((String) newListId);
                            }
                        }
                        if (hasSeriesRemap != 0) {
                            Object newSeriesId = seriesIds.get(task.seriesId);
                            if (newSeriesId != null && newSeriesId instanceof String) {
                                task.seriesId = (String) newSeriesId;
                            }
                        }
                        if (hasContactRemap != 0) {
                            // Here and below, the contact id of a task is read from and written to
                            // its repeatRule field.
                            String newContactId = (String) contactIdRemap.get(task.repeatRule);
                            if (newContactId != null) {
                                task.repeatRule = newContactId;
                            }
                        }
                        if (hasTaskRemap != 0) {
                            // For a task whose id changes: it is rekeyed, its child set moves and
                            // the children's parent ids change, its parent's child set,
                            // participants and occurrence key are updated, and each container that
                            // may list the id (its list, tag properties, location, contact, smart
                            // lists, fixed contexts, parent) remaps through the full taskIds map.
                            String oldTaskId = task.getId();
                            Object mappedId = taskIds.get(oldTaskId);
                            if (mappedId != null && mappedId instanceof String) {
                                String newTaskId = (String) mappedId;
                                movedTaskIds.put(newTaskId, Boolean.TRUE);
                                task.taskId = newTaskId;
                                tasksById.put(newTaskId, task);
                                tasksById.remove(oldTaskId);
                                HashMap children = (HashMap) childIdsByParentId.get(oldTaskId);
                                if (children != null) {
                                    for (String childId : (Set<String>) children.keySet()) {
                                        Task child = (Task) tasksById.get(childId);
                                        if (child != null) {
                                            child.parentTaskId = newTaskId;
                                        }
                                    }
                                    childIdsByParentId.put(newTaskId, children);
                                    childIdsByParentId.remove(oldTaskId);
                                }
                                String parentId = task.parentTaskId;
                                if (parentId != null) {
                                    HashMap siblings = (HashMap) childIdsByParentId.get(parentId);
                                    if (siblings != null) {
                                        siblings.put(newTaskId, newTaskId);
                                        siblings.remove(oldTaskId);
                                    }
                                }
                                ArrayList participants = task.getParticipants();
                                if (participants != null) {
                                    for (Participant participant : (ArrayList<Participant>) participants) {
                                        participant.setTaskId(newTaskId);
                                    }
                                }
                                String seriesId = task.seriesId;
                                if (seriesIdRemap.containsKey(seriesId)) {
                                    seriesId = (String) seriesIdRemap.get(seriesId);
                                }
                                String occurrenceKey = new StringBuilder(seriesId).append("_").append(task.sequenceNumber).toString();
                                if ((String) taskIdBySeriesOccurrence.get(occurrenceKey) != null) {
                                    taskIdBySeriesOccurrence.remove(occurrenceKey);
                                }
                                SortableList taskList = (TaskList) listsById.get(task.listId);
                                if (taskList != null) {
                                    taskList.remapTaskIds(taskIds);
                                }
                                HashMap seriesTags = (HashMap) tagsBySeriesId.get(seriesId);
                                if (seriesTags != null) {
                                    for (Map.Entry tagEntry : (Set<Map.Entry>) seriesTags.entrySet()) {
                                        SortableList tagProperty = (TagProperty) tagPropertiesByName.get(tagEntry.getKey());
                                        if (tagProperty != null) {
                                            tagProperty.remapTaskIds(taskIds);
                                        }
                                    }
                                }
                                String locationId = (String) locationIdBySeriesId.get(seriesId);
                                if (locationId != null) {
                                    SortableList location = (Place) getLocations().get(locationId);
                                    if (location != null) {
                                        location.remapTaskIds(taskIds);
                                    }
                                }
                                String contactId = task.repeatRule;
                                if (contactId != null) {
                                    SortableList contact = (Contact) contactsById.get(contactId);
                                    if (contact != null) {
                                        contact.remapTaskIds(taskIds);
                                    }
                                }
                                for (TaskList list : (ArrayList<TaskList>) getSortedLists()) {
                                    if (list.isSmart()) {
                                        list.remapTaskIds(taskIds);
                                    }
                                }
                                for (FixedContext fixedContext : (Collection<FixedContext>) getGroupsByName().values()) {
                                    fixedContext.remapTaskIds(taskIds);
                                }
                                String currentParentId = task.parentTaskId;
                                if (currentParentId != null) {
                                    // The parent may already have moved to a new id, so the
                                    // remapped id is tried before the stored one.
                                    SortableList parent = (Task) tasksById.get(resolveTaskId(currentParentId));
                                    if (parent == null) {
                                        parent = (Task) tasksById.get(task.parentTaskId);
                                    }
                                    if (parent != null) {
                                        parent.remapTaskIds(taskIds);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            HashMap noteIds = AppUtils.getMap("note", remaps);
            int hasNoteRemap;
            if (noteIds != null && noteIds.size() > 0) {
                hasNoteRemap = 1;
            } else {
                hasNoteRemap = 0;
            }
            if (hasNoteRemap != 0) {
                for (String oldId : (Set<String>) noteIds.keySet()) {
                    Object newId = noteIds.get(oldId);
                    if (newId != null && newId instanceof String) {
                        noteIdRemap.put(oldId, (String) newId);
                    }
                }
            }
            // Notes are rekeyed and moved to new series ids; when anything moved, the per-series
            // note index is rebuilt and the notes event is sent below.
            if (hasNoteRemap != 0 || hasSeriesRemap != 0) {
                HashMap movedNoteIds = new HashMap<>();
                int notesRemapped = 0;
                for (String noteId : (Set<String>) notesById.keySet()) {
                    if (movedNoteIds.get(noteId) == null) {
                        Note note = (Note) notesById.get(noteId);
                        if (note != null) {
                            if (hasNoteRemap != 0) {
                                Object mappedId = noteIds.get(noteId);
                                if (mappedId != null && mappedId instanceof String) {
                                    movedNoteIds.put(noteId, new Boolean(true));
                                    String newNoteId = (String) mappedId;
                                    note.setId(newNoteId);
                                    notesById.put(newNoteId, note);
                                    notesById.remove(noteId);
                                    notesRemapped = 1;
                                }
                            }
                            if (hasSeriesRemap != 0) {
                                Object newSeriesId = seriesIds.get(note.seriesId);
                                if (newSeriesId != null && newSeriesId instanceof String) {
                                    note.setSeriesId((String) newSeriesId);
                                    notesRemapped = 1;
                                }
                            }
                        }
                    }
                }
                if (notesRemapped != 0) {
                    rebuildGroupIndex();
                    notesUpdated = true;
                }
            }
            // Reminders, attachments, file services and favorites are only rekeyed, each old id
            // being recorded in its remap table.
            HashMap reminderIds = AppUtils.getMap("reminder", remaps);
            if (reminderIds != null) {
                for (String oldId : (Set<String>) reminderIds.keySet()) {
                    String newId = AppUtils.getString(oldId, reminderIds);
                    reminderIdRemap.put(oldId, newId);
                    Reminder reminder = (Reminder) remindersById.get(oldId);
                    if (reminder != null) {
                        remindersById.remove(oldId);
                        reminder.reminderId = newId;
                        remindersById.put(newId, reminder);
                    }
                }
            }
            HashMap attachmentIds = AppUtils.getMap("attachment", remaps);
            if (attachmentIds != null) {
                for (String oldId : (Set<String>) attachmentIds.keySet()) {
                    String newId = AppUtils.getString(oldId, attachmentIds);
                    attachmentIdRemap.put(oldId, newId);
                    RtmAttachment attachment = (RtmAttachment) attachmentMap.get(oldId);
                    if (attachment != null) {
                        attachmentMap.remove(oldId);
                        attachment.id = newId;
                        attachmentMap.put(newId, attachment);
                    }
                }
            }
            HashMap fileServiceIds = AppUtils.getMap("file_service", remaps);
            if (fileServiceIds != null) {
                for (String oldId : (Set<String>) fileServiceIds.keySet()) {
                    String newId = AppUtils.getString(oldId, fileServiceIds);
                    fileServiceIdRemap.put(oldId, newId);
                    FileService fileService = (FileService) fileServicesById.get(oldId);
                    if (fileService != null) {
                        fileServicesById.remove(oldId);
                        fileService.id = newId;
                        fileServicesById.put(newId, fileService);
                    }
                }
            }
            HashMap favoriteIds = AppUtils.getMap("favorite", remaps);
            if (favoriteIds != null) {
                for (String oldId : (Set<String>) favoriteIds.keySet()) {
                    String newId = AppUtils.getString(oldId, favoriteIds);
                    favoriteIdRemap.put(oldId, newId);
                    TaskContext favorite = (TaskContext) favoritesById.get(oldId);
                    if (favorite != null) {
                        favoritesById.remove(oldId);
                        favorite.id = newId;
                        favoritesById.put(newId, favorite);
                    }
                }
                SortedSources.updateSorter("source.favorites_sorting", favoriteIds);
            }
            // Any non-empty remap counts as a maps update
            checkRemaps: {
                if (!mapsUpdated) {
                    Iterator iterator = remaps.keySet().iterator();
                    HashMap remap;
                    do {
                        if (!iterator.hasNext()) {
                            break checkRemaps;
                        }
                        remap = AppUtils.getMap((String) iterator.next(), remaps);
                    } while (remap == null || remap.size() <= 0);
                    mapsUpdated = true;
                }
            }
        } else {
            locationsRemapped = false;
            listRemap = null;
            contactsRemapped = false;
            hasTaskRemap = 0;
        }
        // The event carries the changed note ids as a JSON object.
        if (notesUpdated) {
            Bundle bundle = new Bundle();
            bundle.putString("AppNotes", AppUtils.objectToJson(changedNoteIds));
            logEvent(bundle, "AppNotes");
        }
        int locationsChanged;
        // AppLocationsChanged covers place changes and remaps; otherwise a series-location change
        // or a flip of a located task sends AppTaskLocationChanged.
        if (!locationsUpdated && !locationsRemapped) {
            if (taskLocationsUpdated || taskLocationChanged != 0) {
                logEvent(null, "AppTaskLocationChanged");
            }
            locationsChanged = 0;
        } else {
            logEvent(null, "AppLocationsChanged");
            locationsChanged = 1;
        }
        boolean listsRemapped;
        // Stored list preferences follow a list remap: "set.tasks.list" moves to the new id or, if
        // its list is gone, to getDefaultListId(); "set.launch.list" moves to the new id or is
        // reset to "3".
        if (listRemap != null) {
            logEvent(null, "AppListIDRemapped");
            String tasksListId = (String) getPreference(null, "set.tasks.list");
            if (tasksListId != null) {
                String newId = (String) listIdRemap.get(tasksListId);
                if (newId != null) {
                    setPreference(newId, "set.tasks.list");
                } else if ((TaskList) listsById.get(tasksListId) == null) {
                    setPreference(getDefaultListId(), "set.tasks.list");
                }
            }
            String launchListId = (String) getPreference(null, "set.launch.list");
            if (launchListId != null) {
                String newId = (String) listIdRemap.get(launchListId);
                if (newId != null) {
                    setPreference(newId, "set.launch.list");
                } else if ((TaskList) listsById.get(launchListId) == null) {
                    setPreference("3", "set.launch.list");
                }
            }
            listsRemapped = true;
        } else {
            listsRemapped = false;
        }
        if (renamedLists.size() > 0) {
            logEvent(null, "AppTaskListRenamed");
        }
        if (renamedLocations.size() > 0) {
            logEvent(null, "AppTaskLocationRenamed");
        }
        // Reads as: reminders updated, or tasks updated or remapped, or locations changed. Any of
        // these broadcasts UPDATE_INTENTS with the matching flags, and reminders are flagged
        // whenever tasks are.
        if ((remindersUpdated ? 1 : hasTaskRemap != 0 || tasksUpdated ? 1 : locationsChanged) != 0) {
            boolean tasksChanged;
            if (!tasksUpdated && hasTaskRemap == 0) {
                tasksChanged = false;
            } else {
                tasksChanged = true;
            }
            if (tasksChanged) {
                isDirty = false;
            }
            Boolean locationsFlag = locationsRemapped || locationsUpdated;
            Boolean tasksFlag = tasksChanged;
            Boolean remindersFlag = tasksChanged || remindersUpdated;
            AnalyticsTracker.broadcast("com.zenderex.MobileRTM.UPDATE_INTENTS", new Object[]{"fromSync", Boolean.TRUE, "locations", locationsFlag, "tasks", tasksFlag, "reminders", remindersFlag});
            // An instant sync refreshes all three widget kinds; otherwise only the list and 1x1
            // widgets, and only when tasks changed.
            if (instantSync) {
                RTMWidget4by1.sendUpdate(this, null);
                RTMAppWidgetListProvider.updateAllWidgets(this, null);
                RTMWidget1by1.updateAllWidgets(this, null);
            } else if (tasksUpdated) {
                RTMAppWidgetListProvider.updateAllWidgets(this, null);
                RTMWidget1by1.updateAllWidgets(this, null);
            }
        } else if (listsUpdated || listsRemapped || locationsRemapped || locationsUpdated) {
            // Without task or reminder changes, list or place changes alone refresh the widgets
            // with bundles naming the remapped ids as old, new pairs.
            Bundle bundle = new Bundle();
            if (listsUpdated || listsRemapped) {
                Bundle listBundle = new Bundle();
                listBundle.putBoolean("listsUpdateOnly", listsUpdated || listsRemapped);
                listBundle.putStringArrayList("remappedListArray", remappedListIds);
                bundle.putBoolean("listsUpdateOnly", listsUpdated || listsRemapped);
                bundle.putStringArrayList("remappedListArray", remappedListIds);
                RTMAppWidgetListProvider.updateAllWidgets(this, listBundle);
            }
            if (locationsUpdated || locationsRemapped) {
                bundle.putBoolean("locationsUpdateOnly", locationsUpdated || locationsRemapped);
                bundle.putStringArrayList("remappedLocationsArray", remappedLocationIds);
            }
            if (listsUpdated || listsRemapped || locationsUpdated || locationsRemapped) {
                RTMWidget1by1.updateAllWidgets(this, bundle);
            }
        }
        // After a normal sync geofences are edited one by one; after an instant sync they are
        // registered afresh when permission exists, and location alerts are switched off when it
        // does not.
        if (!instantSync) {
            if (removedGeofenceIds.size() > 0) {
                LocationServices.getGeofencingClient(instance).removeGeofences(removedGeofenceIds);
            }
            if (addedLocations.size() > 0) {
                HashMap locationsToWatch = new HashMap<>();
                for (Place place : (ArrayList<Place>) addedLocations) {
                    locationsToWatch.put(place.id, place);
                }
                GeofenceManager.addGeofences(locationsToWatch);
            }
        } else if (hasLocationPermission()) {
            GeofenceManager.registerGeofencesIfEnabled();
        } else {
            setPreference("off", "set.locations.alerttype");
        }
        boolean madeChanges;
        // Attachment and file service changes alone do not count as changes for the return value
        // or the events below.
        if (!listsUpdated && !tasksUpdated && !locationsUpdated && !taskLocationsUpdated && !tagsUpdated && !notesUpdated && !mapsUpdated && !tagPropsUpdated && !contactsUpdated && !sinksUpdated && !remindersUpdated && !bellNotifsUpdated && !favoritesUpdated) {
            madeChanges = false;
        } else {
            madeChanges = true;
        }
        if (madeChanges) {
            // Dirty tasks kept or moved during the merge get their remapped task and series ids,
            // and children of tasks that received server ids are pointed at the new parent id;
            // Task.storeRemapped receives both the id pairs and the changed tasks.
            if (remappedTaskIds.size() > 0 || dirtyTaskMap.size() > 0) {
                ArrayList changedTasks = new ArrayList<>(keptDirtyTaskIds.size());
                for (String taskId : (Set<String>) dirtyTaskMap.keySet()) {
                    if (keptDirtyTaskIds.contains(taskId)) {
                        String newId = (String) taskIdRemap.get(taskId);
                        Task task = (Task) dirtyTaskMap.get(taskId);
                        if (newId != null) {
                            task.taskId = newId;
                            task.seriesId = resolveSeriesId(task.seriesId);
                        }
                        changedTasks.add(task);
                    }
                }
                if (remappedTaskIds.size() > 0) {
                    for (ArrayList idPair : (ArrayList<ArrayList>) remappedTaskIds) {
                        String oldId = (String) idPair.get(0);
                        String newId = (String) idPair.get(1);
                        HashMap children = (HashMap) childIdsByParentId.get(oldId);
                        if (children != null) {
                            for (String childId : (Set<String>) children.keySet()) {
                                Task child = (Task) tasksById.get(childId);
                                if (child != null) {
                                    child.parentTaskId = newId;
                                    changedTasks.add(child);
                                }
                            }
                            childIdsByParentId.remove(oldId);
                        }
                        Task task = (Task) tasksById.get(newId);
                        if (task != null) {
                            String parentId = task.parentTaskId;
                            if (parentId != null) {
                                HashMap siblings = (HashMap) childIdsByParentId.get(parentId);
                                if (siblings != null) {
                                    siblings.put(newId, newId);
                                    siblings.remove(oldId);
                                }
                            }
                        }
                    }
                }
                Task.storeRemapped(remappedTaskIds, changedTasks);
            }
            // Series whose server tags or location were skipped because of pending local flags get
            // their local value written again under the remapped series id, through setTags and
            // setTaskLocation.
            if (pendingTagSeriesIds.size() > 0) {
                for (String seriesId : (HashSet<String>) pendingTagSeriesIds) {
                    String currentId = resolveSeriesId(seriesId);
                    setTags(currentId, (HashMap) tagsBySeriesId.get(currentId));
                }
            }
            if (pendingLocationSeriesIds.size() > 0) {
                for (String seriesId : (HashSet<String>) pendingLocationSeriesIds) {
                    String currentId = resolveSeriesId(seriesId);
                    setTaskLocation(currentId, (String) locationIdBySeriesId.get(currentId));
                }
            }
            logEvent(AppUtils.makeBundle("syncMadeChanges", madeChanges, "listsUpdated", listsUpdated, "tagsUpdated", tagsUpdated, "locationsUpdated", locationsUpdated,
                    "taskLocationsUpdated", taskLocationsUpdated, "tasksUpdated", tasksUpdated, "notesUpdated", notesUpdated, "mapsUpdated", mapsUpdated,
                    "tagPropsUpdated", tagPropsUpdated, "contactsUpdated", contactsUpdated, "nsinksUpdated", sinksUpdated, "remindersUpdated", remindersUpdated,
                    "bellNotifsUpdated", bellNotifsUpdated, "favoritesUpdated", favoritesUpdated, "attachmentsUpdated", attachmentsUpdated, "fileServicesUpdated",
                    fileServicesUpdated, "listsRenamed", renamedLists.size() > 0, "locationsRenamed", renamedLocations.size() > 0, "locationsRemapped", locationsRemapped,
                    "listsRemapped", listsRemapped, "contactsRemapped", contactsRemapped), "AppSyncUpdatedDataWithChanges");
            // A list view reload (value 0) follows only list, tag, location or contact changes,
            // while AppTaskChanged is sent for any sync that made changes.
            if (listsUpdated || tagsUpdated || locationsUpdated || contactsUpdated) {
                logEvent(AppUtils.makeBundle("value", 0, "notificationFromSync", Boolean.TRUE), "AppListViewReload");
            }
            logEvent(AppUtils.makeBundle("notificationFromSync", Boolean.TRUE), "AppTaskChanged");
        } else if (listsRemapped || locationsRemapped || contactsRemapped) {
            // Remaps without other changes still report which kinds were remapped.
            logEvent(AppUtils.makeBundle("locationsRemapped", locationsRemapped, "listsRemapped", listsRemapped, "contactsRemapped", contactsRemapped),
                    "AppSyncUpdatedDataWithChanges");
        }
        return madeChanges;
    }

	/**
	 * Clears the provider cache so current settings and connectivity apply, then asks each
	 * provider for an update. Returns true when at least one provider was asked; any exception
	 * yields false.
	 */
	@SuppressWarnings("unchecked")
	public final boolean startLocationUpdates(LocationUpdateListener lur) {
		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		}

		boolean ret = false;
		try {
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

	/**
	 * Each bit of value selects a record group: 2 lists (with sort schemes, fixed contexts and
	 * permissions), 4 notes, 8 tags, 16 locations, 32 tasks (with participants), 128 contacts, 256
	 * notifications, 512 reminders and sinks, 1024 favorites, 2048 attachments and file services;
	 * 4094 loads all. Bit 64 alone loads nothing, since the participant query sits inside the
	 * tasks block. Tasks need their list already in listCacheA or are skipped. Each group clears
	 * its maps before refilling them.
	 */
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

		SQLiteDatabase db = DatabaseHolder.writer.dbHelper.getWritableDatabase();
		String initialQuery = null;
		Cursor initialCursor = null;
		String nextQuery = null;
		Cursor nextCursor = null;
		
		int i;
		int count;
		Collection vals;
		
		// While isStarting is true, each finished group posts AppCompleteQueries with the
		// accumulated bits; lists followed by tags post 2 and then 10.
		int sent = 0;
		if (needsLists) {
			// load the lists
			listCacheA.clear();
			ArrayList listIds = new ArrayList();
							
			initialQuery = "list";
			// Column 0 of each latest list row is the version, collected to select that version's
			// permissions below; deleted or archived lists are left out.
			initialCursor = db.rawQuery(RtmDatabaseHelper.buildLatestVersionQuery(initialQuery, "id"), null);

			while (initialCursor.moveToNext()) {
				TaskList nl = new TaskList(initialCursor);
				
				if ((nl.dateDeleted != null) || (nl.dateArchived != null)) {
					continue;
				}
				
				listCacheA.put((Object) nl.id, (Object) nl);
				listIds.add(initialCursor.getString(0));
			}
							
			initialCursor.close();

			// remove the old sorting schemes
			AppDataSync sortLists = SortConstants.comparator;
			// Existing sort schemes are removed before the stored ones load, so the registry
			// matches the database.
			Iterator it = sortLists.getSortedLists().iterator();
			while (it.hasNext()) {
				SortSetting old = (SortSetting) it.next();
				((ItemMap) sortLists.value).remove(old.id);
			}

			// add the current sorting schemes
			initialQuery = "sorting_scheme";
			initialCursor = db.rawQuery(RtmDatabaseHelper.buildLatestVersionQuery(initialQuery, "id"), null);
			while (initialCursor.moveToNext()) {
				SortSetting ss = new SortSetting(initialCursor);
				
				if (ss.dateDeleted == null) {
					((ItemMap) SortConstants.comparator.value).put(ss.id, ss);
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
			initialQuery = "SELECT * FROM list_permission WHERE list_version IN (" + AppUtils.joinCollection(listIds, ",") + ")";
			// Permissions are grouped by list id (column 2); deleted permissions are dropped, so a
			// list whose permissions are all deleted gets an empty list.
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
			
			// keySet and values of one HashMap iterate in the same order, so index i pairs each
			// list id with its permission list.
			if (ip.size() > 0) {					
				final Object[] keys2 = ip.keySet().toArray();
				i = 0;
				
				vals = ip.values();
				for(Object oo : vals) {						
					final TaskList l = (TaskList) listCacheA.get((String) keys2[i]);
					if (l != null) {
						l.permissions = (ArrayList) oo;
					}
					i++;
				}
			}
			
			if (isStarting()) {
				postBundle(AppUtils.makeBundle("completeQueries", 2));
				sent = 2;
			}
		}

		if (needsTags) {
			final ArrayList ids2 = new ArrayList();
			final ArrayList ids = new ArrayList();
			
			initialQuery = "tag";
			// Versions from column 0 select the matching task_series_tag rows, where column 2 is
			// the series id and column 3 the tag name; rows with a null tag are skipped.
			initialCursor = db.rawQuery(RtmDatabaseHelper.buildLatestVersionQuery(initialQuery, "task_series_id"), null);

			while (initialCursor.moveToNext()) {		
				ids2.add(initialCursor.getString(0));
				ids.add(initialCursor.getString(1));
			}
							
			initialCursor.close();

			initialQuery = "SELECT * FROM task_series_tag WHERE task_series_version IN (" + AppUtils.joinCollection(ids2, ",") + ")";
			initialCursor = db.rawQuery(initialQuery, null);
							
			filterCache.clear();
			while (initialCursor.moveToNext()) {
				if (initialCursor.isNull(3)) {
					continue;
				}
				
				final String k = initialCursor.getString(3);
				final String ll = initialCursor.getString(2);
									
				final HashMap hm = (HashMap) filterCache.get(k);
				
				if (hm == null) {
					filterCache.put(k, AppUtils.mapOf(ll, "true"));
				} else {
					hm.put(ll, "true");
				}
			}
							
			initialCursor.close();

			// build the reverse index of filterCache
			attributesByListId.clear();
			
			// Builds attributesByListId as the reverse of filterCache, series id to tag names.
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
								
			// Tags pinned in "device.tags" get an empty filterCache entry so they stay listed
			// without any series.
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
				
				// A property is kept only with both dates and no deletion date; a deleted property
				// removes its tag from filterCache even while series still carry it.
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
			
			if (isStarting()) {					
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
			// Column 1 is the series id and column 2 the location id; a null location row leaves
			// the series without a location.
			initialCursor = db.rawQuery(RtmDatabaseHelper.buildLatestVersionQuery(initialQuery, "id"), null);

			listCacheC.clear();
			
			while (initialCursor.moveToNext()) {
				if (initialCursor.isNull(2)) {
					continue;
				}
				
				listCacheC.put(initialCursor.getString(1), initialCursor.getString(2));
			}

			initialCursor.close();
			
			if (isStarting()) {
				sent |= 0x10;
				postBundle(AppUtils.makeBundle("completeQueries", sent));
			}
		}
		
		// Contacts are stored without checking a deletion date.
		if (needsContacts) {
			contactsById.clear();
			initialQuery = "contact";
			initialCursor = db.rawQuery(RtmDatabaseHelper.buildLatestVersionQuery(initialQuery, "id"), null);
			while (initialCursor.moveToNext()) {
				Contact clt = new Contact(initialCursor);
				contactsById.put(clt.id, clt);
			}
			initialCursor.close();
			
			if (isStarting()) {
				sent |= 0x80;
				postBundle(AppUtils.makeBundle("completeQueries", sent));
			}
		}
		
		if (needsNotes) {
			// load the notes in pages of 800
			notesById.clear();
			// Notes load in pages of 800, and a full page triggers the next, so 1700 notes are
			// read as 800, 800 and 100. Only rows with a null date_deleted (column 5) are kept,
			// and the content column is not selected here.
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
						if (initialCursor.isNull(5)) {
							Note nn = new Note(initialCursor);
							notesById.put(nn.id, nn);
						}
					}		
					offset += 800;
				}
				initialCursor.close();
			} while (count == 800);
			
			rebuildGroupIndex();
			
			if (isStarting()) {
				sent |= 4;
				postBundle(AppUtils.makeBundle("completeQueries", sent));
			}
		}
		
		
		if (needsTasks) {
			// load the tasks in pages of 2000
			tasksById.clear();
			locationCache.clear();
			final ArrayList taskIds = new ArrayList();
			// Tasks load in pages of 2000 by ascending version, so 4500 tasks are read as 2000,
			// 2000 and 500. Only tasks with a null reminderTime are considered, and a task whose
			// list is not in listCacheA is skipped.
			int offset = 0;

			do {
				initialQuery = "SELECT t1.* FROM task t1 " +
						"INNER JOIN (SELECT id, MAX(version) AS max_version FROM task GROUP BY id) AS latest " +
						"ON latest.id = t1.id AND latest.max_version = t1.version " +
						"ORDER BY t1.version ASC LIMIT 2000 OFFSET " + offset;
				initialCursor = db.rawQuery(initialQuery, null);

				count = initialCursor.getCount();

				if (count > 0) {
					Task del;
					while (initialCursor.moveToNext()) {
						del = new Task(initialCursor);
						if (del.reminderTime == null) {
							// a task whose list is not loaded is moved to the first list
							if (isDebugMode && !listCacheA.containsKey(del.listId)) {
								// The task is reassigned before the list check below, so it is
								// kept instead of dropped. It is also recorded in locationCache.
								del.listId = getFirstListId();
								locationCache.put(del.taskId, del);
							}
							
							if (listCacheA.containsKey(del.listId)) {
								tasksById.put(del.taskId, del);
								indexTask(del);
								taskIds.add(initialCursor.getString(0));
							}
						}
					}
					offset += 2000;
				}
				initialCursor.close();
			} while (count == 2000);

			// Participants are grouped by task id (column 2) and set as each task's subtasks list.
			if (needsTaskSubtasksOrTimeEntries) {
				initialQuery = "SELECT * FROM task_participant WHERE task_version IN (" + AppUtils.joinCollection(taskIds, ",") + ")";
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
						final Task ir = (Task) tasksById.get((String) keys2[i]);
						if (ir != null) {
							ir.subtasks = (ArrayList) oo;
						}
						i++;
					}
				}
			}
			
			// 0x60 reports both the tasks bit and bit 64.
			if (isStarting()) {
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
					ss = (ArrayList) remindersBySeries.get(rc.taskSeriesId);
					if (ss == null) {
						ss = new ArrayList();
						remindersBySeries.put(rc.taskSeriesId, ss);
					}
					ss.add(rc);
				}
			}
			
			initialCursor.close();
											
			// Notification sinks are reloaded together with the reminders.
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
			
			if (isStarting()) {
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
			
			if (isStarting()) {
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

			if (isStarting()) {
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

				// Attachments without a series id are left out of both maps.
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
			
			// The attachment bit is posted with the others but not stored into sent.
			if (isStarting()) {
				postBundle(AppUtils.makeBundle("completeQueries", 0x800 | sent));
			}
		}
	}

	/**
	 * Returns the stored object as is, whatever type it was written with, or defaultValue when the
	 * key is absent; callers cast the result.
	 */
	public final Object getPreference(Object defaultValue, String key) {
		 if (preferences == null) {
			 preferences = getSharedPreferences("RTMPREFS", MODE_PRIVATE);
		 }
		 Object value = preferences.getAll().get(key);
	     return value == null ? defaultValue : value;
	}

	/**
	 * Same as getPreference with the same argument order.
	 */
	public final Object getSetting(Object defaultValue, String key) {
		return getPreference(defaultValue, key);
	}

	public final Object getSetting(String key) {
		return getPreference(null, key);
	}

	/**
	 * The theme is applied again only when it differs from Defaults.defaultOptions.logLevel. A
	 * locale change resolves the new locale, refreshes the static flags, drops cached labels and
	 * names, rebuilds the pickers and adapters, renames the notification channels through
	 * createNotificationChannels, sends AppLocaleChanged and refreshes the list and 1x1 widgets.
	 */
	@Override
	public final void onConfigurationChanged(Configuration newConf) {
		super.onConfigurationChanged(newConf);

		final RTMApplication app = this;
		
		final boolean dark = ThemeManager.isDarkMode(app);
		final int theme = ThemeManager.themeFromName((String) instance.getPreference("system", "set.general.theme"), dark);
		
		if (Defaults.defaultOptions.logLevel != theme) {
			ThemeManager.applyTheme(theme, true);
		}
		
		if (newConf.locale == null) {
			return;
		}

		if (!locale2.equals((Object) newConf.locale)) {
			locale2 = resolveLocale();
			updateLocaleFlags();

			// soft reset
			if (cacheManager != null) {
				cacheManager.formatCache = null;
				cacheManager.labelCache = null;
			}
			weekdayLabels = null;
			TaskList.inboxName = null;
			TaskList.givenName = null;
			
			// reset all cached data
			QualeDex.dateConfig.loadItems();

			QualeDex.picker = new QualeDexPicker(instance, 3, 1);
			QualeDex.listPicker = new ListPickerAdapter(instance, 3, 2);
			QualeDex.secondPicker = new QualeDexPicker(instance, 3, 0);
			
			QualeDex.contactPicker.loadItems();
			QualeDex.locationField.loadItems();
			QualeDex.tagAdapter.loadItems();
			QualeDex.listAdapter.loadItems();

			createNotificationChannels();
			
			logEvent(null, "AppLocaleChanged");
			
			// update widgets
			RTMAppWidgetListProvider.updateAllWidgets(this, null);
			RTMWidget1by1.updateAllWidgets(this, null);
		}
	}

    /**
     * Sets up process-wide state: the security provider is updated before super.onCreate, then the
     * time zone provider property, the theme, and the static handler and application references of
     * JsonSyncEngine, DatabaseOperationController and TokenCheckThread are set, followed by flags,
     * locale, font size and display sizes. Loading data is left to startSession.
     */
    @Override
    public final void onCreate() {
        AppUtils.logVerbose("RTMAlertReceiver", "RTMApplication onCreate()");
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (Exception e) {
            AppUtils.logException("RTMApplication", "updateAndroidSecurityProvider", e);
        }
        int orientation = getResources().getConfiguration().orientation;
        super.onCreate();
        System.setProperty("com.zenderex.jodatime.DateTimeZone.Provider",
                "com.zenderex.MobileRTM.RTMTimeZoneProvider");
        boolean isDarkMode = ThemeManager.isDarkMode(this);
        int theme = ThemeManager.themeFromName((String) instance.getPreference("system", "set.general.theme"), isDarkMode);
        ThemeManager.applyTheme(theme, false);
        JsonSyncEngine.mainHandler = this.mainHandler;
        JsonSyncEngine.application = instance;
        DatabaseOperationController.handler = this.mainHandler;
        DatabaseOperationController.application = instance;
        TokenCheckThread.handler = this.mainHandler;
        TokenCheckThread.app = instance;
        SharedPreferences sharedPreferences = getSharedPreferences("RTMPREFS", Context.MODE_PRIVATE);
        // The static isLoggedIn flag is seeded from isProActive here.
        isLoggedIn = this.isProActive();
        soundsEnabled = sharedPreferences.getBoolean("set.general.sounds", true);
        sharedPreferences.getBoolean("device.non_synced_changes", false);
        AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService("accessibility");
        if (AppUtils.hasRepeatFeature) {
            // isDirty is true when accessibility is on with touch exploration, and is only set
            // when AppUtils.hasRepeatFeature is true.
            isDirty = accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
        }
        this.locale2 = this.resolveLocale();
        this.updateLocaleFlags();
        FontManager.setFontSize(sharedPreferences.getString("set.text.size", "Normal"), false);
        DisplayDimens.applyDisplayConfig(getResources());
        SharedPreferences longLifePreferences = getSharedPreferences("RTM_LONG_LIFE_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = longLifePreferences.edit();
        // One-time migrations keyed by version numbers in RTM_LONG_LIFE_PREFS, a file resetApp
        // does not clear. pref.widgets is raised to 1; at pref.settings 0 any "set.launch.type"
        // other than "3" is removed before pref.settings is raised to 1.
        int widgetsVersion = longLifePreferences.getInt("pref.widgets", 0);
        int settingsVersion = longLifePreferences.getInt("pref.settings", 0);
        boolean needsCommit = false;
        if (widgetsVersion != 1) {
            editor.putInt("pref.widgets", 1);
            needsCommit = true;
        }
        if (settingsVersion == 0 || settingsVersion != 1) {
            if (settingsVersion == 0) {
                String string = sharedPreferences.getString("set.launch.type", null);
                if (string != null && !string.equals("3")) {
                    sharedPreferences.edit().remove("set.launch.type").commit();
                }
            }
            editor.putInt("pref.settings", 1);
            needsCommit = true;
        }
        if (needsCommit) {
            editor.commit();
        }
    }

    /**
     * Only logs the AppSoftKillSelf event.
     */
    @Override
    public final void onLowMemory() {
        AppUtils.logVerboseMessage("RTMApplication", "LOW MEMORRRRRY!");
        logEvent(null, "AppSoftKillSelf");
    }

    /**
     * The name is a file service id; a remapped id is replaced by its new one before the lookup.
     */
    public final FileService getFilterByName(String name) {
        String alias = name != null ? (String) this.aliasNames.get(name) : null;
        if (alias != null) {
            name = alias;
        }
        return (FileService) this.fileServices.get(name);
    }

    /**
     * Clears activeCache in place and regroups notes from notesById by series id, leaving out
     * notes with a deletion date.
     */
    public final void rebuildGroupIndex() {
        this.activeCache.clear();
        ItemMap notes = this.notesById;
        if (notes.size() > 0) {
            for (Note note : (Collection<Note>) notes.values()) {
                if (note.dateDeleted == null) {
                    String series = note.seriesId;
                    HashMap group = (HashMap) this.activeCache.get(series);
                    if (group == null) {
                        group = new HashMap();
                        this.activeCache.put(series, group);
                    }
                    group.put(note.id, note);
                }
            }
        }
    }

    /**
     * Returns at once once started. Otherwise it starts the loader thread if one is not running
     * and blocks the calling thread on readyLatch.
     */
    public final void awaitReady() {
        // On interrupt the wait is abandoned and the database is loaded directly on the calling
        // thread, after setting the time zone provider property again.
        boolean started = this.isStarted();
        if (started) {
            return;
        }
        try {
            if (!isStarting() && !started) {
                new Thread(new AppAction(this, 5)).start();
            }
            this.readyLatch.await();
        } catch (InterruptedException e) {
            System.setProperty("com.zenderex.jodatime.DateTimeZone.Provider",
                    "com.zenderex.MobileRTM.RTMTimeZoneProvider");
            loadFromDatabase(4094);
        }
    }

    /**
     * The Inbox id returns its TaskList; any other id returns the FixedContext stored for it,
     * creating and storing one when absent, so each lookup leaves an entry behind.
     */
    public final SortableList getSmartListOrGroup(String listId) {
        if (listId.equals(this.getFirstListId())) {
            return (SortableList) this.listCacheA.get(listId);
        }
        FixedContext fixedContext = new FixedContext(listId);
        FixedContext group = (FixedContext) this.fixedContexts.putIfAbsent(listId, fixedContext);
        return group != null ? group : fixedContext;
    }

    /**
     * Depth-first: each child is added before its own subtree, and ids without a cached task are
     * skipped together with their subtree.
     */
    public final void collectChildTasks(ArrayList result, Task parent) {
        HashMap childIds = (HashMap) this.childIdsByParentId.get(parent.taskId);
        if (childIds == null) {
            return;
        }
        Iterator it = childIds.keySet().iterator();
        while (it.hasNext()) {
            Task child = (Task) this.tasksById.get((String) it.next());
            if (child != null) {
                result.add(child);
                collectChildTasks(result, child);
            }
        }
    }

    public final ItemMap getGroupsByName() {
        return this.fixedContexts;
    }

    /**
     * Stamps each collected descendant with filterDate. A child that already has postponedAt
     * with isNote set is skipped along with its subtree, so on later calls it stays out
     * until the flag is reset.
     */
    public final void collectChildTasksForDate(ArrayList result, Task parent, Timestamp filterDate) {
        HashMap childIds = (HashMap) this.childIdsByParentId.get(parent.taskId);
        if (childIds == null) {
            return;
        }
        Iterator it = childIds.keySet().iterator();
        while (it.hasNext()) {
            Task child = (Task) this.tasksById.get((String) it.next());
            if (child != null && (child.postponedAt == null || !child.isNote)) {
                child.postponedAt = filterDate;
                child.isNote = true;
                result.add(child);
                collectChildTasksForDate(result, child, filterDate);
            }
        }
    }

    /**
     * Uses the half-open ranges [yesterdayMillis, baseMillis) for yesterday, [baseMillis, endTime)
     * for today, [endTime, tomorrowMillis) for tomorrow and [tomorrowMillis, sixDaysMillis) for
     * the weekday name. The bounds must ascend in that order. Dates outside get month and day,
     * plus the year when it differs from getFilterQuery's year.
     */
    public final String formatFriendlyDate(Timestamp date, boolean showTime) {
        // Example: tomorrow at 15:00 with showTime false gives the tomorrow label followed by an
        // empty formatted string, and with showTime the label, " @ " and the time. A date five
        // days ahead gives the weekday name ("EEEE"); a date outside the range gets month and day,
        // plus the year in US or other order when the year differs.
        int currentYear = this.getFilterQuery().getYear();
        int year = date.getYear();
        long millis = date.millis;
        long rangeStart = yesterdayMillis;
        // 0: any other day, 1: today, 2: tomorrow, 3: yesterday
        int dayKind = 0;
        String format;
        if (millis >= rangeStart && millis < sixDaysMillis) {
            if (millis >= rangeStart && millis < baseMillis) {
                format = "";
                dayKind = 3;
            } else if (millis >= baseMillis && millis < endTime) {
                if (showTime) {
                    format = getString(is24HourFormat ? R.string.FORMAT_FRIENDLY_24HR_TIME
                            : R.string.FORMAT_FRIENDLY_TIME);
                } else {
                    format = "";
                }
                dayKind = 1;
            } else if (millis < tomorrowMillis) {
                format = "";
                dayKind = 2;
            } else {
                format = "EEEE";
            }
        } else if (currentYear == year) {
            format = getString(R.string.FORMAT_FRIENDLY_MONTH_DAY);
        } else if (isUsEnglish) {
            format = getString(R.string.FORMAT_FRIENDLY_YEAR_MONTH_DAY_US);
        } else {
            format = getString(R.string.FORMAT_FRIENDLY_YEAR_MONTH_DAY);
        }
        // Today with a time shows the time alone; every other day appends " @ " and the time to
        // its format.
        if (showTime) {
            if (dayKind == 1) {
                format = getString(is24HourFormat ? R.string.FORMAT_FRIENDLY_24HR_TIME
                        : R.string.FORMAT_FRIENDLY_TIME);
            } else {
                format = format + " @ " +
                        getString(is24HourFormat ? R.string.FORMAT_FRIENDLY_24HR_TIME
                        : R.string.FORMAT_FRIENDLY_TIME);
            }
        }
        if (dayKind == 0) {
            return DateFormat.format(format, date.toDate()).toString();
        }
        if (dayKind == 1) {
            if (!showTime) {
                return getString(R.string.GENERAL_TODAY);
            }
            return DateFormat.format(format, date.toDate()).toString();
        }
        if (dayKind == 2) {
            String time = DateFormat.format(format, date.toDate()).toString();
            return getString(R.string.GENERAL_TOMORROW) + time;
        }
        if (dayKind == 3) {
            String time = DateFormat.format(format, date.toDate()).toString();
            return getString(R.string.GENERAL_YESTERDAY) + time;
        }
        return "";
    }

    public final void updatePushRegistration(boolean force) {
        if (!AppUtils.hasSyncFeature) {
            return;
        }
        if (!force) {
            String syncMode = (String) this.getPreference("auto", "set.sync.mode");
            String syncSchedule = (String) this.getPreference(AppUtils.pushType, "set.sync.schedule");
            if (syncMode.equals("manual") || !syncSchedule.equals("push")) {
                authToken = null;
                return;
            }
        }
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) != 0) {
            return;
        }
        // The token arrives through the listener and is kept in authToken, which the next sync
        // sends to the server.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                authToken = task.getResult();
            }
        });
    }

    /**
     * Same day ranges as formatFriendlyDate, but yesterday and tomorrow return only their label, a
     * time is shown only for today, and other dates use the month-day or year formats.
     */
    public final String formatDateLabel(Timestamp date, boolean showTime) {
        int currentYear = this.getFilterQuery().getYear();
        int year = date.getYear();
        long millis = date.millis;
        long rangeStart = yesterdayMillis;
        // 0: any other day, 1: today, 2: tomorrow, 3: yesterday
        int dayKind = 0;
        String format;
        if (millis >= rangeStart && millis < sixDaysMillis) {
            format = "";
            if (millis >= rangeStart && millis < baseMillis) {
                dayKind = 3;
            } else if (millis >= baseMillis && millis < endTime) {
                if (showTime) {
                    format = getString(is24HourFormat ? R.string.FORMAT_FRIENDLY_24HR_TIME
                            : R.string.FORMAT_FRIENDLY_TIME);
                }
                dayKind = 1;
            } else if (millis < tomorrowMillis) {
                dayKind = 2;
            } else {
                format = "EEEE";
            }
        } else {
            format = currentYear == year ? getString(R.string.FORMAT_FRIENDLY_MONTH_DAY)
                    : isUsEnglish ? getString(R.string.FORMAT_FRIENDLY_YEAR_MONTH_DAY_US)
                    : getString(R.string.FORMAT_FRIENDLY_YEAR_MONTH_DAY);
        }
        if (dayKind == 1 && !showTime) {
            return getString(R.string.GENERAL_TODAY);
        }
        if (dayKind == 2) {
            return getString(R.string.GENERAL_TOMORROW);
        }
        if (dayKind == 3) {
            return getString(R.string.GENERAL_YESTERDAY);
        }
        return DateFormat.format(format, date.toDate()).toString();
    }

    /**
     * Only the last matching non-deleted favorite in iteration order is changed; other favorites
     * with the same old id keep it.
     */
    public final void updateEntryValue(String key, String oldValue, String newValue) {
        ItemMap itemMap = this.favorites;
        TaskContext match = null;
        for (TaskContext entry : (Collection<TaskContext>) itemMap.values()) {
            if (entry.ctxType.equals(key) && entry.ctxId.equals(oldValue)) {
                if (entry.dateDeleted == null) {
                    match = entry;
                }
            }
        }
        if (match != null) {
            match.ctxId = newValue;
        }
    }

    /**
     * Picks the format resource: with showTime, 24-hour or 12-hour, each in a field or plain
     * variant; without time, isField picks the field date format over the plain one.
     */
    public final String formatDueDate(Timestamp date, boolean showTime, boolean isField) {
        int formatId = R.string.FORMAT_DUE_DATE;
        if (showTime) {
            formatId = is24HourFormat ?
                    isField ? R.string.FORMAT_DUE_24HR_TIME_FIELD : R.string.FORMAT_DUE_24HR_TIME
                    : isField ? R.string.FORMAT_DUE_TIME_FIELD : R.string.FORMAT_DUE_TIME;
        } else if (isField) {
            formatId = R.string.FORMAT_DUE_DATE_FIELD;
        }
        return DateFormat.format(getString(formatId), date.toDate()).toString();
    }

    public final String formatDate(Timestamp date, boolean showTime, boolean isField) {
        return formatDueDate(date, showTime, isField);
    }

    public final String formatDate(Timestamp date, boolean showTime) {
        return formatFriendlyDate(date, showTime);
    }

    /**
     * The contact id a sync gave in place of this one. One rename level is applied; a null id or
     * one with no rename is returned unchanged.
     */
    public final String resolveContactId(String contactId) {
        if (contactId != null) {
            String renamed = (String) this.contactRenames.get(contactId);
            if (renamed != null) {
                contactId = renamed;
            }
        }
        return contactId;
    }

    /**
     * Builds a readable description of a repeat rule (FREQ, INTERVAL, BYDAY, ... parts).
     * Results are cached per rule and flags.
     */
    public final String formatRepeatRule(String rule, boolean isEvery, boolean capitalized) {
        RecurrenceParser parser = getSettingsStore();
        if (rule != null) {
            String cacheKey = "" + capitalized + isEvery + rule;
            HashMap cache = parser.cache;
            String result = (String) cache.get(cacheKey);
            if (result != null) {
                return result;
            }
            HashMap map = RecurrenceParser.parseRuleMap(rule);
            String freq = (String) map.get("FREQ");
            if (freq != null) {
                if (englishRepeatText) {
                    map.put("ENGLISH", "");
                }
                if (!isEvery) {
                    map.put("AFTER", "");
                }
                boolean hasByDay = map.get("BYDAY") != null;
                boolean hasByMonth = map.get("BYMONTH") != null;
                boolean hasByMonthDay = map.get("BYMONTHDAY") != null;
                String text;
                if (freq.equals("YEARLY") && hasByDay && hasByMonth) {
                    String intervalValue = (String) map.get("INTERVAL");
                    int interval;
                    if (intervalValue != null) {
                        interval = Integer.parseInt(intervalValue, 10);
                    } else {
                        interval = 1;
                    }
                    String[] days = ((String) map.get("BYDAY")).split(",");
                    ArrayList dayNames = new ArrayList<>();
                    int position = RecurrenceParser.parseByDayList(days, dayNames);
                    String positionText = RecurrenceParser.formatPosition(position);
                    String dayText;
                    boolean fallsOnDay;
                    if (map.get("BYSETPOS") != null && position == 0) {
                        positionText = RecurrenceParser.formatPosition(NumberParser.parse((String) map.get("BYSETPOS")));
                        int dayKind = RecurrenceParser.classifyByDays(days);
                        if (dayKind == 1) {
                            dayText = instance.getString(R.string.FORMAT_REPEAT_WEEKDAY);
                        } else if (dayKind == 2) {
                            dayText = instance.getString(R.string.FORMAT_REPEAT_WEEKEND_DAY);
                        } else {
                            dayText = null;
                        }
                        if (dayKind == 0) {
                            dayText = String.format(instance.getString(R.string.FORMAT_REPEAT_X_DAY), positionText);
                            fallsOnDay = true;
                        } else {
                            fallsOnDay = false;
                        }
                    } else {
                        map.get("ENGLISH");
                        dayText = RecurrenceParser.joinWithAnd(dayNames, R.string.FORMAT_ITEM_JOIN_LAST_PAIR,
                                R.string.FORMAT_ITEM_JOIN_LAST);
                        fallsOnDay = false;
                    }
                    String monthName = RecurrenceParser.monthName(NumberParser.parse((String) map.get("BYMONTH")));
                    String frequencyText = RecurrenceParser.formatIntervalText(map);
                    if (!map.containsKey("AFTER")) {
                        if (!fallsOnDay) {
                            String positionalText = String.format(instance.getString(R.string.FORMAT_POSITIONAL_SEPARATOR),
                                    positionText, dayText);
                            text = String.format(instance.getString(R.string.FORMAT_REPEAT_YEAR_FREQ_ON_THE_X_IN_Y),
                                    frequencyText, positionalText, monthName);
                        } else {
                            text = String.format(instance.getString(R.string.FORMAT_REPEAT_YEAR_FREQ_ON_THE_X_IN_Y_THAT_FALLS_ON_A_Z),
                                    frequencyText, dayText, monthName,
                                    RecurrenceParser.joinWithAnd(dayNames, R.string.FORMAT_ITEM_OR_LAST_PAIR,
                                    R.string.FORMAT_ITEM_OR_LAST_PAIR));
                        }
                    } else {
                        map.remove("AFTER");
                        String dayChoices = RecurrenceParser.joinWithAnd(dayNames, R.string.FORMAT_ITEM_OR_LAST_PAIR,
                                R.string.FORMAT_ITEM_OR_LAST_PAIR);
                        String positionalText = String.format(instance.getString(R.string.FORMAT_POSITIONAL_SEPARATOR),
                                positionText, dayChoices);
                        if (interval == 1) {
                            text = String.format(instance.getString(R.string.FORMAT_REPEAT_AFTER_THE_DAY_IN_MONTH),
                                    positionalText, monthName);
                        } else {
                            text = String.format(instance.getString(R.string.FORMAT_REPEAT_AFTER_THE_DAY_IN_MONTH_OF_THE_NTH_YEAR),
                                    positionalText, monthName, RecurrenceParser.ordinalSuffix(interval));
                        }
                    }
                } else if (freq.equals("YEARLY") && hasByMonth && hasByMonthDay) {
                    String[] monthDays = ((String) map.get("BYMONTHDAY")).split(",");
                    ArrayList dayNames = new ArrayList<>();
                    for (String monthDay : monthDays) {
                        int day = NumberParser.parse(monthDay);
                        if (day >= 0) {
                            dayNames.add(RecurrenceParser.ordinalSuffix(day));
                        } else if (day < 0) {
                            dayNames.add(RecurrenceParser.formatPosition(day));
                        }
                    }
                    if (((String) map.get("BYMONTHDAY")).equals("28,29,30") && map.containsKey("BYSETPOS")
                            && ((String) map.get("BYSETPOS")).equals("-1")) {
                        dayNames.clear();
                        dayNames.add(instance.getString(R.string.FORMAT_THIRTYTH_OR_THE_LAST_DAY));
                    }
                    String monthName = RecurrenceParser.monthName(NumberParser.parse((String) map.get("BYMONTH")));
                    if (!map.containsKey("AFTER")) {
                        String frequencyText = RecurrenceParser.formatIntervalText(map);
                        map.containsKey("ENGLISH");
                        String dayText = RecurrenceParser.joinWithAnd(dayNames, R.string.FORMAT_ITEM_JOIN_LAST_PAIR,
                                R.string.FORMAT_ITEM_JOIN_LAST);
                        int formatId = dayNames.size() == 1
                                ? R.string.FORMAT_REPEAT_YEAR_FREQ_ON_THE_X_DAY_OF_Y_MONTH
                                : R.string.FORMAT_REPEAT_YEAR_FREQ_ON_THE_X_DAYS_OF_Y_MONTH;
                        text = String.format(instance.getString(formatId), frequencyText, dayText, monthName);
                    } else {
                        map.remove("AFTER");
                        String dayChoices = RecurrenceParser.joinWithAnd(dayNames, R.string.FORMAT_ITEM_OR_LAST_PAIR,
                                R.string.FORMAT_ITEM_OR_LAST_PAIR);
                        String intervalValue = (String) map.get("INTERVAL");
                        int interval;
                        if (intervalValue != null) {
                            interval = NumberParser.parse(intervalValue);
                        } else {
                            interval = 1;
                        }
                        if (interval == 1) {
                            text = String.format(instance.getString(R.string.FORMAT_REPEAT_AFTER_THE_DAYS_OF_MONTH),
                                    dayChoices, monthName);
                        } else {
                            text = String.format(instance.getString(R.string.FORMAT_REPEAT_AFTER_THE_DAYS_OF_MONTH_OF_THE_NTH_YEAR),
                                    dayChoices, monthName, RecurrenceParser.formatPosition(interval));
                        }
                    }
                } else if (freq.equals("MONTHLY") && hasByDay) {
                    String intervalValue = (String) map.get("INTERVAL");
                    int interval;
                    if (intervalValue != null) {
                        interval = NumberParser.parse(intervalValue);
                    } else {
                        interval = 1;
                    }
                    String[] days = ((String) map.get("BYDAY")).split(",");
                    ArrayList dayNames = new ArrayList<>();
                    int position = RecurrenceParser.parseByDayList(days, dayNames);
                    String positionText = RecurrenceParser.formatPosition(position);
                    String dayText;
                    boolean fallsOnDay;
                    if (map.get("BYSETPOS") != null && position == 0) {
                        positionText = RecurrenceParser.formatPosition(NumberParser.parse((String) map.get("BYSETPOS")));
                        int dayKind = RecurrenceParser.classifyByDays(days);
                        if (dayKind == 1) {
                            dayText = instance.getString(R.string.FORMAT_REPEAT_WEEKDAY);
                        } else if (dayKind == 2) {
                            dayText = instance.getString(R.string.FORMAT_REPEAT_WEEKEND_DAY);
                        } else {
                            dayText = null;
                        }
                        if (dayKind == 0) {
                            dayText = String.format(instance.getString(R.string.FORMAT_REPEAT_INTERVAL_THAT_FALLS_ON_A_DAY_OR_DAYS),
                                    String.format(instance.getString(R.string.FORMAT_REPEAT_X_DAY),
                                    positionText),
                                    RecurrenceParser.joinWithAnd(dayNames, R.string.FORMAT_ITEM_OR_LAST_PAIR,
                                    R.string.FORMAT_ITEM_OR_LAST_PAIR));
                            fallsOnDay = true;
                        } else {
                            fallsOnDay = false;
                        }
                    } else {
                        map.get("ENGLISH");
                        dayText = RecurrenceParser.joinWithAnd(dayNames, R.string.FORMAT_ITEM_JOIN_LAST_PAIR,
                                R.string.FORMAT_ITEM_JOIN_LAST);
                        fallsOnDay = false;
                    }
                    if (!fallsOnDay) {
                        dayText = String.format(instance.getString(R.string.FORMAT_POSITIONAL_SEPARATOR),
                                positionText, dayText);
                    }
                    if (!map.containsKey("AFTER")) {
                        if (interval == 1) {
                            text = String.format(instance.getString(R.string.FORMAT_REPEAT_MONTH_ON_THE_X),
                                    dayText);
                        } else {
                            text = String.format(instance.getString(R.string.FORMAT_REPEAT_X_ON_THE_Y),
                                    RecurrenceParser.formatIntervalText(map), dayText);
                        }
                    } else {
                        map.remove("AFTER");
                        if (interval == 1) {
                            text = String.format(instance.getString(R.string.FORMAT_REPEAT_AFTER_THE_DAYS_OF_THE_MONTH),
                                    dayText);
                        } else {
                            text = String.format(instance.getString(R.string.FORMAT_REPEAT_AFTER_THE_DAYS_OF_THE_NTH_MONTH),
                                    dayText, RecurrenceParser.ordinalSuffix(interval));
                        }
                    }
                } else if (hasByDay) {
                    String intervalValue = (String) map.get("INTERVAL");
                    int interval = intervalValue != null ? NumberParser.parse(intervalValue) : 1;
                    String[] days = ((String) map.get("BYDAY")).split(",");
                    ArrayList dayNames = new ArrayList<>();
                    for (String day : days) {
                        dayNames.add(RecurrenceParser.dayCodeToCalendarDay(day));
                    }
                    ArrayList dayNamesCopy = new ArrayList<>(dayNames);
                    map.get("ENGLISH");
                    text = RecurrenceParser.joinWithAnd(dayNamesCopy, R.string.FORMAT_ITEM_JOIN_LAST_PAIR,
                            R.string.FORMAT_ITEM_JOIN_LAST);
                    if (interval != 1) {
                        String frequencyText = RecurrenceParser.formatIntervalText(map);
                        int dayKind = RecurrenceParser.classifyByDays(days);
                        if (dayKind == 1) {
                            text = instance.getString(R.string.FORMAT_REPEAT_WEEKDAYS);
                        } else if (dayKind == 2) {
                            text = instance.getString(R.string.FORMAT_REPEAT_WEEKEND_DAYS);
                        }
                        text = String.format(instance.getString(R.string.FORMAT_REPEAT_WEEK_FREQ_ON_X),
                                frequencyText, text);
                    } else {
                        int dayKind = RecurrenceParser.classifyByDays(days);
                        if (dayKind == 1) {
                            text = instance.getString(R.string.FORMAT_REPEAT_WEEKDAY);
                        } else if (dayKind == 2) {
                            text = instance.getString(R.string.FORMAT_REPEAT_WEEKEND_DAY);
                        }
                    }
                } else if (hasByMonthDay) {
                    String[] monthDays = ((String) map.get("BYMONTHDAY")).split(",");
                    ArrayList dayNames = new ArrayList<>();
                    for (String monthDay : monthDays) {
                        int day = NumberParser.parse(monthDay);
                        if (day >= 0) {
                            dayNames.add(RecurrenceParser.ordinalSuffix(day));
                        } else if (day < 0) {
                            dayNames.add(RecurrenceParser.formatPosition(day));
                        }
                    }
                    if (((String) map.get("BYMONTHDAY")).equals("28,29,30") && map.containsKey("BYSETPOS")
                            && ((String) map.get("BYSETPOS")).equals("-1")) {
                        dayNames.clear();
                        dayNames.add(instance.getString(R.string.FORMAT_THIRTYTH_OR_THE_LAST_DAY));
                    }
                    if (!map.containsKey("AFTER")) {
                        String frequencyText = RecurrenceParser.formatIntervalText(map);
                        map.containsKey("ENGLISH");
                        String dayText = RecurrenceParser.joinWithAnd(dayNames, R.string.FORMAT_ITEM_JOIN_LAST_PAIR,
                                R.string.FORMAT_ITEM_JOIN_LAST);
                        int formatId = dayNames.size() == 1
                                ? R.string.FORMAT_REPEAT_MONTH_FREQ_ON_THE_X_DAY
                                : R.string.FORMAT_REPEAT_MONTH_FREQ_ON_THE_X_DAYS;
                        text = String.format(instance.getString(formatId), frequencyText, dayText);
                    } else {
                        map.remove("AFTER");
                        String dayChoices = RecurrenceParser.joinWithAnd(dayNames, R.string.FORMAT_ITEM_OR_LAST_PAIR,
                                R.string.FORMAT_ITEM_OR_LAST_PAIR);
                        String intervalValue = (String) map.get("INTERVAL");
                        int interval;
                        if (intervalValue != null) {
                            interval = NumberParser.parse(intervalValue);
                        } else {
                            interval = 1;
                        }
                        if (interval == 1) {
                            text = String.format(instance.getString(R.string.FORMAT_REPEAT_AFTER_THE_DAYS_OF_THE_MONTH),
                                    dayChoices);
                        } else {
                            text = String.format(instance.getString(R.string.FORMAT_REPEAT_AFTER_THE_DAYS_OF_THE_NTH_MONTH),
                                    dayChoices, RecurrenceParser.ordinalSuffix(interval));
                        }
                    }
                } else {
                    text = RecurrenceParser.formatIntervalText(map);
                }
                String count = (String) map.get("COUNT");
                String until = (String) map.get("UNTIL");
                RTMApplication app = parser.app;
                if (isEvery || map.containsKey("AFTER")) {
                    if (isEvery) {
                        if (count != null) {
                            text = String.format(app.getString(R.string.FORMAT_REPEAT_EVERY_X_FOR_Y_TIMES),
                                    text, count);
                        } else if (until != null) {
                            String untilFormat = app.getString(R.string.FORMAT_REPEAT_EVERY_X_UNTIL_Y);
                            String untilText;
                            if (!until.equals("null")) {
                                // "yyyy-mm-dd hh:mm:ss" becomes "yyyymmddThhmmss"
                                if (until.indexOf("-") != -1) {
                                    until = until.replaceAll("^([0-9]{1,4})-([0-9]{1,2})-([0-9]{1,2}) ([0-9]{1,2}):([0-9]{1,2}):([0-9]{1,2})",
                                            "$1$2$3T$4$5$6");
                                }
                                try {
                                    int year = NumberParser.parse(until.substring(0, 4));
                                    int month = NumberParser.parse(until.substring(4, 6));
                                    int day = NumberParser.parse(until.substring(6, 8));
                                    untilText = app.formatDate(new Timestamp(year, month, day, 0, 0), false, true);
                                } catch (Exception e) {
                                    untilText = "";
                                }
                            } else {
                                untilText = "";
                            }
                            text = String.format(untilFormat, text, untilText);
                        } else {
                            text = String.format(app.getString(R.string.FORMAT_REPEAT_EVERY_X),
                                    text);
                        }
                    } else {
                        text = String.format(app.getString(R.string.FORMAT_REPEAT_AFTER_X),
                                text);
                    }
                }
                result = !capitalized ? String.format(app.getString(R.string.FORMAT_REPEATS_X), text)
                        : StringUtils.builder(text.substring(0, 1).toUpperCase()).append(text.substring(1)).toString();
                cache.put(cacheKey, result);
                return result;
            }
        }
        return null;
    }

    public final String resolveAlias(String name) {
        String alias;
        if (name != null) {
            alias = (String) aliasMap.get(name);
        } else {
            alias = null;
        }
        return alias != null ? alias : name;
    }

    public final String formatInterval(int minutes) {
        RecurrenceParser settingsStore = getSettingsStore();
        if (minutes < 1) return null;
        String cacheKey = "" + minutes;
        String str = (String) settingsStore.durationCache.get(cacheKey);
        if (str != null) return str;
        int floor = (int) Math.floor(minutes / 1440);
        int floor2 = (int) Math.floor(minutes % 1440);
        int floor3 = (int) Math.floor(floor2 / 60);
        int floor4 = (int) Math.floor(floor2 % 60);
        ArrayList arrayList = new ArrayList();
        if (floor == 1) {
            arrayList.add(settingsStore.app.getString(R.string.FORMAT_INTERVAL_DAY));
        } else if (floor > 1) {
            arrayList.add(String.format(settingsStore.app.getString(R.string.FORMAT_INTERVAL_DAYS), Integer.valueOf(floor)));
        }
        if (floor3 == 1) {
            arrayList.add(settingsStore.app.getString(R.string.FORMAT_INTERVAL_HOUR));
        } else if (floor3 > 1) {
            arrayList.add(String.format(settingsStore.app.getString(R.string.FORMAT_INTERVAL_HOURS), Integer.valueOf(floor3)));
        }
        if (floor4 == 1) {
            arrayList.add(settingsStore.app.getString(R.string.FORMAT_INTERVAL_MINUTE));
        } else if (floor4 > 1) {
            arrayList.add(String.format(settingsStore.app.getString(R.string.FORMAT_INTERVAL_MINUTES), Integer.valueOf(floor4)));
        }
        String joined = RecurrenceParser.joinWithAnd(arrayList, R.string.FORMAT_ITEM_JOIN_LAST_PAIR, R.string.FORMAT_ITEM_JOIN_LAST);
        settingsStore.durationCache.put(cacheKey, joined);
        return joined;
    }

    public final String resolveLocation(String location) {
        String str = null;
        if (location != null) {
            str = (String) this.locationOverrides.get(location);
        }
        return str != null ? str : location;
    }

    public final String resolveNoteId(String filter) {
        String str = null;
        if (filter != null) {
            str = (String) this.filterOverrides.get(filter);
        }
        return str != null ? str : filter;
    }

    public final String resolveSeriesId(String contact) {
        String str = null;
        if (contact != null) {
            str = (String) this.contactOverrides.get(contact);
        }
        return str != null ? str : contact;
    }

    public final String resolveTaskId(String group) {
        String str = null;
        if (group != null) {
            str = (String) this.groupOverrides.get(group);
        }
        return str != null ? str : group;
    }

    /**
     * The name of the list, contact or location under the id, or the id itself when none is
     * cached.
     */
    public final String getListName(String listId) {
        TaskList list = (TaskList) listsById.get(resolveAlias(listId));
        return list != null ? list.getName() : listId;
    }

    public final String getContactName(String contactId) {
        Contact contact = (Contact) contactsById.get(resolveContactId(contactId));
        return contact != null ? contact.getName() : contactId;
    }

    public final String getLocationName(String locationId) {
        Place place = (Place) locationsById.get(resolveLocation(locationId));
        return place != null ? place.name : locationId;
    }

    public final ArrayList getNotes(String seriesId) {
        HashMap notes = (HashMap) activeCache.get(seriesId);
        return notes != null ? new ArrayList(notes.values()) : null;
    }

    public static boolean isNetworkLocationEnabled() {
        NetworkInfo info = ((ConnectivityManager) instance.getSystemService("connectivity")).getActiveNetworkInfo();
        return info != null && info.getState() == NetworkInfo.State.CONNECTED;
    }

    public final String formatMonthDay(Timestamp date) {
        return DateFormat.format(getString(R.string.FORMAT_FRIENDLY_MONTH_DAY), date.toMillis()).toString();
    }

    public final HashMap generateRepeats(ArrayList newTasks) {
        int size = newTasks.size();
        HashMap hashMap = new HashMap(size);
        HashMap hashMap2 = new HashMap(50);
        HashMap hashMap3 = new HashMap(50);
        ArrayList arrayList = new ArrayList(size);
        int i = 0;
        while (i < size) {
            Task task2 = (Task) newTasks.get(i);
            hashMap.put(task2.seriesId, Boolean.TRUE);
            i++;
        }
        Iterator it = this.tasksById.values().iterator();
        while (it.hasNext()) {
            Task task22 = (Task) it.next();
            String str = task22.seriesId;
            if (hashMap.get(str) != null) {
                Task task23 = (Task) hashMap2.get(str);
                if (task23 != null) {
                    if (task22.sequenceNumber > task23.sequenceNumber) {
                        hashMap2.put(str, task22);
                    } else if (task22.sequenceNumber == task23.sequenceNumber && task22.completedAt.millis <= task23.completedAt.millis) {
                        hashMap2.put(str, task22);
                    }
                    Integer num = (Integer) hashMap3.get(str);
                    hashMap3.put(str, Integer.valueOf((num != null ? num.intValue() : 0) + 1));
                } else {
                    hashMap2.put(str, task22);
                    hashMap3.put(str, Integer.valueOf(1));
                }
            }
        }
        boolean needLocation = false;
        for (int i2 = 0; i2 < size; i2++) {
            Task task3 = (Task) newTasks.get(i2);
            String str = task3.notes;
            if (str != null) {
                boolean isSubtask = task3.isSubtask;
                String str2 = task3.seriesId;
                if (isSubtask) {
                    Task task24 = (Task) hashMap2.get(str2);
                    if (!(task24 == null || task24 == task3)) {
                        AppUtils.logVerboseMessage("RTMApplication", "[task repeat] Skipping repeat for every repeat since I'm not the last task, lt = " + task24 + ", task = " + task3);
                        continue;
                    }
                }
                Timestamp dueDate = task3.dueDate;
                Timestamp timestamp = isSubtask ? dueDate : null;
                boolean z = timestamp != null;
                if (timestamp == null) {
                    timestamp = new Timestamp();
                }
                Timestamp timestamp2 = (isSubtask || !task3.isRecurring) ? !z ? timestamp.copy() : timestamp : new Timestamp(timestamp.year(), timestamp.month(), timestamp.day(), dueDate.hour(), dueDate.minute());
                DateTimeZone zone = timestamp2.zone();
                AppUtils.logVerboseMessage("RTMApplication", "[task repeat] dtstart = " + timestamp2);
                RRuleProperty recurrenceRule;
                try {
                    // the constructor may throw ParseException without declaring it
                    if (false) {
                        throw (ParseException) null;
                    }
                    recurrenceRule = new RRuleProperty("RRULE:" + str);
                } catch (ParseException e) {
                    StackTraceElement[] stackTrace = e.getStackTrace();
                    int length = stackTrace.length;
                    int i3 = 0;
                    while (i3 < length) {
                        Log.e("rtm", stackTrace[i3].toString() + "\n");
                        i3++;
                    }
                    recurrenceRule = null;
                }
                Timestamp copy = timestamp2.copy();
                RecurrenceSet recurrenceSet;
                try {
                    recurrenceSet = recurrenceRule != null ? RecurrenceFactory.createIterator("RRULE:" + str, copy, zone) : null;
                } catch (ParseException e2) {
                    recurrenceSet = null;
                }
                int intValue = task3.isDirty ? 1 : (Integer) hashMap3.get(str2);
                int maxCount = recurrenceRule == null ? 0 : recurrenceRule.count;
                if (maxCount > 0 && intValue > maxCount) {
                    AppUtils.logVerboseMessage("RTMApplication", "[task repeat] max count hit = " + maxCount + " instances = " + intValue);
                } else {
                    Timestamp timestamp3;
                    findNextDate:
                    {
                        if (recurrenceSet != null) {
                            Duration duration = new Duration();
                            int adjust = 0;
                            Duration duration2 = null;
                            while (recurrenceSet.client.hasNext()) {
                                Timestamp timestamp4 = (Timestamp) recurrenceSet.next();
                                Chronology resolve = timestamp4.chronology.withZone(zone);
                                if (resolve == null) {
                                    resolve = ISOChronology.getInstanceUTC();
                                }
                                if (resolve != timestamp4.chronology) {
                                    timestamp4 = new Timestamp(timestamp4.millis, resolve);
                                }
                                if (duration2 == null) {
                                    duration2 = new Duration(copy, timestamp4);
                                    if (!duration2.equals(duration)) {
                                        adjust = 1;
                                    }
                                    AppUtils.logVerboseMessage("RTMApplication", "adjustment = " + duration2);
                                }
                                if (adjust != 0) {
                                    timestamp4 = timestamp4.adjust(duration2, -1);
                                }
                                timestamp3 = timestamp4.withHour(timestamp2.hour()).withMinute(timestamp2.minute());
                                if (!timestamp3.equals(timestamp2)) {
                                    break findNextDate;
                                }
                            }
                        }
                        timestamp3 = null;
                    }
                    if (timestamp3 != null) {
                        AppUtils.logVerboseMessage("RTMApplication", "[task repeat] new repeat date = " + timestamp3);
                        Task cloneWithDate = task3.cloneWithDate(timestamp3, isSubtask);
                        arrayList.add(cloneWithDate);
                        if (cloneWithDate.startDate != null && task3.dueDate != null) {
                            long j = timestamp3.millis - task3.dueDate.millis;
                            Timestamp timestamp5 = cloneWithDate.startDate;
                            cloneWithDate.startDate = new Timestamp(j + timestamp5.millis);
                        }
                        if (!task3.isDirty) {
                            Task.syncTask(cloneWithDate);
                            needLocation |= copyListContents(cloneWithDate, task3, isSubtask) | generateChildRepeats(task3, cloneWithDate, null, null);
                        }
                    }
                }
            }
        }
        HashMap hashMap4 = new HashMap();
        hashMap4.put("generatedTasks", arrayList);
        hashMap4.put("needLocationIntent", Boolean.valueOf(needLocation));
        return hashMap4;
    }

    public final boolean generateChildRepeats(Task task, Task task2, Task task3, Task task4) {
        if (task3 == null) {
            task3 = task;
        }
        String str = task3.taskId;
        HashMap hashMap = (HashMap) this.childIdsByParentId.get(str);
        if (hashMap == null) {
            return false;
        }
        ArrayList arrayList = new ArrayList(hashMap.size());
        Iterator it = hashMap.keySet().iterator();
        while (it.hasNext()) {
            String str2 = (String) it.next();
            arrayList.add((Task) this.tasksById.get(str2));
        }
        boolean z2 = task3.serializedFilter != null || task3.getSortKey().equals("4");
        ArrayList arrayList2 = new ArrayList();
        if (z2) {
            Collections.sort(arrayList, new app.tasks.sort.SortComparator(SortConstants.comparator.getSortOption("4"), task3, "task"));
        }
        boolean z = false;
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            Task task22 = (Task) it2.next();
            if (task22 != null) {
                Timestamp timestamp = task22.dueDate;
                Timestamp shiftBy = timestamp == null ? null : timestamp.shiftBy(compareDueDates(task, task2));
                Task cloneWithDate = task22.cloneWithDate(shiftBy, false);
                Timestamp timestamp2 = task22.startDate;
                cloneWithDate.startDate = timestamp2 == null ? null : timestamp2.shiftBy(compareDueDates(task, task2));
                cloneWithDate.postponedAt = null;
                cloneWithDate.isNote = false;
                cloneWithDate.parentTaskId = task4 != null ? task4.taskId : task2.taskId;
                cloneWithDate.seriesId = null;
                Task.syncTask(cloneWithDate);
                z = copyListContents(cloneWithDate, task22, false) | generateChildRepeats(task, task2, task22, cloneWithDate) | z;
                arrayList2.add(cloneWithDate.taskId);
            }
        }
        if (z2) {
            if (task4 != null) {
                task2 = task4;
            }
            ArrayList arrayList3 = new ArrayList();
            arrayList3.add(null);
            task2.reorder(arrayList2, arrayList3);
            task2.flushIfDirty();
        }
        return z;
    }
}
