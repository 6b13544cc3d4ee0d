/*
 * Checks the quick-add entry points: the widget text field, the voice widget that starts speech
 * recognition, and the activity that receives text shared by another app. Without a seeded
 * account, the widget is disabled and only shows a toast, and a share shows a lockout that leads
 * to the launcher. With TestAccount.seed, the widget adds the typed task, and the voice result
 * fills the field before adding. A seeded share opens the task form with name, priority and an
 * external flag in its bundle, and that form then saves. onlyTask asserts exactly one task exists
 * and returns it.
 */
package com.zenderex.MobileRTM.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;

import app.model.Task;
import app.ui.TaskEditForm;
import com.zenderex.MobileRTM.ExternalActivities.RTMExternalAddTaskActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.TestAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Quick add from the widget, by voice, and text shared from another app. */
@RunWith(RobolectricTestRunner.class)
public class QuickAddTest {

    /**
     * Only sets the text; nothing is added until onSubmit is called.
     */
    static void type(RTMQualeDexWidgetActivity a, String s) {
        a.inputView.setText(s);
    }

    /**
     * Fails unless exactly one task is stored, so a stray extra add or a missing add shows up
     * here.
     */
    static Task onlyTask(RTMApplication app) {
        assertEquals(1, app.tasksById.size());
        return (Task) app.tasksById.values().iterator().next();
    }

    @Test
    public void widgetQuickAddWithoutAccountOnlyToasts() {
        // Only rebinds the statics and does not seed, so there is no signed-in account and the
        // widget starts locked.
        TestAccount.rebind(RTMApplication.instance);
        RTMQualeDexWidgetActivity a = Robolectric.buildActivity(RTMQualeDexWidgetActivity.class).setup().get();
        assertFalse(a.inputView.isEnabled());
        assertEquals(a.getString(R.string.SYNC_ERROR_LOGIN), a.inputView.getHint().toString());
        // Submitting while locked shows the login error as a toast and adds no task.
        a.qualeDexView.onSubmit();
        assertEquals(a.getString(R.string.SYNC_ERROR_LOGIN), ShadowToast.getTextOfLatestToast());
        assertTrue(RTMApplication.instance.tasksById.isEmpty());
    }

    @Test
    public void widgetQuickAddAddsTask() {
        RTMApplication app = TestAccount.seed();
        RTMQualeDexWidgetActivity a = Robolectric.buildActivity(RTMQualeDexWidgetActivity.class).setup().get();
        // A line break separates the name from !3. The task must come out named without it and
        // with priority P3.
        type(a, "Water plants\n!3");
        a.qualeDexView.onSubmit();
        assertTrue(a.isFinishing());
        Task t = onlyTask(app);
        assertEquals("Water plants", t.name);
        assertEquals("P3", t.priorityName);
    }

    @Test
    public void voiceResultFillsFormAndAdds() {
        RTMApplication app = TestAccount.seed();
        RTMQualeDexWidgetVoice a = Robolectric.buildActivity(RTMQualeDexWidgetVoice.class).setup().get();
        // The recognition request is reused below as the request for both results delivered to the
        // activity.
        Intent rec = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, rec.getAction());
        assertEquals(View.GONE, a.qualeDexView.getVisibility());
        // cancelled: the form comes back empty
        shadowOf(a).receiveResult(rec, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, a.qualeDexView.getVisibility());
        assertEquals("", a.inputView.getText().toString());
        ArrayList<String> heard = new ArrayList<>();
        heard.add("call the bank !1");
        shadowOf(a).receiveResult(rec, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        // The heard text arrives with its first letter capitalised, and the !1 token is still in
        // the field until submit parses it.
        assertEquals("Call the bank !1", a.inputView.getText().toString());
        a.qualeDexView.onSubmit();
        Task t = onlyTask(app);
        assertEquals("Call the bank", t.name);
        assertEquals("P1", t.priorityName);
    }

    @Test
    public void sharedTextWithoutAccountShowsLockout() {
        // Nothing is seeded here, so the share hits the lockout. Tapping its content container
        // opens the launcher and finishes the activity.
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "x");
        RTMExternalIntentActivity a = Robolectric.buildActivity(RTMExternalIntentActivity.class, send).setup().get();
        a.findViewById(R.id.widget_content_container).performClick();
        assertEquals(RTMLauncher.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void sharedTextOpensTaskFormAndSaves() {
        RTMApplication app = TestAccount.seed();
        // Subject and text are given separately. The bundle takes the subject as the name, with #5
        // left in it, and !1 from the text as priority "1". ^tomorrow only shows up as a due date
        // after saving.
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_SUBJECT, "Read #5 report")
                .putExtra(Intent.EXTRA_TEXT, "!1 ^tomorrow");
        RTMExternalIntentActivity a = Robolectric.buildActivity(RTMExternalIntentActivity.class, send).setup().get();
        Intent form = shadowOf(a).getNextStartedActivity();
        assertEquals(RTMExternalAddTaskActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(TaskEditForm.class, form.getSerializableExtra("initClass"));
        Bundle b = form.getBundleExtra("initBundle");
        assertEquals("Read #5 report", b.getString("name"));
        assertEquals("1", b.getString("priority"));
        assertTrue(b.getBoolean("external"));

        // The form activity is built from the exact intent the share started, so it sees the same
        // initClass and initBundle.
        RTMExternalAddTaskActivity f = Robolectric.buildActivity(RTMExternalAddTaskActivity.class, form).setup().get();
        f.closeEditor();  // the form's save
        // Lets main-looper work from the save run before the task is read.
        shadowOf(Looper.getMainLooper()).idle();
        Task t = onlyTask(app);
        assertEquals("Read #5 report", t.name);
        assertEquals("P1", t.priorityName);
        assertNotNull(t.dueDate);
        assertTrue(f.isFinishing());

        // A share without extras opens an empty form.
        a = Robolectric.buildActivity(RTMExternalIntentActivity.class, new Intent(Intent.ACTION_SEND)).setup().get();
        // With no subject or text, the name is an empty string rather than absent.
        assertEquals("", shadowOf(a).getNextStartedActivity().getBundleExtra("initBundle").getString("name"));
    }
}
