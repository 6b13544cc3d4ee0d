/*
 * Checks that RTMAlertReceiver keeps the alarms in step with device events. Boot rebuilds the task
 * and day-change alarms, a time-zone change moves only the day-change alarm, and boot without a
 * stored password clears them. broadcast plays the platform's part: it sends the broadcast, idles,
 * and then runs the matching queued job work on RTMTaskAlertsJobService by hand.
 */
package com.zenderex.MobileRTM.Services;

import static com.zenderex.MobileRTM.AlertAccount.*;
import static org.junit.Assert.*;

import android.app.job.JobWorkItem;
import android.content.Intent;

import com.zenderex.MobileRTM.Jobs;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Receivers.RTMAlertReceiver;

import app.model.Task;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class AlarmUpkeepTest {
    /** Broadcasts to RTMAlertReceiver and runs the job it enqueues on RTMTaskAlertsJobService. */
    private static void broadcast(String action) {
        // Cleared so that only work enqueued by this broadcast is run.
        Jobs.work.clear();
        RTMApplication app = RTMApplication.instance;
        app.sendBroadcast(new Intent(action).setClass(app, RTMAlertReceiver.class));
        idle();
        RTMTaskAlertsJobService svc = Robolectric.buildService(RTMTaskAlertsJobService.class).create().get();
        // Only items whose action extra equals the broadcast action are run, so other queued work
        // is skipped.
        for (JobWorkItem item : Jobs.work)
            if (action.equals(item.getIntent().getStringExtra("action")))
                svc.onHandleWork(item.getIntent());
    }

    @Test
    public void bootRebuildsTheAlarms() throws Exception {
        seed();
        Task task = addTask("Call mom ^today 2pm");
        // Adding a task alone schedules nothing; the alarm appears only after the boot broadcast.
        assertTrue(alarms("com.zenderex.MobileRTM.TASK_ALERT").isEmpty());
        broadcast("android.intent.action.BOOT_COMPLETED");
        assertEquals(task.dueDate.millis, alarms("com.zenderex.MobileRTM.TASK_ALERT").get(0).getTriggerAtMs());
        assertEquals(1, alarms("com.zenderex.MobileRTM.DATE_CHANGED").size());
    }

    @Test
    public void timeZoneChangeMovesTheDayAlarmAndKeepsTheTaskAlarm() throws Exception {
        RTMApplication app = seed();
        Task task = addTask("Call mom ^today 2pm");
        schedule();
        // A fixed-offset zone one hour ahead of the default zone's offset at the epoch, for
        // example +01:00 when the default is UTC.
        DateTimeZone east = DateTimeZone.forOffsetMillis(DateTimeZone.getDefault().getOffset(0) + 3600000);
        fire(new Intent("android.intent.action.TIMEZONE_CHANGED").setClass(app, RTMAlertReceiver.class).putExtra("time-zone", east.getID()));
        assertEquals(east, DateTimeZone.getDefault());
        long midnight = new DateTime(east).withTimeAtStartOfDay().getMillis();
        assertEquals(midnight, app.getFilterQuery().millis);
        // The day-change alarm is set for the next midnight in the new zone plus 300,000 ms, five
        // minutes past it, while the task alarm keeps its absolute time.
        assertEquals(midnight + 86400000L + 300000L, alarms("com.zenderex.MobileRTM.DATE_CHANGED").get(0).getTriggerAtMs());
        assertEquals(task.dueDate.millis, alarms("com.zenderex.MobileRTM.TASK_ALERT").get(0).getTriggerAtMs());
    }

    @Test
    public void bootWithoutAStoredPasswordDropsTheAlarms() throws Exception {
        RTMApplication app = seed();
        addTask("Call mom ^today 2pm");
        schedule();
        assertEquals(1, alarms("com.zenderex.MobileRTM.TASK_ALERT").size());
        app.getSharedPreferences("RTMPREFS", 0).edit().remove("auth.password").commit();
        broadcast("android.intent.action.BOOT_COMPLETED");
        assertTrue(alarms("com.zenderex.MobileRTM.TASK_ALERT").isEmpty());
        assertTrue(app.getSharedPreferences("SCHEDULED_PREFS", 0).getAll().isEmpty());
    }
}
