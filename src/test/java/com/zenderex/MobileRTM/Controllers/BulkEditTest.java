/*
 * Checks selection mode on the Work list. A long press on one row starts selection and taps add
 * more rows. Action 3 on the column then opens the menu overlay, and pick invokes its items by
 * MenuAction. Before each test, seed builds the list with three dated tasks, and close tears
 * everything down afterwards. menuFor returns the menu's item names so a test can compare what is
 * offered. choose taps a row in the picker a menu action presents, and frames lets the screen
 * settle after each step.
 */
package com.zenderex.MobileRTM.Controllers;

import static com.zenderex.MobileRTM.Controllers.MainScreen.*;
import static org.junit.Assert.*;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMMenuOverlay;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMMultiEditOverlay;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMMultiTagEditOverlay;
import com.zenderex.MobileRTM.TestUi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import app.model.Task;
import app.model.TaskList;
import app.task.menu.MenuAction;
import app.task.menu.MenuItemView;
import app.ui.TaskEditForm;
import app.ui.TaskListColumn;

/** Job 14: select tasks with a long press and taps, then act on them all from the list menu. */
@RunWith(RobolectricTestRunner.class)
public class BulkEditTest {
    TaskList work;
    Task call, report;

    @Before
    public void seed() {
        signIn();
        work = list("Work", null);
        call = task("Call Ann", work, 0);
        report = task("Send report", work, 3);
        task("File taxes", work, 5);
    }

    @Test
    public void completingARepeatingTaskBringsItsNextOccurrence() {
        // Due today and repeating daily, so completing it should bring an occurrence due tomorrow.
        database.ApplicationHolder.HOLDER.buildTask(null, map("name", "Stand-up", "listId", work.id, "priority", "PN",
                "dueDate", new time.Timestamp().today(), "repeatRule", "FREQ=DAILY;INTERVAL=1", "repeatEvery", true), true);
        idle();
        RTMColumnActivity a = openFromSidebar("Work");
        menuFor(a, "Stand-up", "Call Ann");
        pick(a, MenuAction.COMPLETE);
        assertTrue(call.isNote);
        // The completed stand-up leaves the list and tomorrow's one takes its place.
        assertEquals(Arrays.asList("Stand-up", "Send report", "File taxes"), shown(a));
        // The first displayed row is checked to be a new, open task due one day after today.
        Task next = (Task) ((TaskListColumn) page(a)).displayList.get(0);
        assertFalse(next.isNote);
        assertEquals(new time.Timestamp().today().addDays(1).millis, next.dueDate.millis);
    }

    @After
    public void close() {
        closeAll();
    }

    /** Long-press the first, tap the others, then pick action from the list menu. */
    static ArrayList<String> menuFor(RTMColumnActivity a, String... names) {
        TaskListColumn col = (TaskListColumn) page(a);
        // The long press puts the first row into selection; each later tap adds its row.
        row(col, names[0]).performLongClick();
        for (int i = 1; i < names.length; i++) tap(row(col, names[i]));
        // Action 3 with the toolbar as source opens the menu overlay, which is then read as the
        // activity's presentedController.
        col.onAction(col.toolbar, 3);
        idle();
        ArrayList<String> items = new ArrayList<>();
        // Items are collected by enum name so tests can compare plain strings.
        for (Object v : ((RTMMenuOverlay) a.presentedController).menuItems) items.add(((MenuItemView) v).getType().name());
        return items;
    }

    static void pick(RTMColumnActivity a, MenuAction action) {
        for (Object v : ((RTMMenuOverlay) a.presentedController).menuItems)
            if (((MenuItemView) v).getType() == action) ((RTMMenuOverlay) a.presentedController).itemClickListener.onClick((MenuItemView) v);
        // Lets the screen settle after the click, so callers can assert on the result.
        frames(a);
    }

