/*
 * Buckets tasks by a property picked from the sort flags, then returns them flattened bucket by
 * bucket, with one TaskGroup per bucket describing where it sits. getGroupValue reads the property
 * for each task, and groupTasks turns that value into a string key, sorts the keys and lays out
 * the groups. Positions continue from the caller's SpacerState, which groupTasks advances, so
 * passing the same state to successive calls numbers their groups consecutively. The source label
 * map is a static cache filled on first use and shared by every call.
 */
package app.tasks.sort;


import android.content.Context;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.qualedex.AppUtils;
import time.Timestamp;
import app.datetime.OrdinalHolder;
import app.model.Contact;
import app.model.Place;
import app.model.Task;
import app.model.TaskList;
import app.recurrence.SortComparator;
import app.style.ButtonStyleResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public abstract class TaskGrouper {
   public static final HashMap<String, String> sourceLabels = new HashMap<>();
   public static final RTMApplication app = RTMApplication.instance;

   // Positions groupTasks carries on from: a range start, b span count, c sub index; d is the
   // caller's grouping kind.
   public static final class SpacerState {
      public int a, b, c, d;
   }

   /**
    * Sort flags 0 and 1 return the input list itself, adding no groups and leaving spacerState
    * untouched. Any other flag builds a new list, appends to outGroups and advances spacerState,
    * so both must be non-null. A null inTasks yields an empty result with no groups.
    */
   public static ArrayList<Task> groupTasks(int sortFlags, SpacerState spacerState, ArrayList<TaskGroup> outGroups, ArrayList<Task> inTasks) {
      int itemIndex = 0;
      if(sortFlags == 0 || sortFlags == 1) {
         return inTasks;
      } else {
         HashMap<String, ArrayList<Task>> grouped = new HashMap<>(5);
         if(inTasks != null) {
            for(Task task : inTasks) {
               // A null value leaves the key as "", so all tasks lacking the property collect in
               // one group keyed by the empty string.
               Object value = getGroupValue(task, sortFlags);
               String key = "";
               if(value != null) {
                  switch(ButtonStyleResolver.ordinal(sortFlags)) {
                  case 2:
                  case 3:
                  case 9:
                  case 10:
                  case 11:
                  case 14:
                     // Date-like values are keyed by their epoch milliseconds, so each distinct
                     // instant forms its own group.
                     key = String.valueOf(((Timestamp)value).toDate().getTime());
                     break;
                  case 7:
                  case 12:
                     // Zero-padding makes string order match numeric order for non-negative values
                     // up to nine digits: 42 becomes "000000042", which sorts before "000000100".
                     key = String.format("%09d", (Integer)value);
                     break;
                  case 13: {
                     String source = (String)value;
                     // Labels for the task source keys are loaded on first use
                     if(sourceLabels.size() == 0) {
                        Context context = app;
                        sourceLabels.put("alexa", context.getString(R.string.INTERFACE_TASK_SOURCE_ALEXA));
                        sourceLabels.put("android", context.getString(R.string.INTERFACE_TASK_SOURCE_ANDROID));
                        sourceLabels.put("api", context.getString(R.string.INTERFACE_TASK_SOURCE_API));
                        sourceLabels.put("email", context.getString(R.string.INTERFACE_TASK_SOURCE_EMAIL));
                        sourceLabels.put("evernote", context.getString(R.string.INTERFACE_TASK_SOURCE_EVERNOTE));
                        // Several source keys share one label, and the label becomes the key, so
                        // "evernote" and "evernote_yxbj" land in the same group. "web" and "js"
                        // merge the same way.
                        sourceLabels.put("evernote_yxbj", context.getString(R.string.INTERFACE_TASK_SOURCE_EVERNOTE));
                        sourceLabels.put("gcal", context.getString(R.string.INTERFACE_TASK_SOURCE_GCAL));
                        sourceLabels.put("gmail", context.getString(R.string.INTERFACE_TASK_SOURCE_GMAIL));
                        sourceLabels.put("gmailgadget", context.getString(R.string.INTERFACE_TASK_SOURCE_GMAILGADGET));
                        sourceLabels.put("googleassistant", context.getString(R.string.INTERFACE_TASK_SOURCE_GOOGLE_ASSISTANT));
                        sourceLabels.put("igoogle", context.getString(R.string.INTERFACE_TASK_SOURCE_IG));
                        sourceLabels.put("ifttt", context.getString(R.string.INTERFACE_TASK_SOURCE_IFTTT));
                        sourceLabels.put("import", context.getString(R.string.INTERFACE_TASK_SOURCE_IMPORT));
                        sourceLabels.put("ipad", context.getString(R.string.INTERFACE_TASK_SOURCE_IPAD_NATIVE));
                        sourceLabels.put("iphone", context.getString(R.string.INTERFACE_TASK_SOURCE_IPHONE_NATIVE));
                        sourceLabels.put("jott", context.getString(R.string.INTERFACE_TASK_SOURCE_JOTT));
                        sourceLabels.put("milksync-blackberry", context.getString(R.string.INTERFACE_TASK_SOURCE_MILKSYNC_BLACKBERRY));
                        sourceLabels.put("milksync-outlook", context.getString(R.string.INTERFACE_TASK_SOURCE_MILKSYNC_OUTLOOK));
                        sourceLabels.put("milksync-windowsmobile", context.getString(R.string.INTERFACE_TASK_SOURCE_MILKSYNC_WINMOBILE));
                        sourceLabels.put("mobile", context.getString(R.string.INTERFACE_TASK_SOURCE_MOBILE));
                        sourceLabels.put("recurrence", context.getString(R.string.INTERFACE_TASK_SOURCE_RECURRENCE));
                        sourceLabels.put("siri", context.getString(R.string.INTERFACE_TASK_SOURCE_SIRI));
                        sourceLabels.put("twitter", context.getString(R.string.INTERFACE_TASK_SOURCE_TWITTER));
                        sourceLabels.put("watchos", context.getString(R.string.INTERFACE_TASK_SOURCE_WATCHOS));
                        sourceLabels.put("wave", context.getString(R.string.INTERFACE_TASK_SOURCE_WAVE));
                        sourceLabels.put("web", context.getString(R.string.INTERFACE_TASK_SOURCE_JS));
                        sourceLabels.put("zapier", context.getString(R.string.INTERFACE_TASK_SOURCE_ZAPIER));
                        sourceLabels.put("js", context.getString(R.string.INTERFACE_TASK_SOURCE_JS));
                        sourceLabels.put("iphone-native", context.getString(R.string.INTERFACE_TASK_SOURCE_IPHONE_NATIVE));
                        sourceLabels.put("ipad-native", context.getString(R.string.INTERFACE_TASK_SOURCE_IPAD_NATIVE));
                     }

                     String label;
                     // A source missing from the map keeps key "", which puts it in the same group
                     // as tasks with no source.
                     if(sourceLabels.containsKey(source)) {
                        label = sourceLabels.get(source);
                     } else {
                        label = null;
                     }

                     if(label != null) {
                        key = label;
                     }
                     break;
                  }
                  default:
                     // Other kinds use the value's own text, such as a task name, a priority name
                     // or a joined tag string.
                     key = value.toString();
                  }
               }

               if(key != null) {
                  // The first task for a key creates its bucket, and later ones append, so each
                  // bucket keeps input order.
                  ArrayList<Task> items = (ArrayList)grouped.get(key);
                  if(items == null) {
                     items = new ArrayList();
                     items.add(task);
                     grouped.put(key, items);
                  } else {
                     items.add(task);
                  }
               }
            }
         }

         // Groups are ordered by their keys, ignoring case. Tasks inside a group keep
         // their input order.
         ArrayList<String> keys = new ArrayList(grouped.keySet());
         Collections.sort(keys, SortComparator.getInstance());

         ArrayList<Task> result = new ArrayList(inTasks != null ? inTasks.size() : 0);
         for(String groupKey : keys) {
            TaskGroup group = new TaskGroup(groupKey, sortFlags);
            ArrayList<Task> items = grouped.get(groupKey);
            int size = items.size();
            group.count = size;
            // Example starting from a=0, b=0, c=0 with groups of 2 and 3 tasks. The first group
            // gets range 0 to 2, sub and span index 0, and filter 0 to 1, leaving a=3, b=1, c=1.
            // The second gets range 3 to 6, index 1, and filter 2 to 4, leaving a=7, b=2, c=2. The
            // range is exclusive at its end, and each group takes one extra position beyond its
            // tasks.
            int rangeStart = spacerState.a;
            group.rangeStart = rangeStart;
            group.rangeEnd = rangeStart + size;
            int subIndex = group.subIndex = spacerState.c;
            int spanCount = group.spanCount = spacerState.b;
            // Filter positions count only this call's tasks from 0, with an inclusive end, so they
            // index into the returned list.
            group.filterStart = itemIndex;
            itemIndex += size;
            group.filterEnd = itemIndex - 1;
            spacerState.c = subIndex + 1;
            spacerState.b = spanCount + 1;
            spacerState.a = size + 1 + rangeStart;
            outGroups.add(group);
            result.addAll(items);
         }

         return result;
      }
   }

   /**
    * Returns the grouping property chosen by ordinal(sortFlags), or null when the ordinal matches
    * no case or a lookup misses. The types must match the casts in groupTasks: a Timestamp for 2,
    * 3, 9, 10, 11 and 14, an Integer for 7 and 12, and a String for 13.
    */
   public static Object getGroupValue(Task task, int sortFlags) {
      switch(ButtonStyleResolver.ordinal(sortFlags)) {
      case 1:
         return task.name;
      case 2:
         return task.dueDate;
      case 3:
         return task.startDate;
      case 4:
         return task.priorityName;
      case 5:
         // Tags are looked up by series id, then sorted and joined, so {"b", "a"} gives "a, b". A
         // missing or empty tag map gives null, which places the task in the "" group.
         HashMap<String, String> tags = (HashMap)app.attributesByListId.get(task.seriesId);
         Object value;
         if(tags != null && tags.size() > 0) {
            ArrayList<String> tagList = new ArrayList(tags.keySet());
            Collections.sort(tagList, SortComparator.getInstance());
            value = AppUtils.joinCollection(tagList, ", ");
         } else {
            value = null;
         }

         return value;
      case 6:
         // Resolves the list by listId and uses its name; an unknown list gives null.
         TaskList list = (TaskList)app.listCacheA.get(task.listId);
         return list != null?list.getName():null;
      case 7:
         return OrdinalHolder.INSTANCE.parseDuration(task.locationName);
      case 8:
         // Takes two lookups: series id to place id, then place id to Place. A miss at either step
         // returns null.
         String placeId = (String)app.listCacheC.get(task.seriesId);
         String placeName = null;
         if(placeId != null) {
            Place place = (Place)app.filters.get(placeId);
            if(place != null) {
               placeName = place.name;
            }
         }

         return placeName;
      case 9:
         return task.completedAt;
      case 10:
         return task.postponedAt;
      case 11:
         return task.reminderTime;
      case 12:
         return task.order;
      case 13:
         return task.recurrence;
      case 14:
         return task.updatedAt;
      case 15:
         // Contacts are looked up with the task's repeatRule as the key; an unknown key gives
         // null.
         Contact contact = (Contact)app.contactsById.get(task.repeatRule);
         return contact != null?contact.getName():null;
      default:
         return null;
      }
   }
}
