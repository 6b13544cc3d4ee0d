/*
 * Adds a reminder from the task form. The add-reminder button starts ReminderForm for a result,
 * which the test runs and closes, and its id is then fed back to the task form, which on closing
 * attaches the reminder to the task's series. Between the two closes the reminder is held in the
 * app's dirtyLists map, and it is expected to be gone from there once the task form saves.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.model.Reminder;
import app.model.Task;
import app.qualedex.AppUtils;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.TestAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    @Test
    public void addReminderFromTaskForm() {
        RTMApplication app = TestAccount.seed();
        // The preference is set to 6 | 1024, which is 1030.
        app.setPreference(6 | 1024, "set.tasks.default_fields");  // show reminders
        // The ^ token gives the task a due date, so the reminder bundle reports dueDate as true.
        Task t = TaskEditTest.add("Dentist ^tomorrow 3pm");
        RTMEditControllerActivity a = TaskEditTest.open(TaskEditForm.class, AppUtils.makeBundle("sID", t.taskId));
        TaskEditForm f = (TaskEditForm) a.controller;
        f.onClick(f.addReminderButton);
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ReminderForm.class, i.getSerializableExtra("initClass"));
        assertTrue(i.getBundleExtra("initBundle").getBoolean("dueDate"));

        // The captured intent is started directly to run the reminder form.
        RTMEditControllerActivity r = Robolectric.buildActivity(RTMEditControllerActivity.class, i).setup().get();
        r.closeEditor();
        assertTrue(r.isFinishing());
        assertEquals(1, app.dirtyLists.size());
        Reminder rem = (Reminder) app.dirtyLists.values().iterator().next();
        assertNull(rem.notificationSinkId);   // "everywhere"

        // Returning RESULT_OK with the reminder's sID gives the task form one reminder row.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("sID", rem.reminderId));
        assertEquals(1, f.reminderRows.size());
        a.closeEditor();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(t.seriesId, rem.taskSeriesId);
        assertTrue(((ArrayList) app.remindersBySeriesId.get(t.seriesId)).contains(rem));
        // Saving the task form consumes the pending reminder.
        assertTrue(app.dirtyLists.isEmpty());
    }
}
