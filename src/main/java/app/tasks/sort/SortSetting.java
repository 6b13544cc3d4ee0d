/*
 * Represents a sort setting as a SmartList row, created empty or from a database Cursor, and turns
 * it into a display label. Ids listed in validKeys are preset sorts whose labels come from string
 * resources. Any other id gets a label assembled from its sortOrders and groupMode. remapKey
 * translates a key string on its own, without needing an instance.
 */
package app.tasks.sort;

import android.database.Cursor;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import java.util.HashMap;

import app.model.SmartList;

public final class SortSetting extends SmartList {
   public static final RTMApplication app;
   public static final HashMap<String, String> validKeys;

   static {
      app = RTMApplication.instance;
      // Each key maps to itself. Only presence matters, and hasKnownKey is what checks it.
      validKeys = new HashMap(10);
      validKeys.put("1", "1");
      validKeys.put("2", "2");
      validKeys.put("3", "3");
      validKeys.put("4", "4");
      validKeys.put("5", "5");
      validKeys.put("6", "6");
      validKeys.put("7", "7");
      validKeys.put("8", "8");
      validKeys.put("9", "9");
      validKeys.put("10", "10");
   }

   public SortSetting() {
   }

   public SortSetting(Cursor cursor) {
      super(cursor);
   }

   /**
    * Only four inputs change: "0" becomes "2", "1" becomes "3", "2" becomes "1", and "4" stays
    * "4". Any other key, such as "7", is returned as given. A null key throws NullPointerException
    * at the first equals.
    */
   public static String remapKey(String key) {
      if(key.equals("0")) {
         key = "2";
      } else if(key.equals("1")) {
         key = "3";
      } else if(key.equals("2")) {
         key = "1";
      } else if(key.equals("4")) {
         key = "4";
      }

      return key;
   }

   public final boolean hasKnownKey() {
      // A null id counts as unknown, so toString builds a custom label instead of a preset one.
      return this.id != null && validKeys.get(this.id) != null;
   }

   @Override
   public final String toString() {
      String label;
      if(this.hasKnownKey()) {
         // Preset ids share labels in pairs: 3 and 10 give due date, 1 and 8 give task name, 2 and
         // 9 give priority, and 4 gives drag and drop. Ids 5, 6 and 7 fall through to "N/A".
         if(!this.id.equals("3") && !this.id.equals("10")) {
            if(!this.id.equals("1") && !this.id.equals("8")) {
               if(!this.id.equals("2") && !this.id.equals("9")) {
                  if(this.id.equals("4")) {
                     label = app.getResources().getString(R.string.TASKS_DRAG_DROP);
                  } else {
                     label = "N/A";
                  }
               } else {
                  label = app.getResources().getString(R.string.TASKS_PRIORITY);
               }
            } else {
               label = app.getResources().getString(R.string.TASKS_TASK_NAME);
            }
         } else {
            label = app.getResources().getString(R.string.TASKS_DUE_DATE);
         }
      } else {
         StringBuilder sb = new StringBuilder();

         // Joins the sort options with ", ", so three options give "A, B, C". An empty list yields
         // an empty string inside the format.
         for(int i = 0; i < this.sortOrders.size(); ++i) {
            sb.append(((SortOption)this.sortOrders.get(i)).toString());
            if(i != this.sortOrders.size() - 1) {
               sb.append(", ");
            }
         }

         // groupMode 1 adds no grouping phrase. Any other value is named through
         // SortOption.propertyLabel and filled into the second placeholder.
         if(this.groupMode == 1) {
            label = String.format(app.getResources().getString(R.string.TASKS_SORT_BY), new Object[]{sb.toString()});
         } else {
            label = String.format(app.getResources().getString(R.string.TASKS_SORT_BY_GROUP_BY), new Object[]{sb.toString(), SortOption.propertyLabel(this.groupMode)});
         }
      }

      return label;
   }
}
