package com.zenderex.MobileRTM;

import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.i;
import android.text.format.DateFormat;
import android.view.accessibility.AccessibilityManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

import app.qualedex.AppUtils;
import app.qualedex.FontManager;
import app.qualedex.StateSaver;
import app.qualedex.ItemMap;
import app.qualedex.AppAction;
import app.qualedex.DisplayDimens;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;

import app.model.TaskContext;
import app.model.FileService;
import app.model.Note;
import app.model.Task2;
import app.model.SortableList;
import app.model.FixedContext;

import app.tasks.AppDataSync;

import app.sync.error.JsonSyncEngine;
import app.sync.TokenCheckThread;

import app.theme2.ThemeManager;

import database.DatabaseOperationController;

import locale.LocaleTag;

import platform.DefaultApp;

import time.Timestamp;

/**
 * Process-wide state: static flags read across the app, plus in-memory ItemMap caches that the
 * methods below read and rebuild.
 */
public class RTMApplication extends Application implements StateSaver {

    public static RTMApplication instance;
    public static boolean is24HourFormat;
    public static boolean isUsEnglish = true;
    public static boolean isLoggedIn;
    public static boolean debugLogging;
    public static boolean isDirty;
    public static boolean isDebugMode;
    public static String authToken;
    public static Timestamp[] appWidgets;
    public SharedPreferences preferences;
    public Locale locale2;
    public Timer timer;
    public Timestamp todayDate;
    public LocationManager locationManager;
    public Timestamp baseFilterCache;
    public long lastRefreshTime = 0L;
    public long baseMillis = 0L;
    public long endTime = 0L;
    public long lastUpdateTime = 0L;
    public long lastWriteTime = 0L;
    public final ItemMap listCacheA = new ItemMap();
    public final ItemMap tasksById = new ItemMap();
    public final ItemMap childIdsByParentId = new ItemMap();
    public final ItemMap notesById = new ItemMap();
    public final ItemMap attributesByListId = new ItemMap();
    public final ItemMap fixedContexts = new ItemMap();
    public final ItemMap contactsById = new ItemMap();
    public final ItemMap notificationSinks = new ItemMap();
    public final ItemMap notifications = new ItemMap();
    public final ItemMap favorites = new ItemMap();
    public final ItemMap fileServices = new ItemMap();
    public ItemMap activeCache = new ItemMap();
    public final ItemMap contactRenames = new ItemMap();
    public final ItemMap aliasNames = new ItemMap();
    public final ItemMap badgeCache = new ItemMap();
    public boolean isBackgrounded = false;
    public Location lastLocation = null;
    public List locationList = null;
    public final HashMap locationMap = new HashMap<>();
    /**
     * Count of one; awaitReady blocks on this latch until it reaches zero.
     */
    public final CountDownLatch readyLatch = new CountDownLatch(1);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final AppAction appAction = new AppAction(this, 7);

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
        // Sets the DateTimeZone provider class for the date library early in onCreate, ahead of
        // the date handling later in startup.
        System.setProperty("com.zenderex.jodatime.DateTimeZone.Provider",
                "com.zenderex.MobileRTM.RTMTimeZoneProvider");
        boolean isDarkMode = ThemeManager.isDarkMode(this);
        int theme = ThemeManager.themeFromName((String) instance.getPreference("system", "set.general.theme"), isDarkMode);
        ThemeManager.applyTheme(theme, false);
        // These static fields are wired here so the sync, database and token-check code can post
        // to the main thread and reach the application.
        JsonSyncEngine.mainHandler = this.mainHandler;
        JsonSyncEngine.application = instance;
        DatabaseOperationController.handler = this.mainHandler;
        DatabaseOperationController.application = instance;
        TokenCheckThread.handler = this.mainHandler;
        TokenCheckThread.app = instance;
        SharedPreferences sharedPreferences = getSharedPreferences("RTMPREFS", 0);
        isLoggedIn = this.isProActive();
        sharedPreferences.getBoolean("set.general.sounds", true);
        sharedPreferences.getBoolean("device.non_synced_changes", false);
        AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService("accessibility");
        // isDirty becomes true only when the feature flag is on and accessibility with touch
        // exploration is enabled; otherwise it keeps its prior value.
        if (AppUtils.hasRepeatFeature) {
            isDirty = accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
        }
        // locale2 is assigned before updateLocaleFlags runs.
        this.locale2 = this.resolveLocale();
        this.updateLocaleFlags();
        FontManager.setFontSize(sharedPreferences.getString("set.text.size", "Normal"), false);
        DisplayDimens.applyDisplayConfig(getResources());
        SharedPreferences longLifePreferences = getSharedPreferences("RTM_LONG_LIFE_PREFS", 0);
        SharedPreferences.Editor editor = longLifePreferences.edit();
        // One-time migration markers in a separate preferences file; a missing marker reads as 0.
        int widgetsVersion = longLifePreferences.getInt("pref.widgets", 0);
        int settingsVersion = longLifePreferences.getInt("pref.settings", 0);
        boolean needsCommit = false;
        if (widgetsVersion != 1) {
            editor.putInt("pref.widgets", 1);
            needsCommit = true;
        }
        // Equivalent to settingsVersion != 1, so any stored value other than 1, higher ones
        // included, is reset to 1.
        if (settingsVersion == 0 || settingsVersion != 1) {
            if (settingsVersion == 0) {
                // Only on the first migration: a stored launch type other than "3" is dropped,
                // while "3" is kept.
                String string = sharedPreferences.getString("set.launch.type", null);
                if (string != null && !string.equals("3")) {
                    sharedPreferences.edit().remove("set.launch.type").commit();
                }
            }
            editor.putInt("pref.settings", 1);
            needsCommit = true;
        }
        // A single synchronous commit covers both markers and is skipped when neither changed.
        if (needsCommit) {
            editor.commit();
        }
    }

    @Override
    public final void onLowMemory() {
        AppUtils.logVerboseMessage("RTMApplication", "LOW MEMORRRRRY!");
        logEvent(null, "AppSoftKillSelf");
    }

    /**
     * Resolves one alias level before the lookup; the alias result is not resolved again.
     */
    public final FileService getFilterByName(String name) {
        String alias = name != null ? (String) this.aliasNames.get(name) : null;
        if (alias != null) {
            name = alias;
        }
        return (FileService) this.fileServices.get(name);
    }

    /**
     * Rebuilds activeCache as series -> (note id -> note), leaving out deleted notes. Clearing
     * first keeps removed or deleted notes from lingering.
     */
    public final void rebuildGroupIndex() {
        this.activeCache.clear();
        ItemMap notes = this.notesById;
        if (notes.size() > 0) {
            for (Note note : (Collection<Note>) notes.values()) {
                if (note.dateDeleted == null) {
                    String series = note.series;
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
     * Returns at once while syncing. Otherwise it starts the loader thread if one is not running
     * and blocks the calling thread on readyLatch.
     */
    public final void awaitReady() {
        boolean syncing = this.isSyncing();
        if (syncing) {
            return;
        }
        try {
            if (!isRunning() && !syncing) {
                new Thread(new AppAction(this, 5)).start();
            }
            this.readyLatch.await();
        } catch (InterruptedException e) {
            // After an interruption the time zone provider is set again before loading from the
            // database.
            System.setProperty("com.zenderex.jodatime.DateTimeZone.Provider",
                    "com.zenderex.MobileRTM.RTMTimeZoneProvider");
            loadFromDatabase(4094);
        }
    }

    /**
     * The first list id is served from listCacheA and yields null if absent. Other ids share a
     * single FixedContext: an existing entry wins over the new one.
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
     * Depth-first, pre-order: each child is added before its own children. Ids missing from
     * tasksById are skipped together with their subtrees, and parent links must not form a cycle.
     */
    public final void collectChildTasks(ArrayList result, Task2 parent) {
        HashMap childIds = (HashMap) this.childIdsByParentId.get(parent.taskId);
        if (childIds == null) {
            return;
        }
        Iterator it = childIds.keySet().iterator();
        while (it.hasNext()) {
            Task2 child = (Task2) this.tasksById.get((String) it.next());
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
     * Stamps each collected descendant with filterDate. A child that already has an inherited date
     * with isDateInherited set is skipped along with its subtree, so on later calls it stays out
     * until the flag is reset.
     */
    public final void collectChildTasksForDate(ArrayList result, Task2 parent, Timestamp filterDate) {
        HashMap childIds = (HashMap) this.childIdsByParentId.get(parent.taskId);
        if (childIds == null) {
            return;
        }
        Iterator it = childIds.keySet().iterator();
        while (it.hasNext()) {
            Task2 child = (Task2) this.tasksById.get((String) it.next());
            if (child != null && (child.inheritedDate == null || !child.isDateInherited)) {
                child.inheritedDate = filterDate;
                child.isDateInherited = true;
                result.add(child);
                collectChildTasksForDate(result, child, filterDate);
            }
        }
    }

    /**
     * Uses the half-open ranges [lastRefreshTime, baseMillis) for yesterday, [baseMillis, endTime)
     * for today, [endTime, lastUpdateTime) for tomorrow and [lastUpdateTime, lastWriteTime) for
     * the weekday name. The bounds must ascend in that order. Dates outside get month and day,
     * plus the year when it differs from getFilterQuery's year.
     */
    public final String formatFriendlyDate(Timestamp date, boolean showTime) {
        int currentYear = this.getFilterQuery().getYear();
        int year = date.getYear();
        long millis = date.millis;
        long rangeStart = lastRefreshTime;
        // 0: any other day, 1: today, 2: tomorrow, 3: yesterday
        int dayKind = 0;
        String format;
        if (millis >= rangeStart && millis < lastWriteTime) {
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
            } else if (millis < lastUpdateTime) {
                format = "";
                dayKind = 2;
            } else {
                // The weekday case keeps dayKind 0 and is formatted like any other day.
                format = "EEEE";
            }
        } else if (currentYear == year) {
            format = getString(R.string.FORMAT_FRIENDLY_MONTH_DAY);
        } else if (isUsEnglish) {
            format = getString(R.string.FORMAT_FRIENDLY_YEAR_MONTH_DAY_US);
        } else {
            format = getString(R.string.FORMAT_FRIENDLY_YEAR_MONTH_DAY);
        }
        // For yesterday and tomorrow the date format is empty, so with showTime only " @ " and the
        // time follow the label.
        if (showTime) {
            if (dayKind == 1) {
                format = getString(is24HourFormat ? R.string.FORMAT_FRIENDLY_24HR_TIME
                        : R.string.FORMAT_FRIENDLY_TIME);
            } else {
                format = i.k(format, " @ ",
                        getString(is24HourFormat ? R.string.FORMAT_FRIENDLY_24HR_TIME
                        : R.string.FORMAT_FRIENDLY_TIME));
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
            return i.i(getString(R.string.GENERAL_TOMORROW), time);
        }
        if (dayKind == 3) {
            String time = DateFormat.format(format, date.toDate()).toString();
            return i.i(getString(R.string.GENERAL_YESTERDAY), time);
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
            // Unless forced, manual sync or any schedule other than push clears authToken and
            // skips registration.
            if (syncMode.equals("manual") || !syncSchedule.equals("push")) {
                authToken = null;
                return;
            }
        }
        // 0 is the Play Services success code; without it no token is requested.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) != 0) {
            return;
        }
        AppDataSync messagingStore = FirebaseMessaging.l;
        FirebaseMessaging messaging;
        synchronized (FirebaseMessaging.class) {
            messaging = FirebaseMessaging.getInstance(DefaultApp.getDefault());
        }
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource<>();
        LocaleTag tokenRequest = new LocaleTag(messaging, taskCompletionSource, 1);
        // The token request runs on the messaging executor; its result arrives through the
        // listener added below.
        messaging.g.execute(tokenRequest);
        taskCompletionSource.getTask().addOnCompleteListener(
                new com.google.android.material.search.b_2(2, this)
        );
    }

    /**
     * Same ranges as formatFriendlyDate, except that yesterday and tomorrow return only their
     * label. showTime changes only today, which then shows the time in place of the word.
     */
    public final String formatDateLabel(Timestamp date, boolean showTime) {
        int currentYear = this.getFilterQuery().getYear();
        int year = date.getYear();
        long millis = date.millis;
        long rangeStart = lastRefreshTime;
        // 0: any other day, 1: today, 2: tomorrow, 3: yesterday
        int dayKind = 0;
        String format;
        if (millis >= rangeStart && millis < lastWriteTime) {
            format = "";
            if (millis >= rangeStart && millis < baseMillis) {
                dayKind = 3;
            } else if (millis >= baseMillis && millis < endTime) {
                if (showTime) {
                    format = getString(is24HourFormat ? R.string.FORMAT_FRIENDLY_24HR_TIME
                            : R.string.FORMAT_FRIENDLY_TIME);
                }
                dayKind = 1;
            } else if (millis < lastUpdateTime) {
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
     * When several live entries match key and oldValue, only the last one in iteration order is
     * updated; deleted entries are never changed.
     */
    public final void updateEntryValue(String key, String oldValue, String newValue) {
        ItemMap itemMap = this.favorites;
        TaskContext match = null;
        for (TaskContext entry : (Collection<TaskContext>) itemMap.values()) {
            if (entry.key.equals(key) && entry.value.equals(oldValue)) {
                if (entry.dateDeleted == null) {
                    match = entry;
                }
            }
        }
        if (match != null) {
            match.value = newValue;
        }
    }

    /**
     * showTime picks a time format, 24-hour or not; isField picks the field variant of each.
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

    /**
     * One rename level is applied; a null name or one with no rename is returned unchanged.
     */
    public final String getLocalizedName(String name) {
        if (name != null) {
            String renamed = (String) this.contactRenames.get(name);
            if (renamed != null) {
                name = renamed;
            }
        }
        return name;
    }
}
