/*
 * Tests the daily digest: the alarm scheduled at start of day, the notification it posts, and the
 * screen that notification opens. seedDigest moves start of day to 2 pm and turns on the due-today
 * section. digest() schedules the alarms, checks there is one digest alarm, fires it and returns
 * what was posted on the digest channel. A paid account gets the digest, and an unpaid one is
 * checked to get none.
 */
package com.zenderex.MobileRTM.Dialogs;

import static com.zenderex.MobileRTM.AlertAccount.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.RTMApplication;

import app.alerts.ReminderAlerts;
import app.model.Task;
import app.taskcell.SwipeableTaskRow;
import app.tasks.ui.TaskCardView;
import digest.DigestItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DigestTest {
    /** Sets the day's alarms as the daily upkeep does, fires the digest alarm (start of day, 2pm here) and returns the digests shown. */
    private List<Notification> digest(RTMApplication app) throws Exception {
        // Scheduling is called directly, as the daily upkeep would. Exactly one alarm with the
        // digest action must result.
        ReminderAlerts.scheduleDailyAlarm(app, true);
        List<ScheduledAlarm> alarms = alarms("com.zenderex.MobileRTM.DIGEST_ALERT");
        assertEquals(1, alarms.size());
        // The trigger is the filter day's start plus 14 h: 14 × 3,600,000 = 50,400,000 ms. This
        // matches the 14 × 3600 seconds stored as start_of_day.
        assertEquals(app.getFilterQuery().millis + 14 * 3600000L, alarms.get(0).getTriggerAtMs());
        fire(alarmIntent(alarms.get(0)));
        return posted("notifchanneldigest");
    }

    private static RTMApplication seedDigest() throws Exception {
        RTMApplication app = seed();
        // start_of_day is stored in seconds, 14 × 3600 = 50,400, while the trigger check above
        // works in milliseconds.
        app.getSharedPreferences("RTMPREFS", 0).edit().putInt("reminders.start_of_day", 14 * 3600).putBoolean("digest.due_today", true).commit();
        return app;
    }

    @Test
    public void digestAtStartOfDayOpensTheDigest() throws Exception {
        RTMApplication app = seedDigest();
        goPro();
        Task task = addTask("Water plants ^today 5pm");
        List<Notification> posted = digest(app);
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Your daily digest is ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the content PendingIntent starts an activity, which is recorded on the
        // application's shadow rather than an activity's.
        n.contentIntent.send();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(RTMDigestOverlay.class.getName(), view.getComponent().getClassName());
        assertEquals("com.zenderex.MobileRTM.VIEW_DIGEST", view.getAction());
        // What the digest lists (opening it needs RecyclerView's poolingcontainer on the class path).
        DigestItem due = (DigestItem) RTMDigestOverlay.buildDigestItems(false).get(0);
        assertEquals(Collections.singletonList(task), due.tasks);
    }

    @Test
    public void digestScreenListsOverdueAndWeekTasksAndOpensOne() throws Exception {
        RTMApplication app = seedDigest();
        // Overdue and due-week are switched on so the tasks due yesterday, tomorrow and in three
        // days all get sections.
        app.getSharedPreferences("RTMPREFS", 0).edit().putBoolean("digest.overdue", true).putBoolean("digest.due_week", true).commit();
        goPro();
        addTask("Pay rent ^yesterday");
        addTask("Call mum ^yesterday");
        Task milk = addTask("Buy milk ^tomorrow");
        addTask("Book dentist ^in 3 days");
        // Each digest heading (Overdue, then each day of the week with tasks) over its tasks.
        List<String> expected = new ArrayList<>();
        // Expected is built from the same source the screen uses: each item's title followed by
        // its task names, in order.
        for (Object o : RTMDigestOverlay.buildDigestItems(false)) {
            DigestItem item = (DigestItem) o;
            expected.add(item.title);
            for (Object t : item.tasks)
                expected.add(((Task) t).name);
        }
        // containsAll only checks that the tasks are present; their order is checked against the
        // screen below.
        assertTrue(expected.containsAll(Arrays.asList("Pay rent", "Call mum", "Buy milk", "Book dentist")));

        // The screen the notification opens: the sticky heading drawn over the list's top, then the rows below it.
        RTMDigestOverlay screen = Robolectric.buildActivity(RTMDigestOverlay.class,
                new Intent(app, RTMDigestOverlay.class).setAction("com.zenderex.MobileRTM.VIEW_DIGEST")).setup().get();
        // idle runs the posted layout so the recycler has laid-out children to read.
        idle();
        TaskCardView heading = screen.listController.headerView;
        RecyclerView list = screen.listController.listView.recyclerView;
        // The first heading is read from the sticky header view, because that view is drawn over
        // the list's top.
        List<String> shown = new ArrayList<>(Collections.singletonList(heading.titleView.getText().toString()));
        View milkRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows whose top sits above the heading's bottom lie under the sticky header. They are
            // skipped so the first heading is not counted twice.
            if (row.getTop() < heading.getBottom())
                continue;
            if (row instanceof TaskCardView)
                shown.add(((TaskCardView) row).titleView.getText().toString());
            else if (row instanceof SwipeableTaskRow) {
                shown.add(((SwipeableTaskRow) row).contentPanel.text);
                if ("Buy milk".equals(((SwipeableTaskRow) row).contentPanel.text))
                    milkRow = row;
            }
        }
        // Equality shows the screen draws every heading and task in the order buildDigestItems
        // gives, with nothing extra.
        assertEquals(expected, shown);

        milkRow.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(RTMColumnActivity.class.getName(), open.getComponent().getClassName());
        // Tapping a digest row starts the main screen with launch target 1 and the task's id, the
        // same launch that opens a task card.
        assertEquals(1, open.getIntExtra("c_launchTo", 0));
        assertEquals(milk.taskId, open.getStringExtra("c_itemId"));
    }

    @Test
    public void unpaidAccountGetsNoDigest() throws Exception {
        RTMApplication app = seedDigest();
        addTask("Water plants ^today 5pm");
        // Without goPro the alarm is still scheduled, since digest() asserts one alarm, but firing
        // it posts nothing on the digest channel.
        assertTrue(digest(app).isEmpty());
    }
}
