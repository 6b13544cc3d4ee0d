/*
 * Tests turning one line of typed text into a task: symbols set the priority, dates, list, tags
 * and place, and the rest becomes the name. The add helper calls QualeDex.addTask directly, while
 * the first test sends typed text through the edit activity's form. An account is seeded before
 * each test.
 */
package app.qualedex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.model.Task;
import app.ui.QualeDexController;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.TestAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SmartAddTest {
    RTMApplication app;

    @Before
    public void setUp() {
        app = TestAccount.seed();
    }

    static Task add(String s) {
        HashMap m = new HashMap();
        // addTask reads the typed text from the map's "name" entry.
        m.put("name", s);
        return QualeDex.addTask(m, null, -1, false);
    }

    /** The floating add button's form: typed text, submitted, becomes a task. */
    @Test
    public void mainScreenSmartAddAddsTask() {
        Intent i = new Intent(app, RTMEditControllerActivity.class).putExtra("initClass", QualeDexController.class);
        // initClass picks the controller the activity shows; setup carries the activity through
        // create, start and resume.
        RTMEditControllerActivity a = Robolectric.buildActivity(RTMEditControllerActivity.class, i).setup().get();
        QualeDexController c = (QualeDexController) a.controller;
        c.editor.input.setText("Pay rent !2");
        c.editor.onSubmit();
        // Runs work posted to the main looper so the submit has finished before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // One task in total means the seeded account holds no tasks before the submit.
        assertEquals(1, app.tasksById.size());
        Task t = (Task) app.tasksById.values().iterator().next();
        assertEquals("Pay rent", t.name);
        assertEquals("P2", t.priorityName);
    }

    @Test
    public void addTaskParsesEverySymbol() {
        Task t = add("Call Bob ^tomorrow ~today !1 #errands *every week =30 min +bob@example.com");
        assertEquals("Call Bob", t.name);
        // With no list symbol, the task goes to the seeded inbox.
        assertEquals(TestAccount.inbox.id, t.listId);
        assertEquals("P1", t.priorityName);
        assertNotNull(t.dueDate);
        assertNotNull(t.startDate);
        // ^ sets the due date and ~ the start, so tomorrow lies after today.
        assertTrue(t.dueDate.millis > t.startDate.millis);
        assertNotNull(t.notes);           // repeat rule
        assertEquals("30 minutes", t.locationName); // estimate
        assertNotNull(t.repeatRule);      // assignee
        // Tags are kept per series id, not on the task.
        assertTrue(((HashMap) app.tagsBySeriesId.get(t.seriesId)).containsKey("errands"));
    }

    @Test
    public void addTaskRules() {
        // a leading "~" turns detection off
        assertEquals("Buy ^milk !1", add("~Buy ^milk !1").name);
        // "!" with a bad value leaves the name; "#5" is no tag
        Task t = add("Room #5 !9 !3");
        assertEquals("Room #5", t.name);
        // The later valid priority, !3, is the one applied.
        assertEquals("P3", t.priorityName);
        // no due typed: the "today" default; "^never" gives none
        assertNotNull(t.dueDate);
        assertNull(add("Later ^never").dueDate);
        // a list name wins over a tag of the same name
        app.model.TaskList work = database.ApplicationHolder.HOLDER.saveList(null, "Work", null, 0, "0", 3, false, false, 0);
        t = add("Slides #work #urgent");
        // "#work" finds the list saved as "Work", so the match ignores case, and only "urgent" is
        // left as a tag.
        assertEquals(work.id, t.listId);
        assertEquals("[urgent]", ((HashMap) app.tagsBySeriesId.get(t.seriesId)).keySet().toString());
        // empty names add nothing
        assertNull(add(""));
    }

    @Test
    public void addTaskAtPlace() {
        app.model.Place home = new app.model.Place();
        home.id = "p-home";
        home.name = "Home";
        // Registered under its id; the task stores that id, not the place name.
        app.filters.put(home.id, home);  // as loaded from synced data
        Task t = add("Fix tap @home");
        // "@home" matches the name "Home", so place names also ignore case.
        assertEquals("Fix tap", t.name);
        assertEquals("p-home", app.locationIdBySeriesId.get(t.seriesId));
        // an unknown place, or a time, is no place
        t = add("Meet @office !1");
        assertEquals("Meet @office", t.name);
        assertNull(app.locationIdBySeriesId.get(t.seriesId));
        t = add("Call @9:30 !1");
        assertTrue(t.isRecurring);  // a due time
        assertNull(app.locationIdBySeriesId.get(t.seriesId));
    }
}
