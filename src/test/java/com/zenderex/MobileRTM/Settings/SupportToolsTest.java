/*
 * Checks the hidden support tools. Three taps on the last row of the About screen open them, and
 * each tool is run through its panel and judged by the result line it shows. run opens a tool by
 * its label, presses the panel's action button, reads the footer and then dismisses the panel, so
 * tools can be run one after another on the same activity. stored reads single values back from
 * the database to show what a scan saved.
 */
package com.zenderex.MobileRTM.Settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.TestUi;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.database.Cursor;

import app.model.Task;
import app.model.TaskList;
import database.ApplicationHolder;
import database.DatabaseHolder;

import java.util.ArrayList;
import java.util.Arrays;
import app.settings.SupportOverlay;

@RunWith(RobolectricTestRunner.class)
public class SupportToolsTest {
    @Before
    public void setUp() {
        TestUi.seedAccount();
    }

    /** Opens a tool's panel, presses its action button and returns the result line. */
    static String run(RTMSettingsSupportTools tools, String tool) {
        View root = tools.getWindow().getDecorView();
        TestUi.tap(root, tool);
        // The panel is whatever controller the tools activity is presenting, so it exists only
        // after the tap.
        SupportOverlay panel = (SupportOverlay) tools.presentedController;
        panel.upgradeButton.performClick();
        // Twenty milliseconds of main-looper time let the tool's result reach the footer before it
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        String result = panel.footerView.getText().toString();
        // Dismissal goes through the panel's own listener and an idle, so the next run starts with
        // no panel shown.
        panel.dismissClickListener.onClick(panel.upgradeButton);
        TestUi.idle();
        return result;
    }

    static String stored(String sql, String id) {
        try (Cursor c = DatabaseHolder.writer.dbHelper.getReadableDatabase().rawQuery(sql, new String[]{id})) {
            // Returns the first column of the first row, or null when the query returns no rows;
            // the try block closes the cursor.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void threeTapsOnAboutOpenTheTools() {
        RTMSettingsAbout about = Robolectric.buildActivity(RTMSettingsAbout.class).setup().get();
        LinearLayout l = about.findViewById(R.id.rtmlist_layout);
        // The tap target is the last child of the list layout; the first two clicks start nothing.
        View target = l.getChildAt(l.getChildCount() - 1);
        target.performClick();
        target.performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
        target.performClick();
        assertEquals(RTMSettingsSupportTools.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scansMendOrphansAndRefreshWidgets() throws Exception {
        RTMSettingsSupportTools tools = Robolectric.buildActivity(RTMSettingsSupportTools.class).setup().get();
        // The tools show once the app has loaded its data.
        assertNotNull(TestUi.waitFor(tools.getWindow().getDecorView(), "Orphaned Tasks"));
        TaskList t = new TaskList();
        // This creates the Inbox list; misplaced tasks are expected to land under its id.
        t.position = -1;
        TaskList inbox = ApplicationHolder.HOLDER.saveList(t, "Inbox", null, 0, "0", 3, false, false, 0);
        Task child = new Task();
        child.taskId = "t1";
        child.listId = inbox.id;
        // The parent id names no task in tasksById, which makes this child an orphan.
        child.parentTaskId = "gone";
        RTMApplication.getInstance().tasksById.put("t1", child);
        assertEquals("Orphaned tasks found and updated.", run(tools, "Orphaned Tasks"));
        assertNull(child.parentTaskId);
        assertFalse(RTMSettingsSupportTools.busy);
        assertEquals("No orphaned tasks were found.", run(tools, "Orphaned Tasks"));
        assertEquals("No misplaced tasks were found.", run(tools, "Misplaced Tasks"));
        // A stored task whose list is gone is moved to the Inbox, and stays there: the scan saves it.
        Task lost = new Task();
        lost.name = "Lost";
        lost.listId = "gone";
        Task.syncTasks(new ArrayList<>(Arrays.asList(lost)));
        // Waiting on an empty job on the database writer's executor makes the test go on only once
        // that job has run, after the save was handed over.
        DatabaseHolder.writer.executor.submit(() -> { }).get();
        assertEquals("Misplaced tasks found and moved to the Inbox.", run(tools, "Misplaced Tasks"));
        DatabaseHolder.writer.executor.submit(() -> { }).get();
        // ORDER BY version DESC reads the newest stored version of the task.
        assertEquals(inbox.id, stored("SELECT list_id FROM task WHERE id = ? ORDER BY version DESC", lost.taskId));
        // the orphan scan saved the child without its parent
        assertEquals("1", stored("SELECT COUNT(*) FROM task WHERE id = ? AND parent_task_id IS NULL", "t1"));
        assertEquals("Please check the widgets to see if it worked.", run(tools, "Widget Refresh"));
    }
}
