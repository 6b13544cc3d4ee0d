/*
 * Compares either tasks or task contexts, depending on kind. Kinds 0 and 1 sort tasks into
 * numbered time ranges, by postponed time and by due date respectively, using seven bounds from
 * the long[] in bounds, and pass ties within a range to the SortComparator held in source. Any
 * other kind compares TaskContext items by the names resolved for their ids when the list
 * constructor built the source map. The int constructor leaves source and bounds null, so callers
 * must assign both before comparing with kind 0 or 1.
 */
package app.tasks.sort;

import com.zenderex.MobileRTM.RTMApplication;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import app.model.ItemBase;
import app.model.Task;
import app.model.TaskContext;
import app.model.TitledRow;

public final class TaskComparator implements Comparator {
   public final int kind;
   public Object source;
   public Object bounds;

   public TaskComparator(int kind) {
      this.kind = kind;
      this.bounds = null;
      this.source = null;
   }

   /**
    * Resolves every context to a named item up front, using the application cache that matches its
    * type; a tag needs no lookup and gets a row named after the tag itself. A lookup that finds
    * nothing stores null, which compare treats as unresolved.
    */
   public TaskComparator(ArrayList<TaskContext> contexts) {
      this.kind = 2;
      // bounds holds the application only for these lookups; the name comparison never reads it.
      this.bounds = RTMApplication.instance;
      this.source = new HashMap(contexts.size());
      for(TaskContext ctx : contexts) {
         if(ctx.ctxType.equals("list")) {
            ((HashMap)this.source).put(ctx.id, ((RTMApplication)this.bounds).listCacheA.get(ctx.ctxId));
         } else if(ctx.ctxType.equals("location")) {
            ((HashMap)this.source).put(ctx.id, ((RTMApplication)this.bounds).filters.get(ctx.ctxId));
         } else if(ctx.ctxType.equals("contact")) {
            ((HashMap)this.source).put(ctx.id, ((RTMApplication)this.bounds).contactsById.get(ctx.ctxId));
         } else if(ctx.ctxType.equals("tag")) {
            ((HashMap)this.source).put(ctx.id, new TitledRow(ctx.ctxId, ctx.ctxId));
         } else {
            ((HashMap)this.source).put(ctx.id, ((RTMApplication)this.bounds).getSmartListOrGroup(ctx.ctxId));
         }
      }
   }

