package com.zenderex.MobileRTM;

import app.recurrence.SortComparator;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.i;
import android.text.format.DateFormat;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.store.SettingsStore;

import app.settings.DeferredAction;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.AppWidget.RTMAppWidgetListProvider;
import com.zenderex.MobileRTM.AppWidget.RTMWidget1by1;
import com.zenderex.MobileRTM.AppWidget.RTMWidget4by1;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;

import app.qualedex.AppUtils;
import app.qualedex.SharedExecutors;
import app.qualedex.StateSaver;
import app.qualedex.AppUtils2;
import app.qualedex.AppUtils3;
import app.qualedex.ItemMap;
import app.qualedex.AppAction;
import app.qualedex.AppCountdownTimer;
import app.qualedex.LocationUpdateListener;
import app.qualedex.TaggedValue;

import app.ui.DueDateGroups;

import app.model.Contact;
import app.model.ItemBase;
import app.model.ListPermission;
import app.model.Task2;
import app.model.TaskList;

import app.taskcount.CountsCollector;
import app.taskcount.SmartListCounter;
import app.sync.error.JsonSyncEngine;
import app.tasks.AppDataSync;

import app.datetime.RecurrenceParser;

import app.crypto.Crypto;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import app.time.Timestamp;

/**
 * Application object holding process-wide flags and in-memory caches, also reachable statically
 * through instance.
 */
public class RTMApplication extends Application implements StateSaver {
    public static RTMApplication instance;
    public static boolean isEnglishLocale = true;
    public static boolean is24HourFormat;
    public static boolean isUsEnglish = true;
    public static boolean isNonUsLocale = true;
    public static boolean hasAppResumed;
    public static boolean isInForeground;
    public static boolean isLocked;
    public static boolean debugEnabled;
    public static boolean isNetworkAvailable;
    public static boolean isDebug;
    public static boolean isOfflineMode;
    public static boolean isLoadingLists;
    public static int savedIndex = -1;
    public static String locale = "en_US";
    public static boolean isUserLoggedIn;
    public static boolean geofencesActive;
    public static boolean firstRun;
    public static boolean playStoreInstalled = true;
    public static boolean isNetworkAvailable2;
    public static boolean debugLogging;
    public static boolean isDirty;
    public static boolean isDebugMode;
    public static String authToken;
    public static SortComparator sortComparator;
    public static String[] weekdayLabels;
    public static Timestamp[] weekdayDates;
    public static Contact currentContact;
    public static String currentContactId;
    public static ConnectivityManager connectivityManager;
    public static Method requestSingleUpdateMethod;
    public ArrayList changedTasks;
    public SettingsStore cacheManager;
    public RecurrenceParser dataStore;
    public SharedPreferences preferences;
    public Locale locale2;
    public Timestamp baseDate;
    public Timer syncTimer;
    public Timestamp todayDate;
    public LocationManager locationManager;
    public Timestamp baseFilterCache;
    public int appState = 1;
    public long lastRefreshTime = 0L;
    public long baseMillis = 0L;
    public long endTime = 0L;
    public long lastUpdateTime = 0L;
    public long dayAfterMillis = 0L;
    public long lastPollTime = 0L;
    public long fourDaysMillis = 0L;
    public long fiveDaysMillis = 0L;
    public long lastWriteTime = 0L;
    public final ItemMap listCacheA = new ItemMap();
    public final ItemMap tasksById = new ItemMap();
    public final ItemMap locationCache = new ItemMap();
    public final ItemMap childIdsByParentId = new ItemMap();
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
    public final ItemMap listCacheC = new ItemMap();
    public final ItemMap filters = new ItemMap();
    public final ItemMap listCacheE = new ItemMap();
    public final ItemMap aliasMap = new ItemMap();
    public final ItemMap listCacheG = new ItemMap();
    public final ItemMap filterOverrides = new ItemMap();
    public final ItemMap contactOverrides = new ItemMap();
    public final ItemMap countCache = new ItemMap();
    public final ItemMap contactRenames = new ItemMap();
    public final ItemMap favoriteRenames = new ItemMap();
    public final ItemMap attachmentRenames = new ItemMap();
    public final ItemMap aliasNames = new ItemMap();
    public final ItemMap dirtyTasks = new ItemMap();
    public final ItemMap deletedById = new ItemMap();
    public final ItemMap badgeCache = new ItemMap();
    public final ItemMap dirtyLists = new ItemMap();
    public int pendingFlags = 0;
    public ItemMap countsMap = null;
    public boolean isBackgrounded = false;
    public Location lastLocation = null;
    public List locationList = null;
    public final HashMap locationMap = new HashMap();
    public final CountDownLatch readyLatch = new CountDownLatch(1);
    public final AppDataSync stringCache = new AppDataSync(10);
    public final AppDataSync listQueue = new AppDataSync(10);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public AppCountdownTimer locationTimer = null;
    public LocationUpdateListener client = null;
    public AppCountdownTimer backgroundListener = null;
    public final AppAction listenerA = new AppAction(this, 6);
    public final AppAction listenerB = new AppAction(this, 7);
    public String firstListId = null;
    public String defaultListId = null;
    public boolean isSessionValid = false;
    public SmartListCounter syncThread = null;
    public HashMap syncParams = null;
    public final AppAction listenerC = new AppAction(this, 8);
    public SortComparator activeList = null;
    public int dayMode = 1;
    public double lastSyncDelay = 0.0d;
    public JsonSyncEngine dataCache = null;
    public AppCountdownTimer autoSyncThread = null;
    public WeakReference activityRef = null;
    public WeakReference activityRef2 = null;
    public WeakReference listRef = null;

