/*
 * Runs C2DM broadcasts on an IntentService worker thread and routes them by action to four
 * abstract callbacks that a subclass implements. handleIntent forwards a broadcast intent to the
 * C2DMReceiver service, and onHandleIntent then dispatches registration results, messages and
 * retries. Repeated SERVICE_NOT_AVAILABLE errors share a "backoff" delay stored in the
 * C2DMRegistrar preferences, so the delay persists from one intent to the next.
 */
package com.zenderex.MobileRTM.C2DM;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * Base of the C2DM client service: C2DMBroadcastReceiver hands it the REGISTRATION and RECEIVE
 * broadcasts, and it calls the subclass for each.
 */
public abstract class C2DMBaseReceiver extends IntentService
{
    public final String senderId;

    /**
     * The sender id also names the IntentService worker thread.
     */
    public C2DMBaseReceiver(String senderId) {
        super(senderId);
        this.senderId = senderId;
    }

    public abstract void onRegistered(Context context);

    public abstract void onMessage(Intent intent);

    public abstract void onError(String error);

    public abstract void onUnregistered(String value);

    // Runs the broadcast in the C2DMReceiver service.
    public static void handleIntent(Context context, Intent intent) {
        // Changes the target of the received intent in place, keeping its action and extras for
        // onHandleIntent.
        intent.setClassName(context, "com.zenderex.MobileRTM.C2DMReceiver");
        context.startService(intent);
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            String error = intent.getStringExtra("error");
            String unregistered = intent.getStringExtra("unregistered");
            // An unregistered extra wins over error, and error wins over registration_id, so at
            // most one callback runs per intent.
            if (unregistered != null) {
                onUnregistered(unregistered);
            } else if (error != null) {
                onError(error);
                // The service was down: register again later, each time waiting twice as long.
                if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                    SharedPreferences prefs = getSharedPreferences(C2DMRegistrar.PREFS, 0);
                    // With nothing stored, the first retry fires 30000 ms later and 60000 is
                    // saved; the next failure waits 60000 ms and saves 120000.
                    long backoff = prefs.getLong("backoff", C2DMRegistrar.DEFAULT_BACKOFF);
                    Intent retry = new Intent("com.google.android.c2dm.intent.RETRY");
                    retry.setClass(this, C2DMBroadcastReceiver.class);
                    ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME,
                            SystemClock.elapsedRealtime() + backoff, PendingIntent.getBroadcast(this, 0, retry, PendingIntent.FLAG_IMMUTABLE));
                    prefs.edit().putLong("backoff", backoff * 2).commit();
                }
            } else if (intent.getStringExtra("registration_id") != null) {
                // onRegistered gets only this service as its context, and the registration id
                // stays in the intent's extras.
                onRegistered(this);
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            onMessage(intent);
        } else if ("com.google.android.c2dm.intent.RETRY".equals(action)) {
            // Reached when the retry alarm set above comes back through C2DMBroadcastReceiver.
            C2DMRegistrar.register(this, senderId);
        }
    }
}
