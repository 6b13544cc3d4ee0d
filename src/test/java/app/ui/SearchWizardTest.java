/*
 * Drives the search builder. For each case, the wizard's add button starts a SearchCriteriaEditor,
 * and the test picks a field, an operator and an optional value by key, then goes back and returns
 * the editor's result to the wizard. It then checks the criterion text that was appended and what
 * the search finds with it. start builds an activity from an intent and drains the main looper.
 * pick selects the spinner row whose key matches and calls the editor's selection handler itself,
 * failing with the label if no row matches.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import app.model.TaskList;
import app.model.TitledRow;

import com.zenderex.MobileRTM.Account;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;

import database.ApplicationHolder;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchWizardTest {
    static RTMEditControllerActivity start(Intent i) {
        RTMEditControllerActivity a = Robolectric.buildActivity(RTMEditControllerActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Calls onItemSelected itself after setSelection, so the editor reacts to the pick within this
     * call.
     */
    static void pick(SearchCriteriaEditor e, RTMSpinner s, String label) {
        for (int n = 0; n < s.getCount(); n++) {
            if (label.equals(((TitledRow) s.getItemAtPosition(n)).getKey())) {
                s.setSelection(n);
                e.onItemSelected(s, n);
                return;
            }
        }
        fail(label);
    }

    /** Each criterion the builder adds is one the search understands. */
    @Test
    public void criteriaFromTheBuilder() {
        Account.seed();
        // Tokens give this task priority 1, a tag and an estimate; the next task gets ^never and
        // so has no due date.
        Account.task("Call Bob !1 #phone =45 minutes");
        Account.task("Buy milk ^never");
        TaskList given = new TaskList();
        given.position = 1;
        // A list at position 1 named "Sent", used by the last check as the list the list field
        // must leave out.
        ApplicationHolder.HOLDER.saveList(given, "Sent", null, 0, "0", 3, false, false, 0);
        Account.list("Work", null);
        RTMEditControllerActivity wizard = start(new Intent(RTMApplication.instance, RTMEditControllerActivity.class)
                .putExtra("initClass", SearchWizardDialog.class));
        SearchWizardDialog dialog = (SearchWizardDialog) wizard.controller;
        // Each row holds the field key, operator key, value key or null, the expected criterion
        // text, and the expected search hit, with "" for none.
        String[][] cases = {
            {"due", "IsEmpty", null, "due:never", "Buy milk"},
            {"due", "IsNotEmpty", null, "not due:never", "Call Bob"},
            {"tag", "IsEmpty", null, "isTagged:false", "Buy milk"},
            {"priority", "Is", "P1", "priority:1", "Call Bob"},
            {"priority", "IsNot", "P1", "not priority:1", "Buy milk"},
            {"location", "IsWithin", "500 m", "locationWithin:\"500 m\"", ""},
        };
        for (String[] c : cases) {
            dialog.onClick(dialog.addCriteriaButton);
            Intent next = shadowOf(wizard).getNextStartedActivity();
            RTMEditControllerActivity editorActivity = start(next);
            // The editor sees the wizard as its caller, as it would when started for a result.
            shadowOf(editorActivity).setCallingActivity(new ComponentName(wizard, RTMEditControllerActivity.class));
            SearchCriteriaEditor editor = (SearchCriteriaEditor) editorActivity.controller;
            pick(editor, editor.fieldSpinner, c[0]);
            pick(editor, editor.operatorSpinner, c[1]);
            if (c[2] != null) pick(editor, editor.valueSpinner, c[2]);
            editor.onBackRequested();
            assertTrue(editorActivity.isFinishing());
            // Delivering the editor's result intent makes the wizard append a criterion view.
            shadowOf(wizard).receiveResult(next, Activity.RESULT_OK, shadowOf(editorActivity).getResultIntent());
            // The newest criterion is the last view in the list.
            String criterion = ((FormEditText) dialog.criteriaViews.get(dialog.criteriaViews.size() - 1)).getText().toString();
            assertEquals(c[3], criterion);
            assertEquals(criterion, c[4], search.TaskFilterTest.find(criterion));
        }
        // The list field offers every list but the given-to-others one, those sorted after it too.
        dialog.onClick(dialog.addCriteriaButton);
        SearchCriteriaEditor editor = (SearchCriteriaEditor) start(shadowOf(wizard).getNextStartedActivity()).controller;
        pick(editor, editor.fieldSpinner, "list");
        ArrayList<String> lists = new ArrayList<>();
        for (int n = 0; n < editor.valueSpinner.getCount(); n++) lists.add(((TaskList) editor.valueSpinner.getItemAtPosition(n)).getName());
        // Only Work remains, matching the rule stated above.
        assertEquals("[Work]", lists.toString());
    }
}
