package com.zenderex.MobileRTM;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import app.model.Contact;
import app.model.TaskList;
import app.qualedex.SharedExecutors;
import database.ApplicationHolder;
import database.DatabaseHolder;
import database.RtmDatabaseHelper;

import java.lang.reflect.Field;

/**
 * Seeds a signed-in, synced (unpaid) account locally, as RTMLauncher.hasSyncedAccount reads it.
 * Robolectric makes a new application for each test but keeps classes loaded, so the app held in
 * static fields (read once from RTMApplication.instance, as in a real process) is pointed at it.
 */
public final class TestAccount {
    public static TaskList inbox;
    public static Contact me;

    public static RTMApplication seed() {
        RTMApplication app = RTMApplication.instance;
        rebind(app);
        SharedPreferences.Editor e = app.getSharedPreferences("RTMPREFS", 0).edit();
        e.putString("auth.username", "ann").putString("sync.last_ts", "1700000000").putString("auth.password", "secret").commit();
        app.startSession(false);
        me = new Contact();
        me.id = "c-ann";
        me.userName = "ann";
        me.firstName = "Ann";
        me.email = "ann@example.com";
        app.contactsById.put(me.id, me);
        TaskList t = new TaskList();
        t.position = -1;
        inbox = ApplicationHolder.HOLDER.saveList(t, "Inbox", null, 0, "0", 3, false, false, 0);
        // the account's default list for new tasks, as the first sync stores it (default_list)
        app.setPreference(inbox.id, "set.tasks.list");
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    /**
     * Points every static RTMApplication field of the classes that keep one at app: some are
     * static final, so they are set through sun.misc.Unsafe.
     */
    public static void pointStatics(RTMApplication app) {
        try {
            Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            f.setAccessible(true);
            sun.misc.Unsafe u = (sun.misc.Unsafe) f.get(null);
            for (String c : new String[]{"app.qualedex.QualeDex", "app.qualedex.TaskTextParser", "app.tasks.sort.SortOption",
                    "app.tasks.sort.SortSetting", "app.tasks.sort.TaskGrouper", "app.qualedex.ColorPalettes",
                    "app.datasource.SortedSources", "database.DatabaseOperationController",
                    "app.sync.error.JsonSyncEngine", "app.sync.TokenCheckThread"}) {
                for (Field s : Class.forName(c).getDeclaredFields()) {
                    if (s.getType() == RTMApplication.class && java.lang.reflect.Modifier.isStatic(s.getModifiers()))
                        u.putObject(u.staticFieldBase(s), u.staticFieldOffset(s), app);
                }
            }
        } catch (ReflectiveOperationException x) {
            throw new AssertionError(x);
        }
    }

    public static void rebind(RTMApplication app) {
        SharedExecutors.pool.observers.clear();
        RTMApplication.currentContact = null;
        ApplicationHolder.HOLDER.value = app;
        DatabaseHolder.writer.dbHelper = new RtmDatabaseHelper(app);
        pointStatics(app);
    }
}
