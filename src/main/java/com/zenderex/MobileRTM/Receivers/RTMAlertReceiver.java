package com.zenderex.MobileRTM.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import app.compat.BackgroundTask;
import app.events.AnalyticsTracker;
import app.qualedex.AppUtils;

import com.zenderex.MobileRTM.Services.RTMAlertService;
import com.zenderex.MobileRTM.Services.RTMLocationService;

/**
 * Receives the alarm, boot and time broadcasts. Alerts and time changes go to RTMAlertService as
 * "action" plus the broadcast's "extras"; boot and update rebuild the alarms in
 * RTMTaskAlertsJobService; proximity scans go to RTMLocationService.
 */
public class RTMAlertReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        AppUtils.logVerbose("RTMAlertReceiver", "onReceive: " + action);
        if (action == null)
            return;

        switch (action) {
            case "android.intent.action.BOOT_COMPLETED":
                // The location scanner re-arms its scan alarm after a boot.
                startLocationService(context, action);
                AnalyticsTracker.broadcast(action, new Object[0]);
                break;
            case "android.intent.action.MY_PACKAGE_REPLACED":
                AnalyticsTracker.broadcast(action, new Object[0]);
                break;
            case "com.zenderex.MobileRTM.SCAN_PROXIMITY":
                startLocationService(context, action);
                break;
            default: {
                // TASK_ALERT, REMINDER_ALERT, DIGEST_ALERT, DATE_CHANGED, LOCATION_ALERT, TIME_SET
                // and TIMEZONE_CHANGED: the service is bound and started off the main thread.
                Bundle extras = intent.getExtras();
                Intent svcIntent = new Intent(context, RTMAlertService.class);
                svcIntent.putExtra("action", action);
                svcIntent.putExtra("extras", extras != null ? extras : new Bundle());
                new BackgroundTask(goAsync(), svcIntent, 0).execute();
                break;
            }
        }
    }

    private static void startLocationService(Context context, String action)
    {
        try {
            context.startService(new Intent(context, RTMLocationService.class).putExtra("action", action));
        } catch (IllegalStateException e) {
            // From API 26 a background app may not start a plain service; the scan is skipped.
            AppUtils.logException("RTMAlertReceiver", "startLocationService: " + action, e);
        }
    }

    /**
     * A restart with no intent is queued as an empty message, so the handler finishes it once the
     * work before it is done. Returns false when the handler's thread has quit.
     */
    public static boolean handleNullIntent(RTMAlertService service, int startId)
    {
        Message msg = service.handler.obtainMessage(0, startId, 0, new Bundle());
        return service.handler.sendMessage(msg);
    }

    public static void finishService(RTMAlertService service, int startId)
    {
        boolean stopped = service.stopSelfResult(startId);
        AppUtils.logVerbose("RTMAlertReceiver", "finishService " + startId + " stopped: " + stopped);
    }

    public static void scanCompleted(RTMLocationService service, int scanId)
    {
        boolean stopped = service.stopSelfResult(scanId);
        AppUtils.logVerbose("RTMAlertReceiver", "scanCompleted " + scanId + " stopped: " + stopped);
    }
}
