/*
 * Drives an add-or-edit form for a single contact on top of BaseEditController. The constructor
 * looks up an optional "sID" from the bundle, and when no contact is found the form is in add
 * mode. In add mode onContentReady shows an e-mail entry field; otherwise it shows an avatar
 * header, a sort-order row and a star row, and the form is read-only unless the contact is the
 * current one. onBackRequested calls hasUnsavedChanges first because that call refreshes sortKey
 * and hasChanged, and the save then passes both to the sync layer. A validation failure raises one
 * of createDialog's two alerts and returns early, leaving the form open; every other path ends in
 * closeForm.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zenderex.MobileRTM.Activities.RTMActivity;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;
import com.zenderex.MobileRTM.Views.RTMNetworkImageView;

import java.util.ArrayList;

import app.filter.BaseFilter;
import app.model.Contact;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.tasks.AppDataSync;
import time.Timestamp;
import database.ApplicationHolder;

public final class ContactForm extends BaseEditController
{
    /**
     * The contact being edited, or null in add mode; this null test is what sets isNew.
     */
    public Contact contact;
    /**
     * Initial text for the add-mode name field, taken from the bundle's "name" entry or empty.
     */
    public String contactName;
    public boolean isNew;
    /**
     * Sort order captured by hasUnsavedChanges for an existing contact and handed to saveContact.
     */
    public String sortKey;

    @Override
    public final String getFooter()
    {
        return "";
    }

    @Override
    public final String getSubtitle()
    {
        return context.getString(R.string.TASKS_ERROR_CONTACT);
    }

    @Override
    public final String getBackTitle()
    {
        // Inserts the contact's display name into the delete prompt, so it needs an existing
        // contact; contact is null in add mode.
        return String.format(application.getString(R.string.ACTION_PROMPT_CONTACT_DELETE), contact.getDisplayName());
    }

    @Override
    public final String getSaveTitle()
    {
        return application.getString(R.string.CONTACTS_DELETE);
    }

    @Override
    public final boolean hasUnsavedChanges()
    {
        // For an existing contact, a change means a deletion stamp, a sort order different from
        // the stored sortingSchemeId, or a star state different from starred. The current sort
        // order and star state are stored in sortKey and hasChanged as a side effect, and
        // onBackRequested reads them right after.
        if (!isNew)
        {
            sortKey = getSortOrder();
            hasChanged = isStarred();
            return contact.dateDeleted != null || !sortKey.equals(contact.sortingSchemeId) || hasChanged != starred;
        }
        // In add mode there is something to save only when the name field has text; if no field
        // has been built yet, this reports true.
        if (nameField != null)
        {
            boolean flag;
            if (nameField.getText().length() > 0)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            return flag;
        } else
        {
            return true;
        }
    }

    @Override
    public final void onBackRequested()
    {
        if (hasUnsavedChanges())
        {
            Contact savedContact;
            if (isNew)
            {
                String s = nameField.getText().toString().trim().toLowerCase();
                // only accept something shaped like an e-mail address
                if (!s.matches("((?:[a-zA-Z0-9_\\.\\-\\+])+\\@(?:(?:[a-zA-Z0-9\\-])+\\.)+(?:[a-zA-Z0-9]{2,4})+)"))
                {
                    // A rejected address shows the generic notice, whose message is the contact
                    // error string, and returns without closing the form.
                    if (getActivity2() != null)
                    {
                        ((RTMEditControllerActivity)getActivity2()).showRTMDialog(R.id.alert_generic_notice);
                    }
                    return;
                }
                // Scans the application's contact list; a case-insensitive e-mail match on any
                // entry that has a dateDeleted stamp blocks the add with the already-exists
                // dialog.
                for (Contact contact1 : (ArrayList<Contact>)((RTMApplication)ApplicationHolder.HOLDER.value).getLocationValues())
                {
                    if (contact1.dateDeleted != null && s.equalsIgnoreCase(contact1.email))
                    {
                        if (getActivity2() != null)
                        {
                            ((RTMEditControllerActivity)getActivity2()).showRTMDialog(R.id.alert_edit_complete_task);
                        }
                        return;
                    }
                }
                // Creates the new contact through the sync layer with the form's resultCode. A
                // null result skips the result intent below, but the form still closes.
                savedContact = ApplicationHolder.HOLDER.getContact(resultCode, s);
            } else
            {
                Contact contact1 = contact;
                // Action code 4 is used when the contact carries a deletion stamp, as onDestroy
                // sets, and 2 otherwise; the favourite flag is written before the contact is
                // saved.
                int action = contact1.dateDeleted != null ? 4 : 2;
                AppDataSync appdatasync = ApplicationHolder.HOLDER;
                boolean flag1 = hasChanged;
                appdatasync.setFavorite(BaseFilter.keyFor(contact1), contact1.getId(), flag1);
                String key = sortKey;
                int code = resultCode;
                savedContact = contact;
                appdatasync.saveContact(savedContact, key, action, true, code);
            }
            // The saved contact's id is handed back under "sID" only when the form was opened for
            // a result.
            if (finishResult && savedContact != null)
            {
                Intent intent = new Intent();
                intent.putExtras(AppUtils.makeBundle("sID", savedContact.id));
                getActivity2().handleIntent(intent);
            }
        }
        closeForm();
    }

    @Override
    public final void onRestoreState(Bundle bundle)
    {
        // Writes the trimmed name and, for an existing contact, the selected sort-order id into
        // the bundle; the constructor reads "name" from its first bundle and "sortOrder" from its
        // second.
        if (nameField != null)
        {
            bundle.putString("name", nameField.getText().toString().trim());
        }
        if (!isNew && sortOrderField != null && sortOrderField.getCurrentValue() != null)
        {
            bundle.putString("sortOrder", sortOrderField.getCurrentValue().getId());
        }
    }

    @Override
    public final void onContentReady(RTMViewGroup rtmviewgroup)
    {
        if (isNew)
        {
            // In add mode, inputType 33 is TYPE_CLASS_TEXT with the e-mail-address variation,
            // which matches the address check in onBackRequested.
            addNameField((RTMLinearLayout)rtmviewgroup, contactName);
            nameField.setHint(R.string.TASKS_CONTACT_EXAMPLE_1);
            nameField.setInputType(33);
            addInfoText((RTMLinearLayout)rtmviewgroup, R.string.CONTACTS_ADD_CONTACT_FOOTER);
            return;
        }
        // In edit mode the header is a vertical column with the display name (15dp, black) over a
        // second line (12dp, grey), placed right of a 32-unit avatar in a horizontal row 57.5
        // scaled units high.
        RTMLinearLayout rtmlinearlayout = new RTMLinearLayout(context);
        rtmlinearlayout.setOrientation(1);
        rtmlinearlayout.setPadding(DisplayDimens.scaleIfNotMdpi(10), DisplayDimens.scaleToPx(10.5F), 0, 0);
        TextView textview = new TextView(context);
        textview.setSingleLine(true);
        textview.setTextSize(1, 15F);
        textview.setTextColor(0xff000000);
        TextView textview1 = new TextView(context);
        textview1.setSingleLine(true);
        textview1.setTextSize(1, 12F);
        textview1.setTextColor(0xff666666);
        rtmlinearlayout.addView(textview, -1, -2);
        rtmlinearlayout.addView(textview1, -1, -2);
        RTMLinearLayout rtmlinearlayout1 = new RTMLinearLayout(context);
        rtmlinearlayout1.setOrientation(0);
        RTMNetworkImageView rtmnetworkimageview = new RTMNetworkImageView(context);
        rtmnetworkimageview.loadImageForTask(contact, contact.id);
        int i = DisplayDimens.scaleIfNotMdpi(32);
        int j = DisplayDimens.scaleIfNotMdpi(32);
        int ai[] = new int[4];
        ai[0] = DisplayDimens.scaleToPx(15.5F);
        ai[1] = DisplayDimens.scaleToPx(12.5F);
        rtmlinearlayout1.addView(rtmnetworkimageview, AppUtils.createLayoutParams(i, j, 0.0F, ai, false));
        // Weight 1 gives the text column all the width left after the fixed-size avatar.
        rtmlinearlayout1.addView(rtmlinearlayout, AppUtils.createLayoutParams(-1, -1, 1.0F, null, false));
        rtmviewgroup.addView(rtmlinearlayout1, -1, DisplayDimens.scaleToPx(57.5F));
        addDivider(rtmviewgroup, true, -1);
        textview.setText(contact.getDisplayName());
        String s;
        // A pending contact shows the pending label instead of its e-mail.
        if (contact.isPending)
        {
            s = context.getString(R.string.CONTACTS_PENDING_CONTACT);
        } else
        {
            s = contact.email;
        }
        textview1.setText(s);
        addSortOrderRow((RTMLinearLayout)rtmviewgroup);
        addStarRow((RTMLinearLayout)rtmviewgroup);
    }

    @Override
    public final Dialog createDialog(int i, RTMEditControllerActivity rtmeditcontrolleractivity, DialogInterface.OnClickListener onclicklistener)
    {
        // Builds the two alerts onBackRequested can raise: the generic notice for an invalid
        // address and the already-exists notice. Any other id yields null.
        if (i == R.id.alert_generic_notice)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(rtmeditcontrolleractivity);
            builder.setTitle(rtmeditcontrolleractivity.getString(android.R.string.dialog_alert_title));
            builder.setMessage(rtmeditcontrolleractivity.getString(R.string.TASKS_ERROR_CONTACT));
            builder.setPositiveButton(R.string.GENERAL_OK, onclicklistener);
            RTMActivity.applyAlertIcon(builder);
            return builder.create();
        }
        if (i == R.id.alert_edit_complete_task)
        {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(rtmeditcontrolleractivity);
            builder1.setTitle(rtmeditcontrolleractivity.getString(android.R.string.dialog_alert_title));
            builder1.setMessage(rtmeditcontrolleractivity.getString(R.string.CONTACT_ALREADY_EXISTS));
            builder1.setPositiveButton(R.string.GENERAL_OK, onclicklistener);
            RTMActivity.applyAlertIcon(builder1);
            return builder1.create();
        } else
        {
            return null;
        }
    }

    /**
     * bundle supplies the contact id and the name. When bundle1 is present, its saved sort order
     * wins over the contact's own and falls back to "0" if the key is missing.
     */
    public ContactForm(RTMEditControllerActivity rtmeditcontrolleractivity, Bundle bundle, Bundle bundle1)
    {
        super(rtmeditcontrolleractivity, bundle);
        String s = null;
        contact = null;
        contactName = null;
        isNew = false;
        sortKey = null;
        if (bundle != null)
        {
            s = bundle.getString("sID");
        }
        if (s != null)
        {
            RTMApplication rtmapplication = application;
            // The id passes through resolveContactId before the lookup. An unknown id leaves
            // contact null, which makes this an add form.
            contact = (Contact)rtmapplication.contactsById.get(rtmapplication.resolveContactId(s));
        }
        isNew = contact == null;
        String s1;
        if (bundle != null)
        {
            s1 = bundle.getString("name");
        } else
        {
            s1 = "";
        }
        contactName = s1;
        if (bundle1 != null)
        {
            boolean debugEnabled = RTMApplication.debugEnabled;
            String s3 = bundle1.getString("sortOrder");
            String s2;
            if (s3 == null)
            {
                s2 = "0";
            } else
            {
                s2 = s3;
            }
            sortOrder = s2;
        } else
        {
            applySortOrder(contact, isNew);
        }
        if (!isNew)
        {
            loadStarState(contact);
        }
        boolean flag;
        // Only the current contact can be edited, so any other existing contact opens read-only;
        // add mode is never read-only.
        if (!isNew && !contact.id.equals(application.getCurrentContact().id))
        {
            flag = true;
        } else
        {
            flag = false;
        }
        readOnly = flag;
    }

    @Override
    public final String getTitle()
    {
        boolean flag = isNew;
        RTMApplication rtmapplication = application;
        int i;
        if (flag)
        {
            i = R.string.DIALOG_CONTACT_ADD_TITLE;
        } else
        {
            i = R.string.DIALOG_CONTACT_EDIT_TITLE;
        }
        return rtmapplication.getString(i);
    }

    @Override
    public final void onDestroy()
    {
        // Stamps the contact as deleted and runs the normal back path, so hasUnsavedChanges sees
        // the stamp and the contact is saved with action 4. This needs an existing contact.
        Timestamp timestamp = new Timestamp();
        contact.dateDeleted = timestamp;
        hasChanged = false;
        onBackRequested();
    }
}
