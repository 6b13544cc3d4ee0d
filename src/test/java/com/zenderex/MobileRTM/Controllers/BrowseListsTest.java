/*
 * Drives the main task screen through the MainScreen helpers to check what each way of browsing
 * shows. Before each test, seed signs in and builds two lists, four tasks with due-day offsets and
 * two contacts. It also builds a task given to the second contact, then idle lets the queued work
 * finish. Each test opens the column screen either with a launch type and an optional id or from a
 * sidebar row. It then compares the page title and the task names shown.
 */
package com.zenderex.MobileRTM.Controllers;

import static com.zenderex.MobileRTM.Controllers.MainScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import app.model.Task;
import app.model.TaskList;
import app.qualedex.QualeDex;
import app.taskcell.TaskListRowCell;
import app.ui.DueDateGroups;
import app.task.menu.MenuAction;
import app.ui.LocationController;
import app.ui.SharingUsersSettings;
import app.ui.TaskListColumn;
import app.ui.TaskEditForm;
import database.ApplicationHolder;

/** Jobs 8-11: smart lists and sidebar lists, the week by day, tag/location/contact, nearby. */
@RunWith(RobolectricTestRunner.class)
public class BrowseListsTest {
    /**
     * Kept as fields so tests can pass the lists to task() and tag, locate or look up the call
     * task directly.
     */
    TaskList work, home;
    Task call;

    @Before
    public void seed() {
        signIn();
        work = list("Work", null);
        home = list("Home", null);
        // The number is a due-day offset from today and null leaves the task undated: 0 lands
        // under Today, 1 under Tomorrow and 3 under the weekday three days out.
        task("Buy milk", inbox, 1);
        call = task("Call Ann", work, 0);
        task("Send report", work, 3);
        task("Water plants", home, null);
        sync("contacts", map("id", "c1", "user_name", "bob", "email_address", "bob@example.com", "is_direct_contact", true));
        sync("contacts", map("id", "c2", "user_name", "ann", "email_address", "ann@example.com", "first_name", "Ann", "is_direct_contact", true));
        // Built with an assignee of the second contact, so it is the one task under Given to
        // others and under that contact's list, type 12.
        ApplicationHolder.HOLDER.buildTask(null, map("name", "Book room", "listId", work.id, "priority", "PN", "assignee", "c2"), true);
        // Runs the pending work so every built task is in place before any test opens a screen.
        idle();
    }

    @After
    public void close() {
        closeAll();
    }

    @Test
    public void smartListsFromLaunch() {
        // Each case is a launch type, the expected title and the expected task names; type 3 shows
        // all five tasks.
        Object[][] cases = {{2, "Inbox", "[Buy milk]"}, {4, "Today", "[Call Ann]"}, {5, "Tomorrow", "[Buy milk]"},
                {7, "Given to others", "[Book room]"}, {3, "All Tasks", "[Call Ann, Buy milk, Send report, Book room, Water plants]"}};
        for (Object[] c : cases) {
            // A fresh activity is opened for each case, so each starts from its own launch intent.
            RTMColumnActivity a = open((Integer) c[0], null);
            assertEquals(c[1], page(a).getTitle());
            assertEquals(c[2], shown(a).toString());
        }
    }

    @Test
    public void sidebarRowOpensItsList() {
        RTMColumnActivity a = open(0, null);
        TaskListRowCell row = null;
        ArrayList<String> labels = new ArrayList<>();
        // Only rows the RecyclerView has laid out are read, and rows that are not TaskListRowCell,
        // such as other cells, are skipped.
        for (int i = 0; i < a.columnsView.listView.recyclerView.getChildCount(); i++) {
            Object v = a.columnsView.listView.recyclerView.getChildAt(i);
            if (!(v instanceof TaskListRowCell)) continue;
            labels.add(((TaskListRowCell) v).badgeView.label);
            if ("Work".equals(((TaskListRowCell) v).badgeView.label)) row = (TaskListRowCell) v;
        }
        // The sidebar names the lists (Sent stands as "Given to others" among the fixed rows).
        assertEquals(Arrays.asList("Inbox", "All Tasks", "Today", "Tomorrow", "This Week", "Given to others", "Home", "Work"), labels);
        // Before any row is tapped, the sidebar screen opens on All Tasks.
        assertEquals("All Tasks", page(a).getTitle());
        tap(row);
        assertEquals("Work", page(a).getTitle());
        assertEquals(Arrays.asList("Call Ann", "Send report", "Book room"), shown(a));
    }

    // A saved smart list's row opens the tasks its filter matches (a tall screen shows its row).
    @Test
    @Config(qualifiers = "h2000dp")
    public void smartListRowShowsItsMatches() {
        // Tags the call task phone so the saved filter tag:phone matches it.
        app.updateTagsForList(call.seriesId, TaskEditForm.toTagMap(new ArrayList(Arrays.asList("phone"))), true, false);
        // Passing a filter as the second argument makes this a smart list instead of a plain one.
        list("Phone jobs", "tag:phone");
        RTMColumnActivity a = openFromSidebar("Phone jobs");
        assertEquals("Phone jobs", page(a).getTitle());
        assertEquals("[Call Ann]", shown(a).toString());
    }

