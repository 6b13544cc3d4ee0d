/*
 * Syncs a list with three permission entries, opens SharingUsersSettings for it, and checks the
 * order and text of each user row. Rows come out sorted by their shown name rather than in sync
 * order. Each row's primary text is the user's name and its detail text is the role for the
 * permission type.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.list.EditCellView;
import app.model.ListPermission;
import app.qualedex.AppUtils;

import com.zenderex.MobileRTM.Account;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharingUsersTest {
    /** A list shared by sync lists its users by name, each with its role. */
    @Test
    public void sharedListShowsUsersByName() {
        Account.seed();
        Account.contact("c1", "zoe", "Zoe");
        Account.contact("c2", "adam", "Adam");
        // Each permission pairs a contact id with a type; c0 has no contact added here, and the
        // rows show it as Me.
        Account.sync("lists", Account.map("id", "L1", "name", "Family", "perms", new ArrayList(Arrays.asList(
                Account.map("contact_id", "c1", "type", 1), Account.map("contact_id", "c0", "type", 2),
                Account.map("contact_id", "c2", "type", 0)))));
        Intent i = new Intent(RTMApplication.instance, RTMEditControllerActivity.class);
        i.putExtra("initClass", SharingUsersSettings.class);
        i.putExtra("initBundle", AppUtils.makeBundle("sID", "L1"));
        RTMEditControllerActivity a = Robolectric.buildActivity(RTMEditControllerActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SharingUsersSettings form = (SharingUsersSettings) a.controller;
        ArrayList names = new ArrayList();
        for (Object p : form.userAdapter.items) names.add(((ListPermission) p).contactId);
        // Sync order c1, c0, c2 becomes c2, c0, c1, alphabetical by the names shown.
        assertEquals(Arrays.asList("c2", "c0", "c1"), names);
        // Types 0, 2 and 1 appear as Viewer, Owner and Editor.
        String[] shown = {"Adam Viewer", "Me Owner", "Zoe Editor"};
        for (int n = 0; n < 3; n++) {
            // Passing a null convertView makes the adapter build each row fresh.
            EditCellView row = (EditCellView) form.userAdapter.getView(n, null, form.userListView);
            assertEquals(shown[n], row.primaryTextView.getText() + " " + row.detailTextView.getText());
        }
    }
}
