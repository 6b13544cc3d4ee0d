package com.zenderex.MobileRTM.Controllers;

import static com.zenderex.MobileRTM.Controllers.MainScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Arrays;

import app.list.SortOrderAdapter;
import app.model.TaskList;
import app.taskcell.SwipeableTaskRow;
import app.ui.TaskListColumn;
import app.tasks.sort.SortConstants;
import database.ApplicationHolder;
import time.Timestamp;

/** Job 15: the sort order chosen for a list orders its tasks; advanced sorts need Pro. */
@RunWith(RobolectricTestRunner.class)
public class SortOrderTest {
    TaskList work;

    @Before
    public void seed() {
        signIn();
        work = list("Work", null);
        add("Answer", "P3", 1);
        add("Bake", "PN", 0);
        add("Clean", "P1", 3);
    }

    void add(String name, String prio, int due) {
        ApplicationHolder.HOLDER.buildTask(null, map("name", name, "listId", work.id, "priority", prio, "dueDate", new Timestamp().today().addDays(due)), true);
        idle();
    }

    @After
    public void close() {
        closeAll();
    }

    java.util.List<String> sortedBy(String key) {
        // As the list editor saves the chosen sort order.
        ApplicationHolder.HOLDER.saveList(work, work.name, null, work.sortOrder, key, 2, false, false, 0);
        idle();
        return shown(open(10, work.id));
    }

    @Test
    public void listShowsItsTasksInItsSortOrder() {
        assertEquals(Arrays.asList("Clean", "Answer", "Bake"), sortedBy("2"));
        assertEquals(Arrays.asList("Bake", "Answer", "Clean"), sortedBy("3"));
        assertEquals(Arrays.asList("Answer", "Bake", "Clean"), sortedBy("1"));
    }

    /** A touch at (x, y) of the list, dispatched as the screen does. */
    static void touch(RecyclerView rv, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        rv.dispatchTouchEvent(e);
        e.recycle();
    }

    // In the manual order a long press gives the rows drag handles; a row dragged two rows down
    // by its handle stays there, also when the list opens again.
    @Test
    public void dragReordersAManualList() {
        java.util.List<String> before = sortedBy("4");
        RTMColumnActivity a = opened.get(opened.size() - 1).get();
        TaskListColumn col = (TaskListColumn) page(a);
        View first = row(col, before.get(0));
        first.performLongClick();
        frames(a);
        View handle = ((SwipeableTaskRow) first).getDragHandleView();
        int[] r = new int[2], h = new int[2];
        first.getLocationInWindow(r);
        handle.getLocationInWindow(h);
        float x = first.getLeft() + h[0] - r[0] + handle.getWidth() / 2f;
        float y = first.getTop() + h[1] - r[1] + handle.getHeight() / 2f;
        RecyclerView rv = col.listView.recyclerView;
        touch(rv, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        for (int step = 1; step <= 5; step++)
            touch(rv, MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() * 13 / 25f);
        touch(rv, MotionEvent.ACTION_UP, x, y + first.getHeight() * 13 / 5f);
        frames(a);
        java.util.List<String> after = Arrays.asList(before.get(1), before.get(2), before.get(0));
        assertEquals(after, shown(a));
        assertEquals(after, shown(open(10, work.id)));
    }

    @Test
    public void advancedSortNeedsPro() {
        // A custom scheme arrives by sync, sorted by name; unpaid, the list keeps the default
        // (priority) order and the editor's sort picker offers no advanced options.
        sync("sorting_schemes", map("id", "s77", "sort_by", "name"));
        assertNotNull(SortConstants.comparator.getSortOption("s77"));
        assertEquals(Arrays.asList("Clean", "Answer", "Bake"), sortedBy("s77"));
        SortOrderAdapter picker = new SortOrderAdapter(app, "s77");
        assertFalse(picker.sortSection.isPro);
        assertEquals(0, picker.sortSection.baseItems.size());
    }
}
