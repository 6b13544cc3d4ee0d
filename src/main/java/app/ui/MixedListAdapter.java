/*
 * List adapter whose row type is fixed by mode at construction. Mode 0 renders ListRow items as
 * swipe-dismiss rows, and any other mode renders ListPermission items as contact cells with a role
 * label. Because mode never changes, a recycled view is always of the type this mode creates,
 * which is what the casts rely on.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.list.EditCellView;
import app.model.Contact;
import app.model.ListPermission;
import app.qualedex.DisplayDimens;
import app.taskcell.SwipeDismissRow;
import app.ui.spinner.ObservableListAdapter;

public final class MixedListAdapter extends ObservableListAdapter
{

    public final int mode;

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        switch (mode)
        {
        case 0:
        {
            SwipeDismissRow swipedismissrow;
            if (view == null)
            {
                swipedismissrow = new SwipeDismissRow(app, true);
                swipedismissrow.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
                view = swipedismissrow;
            } else
            {
                swipedismissrow = (SwipeDismissRow)view;
            }
            ListRow listrow = (ListRow)getItem(i);
            swipedismissrow.bind(listrow.rows, listrow.title, listrow.subtitle, false);
            swipedismissrow.applyColours();
            return view;
        }
        default:
        {
            EditCellView editcellview;
            RTMApplication rtmapplication = app;
            if (view == null)
            {
                editcellview = new EditCellView(rtmapplication);
                editcellview.setLayoutParams(new AbsListView.LayoutParams(-1, DisplayDimens.scaleIfNotMdpi(44)));
                view = editcellview;
            } else
            {
                editcellview = (EditCellView)view;
            }
            ListPermission listpermission = (ListPermission)getItem(i);
            // The permission's contact id goes through resolveContactId before the lookup, as in
            // ContactForm.
            Contact contact = (Contact)rtmapplication.contactsById.get(rtmapplication.resolveContactId(listpermission.contactId));
            if (contact != null)
            {
                editcellview.setPrimaryText(contact.getDisplayName());
                String s;
                // Type 2 shows the owner label, 1 the editor label, and every other value the
                // viewer label; for example, 0 and 3 both read as viewer.
                if (listpermission.type == 2)
                {
                    s = rtmapplication.getString(R.string.INTERFACE_SHARING_SETTINGS_SCREEN_USER_TYPE_OWNER);
                } else
                if (listpermission.type == 1)
                {
                    s = rtmapplication.getString(R.string.INTERFACE_SHARING_SETTINGS_SCREEN_USER_TYPE_EDITOR);
                } else
                {
                    s = rtmapplication.getString(R.string.INTERFACE_SHARING_SETTINGS_SCREEN_USER_TYPE_VIEWER);
                }
                editcellview.setDetailText(s);
                editcellview.setAvatarContact(contact);
                return view;
            } else
            {
                // An unresolved contact blanks the text and avatar, so a recycled cell does not
                // keep the previous row's contact.
                editcellview.setPrimaryText("");
                editcellview.setDetailText("");
                editcellview.setAvatarContact(null);
                return view;
            }
        }
        }
    }

    public MixedListAdapter(RTMApplication rtmapplication, int i)
    {
        super(rtmapplication);
        mode = i;
    }
}
