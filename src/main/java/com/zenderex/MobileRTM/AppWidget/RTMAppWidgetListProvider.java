/*
 * Maintains the home-screen list widgets. Per-widget settings live in the WIDGET_LIST_PREFS file:
 * a validity flag, a type, a size, and an optional list id and filter, plus a reverse set per list
 * of the widget ids that use it. Static helpers gather widget ids and send an
 * ACTION_APPWIDGET_UPDATE broadcast to this class with an options Bundle. onReceive first migrates
 * legacy settings once, then stores that Bundle in widgetOptions and lets the framework dispatch
 * to onUpdate. onUpdate uses those options to remap list ids, choose between lockout and normal
 * content, and decide which widgets reload list data from RTMWidgetListRemoteService. onDeleted
 * and onRestored drop or move the per-widget keys.
 */
package com.zenderex.MobileRTM.AppWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import com.zenderex.MobileRTM.Activities.RTMLauncher;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.qualedex.AppUtils;
import app.qualedex.ItemMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import database.DatabaseHolder;
import database.DatabaseOperationController;
import database.RtmDatabaseHelper;

import app.model.TaskList;

import time.Timestamp;

import com.fasterxml.jackson.databind.ObjectMapper;

public class RTMAppWidgetListProvider extends AppWidgetProvider
{
   public static final int LEGACY_WIDGET_TYPE = 0;

   /**
    * Set by onReceive from the broadcast's "widgetOptions" extra and read by onUpdate during the
    * same dispatch; null means a plain update with no remap, lockout or location-only request.
    */
   public Bundle widgetOptions = null;
   
   /**
    * Adds widgetId to the reverse set stored under widget_listidtoid_<listId>, reading the current
    * set from prefs and writing through editor, so the caller must commit. Being a set, it ignores
    * duplicates: adding "7" to {"5"} gives {"5","7"}, and adding "7" again changes nothing.
    */
   public static void addListMapping( SharedPreferences prefs, SharedPreferences.Editor editor, String listId, String widgetId )
   {
      Set<String> ids = prefs.getStringSet("widget_listidtoid_" + listId, null);

      if ( ids == null )
         ids = new HashSet<String>( 1 );

      ids.add( widgetId );

      editor.putStringSet( "widget_listidtoid_" + listId, ids );
   }
   
   /**
    * Unboxes in list order and turns null elements into 0; for example [3, null, 9] becomes [3, 0,
    * 9], and an empty list gives an empty array.
    */
   public static int[] toIntArray( ArrayList<Integer> list )
   {
      final int N = list.size();
      final int[] ret = new int[N];
      final Iterator<Integer> iterator = list.iterator();
      for( int i = 0; i < N; ++i )
      {
         final Integer val = iterator.next();
         ret[i] = val != null ? val : 0;
      }
      return ret;
   }

