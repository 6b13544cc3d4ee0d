package com.zenderex.MobileRTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.ListPreference;

import app.model.Contact;
import app.model.Task;
import app.model.TaskList;
import com.zenderex.MobileRTM.Receivers.RTMSyncReceiver;
import com.zenderex.MobileRTM.Settings.RTMSettingsSync;
import com.google.firebase.messaging.RemoteMessage;
import database.ApplicationHolder;
import database.DatabaseHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    SyncServer server;
    RTMApplication app;

    @Before
    public void start() throws Exception {
        server = new SyncServer();
        app = RTMApplication.instance;
    }

    @After
    public void stop() {
        server.stop();
    }

    // Sign-up, login sync, a new task, pull to sync uploading it, and a new login downloading it.
    @Test
    public void signUpLoginAddTaskAndPullToSync() throws Exception {
        server.signUp("ann", "secret1");
        // first sync: the Inbox and the user's own contact arrive
        assertEquals("ann", app.getPreference(null, "auth.username"));
        String firstTs = (String) app.getPreference(null, "sync.last_ts");
        assertNotNull(firstTs);
        // the account's default list for new tasks comes with the first sync (hello's default_list)
        String inboxId = (String) app.getPreference(null, "set.tasks.list");
        TaskList inbox = (TaskList) app.listCacheA.get(inboxId);
        assertEquals("Inbox", inbox.getName());
        Contact me = (Contact) app.contactsById.get(RTMApplication.currentContactId);
        assertEquals("ann", me.userName);

        Task task = addTask("Buy milk");
        RTMSyncReceiver.sync();
        server.deliverSync();

        Map<?, ?> up = (Map<?, ?>) server.stored("ann", "tasks").get(task.taskId);
        assertEquals("Buy milk", up.get("name"));
        assertEquals(inboxId, up.get("list_id"));
        assertEquals("P1", up.get("priority"));
        try (Cursor c = DatabaseHolder.writer.dbHelper.getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM ops WHERE id = ? AND acked IS NOT NULL", new String[]{task.taskId})) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        assertNotEquals(firstTs, app.getPreference(null, "sync.last_ts"));

        // signed out and in again, the task comes back from the server
        app.resetApp();
        Intent login = new Intent(app, RTMSyncReceiver.class).setAction("com.zenderex.MobileRTM.SYNC_START");
        app.sendBroadcast(login.putExtra("user", "ann").putExtra("pass", "secret1"));
        server.deliverSync();
        Task back = (Task) app.tasksById.get(task.taskId);
        assertEquals("Buy milk", back.name);
        assertEquals(inboxId, back.listId);
    }

    // The account's reminder settings come with a sync: due-time alerts, the digest and the start of day.
    @Test
    public void reminderSettingsComeWithSync() throws Exception {
        server.signUp("ann", "secret1");
        Map<String, Object> settings = new HashMap<>();
        settings.put("remind_time_on", true);
        settings.put("digest_due_today", true);
        settings.put("start_of_day", 8 * 3600);
        server.setAccount("ann", "reminder_settings", settings);
        RTMSyncReceiver.sync();
        server.deliverSync();
        SharedPreferences prefs = app.getSharedPreferences("RTMPREFS", 0);
        assertTrue(prefs.getBoolean("reminders.remind_time_on", false));
        assertTrue(prefs.getBoolean("digest.due_today", false));
        assertEquals(8 * 3600, prefs.getInt("reminders.start_of_day", 0));
    }

    // A new task in the default list, as QualeDex.addTask builds it.
    private Task addTask(String name) {
        HashMap values = new HashMap();
        values.put("name", name);
        values.put("listId", app.getPreference(app.getDefaultListId(), "set.tasks.list"));
        values.put("priority", "P1");
        values.put("isTimeDue", false);
        Task task = ApplicationHolder.HOLDER.buildTask(null, values, true);
        SyncServer.idle();
        return task;
    }

    // The autosync alarm, told from the day alarm (DATE_CHANGED at 00:05) by its action.
    private static ShadowAlarmManager.ScheduledAlarm syncAlarm() {
        return AlertAccount.alarms("com.zenderex.MobileRTM.SYNC_START").get(0);
    }

    // Autosync after the interval: with no local ops and no server changes (changes.rtm "false")
    // no sync runs; a pending op syncs. Each run sets the next alarm (push schedule without push: 300 s).
    @Test
    public void autosyncChecksForChangesAndReschedules() throws Exception {
        server.signUp("ann", "secret1");
        String ts = (String) app.getPreference(null, "sync.last_ts");
        SharedPreferences status = app.getSharedPreferences("SYNC_STATUS", 0);
        status.edit().putLong("last_finished", 0).commit();
        RTMSyncReceiver.scheduleSync();
        long now = System.currentTimeMillis();
        server.deliverSync();
        assertEquals(ts, app.getPreference(null, "sync.last_ts"));
        assertEquals(0, status.getLong("last_finished", -1));
        ShadowAlarmManager.ScheduledAlarm alarm = syncAlarm();
        assertEquals(300, (alarm.triggerAtTime - now) / 1000.0, 10);
        assertTrue(alarm.operation.isBroadcast());

        Task task = addTask("Call Bob");
        RTMSyncReceiver.scheduleSync();
        server.deliverSync();
        assertTrue(server.stored("ann", "tasks").containsKey(task.taskId));
        assertNotEquals(0, status.getLong("last_finished", 0));
    }

    // Sync settings: a new schedule reschedules the autosync alarm; in manual mode the alarm syncs nothing.
    @Test
    public void syncSettingsReschedule() throws Exception {
        server.signUp("ann", "secret1");
        RTMSettingsSync screen = Robolectric.buildActivity(RTMSettingsSync.class).setup().get();
        ListPreference schedule = (ListPreference) screen.findPreference("set.sync.schedule");
        assertTrue(schedule.getOnPreferenceChangeListener().onPreferenceChange(schedule, "60"));
        schedule.setValue("60");
        long now = System.currentTimeMillis();
        server.deliverSync();
        assertEquals(3600, (syncAlarm().triggerAtTime - now) / 1000.0, 10);

        ListPreference mode = (ListPreference) screen.findPreference("set.sync.mode");
        assertTrue(mode.getOnPreferenceChangeListener().onPreferenceChange(mode, "manual"));
        server.deliverSync();
        String ts = (String) app.getPreference(null, "sync.last_ts");
        app.getSharedPreferences("SYNC_STATUS", 0).edit().putLong("last_finished", 0).commit();
        syncAlarm().operation.send();
        server.deliverSync();
        assertEquals(ts, app.getPreference(null, "sync.last_ts"));
    }

    // Push: the token is registered with the server; a PUSH_SYNC message with a new anchor syncs
    // in the background, the same anchor again does not.
    @Test
    public void pushTokenAndPushSync() throws Exception {
        server.signUp("ann", "secret1");
        RTMApplication.postAuthMessage(app, "token-1");
        SyncServer.await(() -> {
            try {
                return "token-1".equals(server.account("ann").get("push_token"));
            } catch (Exception e) {
                return false;
            }
        });

        Bundle push = new Bundle();
        push.putString("collapse_key", "PUSH_SYNC");
        push.putString("anchor", "a1");
        push.putString("ts", "1");
        String ts = (String) app.getPreference(null, "sync.last_ts");
        RTMFirebaseMessagingService fcm = new RTMFirebaseMessagingService();
        fcm.onMessageReceived(new RemoteMessage(push));
        SyncServer.idle();
        server.deliverSync();
        assertNotEquals(ts, app.getPreference(null, "sync.last_ts"));
        int sent = shadowOf(app).getBroadcastIntents().size();
        fcm.onMessageReceived(new RemoteMessage(push));
        SyncServer.idle();
        assertEquals(sent, shadowOf(app).getBroadcastIntents().size());
    }
}