    static {
        boolean enabled = AppUtils.isEnabled;
        sortComparator = null;
        weekdayLabels = null;
        weekdayDates = null;
        currentContact = null;
        currentContactId = null;
        connectivityManager = null;
        requestSingleUpdateMethod = null;
    }

    /**
     * Publishes the instance for the static helpers, which read instance and fail if called before
     * the application object exists.
     */
    public RTMApplication() {
        instance = this;
    }

    /**
     * Asks through the given edit activity, or through the column activity when none is given.
     * With neither available, no dialog is shown and a denial with reason "cancel" is logged
     * instead.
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

    public static boolean hasPlayStore() {
        // isNetworkAvailable2 serves here as the checked-once marker. The store lookup runs once
        // per process, and later calls return the cached answer.
        if (!isNetworkAvailable2) {
            isNetworkAvailable2 = true;
            // Kindle and BlackBerry builds count as having the store without a lookup.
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
     * Created with argument 7 on first use and shared afterwards.
     */
    public static SortComparator getCache() {
        if (sortComparator == null) {
            sortComparator = new SortComparator(7);
        }
        return sortComparator;
    }

    /**
     * Does nothing unless both a username and stored credentials exist. The message carries the
     * device info, the encrypted string built from the username and the stored value, the stored
     * value's flag, and the token. It is handed to the main thread as a DeferredAction. Any
     * exception during encryption drops the message without notice.
     */
    public static void postAuthMessage(RTMApplication app, String otp) {
        String username = (String) instance.getPreference(null, "auth.username");
        TaggedValue authValue = app.getStoredCredentials();
        if (username != null && authValue != null) {
            String id = AppUtils2.getDeviceInfo(instance);
            String auth = i.n(username, ":").append((String) authValue.value).toString();
            try {
                byte[] out = Crypto.encrypt(AppUtils3.toUtf8Bytes(auth));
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
                        handler.post(new DeferredAction(2, params));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * All three widget kinds receive the same lockout bundle.
     */
    public static void sendLockoutToWidgets(RTMApplication app) {
        Boolean lockout = Boolean.TRUE;
        RTMAppWidgetListProvider.updateAllWidgets(app, AppUtils.makeBundle("lockout", lockout));
        RTMWidget1by1.updateAllWidgets(app, AppUtils.makeBundle("lockout", lockout));
        RTMWidget4by1.sendUpdate(app, AppUtils.makeBundle("lockout", lockout));
    }

    /**
     * Built once: index 0 is Today, 1 is Tomorrow, and 2 to 6 are weekday names from settings.
     * weekdayDates[i] holds the date for label i, counting from getFilterQuery(). Both arrays stay
     * as built until weekdayLabels is set back to null, so the labels do not follow a change of
     * day on their own.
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
                    // The settings name array is indexed through DueDateGroups.nextWeekday, not
                    // the raw weekday value.
                    weekdayLabels[i] = namesBySetting[DueDateGroups.nextWeekday(date.getWeekday())];
                }
                weekdayDates[i] = date;
                date = date.addDays(1);
            }
        }
        return weekdayLabels;
    }

    /**
     * A deleted item is removed from the list under key, matched by id, first match only; a
     * missing list or no match leaves the map alone. Otherwise the item is appended only when
     * equals is true, creating the list on first use, with no check for an id already present.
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
     * Midnight today plus days, so -1 gives the start of yesterday.
     */
    public static Timestamp getDateOffset(int days) {
        return new Timestamp().startOfDay().addDays(days);
    }

    /**
     * Null-safe inequality: two nulls are equal, a single null differs, otherwise equals()
     * decides.
     */
    public static boolean valuesDiffer(Object obj, Object obj2) {
        if ((obj != null && obj2 == null) || ((obj == null && obj2 != null) || (obj != null && obj2 != null && !obj.equals(obj2)))) {
            return true;
        }
        return false;
    }

    public static void logEvent(Bundle bundle, String type) {
        SharedExecutors.pool.logEvent(bundle, type);
    }

    /**
     * Picks the locale the app runs in and installs it as the process default. A device locale
     * whose text starts with one of the listed prefixes, or with "en", is kept as is. So "es_MX"
     * stays, while "zh_HK" or "tr_TR" take the English fallback, because only "zh_CN" and "zh_TW"
     * are listed for Chinese.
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
        // With no English locale available, l stays null and the device locale is kept. Only a
        // missing configuration locale falls back to Locale.getDefault().
        if (l != null || locale3 == null) {
            if (l == null && locale3 == null) {
                locale3 = Locale.getDefault();
            } else {
                locale3 = l;
            }
        }
        if (locale3 != null) {
            // Locale.setDefault is process-wide, so every later default-locale formatting and
            // parsing call follows this choice.
            Locale.setDefault(locale3);
        }
        return locale3;
    }

    /**
     * Uses the first external media directory plus the standard Notifications folder name; null
     * when no media directory exists. The folder is not created here.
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
     * With hasNotesFeature, the listener gets one update on the main looper. Otherwise it receives
     * continuous updates with zero minimum time and distance until it is unregistered from the
     * LocationManager. Failures in either path are swallowed, so the listener may never be called.
     */
    public final void requestSingleLocationUpdate(LocationManager locationManager2, String provider, LocationUpdateListener listener) {
        if (AppUtils.hasNotesFeature) {
            Looper looper = getMainLooper();
            // requestSingleUpdate is looked up by reflection so older platforms still load this class.
            if (requestSingleUpdateMethod == null) {
                try {
                    requestSingleUpdateMethod = LocationManager.class.getMethod("requestSingleUpdate", String.class, LocationListener.class, Looper.class);
                } catch (NoSuchMethodException e) {
                    // A failed lookup leaves the cache null, so the lookup is tried again on each
                    // call.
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
                // Without location permission this throws SecurityException; it is caught and no
                // updates arrive.
                locationManager2.requestLocationUpdates(provider, 0L, 0.0f, listener);
            } catch (SecurityException e3) {
            }
        }
    }

    /**
     * The encrypted password wins over the plain one, and the result is null when neither is
     * stored.
     */
    public final TaggedValue getStoredCredentials() {
        SharedPreferences p = getSharedPreferences("RTMPREFS", 0);
        String storedAuthPwdEnc = p.getString("auth.enc_pwd", null);
        String authPwdNormal = p.getString("auth.password", null);
        if (storedAuthPwdEnc != null && authPwdNormal != null) {
            // Once an encrypted copy exists, the plain copy is deleted from preferences, so this
            // read has a write side effect.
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
     * Requires locale2 to be set. "en_US" sets appState 1 and the US flag. Any other "en_" locale
     * is English but non-US with appState 0. Everything else, including a bare "en" without a
     * region, is treated as non-English with appState 0.
     */
    public final void updateLocaleFlags() {
        is24HourFormat = DateFormat.is24HourFormat(this);
        String localeItem = this.locale2.toString();
        if (localeItem != null) {
            locale = localeItem;
        }
        appState = 0;
        if (localeItem == null || !localeItem.startsWith("en_")) {
            isEnglishLocale = false;
            isUsEnglish = false;
            isNonUsLocale = true;
            if (localeItem != null && localeItem.startsWith("ja")) {
                appState = 0;
                return;
            }
            return;
        }
        isEnglishLocale = true;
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
     * Groups all cached tasks by their seriesId, keeping only ids that map to a non-null value in
     * itemsMap. Ids with no matching task are absent from the result rather than mapped to an
     * empty list.
     */
    public final HashMap groupByListId(HashMap itemsMap) {
        HashMap results = new HashMap(itemsMap.size());
        for (Task2 item : (Collection<Task2>) this.tasksById.values()) {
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
     * All four conditions must hold: no valid session, syncing on, some pending flags and the app
     * not locked. resetSyncFlag clears isSessionValid so this can proceed.
     */
    public final void startSyncThreadIfNeeded() {
        if (!this.isSessionValid && isSyncing() && this.pendingFlags != 0 && !isLocked) {
            // The collector gets the main handler and the application only the first time; later
            // calls keep what is already set.
            if (CountsCollector.handler == null) {
                CountsCollector.handler = this.mainHandler;
                CountsCollector.app = instance;
            }
            // No new collector starts while the shared running flag is set. The thread runs at
            // priority 1, the lowest Java thread priority.
            if (!((AtomicBoolean) CountsCollector.lock.running).get()) {
                Thread t = new CountsCollector(this.pendingFlags);
                t.setPriority(1);
                t.start();
            }
        }
    }

    /**
     * Before Marshmallow, location permissions are granted at install, so this returns true.
     * Otherwise both coarse and fine must be granted (0 is PERMISSION_GRANTED). The check uses the
     * column activity when one exists, else the application.
     */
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
     * Returns the id of the first list of type 1 in sorted order and caches it. When none exists
     * the cache is set to "", and because "" counts as unset, the search runs again on every call
     * until such a list appears.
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
                    if (listA.type == 1) {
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
     * True when the current contact holds a permission whose level equals type. Type 2 also
     * matches a list with no permissions at all. A null list gives false.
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
                    if (lp.userId.equals(getCurrentContact().id) && lp.level == type) {
                        matchedAsOwner = true;
                    }
                }
            }
        }
        return matchedAsOwner;
    }

    /**
     * A null value removes the key. Types other than Boolean, String, Long, Integer and Float
     * write nothing, yet the commit still runs. commit is synchronous and blocks the calling
     * thread until the write finishes.
     */
    public final void putPreference(Object value, String key) {
        if (this.preferences == null) {
            this.preferences = getSharedPreferences("RTMPREFS", 0);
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

    /**
     * Needs a username, a last sync timestamp other than "0", and stored credentials. A missing or
     * "0" timestamp counts as logged out.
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
     * again. In day offsets: lastRefreshTime is -1, baseDate and baseMillis 0, todayDate and
     * endTime +1, lastUpdateTime +2, dayAfterMillis +3, lastPollTime +4, fourDaysMillis +5,
     * fiveDaysMillis +6, baseFilterCache and lastWriteTime +7.
     */
    public final void initTimeConstants() {
        this.baseDate = new Timestamp().startOfDay();
        this.todayDate = this.baseDate.addDays(1);
        this.baseFilterCache = this.baseDate.addDays(7);
        this.lastRefreshTime = this.baseDate.addDays(-1).millis;
        this.baseMillis = this.baseDate.millis;
        this.endTime = this.todayDate.millis;
        this.lastUpdateTime = this.baseDate.addDays(2).millis;
        this.dayAfterMillis = this.baseDate.addDays(3).millis;
        this.lastPollTime = this.baseDate.addDays(4).millis;
        this.fourDaysMillis = this.baseDate.addDays(5).millis;
        this.fiveDaysMillis = this.baseDate.addDays(6).millis;
        this.lastWriteTime = this.baseFilterCache.millis;
    }

    /**
     * Calendar numbers days from SUNDAY = 1 to SATURDAY = 7, so 6 is Friday. Every other first
     * day, Monday included, maps to "MO". Requires locale2.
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

    public final void resetSyncFlag() {
        this.isSessionValid = false;
        startSyncThreadIfNeeded();
    }

    /**
     * Stays null while there are no lists, so the lookup repeats. Once set, it is not refreshed
     * when the lists change.
     */
    public final String getFirstListId() {
        if (this.firstListId == null && getSortedLists().size() > 0) {
            this.firstListId = ((TaskList) getSortedLists().get(0)).id;
        }
        return this.firstListId;
    }

    /**
     * Action 0 replaces the pending flags and action 1 ORs them in; any other action returns
     * without touching preferences. For example, pending 1 with action 1 and flags 4 becomes 5.
     */
    public final void updateRequiredCounts(int action, int flags) {
        if (action == 0) {
            this.pendingFlags = flags;
        } else if (action != 1) {
            return;
        } else {
            this.pendingFlags |= flags;
        }
        // A zero set removes the stored key rather than saving 0. Only a nonzero set can start the
        // counting thread, and debugLogging suppresses that start.
        if (this.pendingFlags == 0) {
            putPreference(null, "device.required_counts");
        } else {
            putPreference(Integer.valueOf(this.pendingFlags), "device.required_counts");
            if (!debugLogging) {
                startSyncThreadIfNeeded();
            }
        }
    }

}
