/*
 * Checks the search query language of TaskFilter against tasks made through smart-add text, a list
 * arriving by sync, a subtask add and a completion. find parses a query into terms, filters the
 * app's tasksById and returns the matching names, so each case row is just a query and its
 * expected names.
 */
package search;

import static org.junit.Assert.assertEquals;

import app.filter.SearchQuery;
import app.model.Task;
import app.qualedex.QualeDex;
import app.ui.SearchOverlay;

import com.zenderex.MobileRTM.Account;
import com.zenderex.MobileRTM.RTMApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import time.Timestamp;

@RunWith(RobolectricTestRunner.class)
public class TaskFilterTest {
    /**
     * A TreeSet sorts the names and drops duplicates, so expected strings are alphabetical and
     * comma-joined. When nothing matches, the result is "".
     */
    public static String find(String query) {
        TreeSet<String> names = new TreeSet<>();
        for (Object t : new TaskFilter(RTMApplication.instance.tasksById, new SearchQuery(query).terms, false).search(true, false)) {
            names.add(((Task) t).name);
        }
        return String.join(",", names);
    }

    /** Tasks typed into smart add, one completed by a swipe, matched by the keys the app writes. */
    @Test
    public void keysAndOperators() {
        Account.seed();
        Account.contact("c1", "bob", "Bob");
        Account.list("Work", null);
        // Smart-add tokens as the cases read them: #Work sets the list, #phone a tag, !1 the
        // priority and ^today the due date.
        Account.task("Call Bob #Work !1 ^today #phone");
        Account.task("Buy milk !2 ^tomorrow");
        // *daily makes the task repeat, =30 minutes sets a time estimate and ^never leaves it
        // undated.
        Account.task("Water plants *daily =30 minutes ^never #garden");
        // +bob gives the task to contact c1, and //cash only becomes its note.
        Account.task("Pay rent +bob //cash only");
        // A list shared by sync, and a subtask added under a task as the subtask overlay does.
        Account.sync("lists", Account.map("id", "L9", "name", "Family", "perms", new ArrayList(Arrays.asList(
                Account.map("contact_id", "c0", "type", 2), Account.map("contact_id", "c1", "type", 1)))));
        // #Family puts the task in list L9, which the sync above gave two perms entries. The cases
        // expect isShared:true to match this task.
        Task party = Account.task("Plan party #Family ^never");
        // The parent id makes Bake cake a subtask of Plan party. The empty query leaves Bake cake
        // out, while due queries still match it.
        QualeDex.addTask(Account.map("name", "Bake cake"), Account.map("sParentID", party.taskId), -1, false);
        Task old = Account.task("Old report ^yesterday");
        // The cases expect Old report completed today and postponed more than once after this
        // save.
        new SearchOverlay(RTMApplication.instance).saveTask(old, new Timestamp(), null, old.dueDate, 2);

        // Each row holds a query and its expected names. For example, "milk OR bob AND plants"
        // reads as milk OR (bob AND plants), which gives Buy milk. The row with an unclosed
        // parenthesis still parses to the same result.
        String[][] cases = {
            {"", "Buy milk,Call Bob,Old report,Pay rent,Plan party,Water plants"},
            {"isShared:true", "Plan party"}, {"isSubtask:true", "Bake cake"}, {"hasSubtasks:true", "Plan party"},
            {"list:work", "Call Bob"}, {"listContains:wor", "Call Bob"}, {"priority:1", "Call Bob"},
            {"priority:N", "Old report,Pay rent,Plan party,Water plants"}, {"tag:phone", "Call Bob"},
            {"tagContains:gar", "Water plants"}, {"isTagged:false", "Buy milk,Old report,Pay rent,Plan party"},
            {"status:completed", "Old report"}, {"completed:today", "Old report"},
            {"completedWithin:\"1 week\"", "Old report"}, {"postponed:\">1\"", "Old report"},
            {"isRepeating:true", "Water plants"}, {"timeEstimate:\"<1 hour\"", "Water plants"},
            {"timeEstimate:\">1 hour\"", ""}, {"hasTimeEstimate:true", "Water plants"},
            {"due:never", "Plan party,Water plants"}, {"due:tomorrow", "Buy milk"}, {"dueAfter:today", "Buy milk"},
            {"dueBefore:today", "Old report"}, {"dueWithin:\"2 days of today\"", "Bake cake,Buy milk,Call Bob,Pay rent"},
            {"givenTo:bob", "Pay rent"}, {"givenTo:bob@example.com", "Pay rent"}, {"givenBy:me", "Pay rent"},
            {"noteContains:CASH", "Pay rent"}, {"name:\"call bob\"", "Call Bob"},
            // NOT binds tightest, then AND (also between plain terms), then OR; parentheses group.
            {"milk bob", ""}, {"milk OR bob AND plants", "Buy milk"}, {"(milk OR bob) AND priority:2", "Buy milk"},
            {"priority:2 AND (milk OR bob", "Buy milk"},
            {"NOT (milk OR bob)", "Old report,Pay rent,Plan party,Water plants"}, {"not due:never and NOT list:Work", "Bake cake,Buy milk,Old report,Pay rent"},
            // The Today view (AbstractDueSection) leaves out tasks given to others.
            {"((status:incomplete AND duebefore:tomorrow) OR (status:completed AND completed:today)) AND NOT (isGiven:t AND NOT givenTo:me)", "Bake cake,Call Bob,Old report"},
        };
        // The query doubles as the assertion message, so a failing row names itself.
        for (String[] c : cases) assertEquals(c[0], c[1], find(c[0]));
    }
}
