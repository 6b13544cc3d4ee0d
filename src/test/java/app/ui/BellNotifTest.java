/*
 * Drives the notification bell form against sharing requests fed in through sync, with a local
 * HTTP server that records each request body. The test seeds two contacts, one pending, and four
 * notifications of three kinds. It then opens the bell controller inside the edit-controller
 * activity and checks the grouping, opening the task group, and accepting and rejecting its items.
 * The server's port is passed through the tasks.server.url system property, which is cleared and
 * the server stopped in finally even when an assertion fails.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.model.Contact;
import app.model.ContactRecord;

import com.sun.net.httpserver.HttpServer;
import com.zenderex.MobileRTM.Account;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BellNotifTest {
    /**
     * Each call syncs one notification record with a fixed creation time; its type decides which
     * group it falls into on the bell screen.
     */
    static void request(String id, String contact, String type) {
        Account.sync("notifications", Account.map("id", id, "contact_id", contact, "type", type, "date_created", 1.7e9));
    }

    /** Sharing requests from sync are grouped by kind; accepting one sends RequestTask(2) and accepts its sender. */
    @Test
    public void acceptTaskRequest() throws Exception {
        RTMApplication app = Account.seed();
        Account.contact("c1", "bob", "Bob");
        // The second contact arrives through sync marked pending, so that accepting its request
        // can be seen to clear the flag.
        Account.sync("contacts", Account.map("id", "c2", "user_name", "sue", "first_name", "Sue", "email_address", "sue@example.com",
                "is_pending_contact", Boolean.TRUE, "sorting_scheme_id", "0"));
        request("n1", "c2", "task");
        request("n2", "c2", "task");
        request("n3", "c1", "list");
        request("n4", "c2", "contact");
        // The server's notification answer goes to a local stand-in that keeps each request body.
        ArrayBlockingQueue<String> bodies = new ArrayBlockingQueue<>(4);
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The path and URL-decoded form body are queued as one string; ArrayBlockingQueue.add
            // throws if a fifth request arrives before earlier ones are polled.
            bodies.add(ex.getRequestURI().getPath() + " " + URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
            byte[] ok = "{\"stat\":\"ok\"}".getBytes();
            ex.sendResponseHeaders(200, ok.length);
            ex.getResponseBody().write(ok);
            ex.close();
        });
        server.start();
        // Set only after start, when the chosen port is known.
        System.setProperty("tasks.server.url", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            Intent i = new Intent(app, RTMEditControllerActivity.class);
            i.putExtra("initClass", BellNotifController.class);
            RTMEditControllerActivity a = Robolectric.buildActivity(RTMEditControllerActivity.class, i).setup().get();
            // Idling the main looper runs the posted loading work before the groups are inspected.
            shadowOf(Looper.getMainLooper()).idle();
            BellNotifController bell = (BellNotifController) a.controller;
            // Four requests give three groups: n1 and n2 share "task", n3 is "list" and n4 is
            // "contact".
            assertEquals(3, bell.groups.size());
            ListRow tasks = (ListRow) bell.groupAdapter.getItem(0);
            assertEquals("task", tasks.id);
            assertEquals(2, tasks.members.size());

            // Position 0 is the task group, so this switches the form to that group's two items.
            bell.onItemClick(bell.groupList, null, 0, 0);
            assertTrue(bell.showingItems);
            ContactRecord first = (ContactRecord) bell.itemAdapter.getItem(0);
            bell.dismissItem(13, 0, null);
            // The post is sent off the test thread; poll waits up to ten seconds and gives null on
            // timeout, which fails the next assertion.
            String body = bodies.poll(10, TimeUnit.SECONDS);
            // The req parameter is JSON whose data field is itself JSON serialised to a string,
            // hence the escaped quotes around action and ids.
            assertTrue(body, body.startsWith("/sync/iphone/notif.rtm req={") && body.contains("\"data\":\"{\\\"action\\\":\\\"accept\\\",\\\"ids\\\":[\\\"" + first.id + "\\\"]}\""));
            assertTrue(first.actioned);
            // The handled item leaves its group, taking the count from 2 to 1.
            assertEquals(1, tasks.members.size());
            // The sender is accepted, with the sender's own contact request.
            assertFalse(((Contact) app.contactsById.get("c2")).isPending);
            assertTrue(((ContactRecord) app.notifications.get("n4")).actioned);

            // Action 14 on the remaining item is expected to post a reject.
            bell.dismissItem(14, 0, null);
            assertTrue(bodies.poll(10, TimeUnit.SECONDS).contains("\\\"action\\\":\\\"reject\\\""));
        } finally {
            // Cleared so that later tests in the same JVM do not post to a stopped server.
            System.clearProperty("tasks.server.url");
            server.stop(0);
        }
    }
}
