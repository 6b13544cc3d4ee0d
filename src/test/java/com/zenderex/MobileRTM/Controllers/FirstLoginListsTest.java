/*
 * Runs a first login against the local SyncServer stub. An account is signed up, and a Garden list
 * with a task is made and synced to the server. The app is then reset and signs in again through
 * the sync receiver, with the login form open. The test checks that Garden comes back, that Inbox
 * shows a task added after login and that the sidebar names each list once. A final reset and new
 * sign-up must leave none of the first account's lists.
 */
package com.zenderex.MobileRTM.Controllers;

import static com.zenderex.MobileRTM.Controllers.MainScreen.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.zenderex.MobileRTM.Activities.RTMLoginFormActivity;
import com.zenderex.MobileRTM.Receivers.RTMSyncReceiver;
import com.zenderex.MobileRTM.SyncServer;
import com.zenderex.MobileRTM.TestAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import app.model.TaskList;
import app.taskcell.TaskListRowCell;

/** Job 8 through the stub server: the lists a first login brings, HOME › Inbox, and a sign-out. */
@RunWith(RobolectricTestRunner.class)
public class FirstLoginListsTest {
    SyncServer server;

    @After
    public void close() {
        closeAll();
        // The server is stopped only after the screens close.
        server.stop();
    }

    @Test
    public void firstLoginShowsInboxAndEachListOnce() throws Exception {
        server = new SyncServer();
        app = com.zenderex.MobileRTM.RTMApplication.instance;
        TestAccount.pointStatics(app);
        server.signUp("ann", "secret1");
        TaskList garden = list("Garden", null);
        task("Dig beds", garden, null);
        // Starting a sync only queues it; the changes reach the stub once deliverSync runs.
        RTMSyncReceiver.sync();
        server.deliverSync();

        // a new login to the account, from its form, brings Inbox, Sent and Garden from the server
        app.resetApp();
        Robolectric.buildActivity(RTMLoginFormActivity.class).setup();
        // The login goes through the sync-start broadcast, with the username and password as
        // extras.
        Intent login = new Intent(app, RTMSyncReceiver.class).setAction("com.zenderex.MobileRTM.SYNC_START");
        app.sendBroadcast(login.putExtra("user", "ann").putExtra("pass", "secret1"));
        server.deliverSync();
        assertNotNull(app.listCacheA.get(garden.id));
        // The task goes into the first list by id, which is the list Inbox then shows.
        task("Buy seeds", (TaskList) app.listCacheA.get(app.getFirstListId()), null);

        RTMColumnActivity inbox = open(2, null);
        assertEquals("Inbox", page(inbox).getTitle());
        assertEquals("[Buy seeds]", shown(inbox).toString());
        RTMColumnActivity a = open(0, null);
        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < a.columnsView.listView.recyclerView.getChildCount(); i++) {
            Object v = a.columnsView.listView.recyclerView.getChildAt(i);
            if (v instanceof TaskListRowCell) labels.add(((TaskListRowCell) v).badgeView.label);
        }
        // Garden appears once after the new login, below the fixed rows.
        assertEquals(Arrays.asList("Inbox", "All Tasks", "Today", "Tomorrow", "This Week", "Given to others", "Garden"), labels);
        // Closed here so the second account starts with no screens open.
        closeAll();

        // signed out, a new account sees none of the first one's lists
        app.resetApp();
        server.signUp("bob", "secret2");
        assertNull(app.listCacheA.get(garden.id));
        // Only two lists are left and Garden is not among them.
        assertEquals(2, app.listCacheA.size());
    }
}