   @Override
   public int compare(Object obj1, Object obj2) {
      int n1 = 0;
      int n2 = 0;
      int value;
      long time1;
      long time2;
      switch(this.kind) {
      case 0:
         Task task1 = (Task)obj1;
         Task task2 = (Task)obj2;
         time1 = 0L;
         time2 = 0L;
         // A null postponed time counts as 0.
         if(task1.postponedAt != null) {
            time1 = task1.postponedAt.millis;
         }

         if(task2.postponedAt != null) {
            time2 = task2.postponedAt.millis;
         }

         if(time1 == time2) {
            // Equal times skip bucketing entirely.
            value = ((SortComparator)this.source).compare(task1, task2);
         } else {
            // Bucket each time by the descending range bounds it falls under
            long[] bounds = (long[])this.bounds;
            // Bounds must run downward: bucket n holds times above bounds[n] and at most
            // bounds[0]. Example with bounds 100, 80, 50: 90 falls in bucket 1 and 60 in bucket 2,
            // while 120 falls in no range, keeps 0 and sorts before bucket 1.
            if(time1 <= bounds[0] && time1 > bounds[1]) {
               n1 = 1;
            } else if(time1 <= bounds[0] && time1 > bounds[2]) {
               n1 = 2;
            } else if(time1 <= bounds[0] && time1 > bounds[3]) {
               n1 = 3;
            } else if(time1 <= bounds[0] && time1 > bounds[4]) {
               n1 = 4;
            } else if(time1 <= bounds[0] && time1 > bounds[5]) {
               n1 = 5;
            } else if(time1 <= bounds[0] && time1 > bounds[6]) {
               n1 = 6;
            }

            if(time2 <= bounds[0] && time2 > bounds[1]) {
               n2 = 1;
            } else if(time2 <= bounds[0] && time2 > bounds[2]) {
               n2 = 2;
            } else if(time2 <= bounds[0] && time2 > bounds[3]) {
               n2 = 3;
            } else if(time2 <= bounds[0] && time2 > bounds[4]) {
               n2 = 4;
            } else if(time2 <= bounds[0] && time2 > bounds[5]) {
               n2 = 5;
            } else if(time2 <= bounds[0] && time2 > bounds[6]) {
               n2 = 6;
            }

            if(n1 < n2) {
               value = -1;
            } else if(n1 > n2) {
               value = 1;
            } else {
               value = ((SortComparator)this.source).compare(task1, task2);
            }
         }

         return value;
      case 1:
         Task first = (Task)obj1;
         Task second = (Task)obj2;
         long date1 = 0L;
         long date2 = 0L;
         boolean undatedTask1 = false;
         boolean undatedTask2 = false;
         int result = 0;
         if(first.dueDate != null) {
            date1 = first.dueDate.millis;
         } else {
            undatedTask1 = true;
         }

         if(second.dueDate != null) {
            date2 = second.dueDate.millis;
         } else {
            undatedTask2 = true;
         }

         // Dated tasks sort before undated ones, and two undated tasks return 0 with no tie-break.
         if(!undatedTask1 && !undatedTask2) {
            if(date1 == date2) {
               value = ((SortComparator)this.source).compare(first, second);
            } else {
               // Bucket each date by the ascending range bounds it falls under
               long[] boundary = (long[])this.bounds;
               int codeTask1 = 0;
               int code = 0;
               // Bounds must run upward: bucket n holds dates from boundary[n-1] up to but not
               // including boundary[n]. Example with bounds 0, 10, 20: 5 falls in bucket 1 and 15
               // in bucket 2, while a date below boundary[0] keeps 0 and sorts first.
               if(date1 >= boundary[0]) {
                  if(date1 < boundary[1]) {
                     codeTask1 = 1;
                  } else if(date1 < boundary[2]) {
                     codeTask1 = 2;
                  } else if(date1 < boundary[3]) {
                     codeTask1 = 3;
                  } else if(date1 < boundary[4]) {
                     codeTask1 = 4;
                  } else if(date1 < boundary[5]) {
                     codeTask1 = 5;
                  } else if(date1 < boundary[6]) {
                     codeTask1 = 6;
                  }
               }

               if(date2 >= boundary[0]) {
                  if(date2 < boundary[1]) {
                     code = 1;
                  } else if(date2 < boundary[2]) {
                     code = 2;
                  } else if(date2 < boundary[3]) {
                     code = 3;
                  } else if(date2 < boundary[4]) {
                     code = 4;
                  } else if(date2 < boundary[5]) {
                     code = 5;
                  } else if(date2 < boundary[6]) {
                     code = 6;
                  }
               }

               // The lower bucket sorts first; dates in the same bucket defer to the
               // SortComparator.
               if(codeTask1 < code) {
                  result = -1;
               } else if(codeTask1 > code) {
                  result = 1;
               } else {
                  result = ((SortComparator)this.source).compare(first, second);
               }
            }

            value = result;
         } else if(undatedTask1 != undatedTask2) {
            value = undatedTask1 ? 1 : -1;
         } else {
            value = result;
         }

         return value;
      default:
         TaskContext item1 = (TaskContext)obj1;
         TaskContext item2 = (TaskContext)obj2;
         HashMap<String, ItemBase> source = (HashMap)this.source;
         ItemBase obj1result = source.get(item1.id);
         ItemBase obj2result = source.get(item2.id);
         // Resolved items are ordered by name ignoring case, with id as the tie-break. Resolved
         // items come before unresolved ones, and two unresolved items fall back to id order.
         if(obj1result != null && obj2result != null) {
            value = obj1result.getName().compareToIgnoreCase(obj2result.getName());
            if(value == 0) {
               value = item1.id.compareTo(item2.id);
            }
         } else if(obj1result == null) {
            value = obj2result == null ? item1.id.compareTo(item2.id) : 1;
         } else {
            value = -1;
         }

         return value;
      }
   }
}
