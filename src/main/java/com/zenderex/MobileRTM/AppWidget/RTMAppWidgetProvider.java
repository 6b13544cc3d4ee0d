/*
 * Builds the PendingIntents that widget buttons and list rows fire: the go-pro screen, the
 * launcher's dashboard, or the widget launcher opened on a list id or on a filter string with a
 * sort order. The list provider chooses one per widget type, and each smart variant adds the
 * SMART_ADD extra. This class's own onUpdate does nothing, so it never draws widgets bound to it.
 */
package com.zenderex.MobileRTM.AppWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenderex.MobileRTM.Activities.RTMGoProActivity;
import com.zenderex.MobileRTM.Activities.RTMLauncher;
import com.zenderex.MobileRTM.Launchers.RTMWidgetLauncher;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

public class RTMAppWidgetProvider extends AppWidgetProvider
{

   /**
    * Empty, so update broadcasts for this provider leave its widgets as they are.
    */
   @Override
   public final void onUpdate( Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds )
   {
   }

   /**
    * Request code 0 and no data, so every call yields the same PendingIntent.
    */
   public static PendingIntent goProIntent( final Context context )
   {
      Intent pv = new Intent( context, RTMGoProActivity.class );
      pv.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
      return PendingIntent.getActivity( context, 0, pv, PendingIntent.FLAG_IMMUTABLE );
   }

   public static PendingIntent dashboardIntent( final Context context )
   {
      Intent pv = new Intent( context, RTMLauncher.class );
      pv.setAction( "RTMWidgetLaunch" );
      pv.putExtra( "widgetType", 19 );
      pv.putExtra( "widgetVersion", 1 );
      pv.setData( Uri.fromParts( "content", "dashboard", null ) );
      pv.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
      // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent instead of
      // keeping the stale ones.
      return PendingIntent.getActivity( context, 0, pv, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
   }

   public static PendingIntent listIntent( final RTMApplication context, final String listId, final boolean smart )
   {
      Intent pv = new Intent( context, RTMWidgetLauncher.class );
      pv.setAction( "RTMWidgetLaunch" );
      pv.putExtra( "widgetType", 13 );
      pv.putExtra( "widgetVersion", 1 );
      pv.putExtra( "id", listId );
      pv.putExtra( "type", 13 );
      pv.putExtra( "is_launch", true );
      pv.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
      // PendingIntents match on action and data but not on extras, so each list and each smart
      // variant gets its own URI. List "L1" uses content:L1 and content:L1smart, and two lists
      // never overwrite each other's intent.
      Uri uri = (smart) ? Uri.fromParts( "content", listId + "smart", null ) : Uri.fromParts( "content", listId, null );
      pv.setData( uri );
      if ( smart )
         pv.putExtra( "SMART_ADD", true );
      return PendingIntent.getActivity( context, 0, pv, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
   }

   public static PendingIntent weekIntent( final RTMApplication context, final boolean smart )
   {
      // Sent to the widget launcher as the filterstring extra, with type 12 and id "week".
      final String weekFilter = "((status:incomplete AND dueBefore:\"7 days\") OR (status:completed AND completedwithin:\"1 week of today\")) AND NOT (isGiven:t AND NOT givenTo:me)";
      Intent pv = buildFilterIntent( context, "week", weekFilter, 12 );
      Uri uri = (smart) ? Uri.fromParts( "content", "weeksmart", null ) : Uri.fromParts( "content", "week", null );
      pv.setData( uri );
      if ( smart )
         pv.putExtra( "SMART_ADD", true );
      return PendingIntent.getActivity( context, 0, pv, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
   }

   public static PendingIntent todayIntent( final RTMApplication context, final boolean smart )
   {
      final String todayFilter = "((status:incomplete AND duebefore:tomorrow) OR (status:completed AND completed:today)) AND NOT (isGiven:t AND NOT givenTo:me)";
      Intent pv = buildFilterIntent( context, "today", todayFilter, 10 );
      pv.putExtra( "TITLE_TYPE", 15 );
      pv.putExtra( "TITLE_EXTRA", 0 );
      Uri uri = (smart) ? Uri.fromParts( "content", "todaysmart", null ) : Uri.fromParts( "content", "today", null );
      pv.setData( uri );
      if ( smart )
         pv.putExtra( "SMART_ADD", true );
      return PendingIntent.getActivity( context, 0, pv, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
   }

   public static PendingIntent allTasksIntent( final RTMApplication context, final boolean smart )
   {
      // An empty filter with type 0; the title extras name the all-tasks string.
      final String allTasksFilter = "";
      Intent pv = buildFilterIntent( context, "ALLTASKSID", allTasksFilter, 0 );
      pv.putExtra( "TITLE_TYPE", 13 );
      pv.putExtra( "TITLE_EXTRA", R.string.GENERAL_ALL_TASKS );
      Uri uri = (smart) ? Uri.fromParts( "content", "ALLTASKSIDsmart", null ) : Uri.fromParts( "content", "ALLTASKSID", null );
      pv.setData( uri );
      if ( smart )
         pv.putExtra( "SMART_ADD", true );
      return PendingIntent.getActivity( context, 0, pv, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
   }

   /**
    * Shared base for filter views: the widget launcher component, the launch action and the
    * extras. Callers add the data URI and the smart-add flag. The sort order preference is stored
    * as a string and parsed, so a non-numeric value throws NumberFormatException.
    */
   public static Intent buildFilterIntent( final RTMApplication context, final String listId, final String filterString,
           final int type )
   {
      Intent pv = new Intent( context, RTMWidgetLauncher.class );
      pv.setAction( "RTMWidgetLaunch" );
      pv.putExtra( "widgetType", 13 );
      pv.putExtra( "widgetVersion", 1 );
      int sortOrder = Integer.parseInt( (String) RTMApplication.instance.getPreference( "0", "set.tasks.sortorder" ) );
      pv.putExtra("filterstring", filterString);
      pv.putExtra( "sortorder", sortOrder );
      pv.putExtra( "type", type );
      pv.putExtra( "id", listId );
      return pv;
   }
}
