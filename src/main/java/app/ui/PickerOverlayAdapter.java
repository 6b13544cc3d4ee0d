/*
 * List adapter behind three pickers, chosen by mode3 through the constructor used. Mode 0 lists
 * notification targets for a ReminderForm, mode 1 lists contacts to give tasks to, and mode 2
 * picks a postpone interval. Each override switches on mode3 and falls back to CellListAdapter for
 * cases it does not handle. data holds what the picker works on: the ReminderForm, the tasks being
 * given, or a Timestamp read by the interval picker. Selections are HashMaps, keyed by an empty
 * string for a contact id and by "sPostponed" for an interval, whether they come from a result
 * Intent or from a list position.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import app.datasource.SidebarAdapter;
import app.list.CellListAdapter;
import app.list.EditCellView;
import app.model.Contact;
import app.model.ItemBase;
import app.model.NotifSink;
import app.model.Task;
import app.model.TitledRow;
import app.recurrence.SortComparator;
import app.qualedex.AppUtils;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import time.Timestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public final class PickerOverlayAdapter extends CellListAdapter {
    /**
     * Decoded once by the first contact-mode constructor and shared by every later instance.
     */
    public static Bitmap defaultIcon2;
    public Object data;
    /**
     * 0, 1 or 2, fixed by whichever constructor ran.
     */
    public final int mode3;

    @Override
    public Contact getAvatarContact(int i) {
        Contact contact;
        switch (this.mode3) {
            case 1:
                contact = (Contact) resolveItem(i, false);
                // The "not given" placeholder row added by loadItems has the id NONEID and gets no
                // avatar.
                if (contact.id.equals("NONEID")) {
                    return null;
                }
                return contact;
            default:
                return super.getAvatarContact(i);
        }
    }

    @Override
    public void bindCellContent(EditCellView editCellView, ItemBase itemBase) {
        switch (this.mode3) {
            case 0:
                super.bindCellContent(editCellView, itemBase);
                if (itemBase != null) {
                    TitledRow titledRow = (TitledRow) itemBase;
                    // Each target row shows the drawable resource stored in its TitledRow, decoded
                    // again on every bind.
                    Bitmap decodeResource = BitmapFactory.decodeResource(this.context.getResources(), titledRow.iconResId);
                    editCellView.setIconDrawableWithoutFilter(new BitmapDrawable(this.context.getResources(), decodeResource));
                    return;
                }
                return;
            case 1:
                super.bindCellContent(editCellView, itemBase);
                if (itemBase != null) {
                    // The current user's row shows the name followed by the localised "me" label
                    // in parentheses, in bold. Other contact rows are set back to the default
                    // typeface so a cell that was bold before does not stay bold.
                    if (((Contact) itemBase).isSelf(this.app)) {
                        editCellView.setPrimaryText(itemBase.getName() + " (" + this.context.getString(R.string.LIST_OVERLAY_ME) + ")");
                        editCellView.getPrimaryTextView().setTypeface(Typeface.DEFAULT_BOLD);
                        return;
                    }
                    editCellView.getPrimaryTextView().setTypeface(Typeface.DEFAULT);
                    return;
                }
                return;
            default:
                super.bindCellContent(editCellView, itemBase);
                return;
        }
    }

    @Override
    public Intent createEditIntent() {
        Intent intent;
        switch (this.mode3) {
            case 1:
                // Contact mode opens a ContactForm in the edit activity and asks it to finish with
                // a result.
                intent = new Intent(this.context, RTMEditControllerActivity.class);
                intent.putExtra("initClass", ContactForm.class);
                intent.putExtra("initBundle", AppUtils.makeBundle("finishResult", Boolean.TRUE));
                return intent;
            case 2:
                intent = new Intent(this.context, RTMEditControllerActivity.class);
                intent.putExtra("initClass", TimePickerOverlay.class);
                // Interval mode opens a TimePickerOverlay with picker type 2 and the current
                // Timestamp's millis, or 0 when data is null.
                Integer pickerType = 2;
                Timestamp timestamp = (Timestamp) this.data;
                intent.putExtra("initBundle", AppUtils.makeBundle("pickerType", pickerType, "", Long.valueOf(timestamp != null ? timestamp.millis : 0L)));
                return intent;
            default:
                return super.createEditIntent();
        }
    }

    @Override
    public HashMap getNewItemInfo() {
        HashMap hashMap;
        switch (this.mode3) {
            case 1:
                // Both modes describe their "new" row with an icon name, a drawable resource and a
                // localised title.
                hashMap = new HashMap(4);
                hashMap.put("iconName", "ic_add_element");
                hashMap.put("iconResource", Integer.valueOf(R.drawable.ico_add_element));
                hashMap.put("title", this.context.getString(R.string.LIST_OVERLAY_NEW_CONTACT));
                return hashMap;
            case 2:
                hashMap = new HashMap(4);
                hashMap.put("iconName", "ico_interval_picker");
                hashMap.put("iconResource", Integer.valueOf(R.drawable.ico_interval_picker));
                hashMap.put("title", this.context.getString(R.string.LIST_OVERLAY_PICK_INTERNVAL));
                return hashMap;
            default:
                return super.getNewItemInfo();
        }
    }

    @Override
    public int getHeaderCount() {
        // Contact and interval modes each report a single header row; mode 0 uses the base count.
        switch (this.mode3) {
            case 1:
                return 1;
            case 2:
                return 1;
            default:
                return super.getHeaderCount();
        }
    }

    @Override
    public ItemBase getItemFromIntent(Intent intent) {
        switch (this.mode3) {
            case 1:
                // Looks up the contact whose id the result stored under the empty-string extra; a
                // null intent gives null.
                return intent != null ? (ItemBase) this.app.contactsById.get(intent.getStringExtra("")) : null;
            default:
                return super.getItemFromIntent(intent);
        }
    }

    @Override
    public HashMap getSelectionFromIntent(Intent intent) {
        HashMap hashMap;
        switch (this.mode3) {
            case 1:
                hashMap = null;
                if (intent != null) {
                    hashMap = new HashMap();
                    // The result is copied into the same key getSelectionForPosition uses, so a
                    // newly created contact is reported like a picked row.
                    hashMap.put("", intent.getStringExtra(""));
                }
                return hashMap;
            case 2:
                hashMap = null;
                if (intent != null) {
                    hashMap = new HashMap();
                    // The interval is reported under the same key as a picked row; it is 0 when
                    // the extra is missing.
                    hashMap.put("sPostponed", Integer.valueOf(intent.getIntExtra("sPostponed", 0)));
                }
                return hashMap;
            default:
                return super.getSelectionFromIntent(intent);
        }
    }

    @Override
    public String getItemTitle(ItemBase itemBase) {
        switch (this.mode3) {
            case 1:
                // The NONEID placeholder is shown with the "nobody" string instead of its own
                // name.
                return (itemBase == null || !itemBase.getId().equals("NONEID")) ? super.getItemTitle(itemBase) : this.context.getString(R.string.TASKS_NOBODY);
            default:
                return super.getItemTitle(itemBase);
        }
    }

    @Override
    public String getLabel(int i) {
        switch (this.mode3) {
            case 1:
                return ((Contact) resolveItem(i, false)).getName();
            default:
                return super.getLabel(i);
        }
    }

    @Override
    public void onItemSelected(ItemBase itemBase) {
        switch (this.mode3) {
            case 1:
                // In contact mode a selection rebuilds baseItems from the current contacts.
                loadItems();
                return;
            default:
                return;
        }
    }

    @Override
    public void loadItems() {
        switch (this.mode3) {
            case 1:
                // The contact list puts the current user first, then the visible location values
                // sorted by SortComparator(5), then a NONEID placeholder unless mode is 3. For
                // example, 4 visible contacts give 6 rows, or 5 in mode 3.
                ArrayList locationValues = RTMApplication.instance.getLocationValues();
                SidebarAdapter.removeHidden(locationValues);
                Collections.sort(locationValues, new SortComparator(5));
                ItemBase currentContact = this.app.getCurrentContact();
                this.baseItems = new ArrayList(locationValues.size() + 2);
                this.baseItems.add(currentContact);
                Iterator it = locationValues.iterator();
                while (it.hasNext()) {
                    this.baseItems.add((Contact) it.next());
                }
                // this.mode is the base adapter mode passed to the constructor, not mode3.
                if (this.mode != 3) {
                    Contact contact = new Contact();
                    contact.firstName = this.context.getString(R.string.LIST_OVERLAY_NOT_GIVEN);
                    contact.lastName = "";
                    contact.id = "NONEID";
                    this.baseItems.add(contact);
                    return;
                }
                return;
            default:
                super.loadItems();
                return;
        }
    }

    @Override
    public HashMap getSelectionForPosition(int i) {
        HashMap hashMap;
        switch (this.mode3) {
            case 1:
                ItemBase contactItem = resolveItem(i, false);
                hashMap = null;
                // A row without an id yields no selection, so the method returns null.
                if (!(contactItem == null || contactItem.getId() == null)) {
                    hashMap = new HashMap();
                    hashMap.put("", contactItem.getId());
                }
                return hashMap;
            case 2:
                ItemBase intervalItem = resolveItem(i, false);
                hashMap = null;
                // The id is used first and the value only when the id is null. Either one must be
                // a decimal integer string, because Integer.parseInt throws otherwise; e.g. "15"
                // becomes 15.
                if (!(intervalItem == null || (intervalItem.getId() == null && intervalItem.getValue() == null))) {
                    hashMap = new HashMap();
                    String value = intervalItem.getId() != null ? intervalItem.getId() : (String) intervalItem.getValue();
                    hashMap.put("sPostponed", Integer.valueOf(Integer.parseInt(value)));
                }
                return hashMap;
            default:
                return super.getSelectionForPosition(i);
        }
    }

    @Override
    public HashMap transformState(HashMap hashMap) {
        HashMap result = null;
        switch (this.mode3) {
            case 1:
                // When tasks are given to someone other than the current user, this collects the
                // deletedItems entries for each task's series. If there are any, it returns a
                // message naming the contact together with that list under sRemindersToRemove.
                String stringOrDefault = AppUtils.getStringOrDefault(hashMap, "", null);
                Contact contact = (Contact) this.app.contactsById.get(stringOrDefault);
                // An unknown contact or the current user leaves result as null.
                if (!(contact == null || contact.isSelf(this.app))) {
                    ArrayList remindersToRemove = new ArrayList();
                    ArrayList tasks = (ArrayList) this.data;
                    if (tasks != null && tasks.size() > 0) {
                        remindersToRemove.clear();
                        for (Task task : (ArrayList<Task>) tasks) {
                            ArrayList taskReminders = (ArrayList) this.app.deletedItems.get(task.seriesId);
                            if (taskReminders != null && taskReminders.size() > 0) {
                                remindersToRemove.addAll(taskReminders);
                            }
                        }
                    }
                    if (remindersToRemove.size() > 0) {
                        String message = String.format(this.context.getString(R.string.TASKS_ERROR_REMINDERS_REMOVED_ON_GIVEN), contact.getName());
                        result = AppUtils.mapOf("message", message, "sRemindersToRemove", remindersToRemove);
                    }
                }
                return result;
            default:
                return super.transformState(hashMap);
        }
    }

    public PickerOverlayAdapter(ReminderForm reminderForm, Context context) {
        // Base mode 2; the rows are a fixed "everywhere" entry followed by each unsynced
        // notification target.
        super(context, 2);
        this.mode3 = 0;
        this.data = reminderForm;
        this.titleResId = R.string.INTERFACE_SETTINGS_CONTACT_PREFERENCES_TITLE;
        RTMApplication application = this.app;
        ArrayList unsyncedItems = application.getUnsyncedItems();
        // Grouped by kind of target, then by address.
        Collections.sort(unsyncedItems, (a, b) -> ((NotifSink) a).getSinkKey().compareTo(((NotifSink) b).getSinkKey()));
        this.baseItems.clear();
        this.baseItems.add(new TitledRow(R.drawable.ic_contact_wireless, application.getString(R.string.INTERFACE_CONTACT_METHOD_EVERYWHERE), "everywhere_id"));
        Iterator it = unsyncedItems.iterator();
        while (it.hasNext()) {
            NotifSink notifSink = (NotifSink) it.next();
            // Every target's imType needs an entry in the form's contactIcons map, because the
            // Integer found there is unboxed.
            this.baseItems.add(new TitledRow(((Integer) ((ReminderForm) this.data).contactIcons.get(notifSink.imType)).intValue(), notifSink.getDisplayName(), notifSink.id));
        }
    }

    public PickerOverlayAdapter(Context context) {
        // Interval picker with base mode 1; this constructor sets no data and does not call
        // loadItems.
        super(context, 1);
        this.mode3 = 2;
        this.titleResId = R.string.LIST_OVERLAY_POSTPONE_BY;
    }

    public PickerOverlayAdapter(int i, ArrayList arrayList, Context context) {
        super(context, i);
        this.mode3 = 1;
        // The bitmap is decoded lazily and kept in the static field, so later instances only wrap
        // it in a new drawable.
        if (defaultIcon2 == null) {
            defaultIcon2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_qualedex_contact);
        }
        this.defaultIcon = new BitmapDrawable(context.getResources(), defaultIcon2);
        this.iconTint = AppUtils.codeEight;
        // i becomes the base mode. A value of 2 picks the tasks "give to" title and any other
        // value picks the list overlay one; loadItems leaves out the placeholder row when i is 3.
        if (i == 2) {
            this.titleResId = R.string.TASKS_GIVE_TO;
        } else {
            this.titleResId = R.string.LIST_OVERLAY_GIVE_TO;
        }
        this.data = arrayList;
        loadItems();
    }
}
