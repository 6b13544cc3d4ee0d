/*
 * Runs background sync as a foreground service: each start intent becomes a message for a
 * ServiceHandler on a dedicated handler thread, and runSync drives a JsonSyncEngine thread and
 * waits for it to end. A "running" flag is kept both in the static syncRunning field and in the
 * SYNC_STATUS preferences, so onCreate can see that an earlier sync never cleared it.
 * finishAndReschedule clears that flag and, once a start id is pending, stops the service and arms
 * an alarm that sends the next sync start to RTMSyncReceiver after getSyncInterval seconds.
 * requestChanges is a standalone static helper that posts a signed JSON request and returns the
 * reply text.
 */
package com.zenderex.MobileRTM.Services;

import app.config.Endpoints;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import app.alerts.ReminderAlerts;
import app.alerts.ServiceHandler;
import app.alerts.SyncBinder;

import app.qualedex.AppUtils;
import app.qualedex.StateSaver;
import app.qualedex.TaskTextParser;

import app.sync.error.JsonSyncEngine;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Receivers.RTMSyncReceiver;

import crypto.Signer;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import time.Timestamp;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RTMSyncService extends Service implements StateSaver
{
    /**
     * When true, onDestroy runs finishAndReschedule; finishAndReschedule sets it false before its
     * own stopSelf, so the onDestroy that follows does not run it again.
     */
    public boolean scheduleOnDestroy;
    public RTMApplication application;
    public Looper looper;
    public ServiceHandler handler;
    /**
     * Returned to binding clients; onBind gives it only a weak reference to this service, so the
     * binder holds no strong reference to it.
     */
    public final SyncBinder binder;
    /**
     * Mirrors the "running" flag in SYNC_STATUS; runSync sets it for any mode but 2, and runSync,
     * onCreate and finishAndReschedule clear it.
     */
    public static boolean syncRunning;
    /**
     * Set by dispatchStart when a start arrives with a null intent; -1 means none, and only
     * another value lets finishAndReschedule stop the service and arm the next alarm.
     */
    public static int pendingStartId = -1;
    /**
     * Read by getSyncInterval to pick the 1680-second push interval; nothing in this class sets
     * it.
     */
    public static boolean pushActive;
    /**
     * Wall-clock millis of the last run whose engine reported finished, also stored as
     * last_finished in SYNC_STATUS; 0 until then.
     */
    public long lastFinished;

    // Posts the signed change request and returns the response body, or "false" on any failure.
    public static String requestChanges(final HashMap parameters) {
        try {
            final Timestamp timestamp = new Timestamp();
            final Locale english = Locale.ENGLISH;
            // The zx parameter carries the timestamp's millis value, and the finished URL goes
            // through Endpoints.rewrite before the request is built.
            final String url = "https://tasks.example/sync/android/changes.rtm?zx=" + timestamp.millis;
            final String jsonFromObject = AppUtils.objectToJson(parameters);
            // The signature covers the JSON text with a fixed suffix appended, and is sent as form
            // field h next to the JSON in field req.
            final String signature = Signer.sign(jsonFromObject + "REQUEST_SALT_PLACEHOLDER");
            final OkHttpClient.Builder timeout = new OkHttpClient.Builder();
            final TimeUnit timeUnit = TimeUnit.SECONDS;
            // Connect, write and read each time out after 7 seconds; a timeout throws, and the
            // catch turns that into "false".
            timeout.connectTimeout(7L, timeUnit);
            timeout.writeTimeout(7L, timeUnit);
            timeout.readTimeout(7L, timeUnit);
            final OkHttpClient client = timeout.build();
            final FormBody.Builder builder = new FormBody.Builder();
            builder.add("req", jsonFromObject);
            builder.add("h", signature);
            final FormBody body = builder.build();
            final Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(Endpoints.rewrite(url));
            final String userAgent = JsonSyncEngine.userAgent();
            requestBuilder.addHeader("User-Agent", userAgent);
            requestBuilder.method("POST", body);
            final Response response = client.newCall(requestBuilder.build()).execute();
            // A non-success status closes the body and gives the same "false" that a thrown
            // exception gives.
            if (!response.isSuccessful()) {
                response.body().close();
                return "false";
            }
            final String responseBody = response.body().string();
            response.body().close();
            return responseBody;
        }
        catch (Exception ex) {
            return "false";
        }
    }

    /**
     * Rescheduling on destroy starts enabled and lastFinished starts at 0; the binder exists from
     * construction but gets its service reference only in onBind.
     */
    public RTMSyncService() {
        super();
        this.scheduleOnDestroy = true;
        this.binder = new SyncBinder();
        this.lastFinished = 0L;
    }
    
    @Override
    public final IBinder onBind(final Intent intent) {
        this.binder.serviceRef = new WeakReference<>(this);
        return this.binder;
    }
    
    @Override
    public final void onCreate() {
        this.application = RTMApplication.instance;
        boolean wasRunning = false;
        // A "running" flag still set here means a previous sync never cleared it; it is reset in
        // preferences and memory, and wasRunning records the fact for the stop check below.
        if (this.application.getSharedPreferences("SYNC_STATUS", 0).getBoolean("running", false)) {
            this.application.getSharedPreferences("SYNC_STATUS", 0).edit().putBoolean("running", false).commit();
            RTMSyncService.syncRunning = false;
            wasRunning = true;
        }
        // Work runs on its own HandlerThread, whose looper backs the ServiceHandler; onDestroy
        // quits that looper.
        final HandlerThread handlerThread = new HandlerThread("SyncService", 1);
        handlerThread.start();
        this.looper = handlerThread.getLooper();
        this.handler = new ServiceHandler(this, this.looper, 2);
        // When the application is neither started nor starting after an interrupted sync, the
        // service goes foreground and stops at once; an exception from the notification is
        // swallowed so stopForeground and stopSelf still run.
        if (!this.application.isStarted() && !this.application.isStarting() && wasRunning) {
            try {
                this.postForegroundNotification();
            }
            catch (Exception ex) {}
            this.stopForeground(true);
            this.stopSelf();
        }
    }
    
    @Override
    public final void onDestroy() {
        this.stopForeground(true);
        if (this.scheduleOnDestroy) {
            this.finishAndReschedule();
        }
        // The looper is quit only after finishAndReschedule, and quitting drops any messages still
        // queued on it.
        this.looper.quit();
    }
    
    /**
     * Routes to the same dispatchStart as onStartCommand, but posts no foreground notification.
     */
    @Override
    public final void onStart(final Intent intent, final int startId) {
        this.dispatchStart(startId, intent);
    }
    
    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        // The foreground notification is posted before dispatching; an exception from it is
        // ignored so the start is still handled.
        try {
            this.postForegroundNotification();
        }
        catch (Exception ex) {}
        this.dispatchStart(startId, intent);
        return 3;
    }
    
    public final void postForegroundNotification() {
        AppUtils.logVerboseMessage("RTMSyncService", "postForegroundNotif");
        final NotificationManager notificationManager = (NotificationManager)this.getSystemService("notification");
        String id = "";
        // From API 26 a channel is required, so one is created and its id used; on older versions
        // the builder gets an empty id.
        if (Build.VERSION.SDK_INT >= 26) {
            id = "notificationChannelSync";
            final NotificationChannel notificationChannel = new NotificationChannel("notificationChannelSync", "Taskbook Sync Service", 4);
            notificationChannel.setImportance(0);
            notificationChannel.setLockscreenVisibility(0);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        final Notification build = new NotificationCompat.Builder(this, id).setOngoing(true).setSmallIcon(R.drawable.ic_status_cow).setPriority(-2).setCategory("service").build();
        // From API 34 the start goes through ServiceCompat with an extra type argument; earlier
        // versions use the two-argument startForeground, with the same notification id 1.
        if (Build.VERSION.SDK_INT >= 34) {
            ServiceCompat.startForeground(this, 1, build, 1);
            return;
        }
        this.startForeground(1, build);
    }
    
    public final void finishAndReschedule() {
        // The running flag is cleared in both places only when the static field says a sync is
        // running.
        if (RTMSyncService.syncRunning) {
            this.application.getSharedPreferences("SYNC_STATUS", 0).edit().putBoolean("running", false).commit();
            RTMSyncService.syncRunning = false;
        }
        // The rest runs only when dispatchStart recorded a start id; rescheduling on destroy is
        // turned off first, so the onDestroy caused by stopSelf does not call this again.
        if (RTMSyncService.pendingStartId != -1) {
            this.scheduleOnDestroy = false;
            final Object lock = RTMSyncReceiver.lock;
            this.stopSelf();
            final boolean hasSyncFeature = AppUtils.hasSyncFeature;
            // Resetting the id makes a repeated call skip this block.
            RTMSyncService.pendingStartId = -1;
            final int syncInterval = this.getSyncInterval();
            // -1 (manual mode or an unrecognised schedule) arms no alarm; otherwise, e.g. schedule
            // "15" gives 900 seconds, so the alarm fires 900000 ms from now and sends SYNC_START
            // with autosync=true to RTMSyncReceiver.
            if (syncInterval > -1) {
                final Intent intent = new Intent(this.application, RTMSyncReceiver.class);
                intent.setAction("com.zenderex.MobileRTM.SYNC_START");
                intent.putExtra("autosync", true);
                final AlarmManager alarmManager = (AlarmManager)this.application.getSystemService("alarm");
                final PendingIntent broadcast = PendingIntent.getBroadcast(this.application, 0, intent, 201326592);
                ReminderAlerts.setAlarm(alarmManager, 1, System.currentTimeMillis() + syncInterval * 1000, broadcast);
            }
        }
    }
    
    public final void dispatchStart(final int arg1, final Intent intent) {
        int what = 0;
        // A null intent is never queued; its start id is recorded so finishAndReschedule stops the
        // service and arms the next alarm.
        if (intent == null) {
            AppUtils.logWarning("RTMSyncService", "onStart called with intent = null");
            RTMSyncService.pendingStartId = arg1;
            this.finishAndReschedule();
            return;
        }
        final Message obtainMessage = this.handler.obtainMessage();
        // arg1 carries the start id and obj the intent's extras, which may be null.
        obtainMessage.arg1 = arg1;
        obtainMessage.obj = intent.getExtras();
        // The action comes from the "action" extra, not from Intent.getAction: SYNC_START maps to
        // 1, CHECK_STATUS to 2, REQUEUE or BOOT_COMPLETED to 3, any other string to 0; with no
        // extra, what is left as obtained.
        final String stringExtra = intent.getStringExtra("action");
        if (stringExtra != null) {
            if (stringExtra.equals("com.zenderex.MobileRTM.SYNC_START")) {
                what = 1;
            }
            else if (stringExtra.equals("com.zenderex.MobileRTM.CHECK_STATUS")) {
                what = 2;
            }
            else if (stringExtra.equals("com.zenderex.MobileRTM.REQUEUE") || stringExtra.equals("android.intent.action.BOOT_COMPLETED")) {
                what = 3;
            }
            obtainMessage.what = what;
        }
        // Requeue messages always go through; others are dropped while a sync or status check is pending.
        if (obtainMessage.what != 3 && (this.handler.hasMessages(1) || this.handler.hasMessages(2))) {
            return;
        }
        this.handler.sendMessage(obtainMessage);
    }

    // Mode 1 runs a sync (with the given credentials if any), mode 2 a status check; other modes do nothing.
    public final void runSync(final int mode, final String username, final String password) {
        try {
            // This wake lock is released either in the catch block or in the synchronized block
            // after the engine ends.
            RTMSyncReceiver.acquireWakeLock(RTMApplication.instance);
            // Status checks (mode 2) leave the running flag unset.
            if (mode != 2) {
                this.application.getSharedPreferences("SYNC_STATUS", 0).edit().putBoolean("running", true).commit();
                RTMSyncService.syncRunning = true;
            }

            JsonSyncEngine engine;
            if (mode == 1) {
                // Credentials, even if only one is non-null, make a fresh engine marked for an
                // account switch; without them, message 1 is posted through JsonSyncEngine before
                // a plain engine starts.
                if (username != null || password != null) {
                    JsonSyncEngine newEngine = new JsonSyncEngine();
                    newEngine.pendingAccountSwitch = true;
                    newEngine.username = username;
                    newEngine.password = password;
                    newEngine.useLegacyAuth = false;
                    newEngine.start();
                    engine = newEngine;
                } else {
                    JsonSyncEngine.postMessage(1, null);
                    JsonSyncEngine newEngine = new JsonSyncEngine();
                    newEngine.start();
                    engine = newEngine;
                }
            } else if (mode == 2) {
                JsonSyncEngine newEngine = new JsonSyncEngine();
                newEngine.checkRequested = true;
                newEngine.start();
                engine = newEngine;
            } else {
                engine = null;
            }

            if (engine != null) {
                try {
                    // join blocks this thread until the engine thread ends; an interrupt is
                    // swallowed, and the finished check then reads whatever the engine has set.
                    engine.join();
                } catch (InterruptedException ignored) {
                }

                // Only an engine that set finished records the time, in memory and as
                // last_finished.
                if (engine.finished) {
                    long finishedAt = System.currentTimeMillis();
                    this.lastFinished = finishedAt;
                    this.application.getSharedPreferences("SYNC_STATUS", 0).edit().putLong("last_finished", finishedAt).commit();
                }
            }
        }
        catch (final Throwable e) {
            RTMSyncReceiver.releaseWakeLock();
            this.application.getSharedPreferences("SYNC_STATUS", 0).edit().putBoolean("running", false).commit();
            RTMSyncService.syncRunning = false;
            throw e;
        }
        // The release and nulling happen under RTMSyncReceiver.lock, so they do not interleave
        // with other code that synchronizes on that object.
        synchronized (RTMSyncReceiver.lock) {
            if (RTMSyncReceiver.wakeLock != null) {
                RTMSyncReceiver.wakeLock.release();
                RTMSyncReceiver.wakeLock = null;
            }
        }
        // Cleared even after a mode 2 check, which never set it.
        this.application.getSharedPreferences("SYNC_STATUS", 0).edit().putBoolean("running", false).commit();
        RTMSyncService.syncRunning = false;
    }
    
    /**
     * Required by StateSaver; stores nothing.
     */
    @Override
    public final void saveState(final Bundle bundle, final String key) {
    }

    // Auto-sync interval in seconds, or -1 when syncing is manual.
    public final int getSyncInterval() {
        final String preference = (String)this.application.getPreference("auto", "set.sync.mode");
        final String schedule = (String)this.application.getPreference(AppUtils.pushType, "set.sync.schedule");
        int interval;
        if (preference.equals("manual")) {
            interval = -1;
        }
        else {
            interval = -1;
            // Push gives 1680 seconds while pushActive is set and 300 otherwise; a digit string
            // counts minutes, e.g. "30" becomes 1800; any other schedule yields -1.
            if (schedule.equals("push")) {
                if (RTMSyncService.pushActive) {
                    return 1680;
                }
                interval = 300;
            }
            else if (TaskTextParser.isDigits(schedule)) {
                interval = Integer.parseInt(schedule) * 60;
            }
        }
        return interval;
    }
}
