/*
 * Checks due-time and reminder alerts end to end. Each test seeds an account, usually makes it
 * Pro, adds a task by smart-add text and schedules alarms. It then fires an alarm's intent and
 * inspects what was posted on the tasks channel. alert fires the single alarm for an action after
 * checking its trigger time, alertFor passes the task's due time, and press sends a notification
 * button through its receiver into RTMNotificationActionService. The helpers share the application
 * instance and its shadow, which is why press clears the started services first.
 */
package com.zenderex.MobileRTM.Receivers;

import static com.zenderex.MobileRTM.AlertAccount.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.zenderex.MobileRTM.Activities.RTMLauncher;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Services.RTMNotificationActionService;

import app.model.Task;
import time.Timestamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DueAlertTest {
    private Notification alertFor(Task task) throws Exception {
        // A plain task alert is expected at exactly the due time, for example 2pm today for the
        // text ^today 2pm.
        return alert("com.zenderex.MobileRTM.TASK_ALERT", task.dueDate.millis);
    }

    /** Schedules the alarms, fires the one of the action, which must be due at the time, and returns the alert. */
    private Notification alert(String action, long at) throws Exception {
        schedule();
        List<ScheduledAlarm> alarms = alarms(action);
        // Fails when the action has no alarm or more than one, so the alarm that is fired is
        // unambiguous.
        assertEquals(1, alarms.size());
        assertEquals(at, alarms.get(0).getTriggerAtMs());
        fire(alarmIntent(alarms.get(0)));
        List<Notification> posted = posted("notifchanneltasks");
        // An empty channel yields null instead of failing, which lets the unpaid test assert that
        // nothing was posted.
        return posted.isEmpty() ? null : posted.get(0);
    }

    /** Runs the Complete or Postpone button of a notification through its receiver and service. */
    private void press(Notification.Action button) throws Exception {
        // Cleared first so that nextService finds the service started by this press and not one
        // left over from earlier.
        shadowOf(RTMApplication.instance).clearStartedServices();
        button.actionIntent.send();
        Intent started = nextService(RTMNotificationActionService.class);
        // The service is created with the very intent the receiver started and is then given one
        // start command with start id 1.
        RTMNotificationActionService svc = Robolectric.buildService(RTMNotificationActionService.class, started).create().startCommand(0, 1).get();
        // The service's own looper is idled first so its queued work runs before the main looper
        // is drained.
        shadowOf(svc.looper).idle();
        idle();
    }

    @Test
    public void dueAlertCompleteButtonCompletesTheTask() throws Exception {
        RTMApplication app = seed();
        goPro();
        Task task = addTask("Call mom ^today 2pm");
        Notification n = alertFor(task);
        assertEquals("Call mom", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, n.actions.length);
        assertEquals("Complete", n.actions[0].title.toString());
        press(n.actions[0]);
        assertTrue(task.isNote);
        assertNotNull(task.postponedAt);
        assertTrue(posted("notifchanneltasks").isEmpty());
    }

    @Test
    public void postponeButtonMovesTheDueDateADay() throws Exception {
        seed();
        goPro();
        Task task = addTask("Pay rent ^today 3pm");
        long due = task.dueDate.millis;
        Notification n = alertFor(task);
        assertEquals("Postpone", n.actions[1].title.toString());
        press(n.actions[1]);
        assertFalse(task.isNote);
        // Postpone adds one day, 86,400,000 ms, so a 3pm due time moves to 3pm tomorrow and the
        // task stays open.
        assertEquals(due + 86400000L, task.dueDate.millis);
    }

    @Test
    public void unpaidAccountGetsNoAlert() throws Exception {
        seed();
        Task task = addTask("Call mom ^today 2pm");
        // Without goPro the alarm is still scheduled at the due time, since alert checks it, but
        // firing it posts nothing, so alert returns null.
        assertNull(alertFor(task));
    }

    @Test
    public void reminderAnHourAheadAlertsItsTask() throws Exception {
        RTMApplication app = seed();
        goPro();
        Task task = addTask("Dentist ^today 4pm");
        // The alarm fires at its own time, so the reminder falls due a moment from now.
        task.dueDate = new Timestamp(System.currentTimeMillis() + 3600000L + 1500L);
        // Reminder type code 3 with a one-hour offset: the trigger is the due time less 3,600,000
        // ms, which is about 1.5 s from now.
        remind(app, task, 3, "01:00:00");
        schedule();
        List<ScheduledAlarm> alarms = alarms("com.zenderex.MobileRTM.REMINDER_ALERT");
        assertEquals(task.dueDate.millis - 3600000L, alarms.get(0).getTriggerAtMs());
        // Sleeps until 100 ms past the trigger, about 1.6 s here; Math.max keeps the argument from
        // going negative, which Thread.sleep rejects.
        Thread.sleep(Math.max(0, alarms.get(0).getTriggerAtMs() - System.currentTimeMillis() + 100));
        fire(alarmIntent(alarms.get(0)));
        Notification n = posted("notifchanneltasks").get(0);
        assertEquals("A task is due in 1 hour", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Dentist ("));
        assertTrue(app.getSharedPreferences("SCHEDULED_REMINDERS", 0).getAll().isEmpty());
    }

    /** Applies a reminder of the type to the task's series, as a sync reply does. */
    private static void remind(RTMApplication app, Task task, int type, String params) {
        HashMap reminder = new HashMap();
        reminder.put("id", "r1");
        reminder.put("task_series_id", task.seriesId);
        reminder.put("reminder_type_code", type);
        reminder.put("reminder_params", params);
        HashMap series = new HashMap();
        series.put(task.seriesId, new HashMap(Collections.singletonMap("r1", reminder)));
        // The raw maps nest the way the sync reply is read: objs, then series_reminders, then the
        // series id, then the reminder id, then the reminder's fields.
        app.applySyncData(new HashMap(Collections.singletonMap("objs", new HashMap(Collections.singletonMap("series_reminders", series)))), false);
    }

    @Test
    public void reminderOnTheDayAlertsAtTheStartOfDay() throws Exception {
        RTMApplication app = seed();
        goPro();
        // The start of day is kept in seconds, here 13:00.
        app.getSharedPreferences("RTMPREFS", 0).edit().putInt("reminders.start_of_day", 13 * 3600).commit();
        remind(app, addTask("Dentist ^today 4pm"), 0, null);
        schedule();
        // getFilterQuery().millis is the start of today, so 13 hours stored in seconds (46,800)
        // puts the alarm 46,800,000 ms after it.
        assertEquals(app.getFilterQuery().millis + 13 * 3600000L, alarms("com.zenderex.MobileRTM.REMINDER_ALERT").get(0).getTriggerAtMs());
    }

    @Test
    public void tappingAlertsOpensTheTaskOrTheWeek() throws Exception {
        RTMApplication app = seed();
        goPro();
        Task task = addTask("Call mom ^today 2pm");
        alertFor(task).contentIntent.send();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zenderex.MobileRTM.VIEW_TASK", view.getAction());
        // Feeding the tap's intent to the launcher is how it reaches the task: the launcher starts
        // RTMColumnActivity with launch code 1 and the task's id.
        RTMLauncher launcher = Robolectric.buildActivity(RTMLauncher.class, view).setup().get();
        Intent card = shadowOf(launcher).getNextStartedActivity();
        assertEquals(RTMColumnActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(1, card.getIntExtra("c_launchTo", 0));
        assertEquals(task.taskId, card.getStringExtra("c_itemId"));

        // Before Android 12 the tap reaches the receiver, which opens the same screens.
        app.sendBroadcast(new Intent(app, RTMNotificationActionReceiver.class).setAction("com.zenderex.MobileRTM.VIEW_THIS_WEEK"));
        // Idles so the broadcast reaches the receiver before its started activity is read.
        idle();
        Intent week = shadowOf(app).getNextStartedActivity();
        assertEquals(RTMColumnActivity.class.getName(), week.getComponent().getClassName());
        assertEquals(6, week.getIntExtra("c_launchTo", 0));
    }

    @Test
    public void alertBeforeTheDueTimeChainsTheAlertAtIt() throws Exception {
        seed();
        HashMap settings = new HashMap();
        settings.put("remind_time_on", true);
        settings.put("remind_time_interval", "00:30:00");
        // A 30-minute interval puts the first alert at the due time less 1,800,000 ms; firing it
        // must leave exactly one new TASK_ALERT alarm at the due time itself.
        goPro("reminder_settings", settings);
        Task task = addTask("Call mom ^today 2pm");
        Notification before = alert("com.zenderex.MobileRTM.TASK_ALERT", task.dueDate.millis - 1800000L);
        assertEquals("A task is due in 30 minutes", before.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        List<ScheduledAlarm> next = alarms("com.zenderex.MobileRTM.TASK_ALERT");
        assertEquals(1, next.size());
        assertEquals(task.dueDate.millis, next.get(0).getTriggerAtMs());
        fire(alarmIntent(next.get(0)));
        boolean dueNow = false;
        // Several notifications may be on the channel after the second firing, so the check passes
        // if any one of them is titled as due now.
        for (Notification n : posted("notifchanneltasks"))
            dueNow |= "A task is due now".equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(dueNow);
    }

    @Test
    public void completingARepeatingTaskFromItsAlertAddsTheNextOne() throws Exception {
        RTMApplication app = seed();
        goPro();
        Task task = addTask("Stretch ^today 2pm *daily");
        press(alertFor(task).actions[0]);
        assertTrue(task.isNote);
        Task next = null;
        // The next occurrence is any other task named Stretch; with a daily repeat its due time is
        // exactly one day later.
        for (Object t : app.tasksById.values())
            if (t != task && "Stretch".equals(((Task) t).name))
                next = (Task) t;
        assertNotNull(next);
        assertEquals(task.dueDate.millis + 86400000L, next.dueDate.millis);
        assertFalse(next.isNote);
    }
}
