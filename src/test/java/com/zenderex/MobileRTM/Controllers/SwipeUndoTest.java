/*
 * Tests swipe gestures on task rows of the Work list opened from the sidebar. A right swipe
 * completes a task and the toast's undo restores it. A left swipe postpones a task by a day, and a
 * short drag changes nothing. Each test signs in with two tasks and closes its screens afterwards,
 * so the shared statics start fresh.
 */
package com.zenderex.MobileRTM.Controllers;

import static com.zenderex.MobileRTM.Controllers.MainScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import app.model.Task;
import app.model.TaskList;
import app.ui.TaskListColumn;
import app.ui.UndoToastView;
import time.Timestamp;

/** Job 13: swipe a task row right to complete it or left to postpone it, then undo. */
@RunWith(RobolectricTestRunner.class)
public class SwipeUndoTest {
    TaskList work;
    /**
     * The checks read fields of this object after a swipe, so they expect the swipe to change this
     * very task.
     */
    Task call;

    @Before
    public void seed() {
        signIn();
        work = list("Work", null);
        // Call Ann is due today and Send report in three days, which puts Call Ann first in the
        // expected orders.
        call = task("Call Ann", work, 0);
        task("Send report", work, 3);
    }

    @After
    public void close() {
        closeAll();
    }

    /** A finger drag across the row, as the user swipes it. */
    static void swipe(RTMColumnActivity a, View row, int dx) {
        // Advances the main looper 300 ms first so work posted by opening the screen runs before
        // the gesture begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The start point is the row's centre in window coordinates, because the events go through
        // the activity's own dispatch.
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart spread dx evenly. With dx 200, x advances 20 px per step and
        // reaches x+200 at 100 ms. UP lands on the same point 20 ms later.
        for (int i = 1; i <= 10; i++)
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    @Test
    public void swipeRightCompletesAndUndoPutsItBack() {
        RTMColumnActivity a = openFromSidebar("Work");
        swipe(a, row((TaskListColumn) page(a), "Call Ann"), 200);
        // Completion shows in these two fields, and undo is checked by their return to false and
        // null.
        assertTrue(call.isNote);
        assertNotNull(call.postponedAt);
        assertEquals(Arrays.asList("Send report"), shown(a));
        // The screen shows it at once.
        assertEquals(Arrays.asList("Send report"), onScreen((TaskListColumn) page(a)));
        // The toast comes up 300 ms later with its undo button.
        frames(a);
        // frames ran 500 ms of drawn frames, past the toast's 300 ms delay, so the singleton toast
        // is showing by now.
        UndoToastView toast = UndoToastView.getInstance();
        assertEquals("Task completed", toast.messageView.getText().toString());
        assertEquals(View.VISIBLE, toast.undoView.getVisibility());
        toast.undoView.performClick();
        idle();
        assertFalse(call.isNote);
        assertNull(call.postponedAt);
        assertEquals(Arrays.asList("Call Ann", "Send report"), shown(a));
    }

    @Test
    public void swipeLeftPostponesByADay() {
        RTMColumnActivity a = openFromSidebar("Work");
        long due = call.dueDate.millis;
        swipe(a, row((TaskListColumn) page(a), "Call Ann"), -200);
        assertEquals(1, call.order);
        // The new due date must be exactly one day after the value read before the swipe, computed
        // with the same Timestamp arithmetic.
        assertEquals(new Timestamp(due).addDays(1).millis, call.dueDate.millis);
        assertFalse(call.isNote);
        // A short drag springs back and changes nothing.
        swipe(a, row((TaskListColumn) page(a), "Send report"), 20);
        assertEquals(Arrays.asList("Call Ann", "Send report"), shown(a));
    }
}
