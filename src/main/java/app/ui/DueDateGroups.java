/*
 * Groups tasks into seven day buckets: due tasks run forward from a base day by due date, and
 * start tasks run backward from it by postponedAt time. rebuildGroups runs at construction and on
 * time changes, and it creates the headers and the boundary times. sortTasks and
 * sortCompletedTasks sort the matching list with a shared comparator given those boundaries.
 * updateCounts then tallies each bucket, and filterGroups drops empty headers and numbers the
 * rest. Counts are matched to headers by index, so the header lists and boundary fields must stay
 * in step.
 */
package app.ui;

import android.content.Context;

import app.model.SmartList;
import app.model.Task;
import app.rtm.TimedText;
import app.tasks.sort.SortComparator;
import app.tasks.sort.SortSetting;
import app.tasks.sort.SortConstants;
import app.tasks.sort.TaskComparator;
import app.tasks.sort.TaskGroup;
import time.Timestamp;

import com.zenderex.MobileRTM.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class DueDateGroups extends TaskListColumn {
    /**
     * These comparators are static and created lazily, so every instance shares them; each sort
     * overwrites bounds and source just before sorting.
     */
    public static TaskComparator weekdayComparator;
    public static TaskComparator dueComparator;
    /**
     * The start boundaries are the times of start headers 0 to 6, falling by one day per step. A
     * task goes to the first group whose boundary its postponedAt time exceeds.
     */
    public long startBoundary1;
    public long startBoundary2;
    public long startBoundary3;
    public long startBoundary4;
    public long startBoundary5;
    public long startBoundary6;
    public long startBoundary7;
    /**
     * dueBoundary1 to 6 are the times of due headers 1 to 6, and dueBoundary7 is eight days after
     * header 0. A task goes to the first group whose boundary is above its due time.
     */
    public long dueBoundary1;
    public long dueBoundary2;
    public long dueBoundary3;
    public long dueBoundary4;
    public long dueBoundary5;
    public long dueBoundary6;
    public long dueBoundary7;
    /**
     * Per-group task counts, refreshed by updateCounts; index k pairs with header k.
     */
    public final int[] dueCounts =  {
            0,
            0,
            0,
            0,
            0,
            0,
            0
    };
    public final int[] startCounts =  {
            0,
            0,
            0,
            0,
            0,
            0,
            0
    };
    /**
     * Full sets of seven headers, kept apart from the group lists so that groups pruned for being
     * empty come back on the next recount.
     */
    public final ArrayList dueHeaders = new ArrayList(7);
    public final ArrayList startHeaders = new ArrayList(7);

    public DueDateGroups(Context context) {
        super(context);
        this.groupingEnabled = true;
        rebuildGroups();
    }

    /**
     * Steps a weekday number. 1 to 6 give the next number, 7 wraps to 1, anything above 7 gives 0,
     * and values below 1 are simply incremented. Examples: 7 gives 1, and 3 gives 4.
     */
    public static int nextWeekday(int i) {
        if (i > 7) {
            return 0;
        }
        if (i == 7) {
            return 1;
        }
        return i + 1;
    }

    /**
     * Pairs counts with groups by index, so the list needs at least as many entries as the count
     * array. Each non-empty group takes one slot for its header plus one per task. Example: counts
     * {2, 0, 3} give group 0 range 0 to 2, task range 0 to 1 and spanCount 1, and give group 2
     * range 3 to 6, task range 2 to 4 and spanCount 2. The keys of empty groups are collected for
     * removal.
     */
    public static void filterGroups(int[] iArr, ArrayList arrayList) {
        HashMap hashMap = new HashMap();
        int length = iArr.length;
        int i = 0;
        int i2 = i;
        int i3 = 1;
        int i4 = 0;
        while (i < length) {
            TaskGroup taskGroup = (TaskGroup) arrayList.get(i);
            int i5 = iArr[i];
            if (i5 > 0) {
                taskGroup.rangeStart = i2;
                i2 += i5;
                taskGroup.rangeEnd = i2;
                taskGroup.count = i5;
                taskGroup.subIndex = i;
                taskGroup.spanCount = i3;
                taskGroup.filterStart = i4;
                i4 += i5;
                taskGroup.filterEnd = i4 - 1;
                i3++;
                i2++;
            } else {
                String str = taskGroup.groupKey;
                hashMap.put(str, str);
            }
            i++;
        }
        // This pass removes every group whose key matches an empty group's key, including a
        // non-empty group that shares the key, and sets each remaining subIndex to its new
        // position. Stepping the index back after a removal keeps the next entry from being
        // skipped.
        i2 = arrayList.size();
        int i6 = 0;
        while (i6 < i2) {
            TaskGroup taskGroup2 = (TaskGroup) arrayList.get(i6);
            if (hashMap.containsKey(taskGroup2.groupKey)) {
                arrayList.remove(i6);
                i2 = arrayList.size();
                i6--;
            } else {
                taskGroup2.subIndex = i6;
            }
            i6++;
        }
    }

    /**
     * Reuses one TaskComparator(1) for every call and returns it after setting these bounds and
     * this source, so a reference kept from an earlier call sees the latest values.
     */
    public static TaskComparator getComparator(long[] jArr, SortComparator sortComparator) {
        if (weekdayComparator == null) {
            weekdayComparator = new TaskComparator(1);
        }
        TaskComparator taskComparator2 = weekdayComparator;
        taskComparator2.bounds = jArr;
        taskComparator2.source = sortComparator;
        return taskComparator2;
    }

    /**
     * Sorts startTasks with the shared TaskComparator(0), the start boundaries and sort option
     * "6", then recounts the start groups.
     */
    @Override
    public final void sortCompletedTasks() {
        long[] jArr = new long[7];
        jArr[0] = this.startBoundary1;
        jArr[1] = this.startBoundary2;
        jArr[2] = this.startBoundary3;
        jArr[3] = this.startBoundary4;
        jArr[4] = this.startBoundary5;
        jArr[5] = this.startBoundary6;
        jArr[6] = this.startBoundary7;
        ArrayList arrayList = this.startTasks;
        SortComparator sortComparator = new SortComparator(SortConstants.comparator.getSortOption("6"));
        if (dueComparator == null) {
            dueComparator = new TaskComparator(0);
        }
        TaskComparator taskComparator2 = dueComparator;
        taskComparator2.bounds = jArr;
        taskComparator2.source = sortComparator;
        Collections.sort(arrayList, taskComparator2);
        updateCounts(3);
    }

    @Override
    public final void sortTasks(int i) {
        SortSetting sortMethod;
        // The mode is saved before sorting. The sort option is option "6" in view mode 3 and
        // otherwise comes from getSortMethod.
        this.sortMode = i;
        long[] jArr = new long[7];
        jArr[0] = this.dueBoundary1;
        jArr[1] = this.dueBoundary2;
        jArr[2] = this.dueBoundary3;
        jArr[3] = this.dueBoundary4;
        jArr[4] = this.dueBoundary5;
        jArr[5] = this.dueBoundary6;
        jArr[6] = this.dueBoundary7;
        if (this.viewMode == 3) {
            sortMethod = SortConstants.comparator.getSortOption("6");
        } else {
            sortMethod = getSortMethod(i);
        }
        String str = sortMethod.id;
        // Ids "10" or "3", "8" or "1", and "9" or "2" sort by options "3", "1" and "2"
        // respectively. Any other non-null id except "4" leaves dueTasks in its current order. A
        // null id or "4" falls back on the mode: 1 gives "3", 2 gives "1", and anything else gives
        // "2". Counts are recomputed in every case.
        if (str != null && !str.equals("4")) {
            if (str.equals("10") || str.equals("3")) {
                Collections.sort(this.dueTasks, getComparator(jArr, new SortComparator(SortConstants.comparator.getSortOption("3"))));
            } else if (str.equals("8") || str.equals("1")) {
                Collections.sort(this.dueTasks, getComparator(jArr, new SortComparator(SortConstants.comparator.getSortOption("1"))));
            } else if (str.equals("9") || str.equals("2")) {
                Collections.sort(this.dueTasks, getComparator(jArr, new SortComparator(SortConstants.comparator.getSortOption("2"))));
            }
        } else if (i == 1) {
            Collections.sort(this.dueTasks, getComparator(jArr, new SortComparator(SortConstants.comparator.getSortOption("3"))));
        } else if (i == 2) {
            Collections.sort(this.dueTasks, getComparator(jArr, new SortComparator(SortConstants.comparator.getSortOption("1"))));
        } else {
            Collections.sort(this.dueTasks, getComparator(jArr, new SortComparator(SortConstants.comparator.getSortOption("2"))));
        }
        updateCounts(2);
    }

    @Override
    public final SortSetting getSortMethod(int i) {
        SmartList smartFilter = getSmartFilter();
        // The default comes from i, mapping 1 to "3", 2 to "1" and anything else to "2". sortTasks
        // passes its sort mode, so that default applies unless a smart filter with an id other
        // than "4" supplies its own id.
        String str = i == 1 ? "3" : i == 2 ? "1" : "2";
        if (!(smartFilter == null || smartFilter.id.equals("4"))) {
            str = smartFilter.id;
        }
        return SortConstants.comparator.getSortOption(str);
    }

    /**
     * Mode 2 recounts the due groups and mode 3 the start groups; any other value changes nothing.
     */
    public final void updateCounts(int i) {
        if (i == 2) {
            ArrayList arrayList = this.dueTasks;
            int size = arrayList.size();
            int i2 = 0;
            int i3 = 0;
            int i4 = 0;
            int i5 = 0;
            int i6 = 0;
            int i7 = 0;
            int i8 = 0;
            for (int i9 = 0; i9 < size; i9++) {
                long j = ((Task) arrayList.get(i9)).dueDate.millis;
                // Boundaries rise, so the first one above the due time picks the group. Everything
                // before dueBoundary1, including past dates, counts in group 0, and times at or
                // past dueBoundary7 are counted nowhere.
                if (j < this.dueBoundary1) {
                    i2++;
                } else if (j < this.dueBoundary2) {
                    i3++;
                } else if (j < this.dueBoundary3) {
                    i4++;
                } else if (j < this.dueBoundary4) {
                    i5++;
                } else if (j < this.dueBoundary5) {
                    i6++;
                } else if (j < this.dueBoundary6) {
                    i7++;
                } else if (j < this.dueBoundary7) {
                    i8++;
                }
            }
            this.dueCounts[0] = i2;
            this.dueCounts[1] = i3;
            this.dueCounts[2] = i4;
            this.dueCounts[3] = i5;
            this.dueCounts[4] = i6;
            this.dueCounts[5] = i7;
            this.dueCounts[6] = i8;
            // The list is refilled from all seven headers before pruning, because filterGroups
            // removes entries and reads the list by count position. Without this reset, headers
            // pruned earlier would stay gone and counts would pair with the wrong groups.
            this.dueGroupList.clear();
            this.dueGroupList.addAll(this.dueHeaders);
            filterGroups(this.dueCounts, this.dueGroupList);
        } else if (i == 3) {
            ArrayList arrayList = this.startTasks;
            int size = arrayList.size();
            int i2 = 0;
            int i3 = 0;
            int i4 = 0;
            int i5 = 0;
            int i6 = 0;
            int i7 = 0;
            int i8 = 0;
            for (int i9 = 0; i9 < size; i9++) {
                long j = ((Task) arrayList.get(i9)).postponedAt.millis;
                // Start boundaries fall, so the first one below postponedAt picks the group. Times
                // after startBoundary1 go to group 0, and times at or before startBoundary7 are
                // counted nowhere.
                if (j > this.startBoundary1) {
                    i2++;
                } else if (j > this.startBoundary2) {
                    i3++;
                } else if (j > this.startBoundary3) {
                    i4++;
                } else if (j > this.startBoundary4) {
                    i5++;
                } else if (j > this.startBoundary5) {
                    i6++;
                } else if (j > this.startBoundary6) {
                    i7++;
                } else if (j > this.startBoundary7) {
                    i8++;
                }
            }
            this.startCounts[0] = i2;
            this.startCounts[1] = i3;
            this.startCounts[2] = i4;
            this.startCounts[3] = i5;
            this.startCounts[4] = i6;
            this.startCounts[5] = i7;
            this.startCounts[6] = i8;
            this.startGroupList.clear();
            this.startGroupList.addAll(this.startHeaders);
            filterGroups(this.startCounts, this.startGroupList);
        }
    }

    /**
     * Each pass adds one header to each list, then moves the due time one day forward and the
     * start time one day back.
     */
    public final void rebuildGroups() {
        this.dueHeaders.clear();
        this.dueGroupList.clear();
        this.startHeaders.clear();
        this.startGroupList.clear();
        Timestamp filterQuery = this.app.getFilterQuery();
        Timestamp filterQuery2 = this.app.getFilterQuery();
        String[] labels = this.app.getHelper().getLabels();
        int i = 0;
        String string;
        String string2;
        String string3;
        TimedText timedText;
        TimedText timedText2;
        while (i < 7) {
            // Header 0 gets the today label in both lists. Header 1 is labelled tomorrow for due
            // tasks and yesterday for start tasks.
            if (i == 0) {
                string = this.app.getString(R.string.GENERAL_TODAY);
                string2 = this.app.getString(R.string.GENERAL_TODAY);
                string3 = string;
            } else if (i == 1) {
                string3 = this.app.getString(R.string.GENERAL_TOMORROW);
                string2 = this.app.getString(R.string.GENERAL_YESTERDAY);
            } else {
                // Later headers take a label from the helper's label array, indexed by nextWeekday
                // of each timestamp's weekday.
                string3 = labels[nextWeekday(filterQuery.getWeekday())];
                string2 = labels[nextWeekday(filterQuery2.getWeekday())];
            }
            String.valueOf(filterQuery.getDay());
            timedText = new TimedText(string3, filterQuery.millis);
            String.valueOf(filterQuery2.getDay());
            timedText2 = new TimedText(string2, filterQuery2.millis);
            this.dueGroupList.add(timedText);
            this.dueHeaders.add(timedText);
            this.startGroupList.add(timedText2);
            this.startHeaders.add(timedText2);
            filterQuery = filterQuery.addDays(1);
            // start groups run backwards from today, one day per step
            filterQuery2 = filterQuery2.withMillis(filterQuery2.chronology.days().subtract(filterQuery2.millis, 1));
            i++;
        }
        // After seven steps the due time is already seven days past header 0, so this value is
        // eight days past it.
        Timestamp addDays = filterQuery.addDays(1);
        this.dueBoundary1 = ((TimedText)this.dueGroupList.get(1)).timestamp;
        this.dueBoundary2 = ((TimedText)this.dueGroupList.get(2)).timestamp;
        this.dueBoundary3 = ((TimedText)this.dueGroupList.get(3)).timestamp;
        this.dueBoundary4 = ((TimedText)this.dueGroupList.get(4)).timestamp;
        this.dueBoundary5 = ((TimedText)this.dueGroupList.get(5)).timestamp;
        this.dueBoundary6 = ((TimedText)this.dueGroupList.get(6)).timestamp;
        this.dueBoundary7 = addDays.millis;
        // On the start side, unlike the due side, the first boundary is header 0's own time, so
        // group 0 holds only tasks postponed after it.
        this.startBoundary1 = ((TimedText)this.startGroupList.get(0)).timestamp;
        this.startBoundary2 = ((TimedText)this.startGroupList.get(1)).timestamp;
        this.startBoundary3 = ((TimedText)this.startGroupList.get(2)).timestamp;
        this.startBoundary4 = ((TimedText)this.startGroupList.get(3)).timestamp;
        this.startBoundary5 = ((TimedText)this.startGroupList.get(4)).timestamp;
        this.startBoundary6 = ((TimedText)this.startGroupList.get(5)).timestamp;
        this.startBoundary7 = ((TimedText)this.startGroupList.get(6)).timestamp;
    }

    /**
     * Headers and boundaries are rebuilt before the superclass handler runs, so that handler works
     * with the new ones.
     */
    @Override
    public final void onTimeChanged() {
        rebuildGroups();
        super.onTimeChanged();
    }
}
