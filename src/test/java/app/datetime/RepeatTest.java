/*
 * Checks English repeat and due-date parsing through RTMApplication on an account seeded before
 * every test, and checks that completing a repeating task yields the next one. Due text comes back
 * as a list whose first element is a Timestamp, repeat text as a list printed as the rule and a
 * boolean.
 */
package app.datetime;

import static org.junit.Assert.*;

import app.model.Task;
import app.ui.TaskEditTest;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.TestAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/** English repeat rules and dates (RecurrenceParser, DateTimeTokens) and the next date (RecurrenceFactory). */
@RunWith(RobolectricTestRunner.class)
public class RepeatTest {
    RTMApplication app;

    @Before
    public void setUp() {
        // Seeding before each test gives every test the same starting account.
        app = TestAccount.seed();
    }

    @Test
    public void repeatTextToRule() {
        // The boolean is true for "every" rules and false for "after" ones, as the first two cases
        // show.
        assertEquals("[FREQ=WEEKLY;INTERVAL=1;WKST=SU, true]", String.valueOf(app.parseLocalizedInput("every week")));
        assertEquals("[FREQ=DAILY;INTERVAL=2;WKST=SU, false]", String.valueOf(app.parseLocalizedInput("after 2 days")));
        assertEquals("[FREQ=WEEKLY;INTERVAL=1;BYDAY=MO,WE;WKST=SU, true]", String.valueOf(app.parseLocalizedInput("every monday and wednesday")));
        assertEquals("[FREQ=MONTHLY;INTERVAL=1;BYMONTHDAY=-1;WKST=SU, true]", String.valueOf(app.parseLocalizedInput("every last day of the month")));
        assertEquals("[FREQ=DAILY;INTERVAL=1;COUNT=3;WKST=SU, true]", String.valueOf(app.parseLocalizedInput("every day for 3 times")));
        // A bare keyword or unknown text gives null, not an empty list.
        assertNull(app.parseLocalizedInput("every"));
        assertNull(app.parseLocalizedInput("blah"));
    }

    @Test
    public void dueTextToDate() {
        time.Timestamp today = new time.Timestamp().today();
        assertEquals(today.millis, ((time.Timestamp) app.findDueTasks("today").get(0)).millis);
        assertEquals(today.addDays(3).millis, ((time.Timestamp) app.findDueTasks("in 3 days").get(0)).millis);
        ArrayList d = app.findDueTasks("tomorrow at noon");
        // A time of day sets the second element to TRUE; noon is 12 × 3600000 = 43200000 ms after
        // the start of tomorrow.
        assertEquals(today.addDays(1).millis + 12 * 3600000L, ((time.Timestamp) d.get(0)).millis);
        assertEquals(Boolean.TRUE, d.get(1));
        assertEquals(5, ((time.Timestamp) app.findDueTasks("2027-01-05").get(0)).day());
        assertNull(app.findDueTasks("never"));
        assertNull(app.findDueTasks("xyz"));
    }

    @Test
    public void dueTextNearTheEndOfTheYear() {
        // Wednesday 16 December 2026
        org.joda.time.DateTimeUtils.setCurrentMillisFixed(new time.Timestamp(2026, 12, 16, 9, 0).millis);
        // With the clock fixed, relative words give fixed answers; finally restores the system
        // clock so later tests see real time.
        try {
            // A day already past this month falls in January of the next year.
            assertEquals(new time.Timestamp(2027, 1, 5, 0, 0).millis, ((time.Timestamp) app.findDueTasks("5th").get(0)).millis);
            // From Wednesday the 16th, the week ends on Sunday the 20th.
            assertEquals(20, ((time.Timestamp) app.findDueTasks("end of week").get(0)).day());
            // 16 plus 7 plus 2 gives the 25th.
            assertEquals(25, ((time.Timestamp) app.findDueTasks("in 1 week and 2 days").get(0)).day());
        } finally {
            org.joda.time.DateTimeUtils.setCurrentMillisSystem();
        }
    }

    static Task completeAndNext(RTMApplication app, String text) {
        Task t = TaskEditTest.add(text);
        // processTasks takes a list of tasks and returns the new tasks it created; exactly one is
        // expected for a repeating task.
        ArrayList next = app.processTasks(new ArrayList(Collections.singletonList(t)));
        assertNotNull(t.postponedAt);  // completed
        assertEquals(1, next.size());
        Task n = (Task) next.get(0);
        // "every" stays in the series; "after" starts a new one
        assertEquals(text.contains("every"), t.seriesId.equals(n.seriesId));
        assertNull(n.postponedAt);
        return n;
    }

    @Test
    public void completingARepeatMakesTheNextTask() {
        time.Timestamp today = new time.Timestamp().today();
        // A weekly rule on a task due today puts the next due date exactly 7 days later, still at
        // the start of the day.
        assertEquals(today.addDays(7).millis, completeAndNext(app, "Stretch ^today *every week").dueDate.millis);
        // Only the date is compared, via startOfDay, since the next task's time of day is not
        // asserted.
        assertEquals(today.addDays(2).millis, completeAndNext(app, "Water ^today *after 2 days").dueDate.startOfDay().millis);
        time.Timestamp m = completeAndNext(app, "Rent ^today *every month on the 15th").dueDate;
        assertEquals(15, m.day());
        assertTrue(m.millis > today.millis);
        // no rule, no next task
        assertTrue(app.processTasks(new ArrayList(Collections.singletonList(TaskEditTest.add("Once ^today")))).isEmpty());
    }
}
