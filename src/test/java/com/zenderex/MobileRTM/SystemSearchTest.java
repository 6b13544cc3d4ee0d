/*
 * Tests the app's system search entry points under Robolectric: the content provider's suggestion
 * query, RTMLauncher's routing of VIEW and SEARCH intents to RTMColumnActivity, and the search
 * widget activity signed out and signed in. Each test seeds its own data, and the launch helper
 * checks where the launcher sends an intent so the tests can read that intent's extras.
 */
package com.zenderex.MobileRTM;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import app.model.Task;
import app.ui.SearchOverlay;

import com.zenderex.MobileRTM.Activities.RTMLauncher;
import com.zenderex.MobileRTM.Activities.RTMSearchWidgetActivity;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import time.Timestamp;

@RunWith(RobolectricTestRunner.class)
public class SystemSearchTest {
    /**
     * Builds RTMLauncher with the given intent through setup and returns the activity it started
     * next. The test fails if that activity is not RTMColumnActivity.
     */
    static Intent launch(Intent i) {
        RTMLauncher l = Robolectric.buildActivity(RTMLauncher.class, i).setup().get();
        Intent next = shadowOf(l).getNextStartedActivity();
        assertEquals(RTMColumnActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Suggestions for typed text: incomplete matches with their list; picking one opens its card. */
    @Test
    public void suggestionsAndLaunch() {
        RTMApplication app = Account.seed();
        Account.list("Shop", null);
        Task milk = Account.task("Buy milk #Shop");
        Task done = Account.task("Milk the cow #Shop");
        // The second match is saved through the search overlay with a timestamp. The count of one
        // below shows it is left out of the suggestions.
        new SearchOverlay(app).saveTask(done, new Timestamp(), null, null, 0);
        // The uppercase MILK in the path still matches "Buy milk", so the lookup ignores case.
        Cursor c = app.getContentResolver().query(Uri.parse("content://mobilertm/search_suggest_query/MILK?limit=50"), null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // Columns 0 to 3 are joined so one assertion checks them all: the task id, the name, the
        // list name, then the id again.
        assertEquals(milk.taskId + " Buy milk Shop " + milk.taskId, c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
        // Column 3 becomes the data URI of the VIEW intent below.
        String data = c.getString(3);
        c.close();

        Intent view = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(data)).setClass(app, RTMLauncher.class));
        // A VIEW intent maps to launch type 1, with the task id in c_itemId.
        assertEquals("1 " + milk.taskId, view.getIntExtra("c_launchTo", 0) + " " + view.getStringExtra("c_itemId"));
        Intent search = launch(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "milk").setClass(app, RTMLauncher.class));
        // A SEARCH intent maps to type 20 and passes the query text through unchanged.
        assertEquals("20 milk", search.getIntExtra("c_launchTo", 0) + " " + search.getStringExtra("c_search"));
    }

    /** Signed out, the search widget is disabled; signed in, it submits its text to the launcher (type 16). */
    @Test
    public void searchWidget() {
        RTMSearchWidgetActivity out = Robolectric.buildActivity(RTMSearchWidgetActivity.class).setup().get();
        // Passes only if canLaunch is false and the field is disabled.
        assertFalse(out.canLaunch || out.searchField.isEnabled());
        out.searchField.setText("milk");
        out.searchView.onSubmit();
        assertNull(shadowOf(out).getNextStartedActivity());
        Account.seed();
        RTMSearchWidgetActivity w = Robolectric.buildActivity(RTMSearchWidgetActivity.class).setup().get();
        // Runs the work posted to the main looper before canLaunch is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(w.canLaunch);
        w.searchField.setText("tag:phone");
        w.searchView.onSubmit();
        Intent toLauncher = shadowOf(w).getNextStartedActivity();
        assertTrue(w.isFinishing());
        // The widget finishes after handing its text to the launcher, which routes it as a type-20
        // search.
        Intent search = launch(toLauncher);
        assertEquals("20 tag:phone", search.getIntExtra("c_launchTo", 0) + " " + search.getStringExtra("c_search"));
    }
}
