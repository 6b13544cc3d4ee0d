/*
 * Handles queued alert work, picking a branch from the intent's "action" extra (treated as NONE
 * when absent) and reading options from an "extras" bundle (empty when absent). Cancel requests
 * clear all alerts and notifications on an app or password reset, or only call
 * ReminderAlerts.cancelAllAlerts when the tasks flag is set; update requests go straight to
 * ReminderAlerts.handleAlertRequest. Boot and package replacement rebuild the daily alarm,
 * widgets, alerts and geofences. App init checks that every alert recorded in preferences still
 * has a pending intent and reschedules all of them if any is missing.
 */
package com.zenderex.MobileRTM.Services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.core.app.JobIntentService;

import app.alerts.ReminderAlerts;

import com.zenderex.MobileRTM.AppWidget.RTMAppWidgetListProvider;
import com.zenderex.MobileRTM.AppWidget.RTMWidget1by1;
import com.zenderex.MobileRTM.AppWidget.RTMWidget4by1;
import com.zenderex.MobileRTM.RTMApplication;

import app.qualedex.AppUtils;

import java.util.Iterator;

import app.sync.GeofenceManager;

public class RTMTaskAlertsJobService extends JobIntentService
{
    /**
     * Taken from RTMApplication.instance in onCreate, which runs before onHandleWork, so every
     * branch can use it.
     */
    public RTMApplication app;
    public static final int jobId = 0;
    
    @Override
    public final void onHandleWork(final Intent intent) {
        intent.getStringExtra("action");
        String stringExtra = intent.getStringExtra("action");
        if (stringExtra == null) {
            stringExtra = "NONE";
        }
        Bundle bundleExtra;
        if ((bundleExtra = intent.getBundleExtra("extras")) == null) {
            bundleExtra = new Bundle();
        }
        switch (stringExtra) {
            case "com.zenderex.MobileRTM.CANCEL_INTENTS": {
                final boolean appReset = bundleExtra.getBoolean("app_reset", false);
                final boolean passwordReset = bundleExtra.getBoolean("password_reset", false);
                // An app reset also calls scheduleDailyAlarm with false; either reset then cancels
                // all alerts, clears all of the app's posted notifications and logs the update
                // event.
                if (appReset || passwordReset) {
                    if (appReset) {
                        ReminderAlerts.scheduleDailyAlarm(this.app, false);
                    }
                    ReminderAlerts.cancelAllAlerts();
                    final NotificationManager notificationManager = (NotificationManager)RTMApplication.instance.getSystemService("notification");
                    if (notificationManager != null) {
                        notificationManager.cancelAll();
                    }
                    RTMApplication.logEvent(null, "AppTaskNotificationUpdated");
                    break;
                }
                // Without a reset, the tasks flag alone triggers cancelAllAlerts; with neither
                // flag nothing happens.
                if (bundleExtra.getBoolean("tasks", false)) {
                    ReminderAlerts.cancelAllAlerts();
                    break;
                }
                break;
            }
            case "com.zenderex.MobileRTM.UPDATE_INTENTS": {
                ReminderAlerts.handleAlertRequest(this.app, bundleExtra);
                break;
            }
            // Boot and package replacement share one path; boot only adds a log line.
            case "android.intent.action.BOOT_COMPLETED": {
                AppUtils.logVerboseMessage("RTMTaskAlertsJobService", "handleOnBoot");
                this.handlePackageReplaced();
                break;
            }
            case "android.intent.action.MY_PACKAGE_REPLACED": {
                this.handlePackageReplaced();
                break;
            }
            case "com.zenderex.MobileRTM.APP_INIT": {
                // Skipped when not logged in; otherwise waits for the application to be ready
                // before reading the schedule records.
                if (!RTMApplication.isLoggedIn) {
                    break;
                }
                this.app.awaitReady();
                final SharedPreferences sharedPreferences = this.app.getSharedPreferences("SCHEDULED_PREFS", 0);
                final Iterator<String> iterator = sharedPreferences.getAll().keySet().iterator();
                // Reschedule everything if any recorded alert has lost its pending intent.
                boolean tasksScheduled;
                // Each SCHEDULED_PREFS key names a task alert; the loop stops at the first key
                // whose broadcast lookup returns null, leaving tasksScheduled false, while an
                // empty record leaves it true.
                while (true) {
                    final boolean hasNext = iterator.hasNext();
                    tasksScheduled = true;
                    if (!hasNext) {
                        break;
                    }
                    if (PendingIntent.getBroadcast(this.app, 0, ReminderAlerts.taskAlertIntent(iterator.next()), 603979776) != null) {
                        continue;
                    }
                    tasksScheduled = false;
                    break;
                }
                boolean allScheduled = tasksScheduled;
                // Reminders are checked only when every task alert passed; allScheduled starts
                // from tasksScheduled, so an empty SCHEDULED_REMINDERS keeps it true.
                if (tasksScheduled) {
                    final Iterator<String> iterator2 = this.app.getSharedPreferences("SCHEDULED_REMINDERS", 0).getAll().keySet().iterator();
                    while (true) {
                        allScheduled = tasksScheduled;
                        if (!iterator2.hasNext()) {
                            break;
                        }
                        if (PendingIntent.getBroadcast(this.app, 0, ReminderAlerts.reminderAlertIntent(iterator2.next()), 603979776) != null) {
                            continue;
                        }
                        allScheduled = false;
                        break;
                    }
                }
                // One missing intent clears both records and reschedules everything: with three
                // recorded tasks and the second lost, all tasks and reminders are rebuilt, not
                // just that one.
                if (!allScheduled) {
                    sharedPreferences.edit().clear().commit();
                    this.app.getSharedPreferences("SCHEDULED_REMINDERS", 0).edit().clear().commit();
                    ReminderAlerts.scheduleDailyAlarm(this.app, true);
                    ReminderAlerts.handleAlertRequest(this.app, AppUtils.makeBundle(new Object[] {"tasks", Boolean.TRUE, "reminders", Boolean.TRUE}));
                    break;
                }
                break;
            }
        }
        final boolean hasSyncFeature = AppUtils.hasSyncFeature;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.app = RTMApplication.instance;
    }

    /**
     * Requests the same task-and-reminder bundle as the app-init rebuild, but leaves the
     * scheduled-alert records in place, and also refreshes the widgets and re-adds geofences for
     * the app's filters.
     */
    public final void handlePackageReplaced() {
        AppUtils.logVerboseMessage("RTMTaskAlertsJobService", "handlePackageReplaced");
        ReminderAlerts.scheduleDailyAlarm(this.app, true);
        RTMAppWidgetListProvider.updateAllWidgets(this, null);
        RTMWidget1by1.updateAllWidgets(this, null);
        RTMWidget4by1.sendUpdate(this, null);
        final Bundle bundle = new Bundle();
        bundle.putBoolean("tasks", true);
        bundle.putBoolean("reminders", true);
        ReminderAlerts.handleAlertRequest(this.app, bundle);
        GeofenceManager.addGeofencesWithListener(this.app.filters, null);
    }
}
