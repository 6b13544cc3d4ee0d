package com.zenderex.MobileRTM.Controllers;

import static com.zenderex.MobileRTM.Controllers.MainScreen.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.list.SortOrderAdapter;
import app.model.TaskList;
import app.tasks.sort.SortConstants;
import database.ApplicationHolder;
import time.Timestamp;

/** Job 15: the sort order chosen for a list orders its tasks; advanced sorts need Pro. */
@RunWith(RobolectricTestRunner.class)
public class SortOrderTest {
    TaskList work;

    @Before
    public void seed() {
        signIn();
        work = list("Work", null);
        add("Answer", "P3", 1);
        add("Bake", "PN", 0);
        add("Clean", "P1", 3);
    }

    void add(String name, String prio, int due) {
        ApplicationHolder.HOLDER.buildTask(null, map("name", name, "listId", work.id, "priority", prio, "dueDate", new Timestamp().today().addDays(due)), true);
        idle();
    }

    @After
    public void close() {
        closeAll();
    }

    java.util.List<String> sortedBy(String key) {
        // As the list editor saves the chosen sort order.
        ApplicationHolder.HOLDER.saveList(work, work.name, null, work.sortOrder, key, 2, false, false, 0);
        idle();
        return shown(open(10, work.id));
    }

    @Test
    public void listShowsItsTasksInItsSortOrder() {
        assertEquals(Arrays.asList("Clean", "Answer", "Bake"), sortedBy("2"));
        assertEquals(Arrays.asList("Bake", "Answer", "Clean"), sortedBy("3"));
        assertEquals(Arrays.asList("Answer", "Bake", "Clean"), sortedBy("1"));
    }

    @Test
    public void advancedSortNeedsPro() {
        // A custom scheme arrives by sync, sorted by name; unpaid, the list keeps the default
        // (priority) order and the editor's sort picker offers no advanced options.
        sync("sorting_schemes", map("id", "s77", "sort_by", "name"));
        assertNotNull(SortConstants.comparator.getSortOption("s77"));
        assertEquals(Arrays.asList("Clean", "Answer", "Bake"), sortedBy("s77"));
        SortOrderAdapter picker = new SortOrderAdapter(app, "s77");
        assertFalse(picker.sortSection.isPro);
        assertEquals(0, picker.sortSection.baseItems.size());
    }
}
