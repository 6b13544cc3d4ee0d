/*
 * Holds a list row's members, id, title, subtitle and rows, and turns contact ids into display
 * names through the application instance captured at construction.
 */
package app.ui;

import app.model.Contact;
import com.zenderex.MobileRTM.RTMApplication;

import java.util.ArrayList;

public final class ListRow
{

    public final ArrayList members;
    public String subtitle;
    public final String id;
    public final RTMApplication app;
    public ArrayList rows;
    public String title;

    public final String getContactName(String s)
    {
        // An unknown id gives an empty string rather than null.
        Contact contact = (Contact)app.contactsById.get(s);
        if (contact != null)
        {
            return contact.getDisplayName();
        } else
        {
            return "";
        }
    }

    public ListRow(ArrayList arraylist, String s)
    {
        id = s;
        members = arraylist;
        app = RTMApplication.instance;
    }
}
