package com.zenderex.MobileRTM.Dialogs;

import static com.zenderex.MobileRTM.AlertAccount.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.zenderex.MobileRTM.RTMApplication;

import app.alerts.ReminderAlerts;
import app.model.Task2;
import digest.DigestItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DigestTest {
    /** Sets the day's alarms as the daily upkeep does, fires the digest alarm (start of day, 2pm here) and returns the digests shown. */
    private List<Notification> digest(RTMApplication app) throws Exception {
        ReminderAlerts.scheduleDailyAlarm(app, true);
        List<ScheduledAlarm> alarms = alarms("com.zenderex.MobileRTM.DIGEST_ALERT");
        assertEquals(1, alarms.size());
        assertEquals(app.getFilterQuery().millis + 14 * 3600000L, alarms.get(0).getTriggerAtMs());
        fire(alarmIntent(alarms.get(0)));
        return posted("notifchanneldigest");
    }

    private static RTMApplication seedDigest() throws Exception {
        RTMApplication app = seed();
        app.getSharedPreferences("RTMPREFS", 0).edit().putInt("reminders.start_of_day", 14 * 3600).putBoolean("digest.due_today", true).commit();
        return app;
    }

    @Test
    public void digestAtStartOfDayOpensTheDigest() throws Exception {
        RTMApplication app = seedDigest();
        goPro();
        Task2 task = addTask("Water plants ^today 5pm");
        List<Notification> posted = digest(app);
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Your daily digest is ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        n.contentIntent.send();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(RTMDigestOverlay.class.getName(), view.getComponent().getClassName());
        assertEquals("com.zenderex.MobileRTM.VIEW_DIGEST", view.getAction());
        // What the digest lists (opening it needs RecyclerView's poolingcontainer on the class path).
        DigestItem due = (DigestItem) RTMDigestOverlay.buildDigestItems(false).get(0);
        assertEquals(Collections.singletonList(task), due.tasks);
    }

    @Test
    public void unpaidAccountGetsNoDigest() throws Exception {
        RTMApplication app = seedDigest();
        addTask("Water plants ^today 5pm");
        assertTrue(digest(app).isEmpty());
    }
}
