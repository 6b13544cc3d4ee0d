/*
 * Checks that the contact form, opened in add mode, turns a typed e-mail address into a pending
 * contact keyed by the trimmed, lowercased address, and that adding the same address again reuses
 * that contact. open starts the edit-controller activity with ContactForm as its controller. It
 * passes an sID bundle only when an existing contact is to be edited, and it drains the main
 * looper so loading finishes before fields are set.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.model.Contact;
import app.qualedex.AppUtils;

import com.zenderex.MobileRTM.Account;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactAddTest {
    static ContactForm open(String id) {
        Intent i = new Intent(RTMApplication.instance, RTMEditControllerActivity.class);
        i.putExtra("initClass", ContactForm.class);
        if (id != null) i.putExtra("initBundle", AppUtils.makeBundle("sID", id));
        RTMEditControllerActivity a = Robolectric.buildActivity(RTMEditControllerActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (ContactForm) a.controller;
    }

    /** An e-mail address typed in the add form becomes a pending contact; a task can be given to it. */
    @Test
    public void addByEmail() {
        RTMApplication app = Account.seed();
        ContactForm form = open(null);
        assertTrue(form.isNew);
        // Mixed case and surrounding spaces check that the stored key and display name are trimmed
        // and lowercased.
        form.nameField.setText(" Ann@Example.com ");
        // Going back saves the form.
        form.onBackRequested();
        Contact ann = (Contact) app.contactsById.get("ann@example.com");
        assertTrue(ann.isPending);
        assertEquals("ann@example.com", ann.getDisplayName());
        // A + token in quick-add text resolves to the new contact; the test reads the address back
        // from the task's repeatRule.
        assertEquals("ann@example.com", Account.task("Review draft +ann@example.com").repeatRule);

        // Adding the same address again gives the same contact.
        form = open(null);
        form.nameField.setText("ann@example.com");
        form.onBackRequested();
        assertSame(ann, app.contactsById.get("ann@example.com"));
        // The map size is unchanged by the second save, so no duplicate entry was added.
        assertEquals(2, app.contactsById.size());
    }
}
