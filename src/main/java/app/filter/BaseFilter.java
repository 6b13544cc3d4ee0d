package app.filter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import app.model.Contact;
import app.model.ItemBase;
import app.model.Place;
import app.model.TagProperty;
import app.model.Task;
import app.qualedex.ItemMap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A filter over a map of tasks by id, which subclasses define through matches. Also the filter-type
 * names of items, as stored in favorites, and marker-styled text.
 */
public abstract class BaseFilter {
   public final ItemMap tasks;

   public BaseFilter(ItemMap tasks) {
      this.tasks = tasks;
   }

   public abstract boolean matches(Task task);

   /**
    * The matching tasks, in map order, completed ones too (the in-app search lists them apart).
    * Deleted tasks (reminderTime holds date_deleted) never match. The second flag, set by the
    * searches on background threads (ListLoaderTask, SmartListCounter), changes no result. topmostOnly
    * drops a subtask when its parent, or any ancestor, is in the result too, so a matching subtree
    * appears once, at its topmost match, the way lists and badges count tasks.
    */
   public ArrayList search(boolean topmostOnly, boolean background) {
      ArrayList found = new ArrayList();
      HashMap ids = new HashMap();
      for (Object value : tasks.values()) {
         Task task = (Task) value;
         if (task == null || task.reminderTime != null || !matches(task)) continue;
         found.add(task);
         ids.put(task.taskId, task);
      }
      if (topmostOnly) {
         for (int i = found.size() - 1; i >= 0; i--) {
            Task parent = (Task) found.get(i);
            while (parent.parentTaskId != null && (parent = (Task) tasks.get(parent.parentTaskId)) != null) {
               if (ids.containsKey(parent.taskId)) {
                  found.remove(i);
                  break;
               }
            }
         }
      }
      return found;
   }

   /**
    * What a task list shows: every match, completed ones too, each subtree at its topmost match.
    */
   public final ArrayList getTasksWithParents() {
      return search(true, false);
   }

   /**
    * The favorite type of an index path type, the inverse of SidebarAdapter.typeForName; null for
    * the other types.
    */
   public static String typeName(int type) {
      switch (type) {
         case 2: return "list";
         case 3: return "tag";
         case 4: return "location";
         case 9: return "contact";
         default: return null;
      }
   }

   /**
    * The favorite type of an item: "location", "contact", "tag", and "list" for lists and the
    * fixed views.
    */
   public static String keyFor(ItemBase item) {
      if (item instanceof Place) return "location";
      if (item instanceof Contact) return "contact";
      if (item instanceof TagProperty) return "tag";
      return "list";
   }

   /**
    * Drops each "{START_tag}" and "{END_tag}" marker pair and gives the text between them the
    * typeface style (for example Typeface.BOLD). An unclosed marker runs to the end.
    */
   public static SpannableString spanMarked(int style, String text, String tag) {
      String start = "{START_" + tag + "}";
      String end = "{END_" + tag + "}";
      StringBuilder sb = new StringBuilder(text);
      ArrayList<int[]> ranges = new ArrayList<>();
      int from;
      while ((from = sb.indexOf(start)) != -1) {
         sb.delete(from, from + start.length());
         int to = sb.indexOf(end, from);
         if (to == -1) {
            to = sb.length();
         } else {
            sb.delete(to, to + end.length());
         }
         ranges.add(new int[]{from, to});
      }
      SpannableString span = new SpannableString(sb.toString());
      for (int[] range : ranges) {
         span.setSpan(new StyleSpan(style), range[0], Math.min(range[1], span.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      return span;
   }

   /**
    * Text with HTML style tags (for example "<b>") as styled text.
    */
   public static CharSequence toStyledText(String text) {
      return android.text.Html.fromHtml(text);
   }
}
