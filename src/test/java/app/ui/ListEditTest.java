/*
 * Covers the list form: saving a search as a smart list, creating and renaming a plain list, and
 * deleting a synced list. open launches ListEditController in the edit-controller activity with an
 * optional initBundle and drains the main looper. The bundle carries filter and isSmart for a new
 * smart list, or sID for an existing one. byName scans the application's list cache and returns
 * the first list with the given name, or null if there is none.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import app.model.Task;
import app.model.TaskList;
import app.qualedex.AppUtils;

import com.zenderex.MobileRTM.Account;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;

import org.junit.Test;

import time.Timestamp;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListEditTest {
    static ListEditController open(Bundle b) {
        Intent i = new Intent(RTMApplication.instance, RTMEditControllerActivity.class);
        i.putExtra("initClass", ListEditController.class);
        if (b != null) i.putExtra("initBundle", b);
        RTMEditControllerActivity a = Robolectric.buildActivity(RTMEditControllerActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListEditController) a.controller;
    }

    static TaskList byName(String name) {
        for (Object l : RTMApplication.instance.listCacheA.values()) if (name.equals(((TaskList) l).getName())) return (TaskList) l;
        return null;
    }

    /** A search saved as a smart list (SearchOverlay SAVE_SMART_LIST). */
    @Test
    public void saveSearchAsSmartList() {
        Account.seed();
        // The uppercase PRIORITY keyword checks that the saved filter has its keywords lowercased.
        ListEditController form = open(AppUtils.makeBundle("filter", "PRIORITY:1 due:today", "isSmart", Boolean.TRUE));
        assertTrue(form.isSmart);
        form.nameField.setText("Urgent");
        // Going back saves the new list.
        form.onBackRequested();
        TaskList list = byName("Urgent");
        // Stored in parentheses; the form shows it without them.
        assertEquals("(priority:1 due:today)", list.filter);
        // Reopening by id loads the stored filter into the filter field.
        assertEquals("priority:1 due:today", open(AppUtils.makeBundle("sID", list.id)).filterView.getText().toString());
    }

    /** Sidebar "add list", then rename it. */
    @Test
    public void createAndRename() {
        Account.seed();
        ListEditController form = open(null);
        assertFalse(form.isSmart);
        form.nameField.setText("Home");
        form.onBackRequested();
        TaskList home = byName("Home");
        // A list made without a filter bundle keeps a null filter.
        assertNull(home.filter);
        form = open(AppUtils.makeBundle("sID", home.id));
        assertFalse(form.isNew);
        form.nameField.setText("House");
        form.onBackRequested();
        // The rename keeps the id and updates the cached entry under it.
        assertEquals("House", ((TaskList) RTMApplication.instance.listCacheA.get(home.id)).getName());
    }

    /** Deleting a synced list (no sort scheme) from its form moves its tasks, completed ones too, to the Inbox. */
    @Test
    public void deleteListMovesTasks() {
        RTMApplication app = Account.seed();
        // Synced as the Inbox with position -1; it is the list the moved tasks must end up in.
        Account.sync("lists", Account.map("id", "L0", "name", "Inbox", "position", -1));
        Account.sync("lists", Account.map("id", "L1", "name", "Home"));
        TaskList home = (TaskList) app.listCacheA.get("L1");
        Task open = Account.task("Paint fence #Home");
        Task done = Account.task("Fix gate #Home");
        // Completing one task checks that completed tasks are moved as well.
        new SearchOverlay(app).saveTask(done, new Timestamp(), null, null, 0);
        // Here calling onDestroy on the form of an existing list is what deletes that list.
        open(AppUtils.makeBundle("sID", home.id)).onDestroy();
        assertNull(app.listCacheA.get(home.id));
        // Both tasks now point at the Inbox's id.
        assertEquals("L0 L0", open.listId + " " + done.listId);
    }
}
