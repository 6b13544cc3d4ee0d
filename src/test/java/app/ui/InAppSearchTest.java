/*
 * Runs a search the way the in-app search does, through SearchOverlay.prefixKeywords and a
 * ListLoaderTask whose doInBackground is called directly on the test thread. The result comes back
 * as a two-element list: open matches first, completed matches second. names turns one of those
 * task lists into its bracketed name string for compact comparisons.
 */
package app.ui;

import static org.junit.Assert.*;

import app.model.Task;

import com.zenderex.MobileRTM.Account;
import com.zenderex.MobileRTM.RTMApplication;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import time.Timestamp;

@RunWith(RobolectricTestRunner.class)
public class InAppSearchTest {
    static String names(Object tasks) {
        ArrayList names = new ArrayList();
        for (Object t : (ArrayList) tasks) names.add(((Task) t).name);
        return names.toString();
    }

    /** The search field's text, run as SearchOverlay.runSearch does: open matches, and completed ones apart. */
    @Test
    public void searchSplitsCompleted() {
        RTMApplication app = Account.seed();
        SearchOverlay overlay = new SearchOverlay(app);
        Account.task("Oat milk !2");
        Account.task("Buy milk !1");
        Account.task("Bread");
        Task done = Account.task("Milk powder");
        // Saving with a timestamp completes this task, so it should only appear among the
        // completed results.
        overlay.saveTask(done, new Timestamp(), null, null, 0);
        String query = SearchOverlay.prefixKeywords("(Milk OR bread) AND NOT NAME:powder");
        // Only the NAME: keyword is lowercased; the rest of the query is left as typed.
        assertEquals("(Milk OR bread) AND NOT name:powder", query);
        // Sort order 0 is by priority.
        ArrayList found = (ArrayList) new ListLoaderTask(overlay).doInBackground(new String[] {query, "0", "-1"});
        // Priority 1 comes before 2, then the task with no priority; the completed task is
        // excluded by its name.
        assertEquals("[Buy milk, Oat milk, Bread]", names(found.get(0)));
        assertEquals("[]", names(found.get(1)));
        // A plain "milk" query with sort order 2 finds the completed task in the second list.
        found = (ArrayList) new ListLoaderTask(overlay).doInBackground(new String[] {"milk", "2", "-1"});
        assertEquals("[Milk powder]", names(found.get(1)));
    }
}
