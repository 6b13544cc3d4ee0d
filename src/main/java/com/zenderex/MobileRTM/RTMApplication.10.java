package com.zenderex.MobileRTM;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.i;
import android.text.format.DateFormat;
import android.util.Log;

import app.qualedex.AppCountdownTimer;
import app.qualedex.AppUtils;
import app.qualedex.ItemMap;
import app.qualedex.LocationUpdateListener;
import app.qualedex.StateSaver;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import app.model.Task2;

import app.datetime.RecurrenceParser;

import time.Duration;
import time.Offset;
import time.TimeZoneContext;
import time.Timestamp;

import time.chrono.UtcOffset;

import app.tasks.AppDataSync;

import app.recurrence.RecurrenceIterator;

import app.tasks.sort.SortComparator;
import app.tasks.sort.SortConstants;

import rrule.RecurrenceRule;

import recurrence.RecurrenceSet;

import parser.NumberParser;

public class RTMApplication extends Application implements StateSaver {
    public static boolean firstRun;
    public static boolean isLoadingLists;
    public static boolean isLoggedIn;
    public static boolean isNetworkAvailable2;
    public static boolean debugEnabled;
    public static ConnectivityManager connectivityManager;
    public static String[] cachedNames;
    public static Timestamp[] appWidgets;
    public static int cachedIndex = -1;

    public final ItemMap tasksById = new ItemMap();

    public final ItemMap childIdsByParentId = new ItemMap();

    public final ItemMap groupOverrides = new ItemMap();
    public final ItemMap locationOverrides = new ItemMap();
    public final ItemMap filterOverrides = new ItemMap();
    public final ItemMap contactOverrides = new ItemMap();
    public final ItemMap badgeCache = new ItemMap();
    public final AppDataSync lruCache = new AppDataSync(10);
    public int appState = 1;
    public long dayAfterMillis = 0L;
    public long lastPollTime = 0L;
    public long fourDaysMillis = 0L;
    public long fiveDaysMillis = 0L;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public LocationUpdateListener client = null;
    public AppCountdownTimer locationTimer = null;
    public AppCountdownTimer autoSyncThread = null;

