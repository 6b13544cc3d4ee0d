package app.filter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import app.model.Contact;
import app.model.ItemBase;
import app.model.Place;
import app.model.TagProperty;

import java.util.ArrayList;

/**
 * Filter-type names of items, as stored in favorites, and marker-styled text.
 */
public final class BaseFilter {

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
         span.setSpan(new StyleSpan(style), range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
