/*
 * Computes badge counts as JobIntentService work on a background thread and redraws widgets whose
 * views come from RTMWidget1by1.buildRemoteViews. One pass over all tasks tallies open tasks by
 * series and by list, plus repeat-rule counts. Per-filter and per-location totals are then derived
 * from the series counts, counting each task tree once. Precomputed smart-list counts replace list
 * tallies. For each id in the "widgetIds" extra, the type is read from WIDGET_ID_PREFS and the
 * target from WIDGET_PREFS, and the matching count is drawn into the badge.
 */
package com.zenderex.MobileRTM.AppWidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;

import app.filter.SearchQuery;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.qualedex.AppUtils;
import app.qualedex.ItemMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.model.Contact;
import app.model.Place;
import app.model.Task;
import app.model.TaskList;

import search.TaskFilter;

public class RTMWidgetBadgeService extends JobIntentService {

    public static final int JOB_ID = 0;

    @Override
    public final void onHandleWork(Intent intent) {
        int[] widgetIds = intent.getIntArrayExtra("widgetIds");

        // A missing or empty "widgetIds" extra ends the job before it waits on the application.
        if (widgetIds == null || widgetIds.length <= 0) {
            return;
        }

        // Called before any application cache below is read.
        RTMApplication.instance.awaitReady();

        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        RTMApplication app = RTMApplication.instance;

        // tasksBySeries keeps the last open task met per series, seriesCounts counts open tasks
        // per series including subtasks, and seriesPriorities keeps the last open task's priority
        // name per series.
        Map<String, Task>         tasksBySeries = new HashMap<>(app.tasksById.size());
        Map<String, Integer>      seriesCounts  = new HashMap<>();
        Map<String, Integer>      listCounts    = new HashMap<>();
        Map<String, Integer>      tagCounts     = new HashMap<>();
        Map<String, Integer>      locCounts     = new HashMap<>();
        Map<String, Integer>      repeatCounts  = new HashMap<>();
        Map<String, String>       seriesPriorities = new HashMap<>();
        int                       numIncompleteTasks = 0;

        //---------------------------------------------------------------------------------------
        //  Counts for tasks, lists and contacts
        //---------------------------------------------------------------------------------------
        for (Task task : (Collection<Task>) app.tasksById.values()) {
            if (task == null) continue;

            boolean isSubtask = task.parentTaskId != null;

            // A task is open only when both postponedAt and reminderTime are null. Subtasks feed
            // the series maps but not numIncompleteTasks or listCounts. Example: one open
            // top-level task with two open subtasks gives listCounts 1, numIncompleteTasks 1, and
            // 1 for each of the three series.
            if (task.postponedAt == null && task.reminderTime == null) {
                if (!isSubtask)
                    numIncompleteTasks += 1;

                // add this task to the map (so we can quickly retrieve this task later)
                tasksBySeries.put(task.seriesId, task);

                // increment the count for this task
                Integer count = seriesCounts.get(task.seriesId);
                if (count == null) {
                    seriesCounts.put(task.seriesId, 1);
                } else {
                    count += 1;
                    seriesCounts.put(task.seriesId, count);
                }

                // remember the priority of this task
                seriesPriorities.put(task.seriesId, task.getPriorityName());

                // increment the incomplete tasks count for this list
                if (!isSubtask) {
                    count = listCounts.get(task.listId);
                    if (count == null) {
                        listCounts.put(task.listId, 1);
                    } else {
                        listCounts.put(task.listId, count + 1);
                    }
                }
            }

            // repeats
            String currentPerson = app.getCurrentContact().id;

            // for all lists other than the default, only permit delegated tasks (those with timeEstimate as the current person) to be considered for repeat counts.
            if (!task.listId.equals(app.getDefaultListId())) {
                // The repeat tally runs for every task, open or not. Outside the default list, a
                // task reaches it only when timeEstimate equals the current contact's id and
                // repeatRule is non-null and differs, ignoring case, from that id. Default-list
                // tasks skip both checks.
                if (task.timeEstimate == null || !task.timeEstimate.equals(currentPerson))
                    continue;
                else if (task.repeatRule == null || task.repeatRule.equalsIgnoreCase(currentPerson))
                    continue;
            }

            boolean hasDelegatedParent = false;

            // Walks up parent links, ending at the root or at a parent absent from tasksById. The
            // task is left out when an ancestor has a repeatRule and a timeEstimate matching the
            // current contact, ignoring case.
            if (isSubtask) {
                Task subtask = task;

                while (true) {
                    if (subtask.parentTaskId == null) {
                        break;
                    } else {
                        subtask = (Task) app.tasksById.get(subtask.parentTaskId);
                        if (subtask == null) break;
                    }

                    if (subtask.repeatRule != null && subtask.timeEstimate != null && subtask.timeEstimate.equalsIgnoreCase(currentPerson)) {
                        hasDelegatedParent = true;
                        break;
                    }
                }
            }

            // Counts are keyed by the repeatRule value. They are published under "contacts" and
            // looked up by contact id for type 7 widgets.
            if (task.repeatRule != null && !hasDelegatedParent) {
                Integer count = repeatCounts.get(task.repeatRule);
                count = count == null ? 1 : count + 1;
                repeatCounts.put(task.repeatRule, count);
            }
        }

        //---------------------------------------------------------------------------------------
        //  Counts for filters
        //---------------------------------------------------------------------------------------
        for (Map.Entry filterPair : (Set<Map.Entry>) app.filterCache.entrySet()) {
            String filterId = (String) filterPair.getKey();

            // Each filter starts at 0, so a filter with no open matches still has an entry.
            tagCounts.put(filterId, 0);

            HashMap filterValue = (HashMap) filterPair.getValue();
            if (filterValue == null) continue;

            // The filter's value map is keyed by series id; its keys are copied into a set for the
            // ancestor checks.
            HashSet<String> allSeriesIds = new HashSet<>(filterValue.keySet());
            for (String seriesId : allSeriesIds) {
                Integer count = seriesCounts.get(seriesId);

                Task task = tasksBySeries.get(seriesId);

                boolean hasParent = false;

                // if this is a subtask, then check that none of this task's ancestors matched
                if (count != null && task != null && task.parentTaskId != null) {
                    // If any ancestor's series is also in this filter, the task is skipped because
                    // its ancestor's series is counted instead. Example: parent P and child C both
                    // match with series counts 1 and 1, giving a total of 1; if only C matches,
                    // the total is also 1.
                    while (true) {
                        // up to the root
                        if (task.parentTaskId == null) {
                            break;
                        }
                        // get the parent task
                        else {
                            task = (Task) app.tasksById.get(task.parentTaskId);
                            if (task == null) break;
                        }

                        // check if the parent is also in the filter
                        if (allSeriesIds.contains(task.seriesId)) {
                            hasParent = true;
                            break;
                        }
                    }
                }

                // if this task (or any of its parents) matched the current filter,
                // then increment the corresponding tag count
                if (count != null && !hasParent) {
                    // tally up the result -- however if this is a subtask (ie. it has a parent),
                    // then make sure none of the parents match before we increment the count.

                    int finalCount = count;
                    // Adds this series' open count to the running total; counts 2 and 1 from
                    // unrelated series give 3.
                    Integer existingTagCount = tagCounts.get(filterId);
                    if (existingTagCount != null) finalCount += existingTagCount;

                    tagCounts.put(filterId, finalCount);
                }
            }
        }

        //---------------------------------------------------------------------------------------
        //  Counts for locations
        //---------------------------------------------------------------------------------------
        Map<String, String> listPriorities = new HashMap<>();
        // Maps series id to a location key. locCounts sums under that key with the same
        // once-per-tree rule as filters, where an ancestor matches when it has the same location.
        ItemMap listCacheC = app.locationIdBySeriesId;
        for (String seriesId : (Set<String>) listCacheC.keySet()) {
            String locationName = (String) listCacheC.get(seriesId);

            if (locationName == null) continue;

            Integer count = seriesCounts.get(seriesId);
            Task task = tasksBySeries.get(seriesId);

            boolean hasParent = false;

            // if this is a subtask, then check that none of this task's ancestors matched
            if (count != null && task != null && task.parentTaskId != null) {
                while (true) {
                    // up to the root
                    if (task.parentTaskId == null) {
                        break;
                    }
                    // get the parent task
                    else {
                        task = (Task) app.tasksById.get(task.parentTaskId);
                        if (task == null) break;
                    }

                    // check if the parent is also at this location
                    if (listCacheC.contains(task.seriesId) && ((String) listCacheC.get(task.seriesId)).equals(locationName)) {
                        hasParent = true;
                        break;
                    }
                }
            }

            // if this task (or any of its parents) matched the current locationName,
            // then increment the corresponding location count
            if (count != null && !hasParent) {
                int finalCount = count;
                Integer existingLocationCount = locCounts.get(locationName);
                if (existingLocationCount != null) finalCount += existingLocationCount;

                locCounts.put(locationName, finalCount);
            }

            // keep the highest priority found for each location
            String thisTaskPriority = seriesPriorities.get(seriesId);
            // Keeps one priority per location by comparing the second character of the priority
            // names: the smaller character wins, ties keep this task's name, and a missing name
            // counts as 'N'. Example: characters '3' and '1' keep the name with '1'.
            String existingPriority = listPriorities.get(locationName);
            boolean hasSyncFeature = AppUtils.hasSyncFeature;

            char thisTaskChar = thisTaskPriority == null ? 'N' : thisTaskPriority.charAt(1);
            char existingChar = existingPriority == null ? 'N' : existingPriority.charAt(1);

            if (thisTaskChar > existingChar) {
                thisTaskPriority = existingPriority;
            }
            listPriorities.put(locationName, thisTaskPriority);
        }

        //---------------------------------------------------------------------------------------
        //  Counts for smart lists
        //---------------------------------------------------------------------------------------
        ItemMap smartListCounts = (ItemMap) app.getWeekMap().get("lists");
        // Lists that have a filter take their count from the "lists" map of getWeekMap instead of
        // the task tally; lists absent from that map keep whatever tally they had.
        if (smartListCounts != null) {
            ItemMap lists = app.listCacheA;
            for (String listId : (Set<String>) lists.keySet()) {
                TaskList list = (TaskList) lists.get(listId);
                if (list == null || list.filter == null) continue;

                Integer count = (Integer) smartListCounts.get(listId);
                if (count != null) {
                    listCounts.put(listId, count);
                }
            }
        }

        //---------------------------------------------------------------------------------------
        //  Set up the count map for convenient lookup
        //---------------------------------------------------------------------------------------
        HashMap<String, Object> countMap = new HashMap<>();

        // Special category : incomplete tasks count
        HashMap allTasksCount = new HashMap(1);
        allTasksCount.put("incomplete", numIncompleteTasks);
        countMap.put("incomplete", allTasksCount);

        // List
        listCounts.put("ALLTASKSID", numIncompleteTasks);
        // "ALLTASKSID" holds the top-level open total, which type 3 widgets read back from
        // "lists".
        countMap.put("lists", listCounts);

        // Tag
        countMap.put("tags", tagCounts);

        // Location
        countMap.put("locations", locCounts);

        // Contact
        countMap.put("contacts", repeatCounts);

        //---------------------------------------------------------------------------------------
        //  Finish creating and refreshing the widgets
        //---------------------------------------------------------------------------------------
        HashMap<String, Object> idMap = new HashMap<>();
        // Caches handed to buildRemoteViews, keyed like countMap.
        idMap.put("lists",     app.listCacheA);
        idMap.put("locations", app.filters);
        idMap.put("contacts",  app.contactsById);
        idMap.put("tags",      app.filterCache);

        SharedPreferences idPrefs = getSharedPreferences("WIDGET_ID_PREFS", Context.MODE_PRIVATE);
        // WIDGET_ID_PREFS maps a widget id to its type. WIDGET_PREFS holds the target id under
        // "widget_listid_", "widget_locid_", "widget_contactid_" or "widget_filter_" followed by
        // the widget id.
        SharedPreferences prefs = getSharedPreferences("WIDGET_PREFS", Context.MODE_PRIVATE);
        int type;
        int value;
        boolean locationFilterOnly = false;

        for (int index = 0; index < widgetIds.length; index++) {
            String id = String.valueOf(widgetIds[index]);

            // An id with no stored type gets 6, which no branch handles, so value stays 0 and the
            // badge is hidden.
            type  = idPrefs.getInt(id, 6);
            value = 0;
            locationFilterOnly = intent.getBooleanExtra("locationFilterOnly", false);

            // With "locationFilterOnly" set, type 2 widgets whose list filter contains
            // "locatedwithin" (any case) rerun that filter and count non-note results. Type 2
            // widgets with a filter lacking it are skipped without an update. Every other widget
            // is redrawn with value 0, which hides its badge.
            if (locationFilterOnly) {
                if (type == 2) { // list-specific
                    String listId = prefs.getString("widget_listid_" + id, null);
                    TaskList list = null;
                    if (listId != null)
                        list = (TaskList) app.listCacheA.get(listId);

                    if (list != null) {
                        if (list.filter == null || !list.filter.toLowerCase().contains("locatedwithin")) continue;

                        TaskFilter filter = new TaskFilter(RTMApplication.instance.tasksById, (new SearchQuery(list.filter)).terms, true);
                        ArrayList<Task> results = filter.search(true, false);
                        ArrayList<Task> nonNoteResults = new ArrayList<Task>();

                        for (Task result : results) {
                            if (result == null || result.isNote) {
                                continue;
                            }
                            nonNoteResults.add(result);
                        }

                        value = nonNoteResults.size();
                    }
                }
            } else {
                if (type == 2) { // list-specific
                    String listId = prefs.getString("widget_listid_" + id, null);
                    TaskList list = null;
                    if (listId != null)
                        list = (TaskList) app.listCacheA.get(listId);

                    // Unknown or deleted lists, places and contacts leave value at 0.
                    if (list != null && list.dateDeleted == null) {
                        Integer count = ((HashMap<String, Integer>) countMap.get("lists")).get(listId);
                        if (count != null) {
                            value = count;
                        }
                    }
                } else if (type == 5) { // location-specific
                    String filterId = prefs.getString("widget_locid_" + id, null);
                    Place filter = null;
                    if (filterId != null)
                        filter = (Place) app.filters.get(filterId);

                    if (filter != null && filter.dateDeleted == null) {
                        Integer count = ((HashMap<String, Integer>) countMap.get("locations")).get(filterId);
                        if (count != null) {
                            value = count;
                        }
                    }
                } else if (type == 7) { // contact-specific
                    String contactId = prefs.getString("widget_contactid_" + id, null);
                    Contact contact = null;
                    if (contactId != null)
                        contact = (Contact) app.contactsById.get(contactId);

                    if (contact != null && contact.dateDeleted == null) {
                        Integer count = ((HashMap<String, Integer>) countMap.get("contacts")).get(contactId);
                        if (count != null) {
                            value = count;
                        }
                    }
                } else if (type == 4) { // filter-specific
                    String filterId = prefs.getString("widget_filter_" + id, null);

                    if (filterId != null && app.filterCache.get(filterId) != null) {
                        Integer count = ((HashMap<String, Integer>) countMap.get("tags")).get(filterId);
                        if (count != null) {
                            value = count;
                        }
                    }
                } else if (type == 3) { // all tasks
                    Integer count = ((HashMap<String, Integer>) countMap.get("lists")).get("ALLTASKSID");
                    if (count != null) {
                        value = count;
                    }
                }
            }

            if (value >= 0) {
                // Rebuilds the full view for this id before setting the badge, because
                // updateAppWidget replaces all of the widget's views.
                RemoteViews views = RTMWidget1by1.buildRemoteViews(this, idMap, id, false);

                if (value > 0) {
                    views.setTextViewText(R.id.widget_badge_count, value + "");
                    views.setViewVisibility(R.id.widget_badge_count, View.VISIBLE);
                } else {
                    // A zero count blanks the text and uses INVISIBLE, which keeps the badge's
                    // layout space.
                    views.setTextViewText(R.id.widget_badge_count, " ");
                    views.setViewVisibility(R.id.widget_badge_count, View.INVISIBLE);
                }

                manager.updateAppWidget(widgetIds[index], views);
            }
        }
    }
}
