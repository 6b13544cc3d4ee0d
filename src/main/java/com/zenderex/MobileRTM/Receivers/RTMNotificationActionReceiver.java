package com.zenderex.MobileRTM.Receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import app.qualedex.AppUtils;

import com.zenderex.MobileRTM.Activities.RTMLauncher;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.Dialogs.RTMDigestOverlay;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Services.RTMNotificationActionService;

/**
 * Receives the notification buttons, taps and dismissals. Complete and Postpone go to
 * RTMNotificationActionService; below Android 12 the taps open their screen from here.
 */
public class RTMNotificationActionReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        String notifId = intent.getStringExtra("sNotifID");
        AppUtils.logVerbose("RTMNotificationActionReceiver", "onReceive: " + action + " notif: " + notifId);
        if (action == null)
            return;

        switch (action) {
            case "com.zenderex.MobileRTM.COMPLETE_ACTION":
            case "com.zenderex.MobileRTM.POSTPONE_ACTION": {
                // Task notifications are posted under the notification id as tag and id 9.
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null && notifId != null)
                    nm.cancel(notifId, 9);
                Intent svcIntent = new Intent(context, RTMNotificationActionService.class);
                if (intent.getExtras() != null)
                    svcIntent.putExtras(intent.getExtras());
                svcIntent.putExtra("action", action);
                context.startService(svcIntent);
                break;
            }
            case "com.zenderex.MobileRTM.DELETE_NOTIFICATION":
                // The user dismissed the notification; it leaves nothing to clean up.
                AppUtils.logVerbose("RTMNotificationActionReceiver", "notification dismissed: " + notifId);
                break;
            case "com.zenderex.MobileRTM.VIEW_TASK":
            case "com.zenderex.MobileRTM.VIEW_THIS_WEEK":
            case "com.zenderex.MobileRTM.VIEW_DIGEST":
            case "com.zenderex.MobileRTM.VIEW_NEARBY": {
                Intent view = buildActionIntent(RTMApplication.instance, action, intent.getExtras());
                view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(view);
                break;
            }
        }
    }

    /**
     * The activity intent a notification tap opens: VIEW_TASK goes to the launcher (which reads
     * "sID"), VIEW_THIS_WEEK and VIEW_NEARBY to the main screen, VIEW_DIGEST to the digest.
     */
    public static Intent buildActionIntent(RTMApplication app, String action, Bundle extras)
    {
        Intent intent;
        switch (action) {
            case "com.zenderex.MobileRTM.VIEW_DIGEST":
                intent = new Intent(app, RTMDigestOverlay.class);
                break;
            case "com.zenderex.MobileRTM.VIEW_THIS_WEEK":
                intent = new Intent(app, RTMColumnActivity.class);
                intent.putExtra("c_launchTo", 6);
                break;
            case "com.zenderex.MobileRTM.VIEW_NEARBY":
                intent = new Intent(app, RTMColumnActivity.class);
                intent.putExtra("c_launchTo", 14);
                intent.putExtra("c_itemId", "ALLLOCATIONSNEARBYID");
                break;
            default:
                intent = new Intent(app, RTMLauncher.class);
                break;
        }
        intent.setAction(action);
        if (extras != null)
            intent.putExtras(extras);
        return intent;
    }

    /**
     * A restart with no intent is queued as an empty message, so the handler finishes it after the
     * actions before it. Returns false when the handler's thread has quit.
     */
    public static boolean handleNullIntent(RTMNotificationActionService service, int startId)
    {
        Message msg = service.handler.obtainMessage(0, startId, 0, null);
        return service.handler.sendMessage(msg);
    }

    public static void finishService(RTMNotificationActionService service, int startId)
    {
        boolean stopped = service.stopSelfResult(startId);
        AppUtils.logVerbose("RTMNotificationActionReceiver", "finishService " + startId + " stopped: " + stopped);
    }
}
