package com.zenderex.MobileRTM;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.model.Task;
import app.model.TaskList;
import app.qualedex.QualeDex;
import database.ApplicationHolder;
import database.DatabaseHolder;
import database.RtmDatabaseHelper;

import java.util.HashMap;



/** A logged-in account seeded locally, and lists and tasks saved through the app's own paths. */
public final class Account {
    public static RTMApplication seed() {
        RTMApplication app = RTMApplication.instance;
        // Robolectric makes a new application for each test, but classes keep the one they first
        // saw; a device process has only one, so point them all at this test's.
        TestAccount.pointStatics(app);
        ApplicationHolder.HOLDER.value = app;
        DatabaseHolder.writer.dbHelper = new RtmDatabaseHelper(app);
        RTMApplication.currentContact = null;
        // The session loads the database first, as the first screen does; seeds follow.
        app.awaitReady();
        // The start goes on after the data is loaded; forms built before it ends wait for AppHasInit.
        try {
            for (int i = 0; i < 1000 && (app.isStarting() || !app.isStarted()); i++) Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        app.getSharedPreferences("RTMPREFS", 0).edit().putString("auth.username", "me")
                .putString("sync.last_ts", "1700000000").putString("auth.password", "pw").commit();
        contact("c0", "me", "Me");
        return app;
    }

    /** A contact as a sync reply carries it. */
    public static void contact(String id, String user, String first) {
        sync("contacts", map("id", id, "user_name", user, "email_address", user + "@example.com", "first_name", first,
                "is_direct_contact", Boolean.TRUE, "sorting_scheme_id", "0"));
    }

    /** One object of a kind ("contacts", "lists"…) applied as a sync reply (RTMApplication.applySyncData). */
    public static void sync(String kind, HashMap fields) {
        RTMApplication.instance.applySyncData(map("objs", map(kind, map("g", map(fields.get("id"), fields)))), false);
    }

    public static HashMap map(Object... kv) {
        HashMap m = new HashMap();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    public static TaskList list(String name, String filter) {
        return ApplicationHolder.HOLDER.saveList(null, name, filter, 0, "0", 3, true, filter != null, 0);
    }

    /** Smart add, as the floating add button does. */
    public static Task task(String text) {
        HashMap values = new HashMap();
        values.put("name", text);
        return QualeDex.addTask(values, null, -1, false);
    }
}
