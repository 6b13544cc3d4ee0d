package com.zenderex.MobileRTM.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import app.compat.BackgroundTask;

import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Services.RTMSyncService;

/**
 * Takes SYNC_START (user, pass, autosync), CHECK_STATUS, REQUEUE and BOOT_COMPLETED broadcasts and
 * hands each, with its extras and the action in "action", to RTMSyncService.
 */
public class RTMSyncReceiver extends BroadcastReceiver
{
    public static final Object lock = new Object();
    // Held while a sync runs; RTMSyncService releases it under lock.
    public static PowerManager.WakeLock wakeLock;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        Intent service = new Intent(context, RTMSyncService.class);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            service.putExtras(extras);
        }
        service.putExtra("action", action);
        // From API 26 a background app may start the service only in the foreground, which
        // ForegroundServiceConnection does once bound; the task finishes the pending result.
        if (Build.VERSION.SDK_INT >= 26) {
            new BackgroundTask(goAsync(), service, 1).execute();
        } else {
            context.startService(service);
        }
    }

    public static void acquireWakeLock(RTMApplication app) {
        synchronized (lock) {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MobileRTM:sync");
                wakeLock.acquire();
            }
        }
    }

    public static void releaseWakeLock() {
        synchronized (lock) {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    private static void send(String action) {
        Context context = RTMApplication.instance;
        Intent intent = new Intent(context, RTMSyncReceiver.class);
        intent.setAction(action);
        context.sendBroadcast(intent);
    }

    // A sync with the stored account.
    public static void startSync() {
        send("com.zenderex.MobileRTM.SYNC_START");
    }

    // Pull to sync.
    public static void sync() {
        startSync();
    }

    // A sync for local changes or a pending resync.
    public static void requestSync() {
        startSync();
    }

    // An autosync request: the service syncs only once the interval has passed, then sets the next
    // alarm.
    public static void scheduleSync() {
        RTMApplication.syncScheduled = true;
        Context context = RTMApplication.instance;
        Intent intent = new Intent(context, RTMSyncReceiver.class);
        intent.setAction("com.zenderex.MobileRTM.SYNC_START");
        intent.putExtra("autosync", true);
        context.sendBroadcast(intent);
    }

    // After a sync-settings change: the service sets the autosync alarm for the new interval. A
    // pending alarm without one finds autosync off and does nothing.
    public static void reschedule() {
        send("com.zenderex.MobileRTM.REQUEUE");
    }
}
