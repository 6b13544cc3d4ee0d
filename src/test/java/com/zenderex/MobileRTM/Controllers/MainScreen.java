package com.zenderex.MobileRTM.Controllers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.TestAccount;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;

import app.events.EventBus;
import app.model.Task;
import app.taskcell.TaskListRowCell;
import app.model.TaskList;
import app.qualedex.SharedExecutors;
import app.tasks.sort.SortSetting;
import app.ui.BaseScreen;
import app.ui.TaskListColumn;
import database.ApplicationHolder;
import database.DatabaseHolder;
import database.RtmDatabaseHelper;
import time.Timestamp;

/** A signed-in account with lists and tasks made through the app's own save paths, and the main screen on it. */
final class MainScreen {
    static RTMApplication app;
    static TaskList inbox;
    static final ArrayList<ActivityController<RTMColumnActivity>> opened = new ArrayList<>();

    /** Prefs as RTMLauncher.hasSyncedAccount reads them, then the session start the main screen runs. */
    static RTMApplication signIn() {
        app = RTMApplication.instance;
        // Robolectric makes an application per test but classes keep the one they first read;
        // a device process has one, so point them all at this test's (and drop old observers).
        TestAccount.pointStatics(app);
        SharedExecutors.pool.observers.clear();
        // A touch lock whose unlock was still queued when the last test ended.
        RTMColumnActivity.touchEnabled = true;
        EventBus.home = null;
        EventBus.lists = null;
        EventBus.smartLists = null;
        EventBus.tags = EventBus.favorites = EventBus.locations = EventBus.contacts = null;
        ApplicationHolder.HOLDER.value = app;
        DatabaseHolder.writer.dbHelper = new RtmDatabaseHelper(app);
        app.getSharedPreferences("RTMPREFS", 0).edit().putString("auth.username", "bob")
                .putString("sync.last_ts", "1700000000").putString("auth.password", "pw").commit();
        app.startSession(false);
        // Sync brings the two locked lists: Inbox (position -1) and Sent (1, "Given to others").
        inbox = locked(-1, "Inbox");
        locked(1, "Sent");
        idle();
        return app;
    }

    static TaskList locked(int position, String name) {
        TaskList t = new TaskList();
        t.position = position;
        t.locked = true;
        return ApplicationHolder.HOLDER.saveList(t, name, null, 0, SortSetting.remapKey("0"), 3, false, false, 0);
    }

    /** A plain list (filter null) or a smart list, as the list editor saves it. */
    static TaskList list(String name, String filter) {
        TaskList l = ApplicationHolder.HOLDER.saveList(null, name, filter, 0, SortSetting.remapKey("0"), 3, false, filter != null, 0);
        idle();
        return l;
    }

    /** A task as smart add builds it; due is days from today or null. */
    static Task task(String name, TaskList list, Integer due) {
        HashMap m = new HashMap();
        m.put("name", name);
        m.put("listId", list.id);
        m.put("priority", "PN");
        m.put("dueDate", due == null ? null : new Timestamp().today().addDays(due));
        Task t = ApplicationHolder.HOLDER.buildTask(null, m, true);
        idle();
        return t;
    }

    /** One object applied as a sync reply carries it ("locations", "contacts"…). */
    static void sync(String kind, HashMap fields) {
        app.applySyncData(map("objs", map(kind, map("g", map(fields.get("id"), fields)))), false);
        idle();
    }

    static HashMap map(Object... kv) {
        HashMap m = new HashMap();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    static RTMColumnActivity open(int launchTo, String itemId) {
        Intent i = new Intent(app, RTMColumnActivity.class);
        i.putExtra("c_launchTo", launchTo);
        if (itemId != null) i.putExtra("c_itemId", itemId);
        i.putExtra("fromLauncher", true);
        return open(i);
    }

    static RTMColumnActivity open(Intent i) {
        ActivityController<RTMColumnActivity> c = Robolectric.buildActivity(RTMColumnActivity.class, i).setup();
        opened.add(c);
        idle();
        return c.get();
    }

    /** Closes the screens a test opened, as leaving the app does. */
    static void closeAll() {
        for (ActivityController<RTMColumnActivity> c : opened) c.pause().stop().destroy();
        opened.clear();
        idle();
    }

    static BaseScreen page(RTMColumnActivity a) {
        return a.contentColumn.leftOverlay;
    }

    static ArrayList<String> names(ArrayList tasks) {
        ArrayList<String> n = new ArrayList<>();
        for (Object o : tasks) n.add(((Task) o).name);
        return n;
    }

    static ArrayList<String> shown(RTMColumnActivity a) {
        return names(((TaskListColumn) page(a)).displayList);
    }

    /** The row view that shows the task named name in a task column. */
    static android.view.View row(TaskListColumn col, String name) {
        androidx.recyclerview.widget.RecyclerView rv = col.listView.recyclerView;
        for (int i = 0; i < rv.getChildCount(); i++) {
            Object item = col.adapter.getItem(rv.getChildViewHolder(rv.getChildAt(i)).getPosition());
            if (item instanceof Task && ((Task) item).name.equals(name)) return rv.getChildAt(i);
        }
        return null;
    }

    /** What the list's rows show on screen, top down: each task row's text, "# " and the title for a heading. */
    static ArrayList<String> onScreen(TaskListColumn col) {
        androidx.recyclerview.widget.RecyclerView rv = col.listView.recyclerView;
        java.util.TreeMap<Integer, String> rows = new java.util.TreeMap<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            android.view.View v = rv.getChildAt(i);
            if (v instanceof app.taskcell.SwipeableTaskRow) rows.put(v.getTop(), ((app.taskcell.SwipeableTaskRow) v).contentPanel.text);
            else if (v instanceof app.tasks.ui.TaskCardView && v.getVisibility() == android.view.View.VISIBLE)
                rows.put(v.getTop(), "# " + ((app.tasks.ui.TaskCardView) v).titleView.getText());
        }
        return new ArrayList<>(rows.values());
    }

    /** Opens the main screen and taps the list in the sidebar, which slides its card into view. */
    static RTMColumnActivity openFromSidebar(String label) {
        RTMColumnActivity a = open(0, null);
        androidx.recyclerview.widget.RecyclerView rv = a.columnsView.listView.recyclerView;
        for (int i = 0; i < rv.getChildCount(); i++) {
            android.view.View v = rv.getChildAt(i);
            if (v instanceof TaskListRowCell && label.equals(((TaskListRowCell) v).badgeView.label)) tap(v);
        }
        frames(a);
        return a;
    }

    /** Half a second of frames: animations (card slides) advance only when the screen is drawn. */
    static void frames(RTMColumnActivity a) {
        android.view.View root = a.getWindow().getDecorView();
        android.graphics.Canvas c = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            root.draw(c);
        }
    }

    /** A tap; the page change it starts is posted 1 ms later. */
    static void tap(android.view.View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