    /**
     * Formats a minute count as days, hours and minutes, caching the result per value. For
     * example, 1500 gives one day plus one hour, with no minute part. Returns null below 1.
     */
    public final String formatInterval(int minutes) {
        RecurrenceParser settingsStore = getSettingsStore();
        if (minutes < 1) return null;
        String cacheKey = i.f(minutes, "");
        String str = (String) settingsStore.durationCache.get(cacheKey);
        if (str != null) return str;
        // The division is already integer, so floor leaves these values unchanged.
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

    /**
     * Returns the override when one exists, else the input itself; null passes through unchanged.
     */
    public final String resolveLocation(String location) {
        String str = null;
        if (location != null) {
            str = (String) this.locationOverrides.get(location);
        }
        return str != null ? str : location;
    }

    public final String resolveFilter(String filter) {
        String str = null;
        if (filter != null) {
            str = (String) this.filterOverrides.get(filter);
        }
        return str != null ? str : filter;
    }

    public final String resolveContact(String contact) {
        String str = null;
        if (contact != null) {
            str = (String) this.contactOverrides.get(contact);
        }
        return str != null ? str : contact;
    }

    public final String resolveGroup(String group) {
        String str = null;
        if (group != null) {
            str = (String) this.groupOverrides.get(group);
        }
        return str != null ? str : group;
    }

    public final String formatMonthDay(Timestamp date) {
        return DateFormat.format(getString(R.string.FORMAT_FRIENDLY_MONTH_DAY), date.toMillis()).toString();
    }

    /**
     * Builds the next occurrence of each repeating task in newTasks. Returns a map whose
     * "generatedTasks" entry lists the new clones and whose "needLocationIntent" entry is the flag
     * from the child-copy step.
     */
    public final HashMap generateRepeats(ArrayList newTasks) {
        int size = newTasks.size();
        HashMap hashMap = new HashMap(size);
        // Per series, holds the task that counts as the latest instance. The highest
        // sequenceNumber wins; on a tie, the one with the earlier or equal completedAt replaces
        // the current one.
        HashMap hashMap2 = new HashMap(50);
        // Per series, counts how many stored instances exist; this count is checked against the
        // rule's COUNT limit.
        HashMap hashMap3 = new HashMap(50);
        ArrayList arrayList = new ArrayList(size);
        int i = 0;
        while (i < size) {
            Task2 task2 = (Task2) newTasks.get(i);
            hashMap.put(task2.seriesId, Boolean.TRUE);
            i++;
        }
        Iterator it = this.tasksById.values().iterator();
        while (it.hasNext()) {
            Task2 task22 = (Task2) it.next();
            String str = task22.seriesId;
            // Only series that appear in newTasks are tracked, so both maps stay limited to those
            // series.
            if (hashMap.get(str) != null) {
                Task2 task23 = (Task2) hashMap2.get(str);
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
            Task2 task3 = (Task2) newTasks.get(i2);
            String str = task3.notes;
            if (str != null) {
                boolean isSubtask = task3.isSubtask;
                String str2 = task3.seriesId;
                if (isSubtask) {
                    Task2 task24 = (Task2) hashMap2.get(str2);
                    // A subtask repeats only from the latest instance of its series, so an older
                    // instance cannot spawn a duplicate next occurrence.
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
                // Picks the rule's start point. A subtask with a due date uses that timestamp
                // itself, not a copy. A recurring non-subtask takes today's date with the due
                // date's hour and minute. Everything else uses a copy of the current time.
                Timestamp timestamp2 = (isSubtask || !task3.isRecurring) ? !z ? timestamp.copy() : timestamp : new Timestamp(timestamp.year(), timestamp.month(), timestamp.day(), dueDate.hour(), dueDate.minute());
                TimeZoneContext zone = timestamp2.zone();
                AppUtils.logVerboseMessage("RTMApplication", "[task repeat] dtstart = " + timestamp2);
                RecurrenceRule recurrenceRule;
                try {
                    // the constructor may throw ParseException without declaring it
                    if (false) {
                        throw (ParseException) null;
                    }
                    // The notes hold the rule body without its "RRULE:" prefix. A parse failure is
                    // logged and leaves the rule null, which in turn skips building the iterator
                    // below.
                    recurrenceRule = new RecurrenceRule("RRULE:" + str);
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
                    recurrenceSet = recurrenceRule != null ? NumberParser.createIterator("RRULE:" + str, copy, zone) : null;
                } catch (ParseException e2) {
                    recurrenceSet = null;
                }
                // A dirty task counts as a single instance; otherwise the series count gathered
                // above is used.
                int intValue = task3.isDirty ? 1 : (Integer) hashMap3.get(str2);
                int maxCount = recurrenceRule == null ? 0 : recurrenceRule.count;
                // Generation is skipped only when the instances exceed COUNT. For example, COUNT=3
                // with 4 stored instances yields no new task, and a rule without COUNT (0) never
                // stops here.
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
                            while (((RecurrenceIterator) recurrenceSet.client).hasNext()) {
                                Timestamp timestamp4 = (Timestamp) recurrenceSet.next();
                                // An occurrence is re-created only when the zone gives a different
                                // offset; a zone that cannot resolve falls back to UTC.
                                Offset resolve = timestamp4.offset.resolve(zone);
                                if (resolve == null) {
                                    resolve = UtcOffset.utc();
                                }
                                if (resolve != timestamp4.offset) {
                                    timestamp4 = new Timestamp(timestamp4.millis, resolve);
                                }
                                // The gap between dtstart and the first occurrence is measured
                                // once. If it is non-zero, every occurrence is shifted back by it,
                                // so the series lines up with dtstart.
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
                                // The occurrence takes dtstart's hour and minute. The first one
                                // that differs from dtstart becomes the next date; if the iterator
                                // runs out, the result is null and no task is generated.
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
                        Task2 cloneWithDate = task3.cloneWithDate(timestamp3, isSubtask);
                        arrayList.add(cloneWithDate);
                        // The start date moves by the same amount as the due date. For example, a
                        // due date moved from the 1st to the 8th moves a start date on the 30th to
                        // the 6th.
                        if (cloneWithDate.startDate != null && task3.dueDate != null) {
                            long j = timestamp3.millis - task3.dueDate.millis;
                            Timestamp timestamp5 = cloneWithDate.startDate;
                            cloneWithDate.startDate = new Timestamp(j + timestamp5.millis);
                        }
                        // Dirty tasks get a clone but are not synced, and their children are not
                        // copied.
                        if (!task3.isDirty) {
                            Task2.syncTask(cloneWithDate);
                            needLocation = !copyListContents(cloneWithDate, task3, isSubtask) ? generateChildRepeats(task3, cloneWithDate, null, null) : true;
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

    /**
     * Recursively clones the children of task3 (task when null) under task4, or under task2 at the
     * top level. Returns true if any copy or recursion reported true.
     */
    public final boolean generateChildRepeats(Task2 task, Task2 task2, Task2 task3, Task2 task4) {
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
            // The child map's keys are task ids; ids with no stored task give null and are skipped
            // below.
            arrayList.add((Task2) this.tasksById.get(str2));
        }
        boolean z2 = task3.note != null || task3.getSortKey().equals("4");
        ArrayList arrayList2 = new ArrayList();
        if (z2) {
            Collections.sort(arrayList, new SortComparator(SortConstants.comparator.optionFor("4"), task3, "task"));
        }
        boolean z = false;
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            Task2 task22 = (Task2) it2.next();
            if (task22 != null) {
                Timestamp timestamp = task22.dueDate;
                // Child dates shift by the same offset that compareDueDates derives from the old
                // and new parent.
                Timestamp shiftBy = timestamp == null ? null : timestamp.shiftBy(compareDueDates(task, task2));
                Task2 cloneWithDate = task22.cloneWithDate(shiftBy, false);
                Timestamp timestamp2 = task22.startDate;
                cloneWithDate.startDate = timestamp2 == null ? null : timestamp2.shiftBy(compareDueDates(task, task2));
                // Clones drop their postponement and note flag and carry no series id, so they do
                // not repeat on their own.
                cloneWithDate.postponedAt = null;
                cloneWithDate.isNote = false;
                cloneWithDate.parentTaskId = task4 != null ? task4.taskId : task2.taskId;
                cloneWithDate.seriesId = null;
                Task2.syncTask(cloneWithDate);
                z = z || copyListContents(cloneWithDate, task22, false) || generateChildRepeats(task, task2, task22, cloneWithDate);
                arrayList2.add(cloneWithDate.taskId);
            }
        }
        // The sibling order of the clones, set by the sort above, is applied to the new parent; at
        // deeper levels that parent is the cloned child.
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
