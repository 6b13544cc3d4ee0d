/*
 * Runs alert work as a foreground service: each start command becomes a Message for a
 * ServiceHandler on the service's own HandlerThread, so the handling runs off the main thread.
 * onCreate must have built the looper and handler before onStartCommand or scheduleProcessNotifs
 * runs, and onDestroy quits that looper. Bound clients get the one AlertBinder, which onBind
 * points back at this service through a WeakReference. scheduleProcessNotifs debounces
 * PROCESS_NOTIFS requests: it replaces any queued request with a new delayed message. The static
 * widgetRefresh map and priorityIcon are usable without an instance.
 */
package com.zenderex.MobileRTM.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import app.alerts.AlertBinder;
import app.alerts.ServiceHandler;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Receivers.RTMAlertReceiver;

import app.qualedex.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class RTMAlertService extends Service
{
    static final public int defaultFlags = 0;
    // Widget ids whose list rows must reload on the next data change.
    public static final ConcurrentHashMap<String, Boolean> widgetRefresh = new ConcurrentHashMap<>();

    // The widget row's priority strip for a priority name: "P1", "P2", "P3", or "PN" for none.
    public static int priorityIcon(String priority)
    {
        // The constant is on the left of equals, so a null priority returns the none strip instead
        // of throwing. Any other string, such as "P4", also gets the none strip.
        if ("P1".equals(priority)) return R.drawable.widget_prio_1;
        if ("P2".equals(priority)) return R.drawable.widget_prio_2;
        if ("P3".equals(priority)) return R.drawable.widget_prio_3;
        return R.drawable.widget_prio_none;
    }

    public Looper looper;
    public int lastStartId = -1;
    /**
     * Bundle of the PROCESS_NOTIFS message that is currently queued. It is kept because
     * removeMessages matches the message's obj by identity, so only this exact Bundle can cancel
     * that message.
     */
    public Bundle pendingBundle = null;
    /**
     * Only zero versus non-zero matters: it picks the 10 s delay for the first
     * scheduleProcessNotifs call and 2 s for every later call, since nothing here resets it.
     */
    public int processCount = 0;
    public ArrayList pendingAlerts = null;
    public ArrayList pendingNotifs = null;
    public RTMApplication application;

    public ServiceHandler handler;
    /**
     * One binder per service instance; onBind sets its serviceRef, and the WeakReference means the
     * binder holds no strong reference to the service.
     */
    public final AlertBinder binder = new AlertBinder();

    /**
     * Called at the top of every onStartCommand, so the service is in the foreground before any
     * work is queued.
     */
    public final void startForegroundNotification()
    {
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel;
            CHANNEL_ID = "notificationChannelAlert";
            final String channelName = "Example Alert Service";
            channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setImportance(NotificationManager.IMPORTANCE_NONE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_notification_tick_leaf)
                .setPriority(Notification.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE);

        Notification n = builder.build();

        // A fixed id, so repeated calls reuse the same ongoing notification instead of adding new
        // ones.
        int id = 2;

        // From API 34 the foreground type is passed explicitly through ServiceCompat; older
        // versions use the plain two-argument call.
        if (android.os.Build.VERSION.SDK_INT >= 34) // 2048: short-service foreground type
            androidx.core.app.ServiceCompat.startForeground(this, id, n, 2048);
        else
            startForeground(id,n);
    }

    @Override
    public final void onCreate()
    {
        application = RTMApplication.instance;

        // getLooper is called after start() because HandlerThread.getLooper waits until the thread
        // has created its looper.
        HandlerThread thread = new HandlerThread("AlertService", 1);
        thread.start();
        looper = thread.getLooper();
        handler = new ServiceHandler(this, looper, 0);
    }

    @Override
    public final void onDestroy()
    {
        // stopForeground(true) also removes the ongoing notification. Quitting the looper drops
        // any messages still queued, including a delayed PROCESS_NOTIFS.
        stopForeground(true);
        looper.quit();
    }

    @Override
    public final IBinder onBind(Intent intent)
    {
        binder.serviceRef = new WeakReference<>(this);
        return binder;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId)
    {
        // Entered before the null check, so even a restart that has no intent still meets the
        // foreground requirement.
        startForegroundNotification();

        // handleNullIntent reports whether it dealt with this start id. If it did not,
        // stopSelfResult stops the service only when startId is the most recent start.
        if (intent == null) {
            AppUtils.logWarning("RTMAlertService", "onStart called with intent = null");
            if (!RTMAlertReceiver.handleNullIntent(this,startId)) {
                AppUtils.logVerbose("RTMAlertService","onStart, had to call stopSelfResult ourselves");
                stopSelfResult(startId);
            }
            return START_REDELIVER_INTENT;
        }

        // Missing extras become an empty Bundle, so the handler always gets a non-null obj, and
        // the action can be stored in it.
        Bundle bundle = intent.getBundleExtra("extras");
        if (bundle == null)
            bundle = new Bundle();
        Message msg = handler.obtainMessage();
        String action = intent.getStringExtra("action");
        if (action != null) {
            // For example, REMINDER_ALERT gives what 13 and any other non-null action gives 12.
            // With no action, what keeps the 0 from obtainMessage and no "action" key is added.
            msg.what = action.equals("com.zenderex.MobileRTM.TASK_ALERT")
                    || action.equals("com.zenderex.MobileRTM.REMINDER_ALERT")
                    || action.equals("com.zenderex.MobileRTM.DIGEST_ALERT")
                    ? 13 : 12;
            // Keep the "action" string so the handler can read it later
            bundle.putString("action", action);
        }
        msg.arg1 = startId;
        msg.obj = bundle;

        handler.sendMessage(msg);

        // If the process is killed, the system restarts the service and delivers the last intent
        // again.
        return START_REDELIVER_INTENT;
    }

    public final void scheduleProcessNotifs()
    {
        // Message 16 carries the delayed PROCESS_NOTIFS request
        if (pendingBundle != null) {
            // The earlier request is removed before a new one is posted. Calls at 0 s and 1 s
            // therefore give a single message, due at 3 s.
            handler.removeMessages(16, pendingBundle);
            pendingBundle = new Bundle();
        } else {
            pendingBundle = new Bundle();
        }
        pendingBundle.putString("action", "PROCESS_NOTIFS");
        int delay = processCount > 0 ? 2000 : 10000;
        processCount++;
        Message msg = handler.obtainMessage(16, pendingBundle);
        handler.sendMessageDelayed(msg, delay);
    }
}