    // A shared list's menu shows who it is shared with (job 28).
    @Test
    public void sharedListMenuOpensItsPermissions() {
        // The perms entries give each contact a permission type, which makes this a shared list.
        sync("lists", map("id", "L9", "name", "Club", "perms", new ArrayList(Arrays.asList(
                map("contact_id", "c1", "type", 1), map("contact_id", "c2", "type", 2)))));
        RTMColumnActivity a = openFromSidebar("Club");
        ((TaskListColumn) page(a)).onAction(null, 3);
        idle();
        BulkEditTest.pick(a, MenuAction.VIEW_LIST_PERMS);
        android.content.Intent form = shadowOf(a).getNextStartedActivity();
        // The permissions form is started as a generic activity that carries the form class and a
        // bundle holding the list id under sID.
        assertEquals(SharingUsersSettings.class, form.getSerializableExtra("initClass"));
        assertEquals("L9", form.getBundleExtra("initBundle").getString("sID"));
    }

    // The week shows each day's heading over its tasks, and keeps them when smart add adds a task.
    @Test
    public void weekGroupsTasksByDay() {
        // An offset of -2 makes an overdue task and 10 makes one past the week's end.
        task("Pay bill", home, -2);
        task("Plan trip", home, 10);
        DueDateGroups week = (DueDateGroups) page(open(6, null));
        assertEquals("This Week", week.getTitle());
        // The weekday name three days ahead, in US English, is the heading for the report due on
        // that day; 86400000 ms is one day.
        String third = new java.text.SimpleDateFormat("EEEE", java.util.Locale.US).format(new java.util.Date(System.currentTimeMillis() + 3 * 86400000L));
        // Overdue tasks fall under Today; tasks past the seventh day stay out.
        assertEquals(Arrays.asList("# Today", "Pay bill", "Call Ann", "# Tomorrow", "Buy milk", "# " + third, "Send report"), rows(week));
        QualeDex.addTask(map("name", "Sweep porch ^tomorrow"), null, 0, true);
        idle();
        ArrayList<String> rows = rows(week);
        // The seven rows before plus the new task make eight. Tomorrow's heading stays at index 3,
        // and the third day's heading moves from 5 to 6 because the new task lands between them.
        assertEquals(8, rows.size());
        assertEquals(Arrays.asList(3, 6), Arrays.asList(rows.indexOf("# Tomorrow"), rows.indexOf("# " + third)));
        assertTrue(rows.indexOf("Sweep porch") > 3 && rows.indexOf("Sweep porch") < 6);
        // The screen shows the same rows at once, the first heading in the sticky header above them.
        assertEquals(rows.subList(1, rows.size()), onScreen(week));
    }

    /** The column's rows as its adapter lays them out, headings marked with "# ". */
    static ArrayList<String> rows(TaskListColumn col) {
        ArrayList<String> rows = new ArrayList<>();
        for (int p = 0; p < col.adapter.getItemCount(); p++) {
            int type = col.adapter.getItemViewType(p);
            // View type 1 is a section heading and type 2 is a task; any other type adds no row.
            if (type == 1) rows.add("# " + col.adapter.getSection(p).label);
            else if (type == 2) rows.add(((Task) col.adapter.getItem(p)).name);
        }
        return rows;
    }

    @Test
    public void tagLocationAndContact() {
        app.updateTagsForList(call.seriesId, TaskEditForm.toTagMap(new ArrayList(Arrays.asList("phone"))), true, false);
        sync("locations", map("id", "p1", "name", "Office", "latitude", 51.5, "longitude", -0.1, "viewable", true));
        app.setTaskLocation(call.seriesId, "p1");
        // Each case holds a launch type, an id and the expected title: 13 takes a tag name, 14 a
        // location id and 12 a contact id, and locations and contacts are titled by name.
        Object[][] cases = {{13, "phone", "phone"}, {14, "p1", "Office"}, {12, "c2", "Ann"}};
        String[] tasks = {"[Call Ann]", "[Call Ann]", "[Book room]"};
        for (int i = 0; i < cases.length; i++) {
            RTMColumnActivity a = open((Integer) cases[i][0], (String) cases[i][1]);
            assertEquals(cases[i][2], page(a).getTitle());
            assertEquals(tasks[i], shown(a).toString());
        }
    }

    @Test
    public void nearbyAsksForLocationThenListsTasksNearby() {
        sync("locations", map("id", "p1", "name", "Office", "latitude", 51.5, "longitude", -0.1, "viewable", true));
        sync("locations", map("id", "p2", "name", "Cabin", "latitude", 60.0, "longitude", 10.0, "viewable", true));
        app.setTaskLocation(call.seriesId, "p1");
        app.setTaskLocation(find("Send report").seriesId, "p2");
        // This id opens the nearby view, which asks for location permission before it lists
        // anything.
        RTMColumnActivity a = open(14, "ALLLOCATIONSNEARBYID");
        assertTrue(page(a) instanceof LocationController);
        assertEquals(Arrays.asList("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"),
                Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
        // Until permission is granted and a fix exists, the list stays empty.
        assertEquals("[]", shown(a).toString());
        // The user allows it and the device has a fix near the office.
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        Location here = new Location("gps");
        here.setLatitude(51.501);
        here.setLongitude(-0.1);
        here.setTime(System.currentTimeMillis());
        // The fix is 0.001 degrees of latitude, about 111 m, from the office and far from the
        // cabin, so only the office task counts as nearby.
        shadowOf((LocationManager) app.getSystemService("location")).simulateLocation(here);
        // The grant is delivered by hand with request code 3 and both results 0, which is
        // PackageManager.PERMISSION_GRANTED.
        a.onRequestPermissionsResult(3, shadowOf(a).getLastRequestedPermission().requestedPermissions, new int[] {0, 0});
        idle();
        assertEquals("[Call Ann]", shown(a).toString());
    }

    static Task find(String name) {
        // Scans every task and returns the first with that name, or null if no task has it.
        for (Object t : app.tasksById.values()) if (((Task) t).name.equals(name)) return (Task) t;
        return null;
    }
}
