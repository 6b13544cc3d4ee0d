/*
 * Drives the task edit form under Robolectric. setUp seeds a logged-in account, add creates tasks
 * through smart add, and open starts RTMEditControllerActivity with a form class and a bundle.
 * Each test reads or sets form fields, calls closeEditor to save, and checks the task and the app
 * caches afterwards. The cases cover editing a task without losing untouched values, the default
 * fields of a new task, and giving a task to a contact.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import app.model.Task;
import app.qualedex.AppUtils;
import app.qualedex.QualeDex;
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
public class TaskEditTest {
    RTMApplication app;

    @Before
    public void setUp() {
        app = TestAccount.seed();
    }

    /**
     * Unlike TagEditTest.open, this puts initBundle even when b is null and does not idle the main
     * looper; callers idle themselves where they need to.
     */
    public static RTMEditControllerActivity open(Class form, Bundle b) {
        Intent i = new Intent(RTMApplication.instance, RTMEditControllerActivity.class).putExtra("initClass", form).putExtra("initBundle", b);
        return Robolectric.buildActivity(RTMEditControllerActivity.class, i).setup().get();
    }

    public static Task add(String s) {
        HashMap m = new HashMap();
        m.put("name", s);
        // The text goes through smart add, so tokens in it become fields rather than staying in
        // the name; the assertions below rely on that parsing.
        return QualeDex.addTask(m, null, -1, false);
    }

    @Test
    public void editTaskFieldsKeepsTheOthers() {
        Task t = add("Draft report !2 ^today 11pm *every week =1 hour #work http://example.com");
        // Captured before the edit so the save can be shown to leave this value unchanged.
        String repeat = t.notes;
        RTMEditControllerActivity a = open(TaskEditForm.class, AppUtils.makeBundle("sID", t.taskId));
        TaskEditForm f = (TaskEditForm) a.controller;
        // the priority row names the task's priority; the due row keeps its time
        assertEquals("2 - Medium", f.priorityPicker.valueView.label.getText().toString());
        assertTrue(f.dueDatePicker.getCurrentValue().isTimeDue());
        // the fields with a value are shown
        assertNotNull(f.priorityPicker);
        assertNotNull(f.dueDatePicker);
        assertNotNull(f.repeatPicker);
        assertNotNull(f.estimatePicker);
        assertNotNull(f.tagsPicker);
        assertEquals("http://example.com", f.urlField.getText().toString());
        assertNull(f.locationPicker);
        f.nameField.setText("Final report");
        // Selects priority P1 through the picker's own value lookup rather than setting the task
        // directly.
        f.priorityPicker.bindValue(null, f.priorityPicker.findValue("P1"));
        // Emptying the URL field must clear the stored URL, while the fields left untouched keep
        // their values.
        f.urlField.setText("");
        a.closeEditor();
        // Lets main-looper work from the save run before the task is read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Final report", t.name);
        assertEquals("P1", t.priorityName);
        assertNull(t.tags);                 // URL
        assertEquals(repeat, t.notes);      // repeat rule
        assertTrue(t.isRecurring);         // due time kept
        // The "=1 hour" token is expected as 60 minutes.
        assertEquals(60, app.getPosition(t.locationName)); // estimate in minutes
        assertTrue(((HashMap) app.tagsBySeriesId.get(t.seriesId)).containsKey("work"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void newTaskFormShowsDefaultFields() {
        RTMEditControllerActivity a = open(TaskEditForm.class, null);
        TaskEditForm f = (TaskEditForm) a.controller;
        // set.tasks.default_fields defaults to priority and due date
        assertNotNull(f.priorityPicker);
        assertNotNull(f.dueDatePicker);
        assertNull(f.repeatPicker);
        assertNull(f.urlField);
        f.nameField.setText("Call mum");
        a.closeEditor();
        // Takes the first stored task. This relies on the seeded account holding no other task.
        Task t = (Task) app.tasksById.values().iterator().next();
        assertEquals("Call mum", t.name);
        assertEquals(TestAccount.inbox.id, t.listId);
        assertEquals("PN", t.priorityName);
        // The due date is compared in millis with today's timestamp, the value the default due
        // field gives.
        assertEquals(new time.Timestamp().today().millis, t.dueDate.millis);  // "today" default
    }

    @Test
    public void giveTaskToContact() {
        // 6 | 512 is 518. Adding the 512 bit is what makes assigneePicker present below.
        app.setPreference(6 | 512, "set.tasks.default_fields");  // show "give to"
        app.model.Contact bob = new app.model.Contact();
        bob.id = "c-bob";
        bob.firstName = "Bob";
        bob.email = "bob@example.com";
        app.contactsById.put(bob.id, bob);
        Task t = add("Fix bike");
        RTMEditControllerActivity a = open(TaskEditForm.class, AppUtils.makeBundle("sID", t.taskId));
        TaskEditForm f = (TaskEditForm) a.controller;
        // The contact object itself is bound as the value, not its id.
        f.assigneePicker.bindValue(null, bob);
        a.closeEditor();
        // After the save, the contact's id and the account's own contact id are read back from the
        // task.
        assertEquals("c-bob", t.repeatRule);                 // assignee
        assertEquals(TestAccount.me.id, t.timeEstimate);      // assigner
        assertTrue(t.isSynced);                              // pending until accepted
    }
}