    @Test
    public void completeSelected() {
        RTMColumnActivity a = openFromSidebar("Work");
        TaskListColumn col = (TaskListColumn) page(a);
        assertEquals(Arrays.asList("COMPLETE", "POSTPONE", "GIVE_TO", "PRIORITY", "LIST", "TAGS", "DELETE", "CANCEL"),
                menuFor(a, "Call Ann", "Send report"));
        // The toolbar title shows how many rows are selected: two here.
        assertEquals("2", col.toolbar.getTitle());
        pick(a, MenuAction.COMPLETE);
        assertTrue(call.isNote && report.isNote);
        // Completing the selection also ends selection mode.
        assertFalse(col.editMode);
        assertEquals(Arrays.asList("File taxes"), shown(a));
    }

    /** Taps the row of the presented picker that shows text. */
    static void choose(RTMColumnActivity a, String text) {
        // Expects the presented controller to be a multi-edit picker; any other overlay fails this
        // cast.
        androidx.recyclerview.widget.RecyclerView rv = ((RTMMultiEditOverlay) a.presentedController).gridView.recyclerView;
        for (int i = 0; i < rv.getChildCount(); i++)
            if (TestUi.find(rv.getChildAt(i), text) != null) rv.getChildAt(i).performClick();
        frames(a);
    }

    // The selection menu's pickers apply their choice to every selected task.
    @Test
    public void pickersApplyToEverySelectedTask() {
        TaskList home = list("Home", null);
        sync("contacts", map("id", "c2", "user_name", "cara", "email_address", "cara@example.com", "first_name", "Cara", "is_direct_contact", true));
        app.updateTagsForList(call.seriesId, TaskEditForm.toTagMap(new ArrayList(Arrays.asList("phone"))), true, false);
        RTMColumnActivity a = openFromSidebar("Work");
        menuFor(a, "Call Ann", "Send report");
        pick(a, MenuAction.PRIORITY);
        choose(a, "1 - High");
        // The same value appears twice because the picker applied it to both selected tasks.
        assertEquals("P1 P1", call.priorityName + " " + report.priorityName);

        // The selection is made again before each picker.
        menuFor(a, "Call Ann", "Send report");
        pick(a, MenuAction.GIVE_TO);
        choose(a, "Cara");
        assertEquals("c2 c2", call.repeatRule + " " + report.repeatRule);

        // "phone", on one of the two, is partly ticked: a tap ticks it, APPLY tags both
        menuFor(a, "Call Ann", "Send report");
        pick(a, MenuAction.TAGS);
        choose(a, "phone");
        ((RTMMultiTagEditOverlay) a.presentedController).actionButton.performClick();
        frames(a);
        // Only the second task is checked, because the first already carried the tag.
        assertTrue(((java.util.HashMap) app.tagsBySeriesId.get(report.seriesId)).containsKey("phone"));

        menuFor(a, "Call Ann", "Send report");
        pick(a, MenuAction.LIST);
        choose(a, "Home");
        // Each task's listId is checked to be the Home list's id.
        assertEquals(home.id + " " + home.id, call.listId + " " + report.listId);
        // With both tasks moved to Home, only one task stays on Work.
        assertEquals(Arrays.asList("File taxes"), shown(a));
    }

    @Test
    public void deleteSelectedAndTapOffEndsSelection() {
        RTMColumnActivity a = openFromSidebar("Work");
        TaskListColumn col = (TaskListColumn) page(a);
        menuFor(a, "Send report");
        pick(a, MenuAction.DELETE);
        assertNotNull(report.reminderTime);
        // The deleted task drops out of the shown list.
        assertEquals(Arrays.asList("Call Ann", "File taxes"), shown(a));
        // Tapping the only selected row again leaves selection mode.
        row(col, "Call Ann").performLongClick();
        assertTrue(col.editMode);
        tap(row(col, "Call Ann"));
        // Tapping the row again, when it is the only one selected, turns selection mode off.
        assertFalse(col.editMode);
    }
}
