/*
 * Drives a single-row widget that shows either a row of action buttons or a lockout message.
 * sendUpdate broadcasts an update to every placed instance of this provider along with an options
 * bundle. onReceive stores that bundle in widgetOptions before AppWidgetProvider dispatches the
 * broadcast to onUpdate, so the field is read within the same broadcast. onUpdate picks controls
 * or lockout from sign-in state, the bundle's "lockout" flag and pro status, wires every tap
 * target, and applies one RemoteViews to all given ids.
 */
package com.zenderex.MobileRTM.AppWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.RemoteViews;

import com.zenderex.MobileRTM.Activities.RTMLauncher;
import com.zenderex.MobileRTM.Activities.RTMSearchWidgetActivity;
import com.zenderex.MobileRTM.Activities.RTMQualeDexWidgetActivity;
import com.zenderex.MobileRTM.Activities.RTMQualeDexWidgetVoice;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import java.util.List;

public class RTMWidget4by1 extends AppWidgetProvider {

    /**
     * Options of the broadcast being handled. It is null when the intent has no "widgetOptions"
     * extra, as with updates the system sends itself, and then isLockout is false.
     */
    public Bundle widgetOptions = null;

    public static void sendUpdate(ContextWrapper context, Bundle widgetOptions) {
        // A null bundle becomes an empty one, so broadcasts sent from here always carry the extra
        // and "lockout" defaults to false.
        Bundle data = widgetOptions != null ? widgetOptions : new Bundle();

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Every placed instance of this provider; an empty array still sends the broadcast.
        int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context.getPackageName(), RTMWidget4by1.class.getName()));

        Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, RTMWidget4by1.class);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        updateIntent.putExtra("widgetOptions", data);
        context.sendBroadcast(updateIntent);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Must come before super.onReceive, because that call hands ACTION_APPWIDGET_UPDATE to
        // onUpdate, which reads this field.
        widgetOptions = intent != null
            ? intent.getBundleExtra("widgetOptions") : null;

        super.onReceive(context, intent);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        boolean isLockout = widgetOptions != null ? widgetOptions.getBoolean("lockout", false) : false;
        // Locked when the main screen can't be launched or the sender asked for lockout. Example:
        // canLaunchMainScreen true and lockout true gives locked, so the sign-in message shows
        // anyway.
        boolean mainScreenLocked = !RTMLauncher.canLaunchMainScreen() || isLockout;

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widgett_4x1);

        views.setOnClickPendingIntent(R.id.widget_btn_cow, RTMAppWidgetProvider.dashboardIntent(context));
        views.setOnClickPendingIntent(R.id.widget_btn_cow2, RTMAppWidgetProvider.dashboardIntent(context));

        boolean proActive = RTMApplication.instance.isProActive();

        // There are three outcomes. Unlocked with pro shows the controls. Locked shows the sign-in
        // text and taps open the dashboard. Unlocked without pro shows the pro text and taps open
        // goProIntent. Locked takes precedence over missing pro.
        if (!mainScreenLocked && proActive) {
            views.setViewVisibility(R.id.widget_controls_container, View.VISIBLE);

            views.setViewVisibility(R.id.widget_lockout_container, View.GONE);
            views.setOnClickPendingIntent(R.id.widget_lockout_container, RTMAppWidgetProvider.dashboardIntent(context));

        } else {
            views.setViewVisibility(R.id.widget_controls_container, View.GONE);

            views.setViewVisibility(R.id.widget_lockout_container, View.VISIBLE);

            if (mainScreenLocked) {
                views.setTextViewText(R.id.widget_label_lockout1, context.getString(R.string.WIDGET_NOT_SIGNED_IN));
                views.setTextViewText(R.id.widget_label_lockout2, context.getString(R.string.WIDGET_TAP_TO_START));
                views.setOnClickPendingIntent(R.id.widget_lockout_container, RTMAppWidgetProvider.dashboardIntent(context));
            } else {
                views.setTextViewText(R.id.widget_label_lockout1, context.getString(R.string.WIDGET_PRO_NEEDED));
                views.setTextViewText(R.id.widget_label_lockout2, context.getString(R.string.WIDGET_LEARN_MORE));
                views.setOnClickPendingIntent(R.id.widget_lockout_container, RTMAppWidgetProvider.goProIntent(context));
            }
        }

        Intent toLaunch = new Intent(context, RTMQualeDexWidgetActivity.class);
        // All three PendingIntents use request code 0; each launch intent's own target class and
        // content Uri keep them distinct under Intent.filterEquals.
        toLaunch.setData(Uri.fromParts("content", "QualeDex", null));
        toLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent intent = PendingIntent.getActivity(context, 0, toLaunch, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_btn_add_task, intent);

        Intent intentCheck = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Any activity answering ACTION_RECOGNIZE_SPEECH enables the mic. With none, the disabled
        // icon is shown and its tap reuses the add-task PendingIntent.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intentCheck, 0);
        if (list.size() != 0) {
            toLaunch = new Intent(context, RTMQualeDexWidgetVoice.class);
            toLaunch.setData(Uri.fromParts("content", "QualeDexVoice", null));
            toLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent voiceIntent = PendingIntent.getActivity(context, 0, toLaunch, PendingIntent.FLAG_IMMUTABLE);
            views.setImageViewResource(R.id.widget_btn_voice, R.drawable.ic_mic_white_36dp);
            views.setOnClickPendingIntent(R.id.widget_btn_voice, voiceIntent);
        } else {
            views.setImageViewResource(R.id.widget_btn_voice, R.drawable.ic_mic_disabled_36dp);
            views.setOnClickPendingIntent(R.id.widget_btn_voice, intent);
        }

        toLaunch = new Intent(context, RTMSearchWidgetActivity.class);
        toLaunch.setData(Uri.fromParts("content", "SearchWidget", null));
        toLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(R.id.widget_btn_search, PendingIntent.getActivity(context, 0, toLaunch, PendingIntent.FLAG_IMMUTABLE));
        
        // The same views go to every id in appWidgetIds, so all instances look alike.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    /**
     * No per-instance state is kept, so deletion, first placement and last removal need no work.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
    }

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }

}