   /**
    * A null Bundle is replaced by an empty one, which onUpdate treats the same as no options,
    * because every flag it reads there defaults to false.
    */
   public static void sendUpdateBroadcast( Context context, Bundle widgetOptions, final int[] appWidgetIds )
   {
      if ( widgetOptions == null )
         widgetOptions = new Bundle();
      
      // The explicit component means this provider's onReceive and onUpdate handle every id
      // passed, including ids that belong to the other widget provider classes.
      final Intent intent = new Intent( AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, RTMAppWidgetListProvider.class );
      intent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds );
      intent.putExtra( "widgetOptions", widgetOptions );
      context.sendBroadcast( intent );
   }

   /**
    * Redraws only this provider's widgets whose stored widget_type_<id> equals widgetType; a
    * widget with no stored type reads as -1 and so never matches a real type.
    */
   static public void updateWidgetsOfType(Context context, int widgetType)
   {
      final AppWidgetManager widgetManager = AppWidgetManager.getInstance( context );
      final ComponentName listWidget = new ComponentName( context.getPackageName(), RTMAppWidgetListProvider.class.getName() );

      final int[] appWidgetIds = widgetManager.getAppWidgetIds(listWidget );
      ArrayList<Integer> widgetIds = new ArrayList<Integer>() ;
      final SharedPreferences listPrefs = context.getSharedPreferences( "WIDGET_LIST_PREFS", Context.MODE_PRIVATE );

      for (int i = 0; i < appWidgetIds.length; ++i)
      {
         String idStr = String.valueOf( appWidgetIds[i] );
         int type = listPrefs.getInt( "widget_type_" + idStr, -1 );
         if ( type == widgetType )
            widgetIds.add( appWidgetIds[i] );
      }

      final int[] widgetArray = toIntArray( widgetIds );      
      // Null options make this a full update, so the matching widgets also reload their list data.
      sendUpdateBroadcast( context, null, widgetArray );      
   }
    
   /**
    * Collects the ids of five widget provider classes into one array and broadcasts it, with the
    * given options, to this provider.
    */
   public static void updateAllWidgets( Context context, Bundle widgetOptions )
   {
      final AppWidgetManager widgetManager = AppWidgetManager.getInstance( context );

      final ArrayList<int[]> allIds = new ArrayList<int[]>(); 
      
      final ComponentName listWidget = new ComponentName( context.getPackageName(), RTMAppWidgetListProvider.class.getName() );
      allIds.add( widgetManager.getAppWidgetIds(listWidget ) );
      
      final ComponentName listWidgetCompact = new ComponentName( context.getPackageName(), RTMAppWidgetListCompactProvider.class.getName() );
      allIds.add( widgetManager.getAppWidgetIds(listWidgetCompact ) );

      final ComponentName singleListWidget = new ComponentName( context.getPackageName(), RTMWidget2by2.class.getName() );
      allIds.add( widgetManager.getAppWidgetIds(singleListWidget ) );

      final ComponentName singleListWidget4x3 = new ComponentName( context.getPackageName(), RTMWidget3by3.class.getName() );
      allIds.add( widgetManager.getAppWidgetIds(singleListWidget4x3 ) );

      final ComponentName singleListWidget4x4 = new ComponentName( context.getPackageName(), RTMWidget4by4.class.getName() );
      allIds.add( widgetManager.getAppWidgetIds(singleListWidget4x4 ) );

      ObjectMapper defaultStyle = AppUtils.mapper;

      int newlen = 0;
      // The total length counts only non-null, non-empty arrays.
      for(int[] i : allIds) { if ( (i != null) && (i.length > 0) ) newlen += i.length; }

      // copyOf pads the first array with zeros up to the total, and the loop then fills in from
      // copyPos. Example: arrays [4,5], [] and [9] give newlen 3, start as [4,5,0] with copyPos 2,
      // and end as [4,5,9].
      final int[] appWidgetIds = Arrays.copyOf( allIds.get( 0 ), newlen );
      int copyPos = allIds.get( 0 ).length;
      
      for(int i = 1; i < allIds.size(); ++i)
      {
         int[] src = allIds.get( i );
         if ( (src != null) && (src.length > 0) )
         {
            System.arraycopy( src, 0, appWidgetIds, copyPos, src.length );
            copyPos += src.length;
         }
      }
      
      sendUpdateBroadcast( context, widgetOptions, appWidgetIds );
   }

   /**
    * Before normal dispatch, runs a one-time migration of legacy widget settings, guarded by the
    * hasConvertedLegacy flag in WIDGET_PREFS.
    */
   @Override
   public final void onReceive( Context context, Intent intent )
   {
      final SharedPreferences widgetPrefs = context.getSharedPreferences( "WIDGET_PREFS", Context.MODE_PRIVATE );
      
      if ( !widgetPrefs.getBoolean( "hasConvertedLegacy", false ) )
      {
         final SharedPreferences oldPrefs = context.getSharedPreferences( "WIDGET_ID_PREFS", Context.MODE_PRIVATE );

         final SharedPreferences.Editor listEditor = context.getSharedPreferences( "WIDGET_LIST_PREFS", Context.MODE_PRIVATE ).edit();
         final SharedPreferences.Editor managerEditor = widgetPrefs.edit();
         
         final SharedPreferences.Editor oldPrefsEditor = oldPrefs.edit();
         
         // Each key in the old file is a widget id, and its int value is that widget's type.
         for(String widgetId : oldPrefs.getAll().keySet())
         {
            int widgetSize = widgetPrefs.getInt( "widget_size_" + widgetId, 0 );
            
            // Only widgets with a legacy size of 1, 2 or 5 are moved; all others keep their old
            // entries.
            if ( (widgetSize == 1) || (widgetSize == 2) 
                  || (widgetSize == 5) )
            {
               int type = oldPrefs.getInt( widgetId, 0 );
               String filter = widgetPrefs.getString("widget_filter_" + widgetId, null);
               String listId = widgetPrefs.getString("widget_listid_" + widgetId, null);
               
               listEditor.putBoolean( "widget_id_" + widgetId, true );
               listEditor.putInt( "widget_type_" + widgetId, type );
               
               int newSize;
               // Legacy size 1 becomes size 6; sizes 2 and 5 both become size 4.
               switch ( widgetSize )
               {
                  case 1:
                     newSize = 6;
                     break;
                  default:
                     newSize = 4;
                     break;
               }

               listEditor.putInt( "widget_size_" + widgetId, newSize );
               if ( filter != null )
                  listEditor.putString( "widget_filter_" + widgetId, filter );

               if ( listId != null )
               {
                  listEditor.putString( "widget_listid_" + widgetId, listId );

                  final SharedPreferences listPrefs = RTMApplication.instance.getSharedPreferences( "WIDGET_LIST_PREFS", Context.MODE_PRIVATE );
                  if ( listPrefs != null )
                  {
                     // Committing right after each mapping lets the next widget's addListMapping
                     // read this one back. So two widgets on the same list both end up in the set,
                     // instead of the second write replacing the first.
                     addListMapping( listPrefs, listEditor, listId, widgetId );
                     listEditor.commit();
                  }
               }
               
               // Old keys are cleared only for widgets that were migrated; managerEditor drops
               // their filter, list id and type keys from WIDGET_PREFS.
               oldPrefsEditor.remove( widgetId );

               managerEditor.remove( "widget_filter_" + widgetId );
               managerEditor.remove( "widget_listid_" + widgetId );
               managerEditor.remove( "widget_type_" + widgetId );
               
            }
         }
         managerEditor.putBoolean( "hasConvertedLegacy", true );
         // commit() writes synchronously. The flag is saved before the old-file removals and the
         // remaining new list settings.
         managerEditor.commit();
         oldPrefsEditor.commit();

         listEditor.commit();
      }

      // Reset first, so a broadcast without options never reuses options that an earlier broadcast
      // stored on this instance.
      widgetOptions = null;
      if ( intent != null )
         widgetOptions = intent.getBundleExtra( "widgetOptions" );
      
      // The framework's dispatch then calls onUpdate, onDeleted or onRestored, which read the
      // widgetOptions just stored.
      super.onReceive( context, intent );
   }
   
   /**
    * Applies any pending list-id remap and blanks widgets that have no settings. It then rebuilds
    * the RemoteViews of each configured widget and, when needed, tells its list to reload.
    */
   @Override
   public final void onUpdate( Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds )
   {
      if ( widgetOptions != null )
      {
         if ( widgetOptions.getBoolean( "listsUpdateOnly" ) )
         {
            final ArrayList<String> changeIds = widgetOptions.getStringArrayList( "remappedListArray" );
            // remappedListArray is a flat list of (from, to) pairs: ["A","B","C","D"] moves the
            // widgets on A to B and those on C to D. A list that is odd in length or too short is
            // ignored as a whole.
            if ( (changeIds != null) && (changeIds.size() >= 2) && ( changeIds.size() % 2 == 0 ) )
            {
               final SharedPreferences listPrefs = context.getSharedPreferences( "WIDGET_LIST_PREFS", Context.MODE_PRIVATE );
               SharedPreferences.Editor editor = listPrefs.edit();
               for( int i = 0, j = 1; i < changeIds.size(); i += 2, j += 2 )
               {
                  String fromListId = changeIds.get( i );
                  String toListId = changeIds.get( j );
                  
                  Set<String> widgetIds = listPrefs.getStringSet( "widget_listidtoid_" + fromListId, null );
                  if ( widgetIds != null )
                  {
                     // The moved set replaces any set already stored under the target id, and each
                     // widget's own list id is rewritten to match.
                     editor.putStringSet( "widget_listidtoid_" + toListId, widgetIds );
                     editor.remove( "widget_listidtoid_" + fromListId );
                     for( String id : widgetIds )
                        editor.putString( "widget_listid_" + id, toListId );
                  }
                  // Committing after each pair lets a later pair see the earlier move, so
                  // ["A","B","B","C"] carries A's widgets on to C.
                  editor.commit();
               }
            }
         }
      }
      
      final ArrayList<Integer> validWidgetIds = new ArrayList<Integer>();
      
      final SharedPreferences listPrefs = context.getSharedPreferences( "WIDGET_LIST_PREFS", Context.MODE_PRIVATE );
      
      for ( int i = 0; i < appWidgetIds.length; ++i )
      {
         int appWidgetId = appWidgetIds[i];

         // Only widgets flagged under widget_id_<id> are drawn; the others get the bare scrollable
         // layout with no data and no click targets.
         boolean valid = listPrefs.getBoolean( "widget_id_" + String.valueOf( appWidgetId ), false );
         if ( valid )
            validWidgetIds.add( appWidgetId );
         else
         {
            AppUtils.logVerboseMessage( "RTMAppWidgetProvider", "onUpdate() widget was not init: " + appWidgetId );
            RemoteViews dummyViews = new RemoteViews( context.getPackageName(), R.layout.app_widget_scrollable );
            appWidgetManager.updateAppWidget( appWidgetId, dummyViews );
         }
      }

      if ( validWidgetIds.size() > 0 )
      {
         AppUtils.logVerboseMessage( "RTMAppWidgetProvider", "onUpdate() starting widget update" );
         
         long now = System.currentTimeMillis();
         appWidgetIds = toIntArray( validWidgetIds );

         final SharedPreferences prefs = context.getSharedPreferences( "WIDGET_LIST_PREFS", Context.MODE_PRIVATE );

         // Lists by id, for widget titles and location filters
         Handler dbHandler = DatabaseOperationController.handler;
         // Loads the latest version of each list row, keyed by id, and keeps only lists that are
         // neither deleted nor archived. A widget that points at a removed list therefore gets an
         // empty title.
         Cursor cursor = DatabaseHolder.writer.dbHelper.getWritableDatabase().rawQuery( RtmDatabaseHelper.buildLatestVersionQuery( "list", "id" ), null );
         ItemMap allListMap = new ItemMap();
         while ( cursor.moveToNext() )
         {
            TaskList list = new TaskList( cursor );
            if ( list.dateDeleted == null && list.dateArchived == null )
               allListMap.put( list.id, list );
         }
         cursor.close();
         boolean hasPro = RTMApplication.instance.isProActive();

         String dash = "";
         // A "lockout" option forces the lockout view even when the main screen could be launched.
         final boolean reconfigured = widgetOptions != null && widgetOptions.getBoolean( "lockout", false );
         final boolean lockedout = reconfigured || !RTMLauncher.canLaunchMainScreen();
         // Remap-only broadcasts redraw the views without reloading list data; every other
         // broadcast reloads it.
         final boolean proUpdateOnly = widgetOptions == null || !widgetOptions.getBoolean( "listsUpdateOnly" );
         // With locationFilterOnly set, only widgets on lists whose filter uses locatedwithin
         // reload their data.
         final boolean locationFilterUpdateOnly = widgetOptions != null && widgetOptions.getBoolean( "locationFilterOnly" );

         
         final AppWidgetManager widgetManager = AppWidgetManager.getInstance( context );
         
         for ( int i = 0; i < appWidgetIds.length; ++i )
         {
            int appWidgetId = appWidgetIds[i];
            String idStr = String.valueOf( appWidgetId );

            boolean valid = listPrefs.getBoolean( "widget_id_" + idStr, false );
            if ( !valid )
               continue;
            
            RemoteViews views = new RemoteViews( context.getPackageName(), R.layout.app_widget_scrollable );

            // The stored type picks the title and the tap targets; a missing type reads as 1.
            int action = prefs.getInt( "widget_type_" + idStr, 1 );
            
            final String listId = prefs.getString("widget_listid_" + idStr, null);
            boolean geoList = false;
            
            // Type 8 shows the week title, 3 the all-tasks title and 2 the chosen list's name. Any
            // other type, 1 included, shows today's label with the month and day. A type-2 widget
            // whose list is missing gets an empty title, and geoList stays false.
            switch ( action )
            {
            case 8:
               dash = context.getString( R.string.GENERAL_THIS_WEEK );
               break;
            default:
               dash = context.getString(R.string.GENERAL_TODAY) + ", " + RTMApplication.instance.formatMonthDay( new Timestamp());
               break;
            case 3:
               dash = context.getString( R.string.GENERAL_ALL_TASKS );
               break;
            case 2:
               if ( listId == null )
                  dash = "";
               else
               {
                  TaskList f = (TaskList) allListMap.get( listId );
                  if ( f != null )
                  {
                     dash = f.getDisplayName();
                     final String filter = f.filter;
                     int badgeJobId = RTMWidgetBadgeService.JOB_ID;
                     // The match ignores case, so a filter such as "locatedWithin:..." marks the
                     // widget for location-only refreshes.
                     geoList = filter != null && filter.toLowerCase().contains( "locatedwithin" );
                  }
                  else
                     dash = "";
               }
               break;
            }
            
            // Adapter intent that feeds the widget's list view
            Intent configIntent = new Intent( context, RTMWidgetListRemoteService.class );
            configIntent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId );
            // Putting the intent's own URI into its data makes each widget's adapter intent differ
            // by widget id, since Intent equality ignores extras; without it, widgets could share
            // one list adapter.
            configIntent.setData( Uri.parse( configIntent.toUri( Intent.URI_INTENT_SCHEME ) ) );

            PendingIntent launchIntent;
            
            RTMApplication rtmApp = RTMApplication.instance;
            views.setOnClickPendingIntent( R.id.widget_btn_cow, RTMAppWidgetProvider.dashboardIntent( rtmApp ) );

            
            // Type 8 opens the week view, and the add button gets the smart-add variant of the
            // same intent.
            if ( action == 8 )
            {
               launchIntent = RTMAppWidgetProvider.weekIntent( rtmApp, false );
               views.setOnClickPendingIntent( R.id.widget_btn_tasklist, launchIntent );
               views.setOnClickPendingIntent( R.id.widget_touch_outline_frame, launchIntent );
               views.setOnClickPendingIntent( R.id.widget_btn_add_task, RTMAppWidgetProvider.weekIntent( rtmApp, true ) );
            }
            else
            {
               // Type 3 opens all tasks, and type 2 with a list id opens that list. Any other type
               // that has a list id gets no launch intent. Everything else, including type 1 and a
               // type-2 widget without a list id, falls back to today.
               if ( (action != 1) && (action == 3 || listId != null))
               {
                  if( action == 3 )
                  {
                     launchIntent = RTMAppWidgetProvider.allTasksIntent( rtmApp, false );
                     views.setOnClickPendingIntent( R.id.widget_btn_tasklist, launchIntent );
                     views.setOnClickPendingIntent( R.id.widget_touch_outline_frame, launchIntent );
                     views.setOnClickPendingIntent( R.id.widget_btn_add_task, RTMAppWidgetProvider.allTasksIntent( rtmApp, true ) );
                  }
                  else if( action == 2 )
                  {
                     launchIntent = RTMAppWidgetProvider.listIntent( rtmApp, listId, false );
                     views.setOnClickPendingIntent( R.id.widget_btn_tasklist, launchIntent );
                     views.setOnClickPendingIntent( R.id.widget_touch_outline_frame, launchIntent );
                     views.setOnClickPendingIntent( R.id.widget_btn_add_task, RTMAppWidgetProvider.listIntent( rtmApp, listId, true ) );
                  }
                  else
                  {
                     launchIntent = null;
                  }
               }
               else
               {
                  launchIntent = RTMAppWidgetProvider.todayIntent( rtmApp, false );
                  views.setOnClickPendingIntent( R.id.widget_btn_tasklist, launchIntent );
                  views.setOnClickPendingIntent( R.id.widget_touch_outline_frame, launchIntent );
                  views.setOnClickPendingIntent( R.id.widget_btn_add_task, RTMAppWidgetProvider.todayIntent( rtmApp, true ) );
               }
            }
            
            // List rows use launchIntent as their click template only while the widget is not
            // locked out.
            if ( lockedout == false )
               views.setPendingIntentTemplate( R.id.widget_xy_listview, launchIntent );

            rtmApp = RTMApplication.instance;

            // Normal content needs both a launchable main screen and an active pro state. The
            // outline frame is set visible and later gone, so it ends hidden.
            if ( lockedout == false && hasPro )
            {
               views.setOnClickPendingIntent( R.id.widget_lockout_container, RTMAppWidgetProvider.dashboardIntent( rtmApp ) );
               views.setViewVisibility( R.id.widget_touch_outline_frame, View.VISIBLE );
               views.setViewVisibility( R.id.widget_btn_cow, View.GONE );
               views.setViewVisibility( R.id.widget_btn_tasklist, View.VISIBLE );
               views.setViewVisibility( R.id.widget_btn_add_task, View.VISIBLE );
               views.setViewVisibility( R.id.widget_lockout_container, View.GONE );
               views.setViewVisibility( R.id.widget_tasks_empty, View.VISIBLE );
               views.setViewVisibility( R.id.widget_xy_listview, View.VISIBLE );
               views.setViewVisibility( R.id.widget_touch_outline_frame, View.GONE );
               views.setTextViewText( R.id.widget_tasks_empty_text, context.getString(R.string.GENERAL_NO_TASKS) );
            }
            else
            {
               views.setViewVisibility( R.id.widget_lockout_container, View.VISIBLE );
               views.setViewVisibility( R.id.widget_content_container, View.GONE );
               views.setViewVisibility( R.id.widget_tasks_empty, View.GONE );
               views.setViewVisibility( R.id.widget_touch_outline_frame, View.GONE );
               views.setTextViewText( R.id.widget_tasks_empty_text, "" );
               views.setViewVisibility( R.id.widget_btn_cow, View.GONE );
               views.setViewVisibility( R.id.widget_btn_tasklist, View.GONE );
               views.setViewVisibility( R.id.widget_btn_add_task, View.GONE );
               views.setViewVisibility( R.id.widget_xy_listview, View.GONE );

               // When locked out, the labels prompt sign-in and a tap opens the dashboard.
               // Otherwise pro is missing, and a tap opens the go-pro screen.
               if ( lockedout )
               {
                  views.setTextViewText( R.id.widget_label_lockout1, context.getString(R.string.WIDGET_NOT_SIGNED_IN) );
                  views.setTextViewText( R.id.widget_label_lockout2, context.getString(R.string.WIDGET_TAP_TO_START) );
                  views.setOnClickPendingIntent( R.id.widget_lockout_container, RTMAppWidgetProvider.dashboardIntent( rtmApp ) );
               }
               else
               {
                  views.setTextViewText( R.id.widget_label_lockout1, context.getString(R.string.WIDGET_PRO_NEEDED) );
                  views.setTextViewText( R.id.widget_label_lockout2, context.getString(R.string.WIDGET_LEARN_MORE) );
                  views.setOnClickPendingIntent( R.id.widget_lockout_container, RTMAppWidgetProvider.goProIntent( rtmApp ) );
               }
            }

            // The title is written in both views; in the lockout view it sits on a hidden button.
            views.setTextViewText( R.id.widget_btn_tasklist, dash );
            
            // The adapter and empty view are set even in the lockout layout, where the list itself
            // is hidden.
            views.setRemoteAdapter( R.id.widget_xy_listview, configIntent );
            views.setEmptyView( R.id.widget_xy_listview, R.id.widget_tasks_empty );
            widgetManager.updateAppWidget( appWidgetId, views );
            
            // Example: a locationFilterOnly broadcast reloads a widget on a list filtered by
            // locatedwithin and skips one showing today. Without that option, proUpdateOnly alone
            // decides.
            boolean fullUpdate = proUpdateOnly;
            
            if ( locationFilterUpdateOnly )
               fullUpdate = geoList;
            
            if( fullUpdate )
               widgetManager.notifyAppWidgetViewDataChanged( appWidgetId, R.id.widget_xy_listview );

         } // end of for loop
         AppUtils.logVerboseMessage( "RTMAppWidgetProvider", "onUpdate() widget update took: " + (System.currentTimeMillis() - now) );
      }
      
   }
   
   /**
    * Removes the per-widget keys of the deleted widgets in one commit; the list id and filter keys
    * are removed only for type-2 widgets.
    */
   @Override
   public final void onDeleted( Context context, int[] appWidgetIds )
   {
      if( (appWidgetIds != null) && (appWidgetIds.length > 0) )
      {
         final SharedPreferences widgetPrefs = context.getSharedPreferences( "WIDGET_LIST_PREFS", Context.MODE_PRIVATE );
         SharedPreferences.Editor editor = widgetPrefs.edit();
         
         for(final int id : appWidgetIds )
         {
            String widgetId = String.valueOf( id );
            int widget_type = widgetPrefs.getInt( "widget_type_" + widgetId, 0 );
            
            editor.remove( "widget_id_" + widgetId );
            editor.remove( "widget_type_" + widgetId );
            editor.remove( "widget_size_" + widgetId );

            if( widget_type == 2 )
            {
               editor.remove( "widget_listid_" + widgetId );
               editor.remove( "widget_filter_" + widgetId );               
            }
         }
         editor.commit();
      }
   }

   /**
    * Empty, so size changes reported by the host cause no redraw.
    */
   @Override
   public final void onAppWidgetOptionsChanged( Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions )
   {
   }
   
   /**
    * Moves settings from old ids to new ids after a restore. The arrays are read pairwise by
    * index, so the settings of oldWidgetIds[i] go to newWidgetIds[i].
    */
   @Override
   public final void onRestored( Context context, int[] oldWidgetIds,
         int[] newWidgetIds )
   {
      SharedPreferences listPrefs = context.getSharedPreferences( "WIDGET_LIST_PREFS", Context.MODE_PRIVATE );
      SharedPreferences.Editor editor = listPrefs.edit();

      
      for(int i = 0; i < oldWidgetIds.length; ++i)
      {
         String oldId = String.valueOf( oldWidgetIds[i] );
         // An entry is handled only when the old id has a nonzero widget type.
         int type = listPrefs.getInt( "widget_type_" + oldId, 0 ); 
         if ( type != 0 )
         {
            String newId = String.valueOf( newWidgetIds[i] );
            
            editor.putBoolean( "widget_id_" + newId, true );
            editor.putInt( "widget_type_" + newId, listPrefs.getInt( "widget_type_" + oldId, 0 ) );
            // A missing filter is copied as "", so the new id always gets a filter key.
            editor.putString( "widget_filter_" + newId, listPrefs.getString("widget_filter_" + oldId, "") );
            editor.putInt( "widget_size_" + newId, listPrefs.getInt( "widget_size_" + oldId, 0 ) );

            // The old id is swapped for the new one in the list's reverse set, and the new id's
            // list id is written.
            String listId = listPrefs.getString( "widget_listid_" + oldId, null );
            if ( listId != null )
            {
               Set<String> ids = listPrefs.getStringSet( "widget_listidtoid_" + listId, null );
               if( ids != null )
               {
                  ids.remove( oldId );
                  editor.putStringSet( "widget_listidtoid_" + listId, ids );
               }
               
               addListMapping( listPrefs, editor, listId, newId );
               editor.putString( "widget_listid_" + newId, listId );
            }
            
            // Old keys are removed only after their values were read; all edits are saved by the
            // single commit at the end.
            editor.remove( "widget_id_" + oldId );
            editor.remove( "widget_type_" + oldId );
            editor.remove( "widget_filter_" + oldId );
            editor.remove( "widget_size_" + oldId );
            editor.remove( "widget_listid_" + oldId );
         }
      }

      editor.commit();
   }
}
