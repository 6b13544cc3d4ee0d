package com.zenderex.MobileRTM;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.zenderex.MobileRTM.Services.RTMAlertService;

import app.alerts.ReminderAlerts;
import app.model.Task;
import app.qualedex.QualeDex;
import database.ApplicationHolder;
import app.sync.error.SyncEventTask;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * A signed-in account seeded locally, in a zone where it is about noon so today's alerts lie
 * ahead, and the steps the system takes between an alarm and the app.
 */
public final class AlertAccount {
    public static RTMApplication seed() throws Exception {
        repoint();
        DateTimeZone zone = DateTimeZone.forOffsetHours(12 - new DateTime(DateTimeZone.UTC).getHourOfDay());
        DateTimeZone.setDefault(zone);
        TimeZone.setDefault(zone.toTimeZone());
        RTMApplication app = RTMApplication.instance;
        app.getSharedPreferences("RTMPREFS", 0).edit().putString("auth.username", "ann")
                .putString("sync.last_ts", "1700000000").putString("auth.password", "pw")
                .putBoolean("reminders.remind_time_on", true).commit();
        app.awaitReady();
        return app;
    }

    /**
     * Robolectric builds a new application for each test in one class loader, so the app's static
     * holders of the application are pointed at the current one, as in a fresh process.
     */
    static void repoint() throws Exception {
        TestAccount.pointStatics(RTMApplication.instance);
        ApplicationHolder.HOLDER.value = RTMApplication.instance;
        Jobs.work.clear();
    }

    /** Adds a task the way smart add does. */
    public static Task addTask(String text) {
        HashMap values = new HashMap();
        values.put("name", text);
        return QualeDex.addTask(values, null, 0, false);
    }

    /** Applies the account data of a sync reply that carries Pro for a year (and the given pairs), as sync does. */
    public static void goPro(Object... more) {
        HashMap state = new HashMap();
        for (int i = 0; i < more.length; i += 2)
            state.put(more[i], more[i + 1]);
        state.put("pro", String.valueOf(System.currentTimeMillis() / 1000 + 365 * 86400));
        new SyncEventTask(11, 0, state).run();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Schedules every task and reminder alarm, as a date change does. */
    public static void schedule() {
        Bundle b = new Bundle();
        b.putBoolean("tasks", true);
        b.putBoolean("reminders", true);
        ReminderAlerts.handleAlertRequest(RTMApplication.instance, b);
    }

    /** The pending alarms whose broadcast carries the action. */
    public static List<ScheduledAlarm> alarms(String action) {
        List<ScheduledAlarm> list = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf((AlarmManager) RTMApplication.instance.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (action.equals(alarmIntent(a).getAction()))
                list.add(a);
        return list;
    }

    public static Intent alarmIntent(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /** The next start of the service, waiting briefly for work the app hands to other threads. */
    public static Intent nextService(Class service) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            idle();
            Intent started = shadowOf(RTMApplication.instance).getNextStartedService();
            if (started != null && started.getComponent().getClassName().equals(service.getName()))
                return started;
            if (started == null)
                Thread.sleep(10);
        }
        return null;
    }

    /**
     * Broadcasts a fired alarm to RTMAlertReceiver, lets it bind and start RTMAlertService, and runs
     * the service until its delayed processing is done.
     */
    public static RTMAlertService fire(Intent alarm) throws InterruptedException {
        RTMApplication app = RTMApplication.instance;
        RTMAlertService svc = Robolectric.buildService(RTMAlertService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RTMAlertService.class), svc.onBind(null));
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(alarm);
        Intent started = nextService(RTMAlertService.class);
        svc.onStartCommand(started, 0, 2);
        shadowOf(svc.looper).idle();
        shadowOf(svc.looper).idleFor(Duration.ofSeconds(10));
        idle();
        return svc;
    }

    /** Notifications posted on a channel, the foreground service's own left out. */
    public static List<Notification> posted(String channel) {
        NotificationManager nm = (NotificationManager) RTMApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> list = new ArrayList<>();
        for (StatusBarNotification n : shadowOf(nm).getActiveNotifications())
            if (channel.equals(n.getNotification().getChannelId()))
                list.add(n.getNotification());
        return list;
    }
}
