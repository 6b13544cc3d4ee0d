/*
 * Feeds a single-choice picker list whose rows and behaviour depend on a mode fixed at
 * construction and kept in mode2. The two-argument constructor builds fixed rows for sort order
 * (3), contacts (4) and attachment upload targets (any other value). The three-argument
 * constructor builds the four priority rows (2), or sets the location icon and title and fills
 * rows through loadItems (any other value). Each override switches on mode2 and falls back to
 * CellListAdapter for modes it has no case for, so a mode changes only the behaviours whose cases
 * name it. In mode 1, places are reloaded on construction and after every selection, and rows map
 * to and from intents through an "sID" extra.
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
import app.model.Place;
import app.model.TitledRow;
import app.recurrence.SortComparator;
import app.qualedex.AppUtils;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ListPickerAdapter extends CellListAdapter
{
    public static final int defaultMode = 0;
    /**
     * Decoded at most once and shared by every adapter built through the three-argument
     * constructor's default branch; each such adapter wraps it in its own BitmapDrawable.
     */
    public static Bitmap locationIcon;
    /**
     * Mode chosen by the caller and read by every override. The superclass mode is separate, and
     * in this class only loadItems reads it.
     */
    public final int mode2;

    public ListPickerAdapter(final Context context, final int n)
    {
        // The superclass gets mode 4 only for the contact picker; every other mode, including sort
        // order, runs it with 2.
        super(context, n == 4 ? 4 : 2);
        this.mode2 = n;
        switch (n) {
            case 3: {
                this.titleResId = R.string.LISTS_SORT_ORDER;
                // Each sort row carries a string from "1" to "3" that identifies the chosen order.
                this.baseItems.add(new TitledRow(context.getString(R.string.TASKS_TASK_NAME), "1"));
                this.baseItems.add(new TitledRow(context.getString(R.string.TASKS_PRIORITY), "2"));
                this.baseItems.add(new TitledRow(context.getString(R.string.TASKS_DUE_DATE), "3"));
                return;
            }
            case 4: {
                this.titleResId = R.string.TASKS_CONTACT;
                this.baseItems.clear();
                // Contacts come from the app's location values. Hidden entries are dropped and the
                // rest are sorted before the current user's contact is placed first.
                final ArrayList locationValues = RTMApplication.instance.getLocationValues();
                SidebarAdapter.removeHidden(locationValues);
                Collections.sort(locationValues, new SortComparator(5));
                final Contact currentContact = RTMApplication.instance.getCurrentContact();
                // Added without the pending and deleted checks applied to the others, and right
                // after the clear, so the current contact is always row zero.
                this.baseItems.add(currentContact);
                for (int size = locationValues.size(), i = 0; i < size; ++i) {
                    final Contact e = (Contact)locationValues.get(i);
                    // Pending contacts and contacts with a deletion date are left out.
                    if (!e.isPending && e.dateDeleted == null) {
                        this.baseItems.add(e);
                    }
                }
                return;
            }
            default: {
                this.titleResId = R.string.INTERFACE_ATTACHMENTS_UPLOAD_NEW_TO;
                this.baseItems.clear();
                final Context context2 = this.context;
                // The take-photo row appears only when the device reports a camera, so without one
                // the later rows move up by one position.
                if (DriveAttachmentController.deviceHasCamera(context2)) {
                    this.baseItems.add(new TitledRow(context2.getString(R.string.INTERFACE_ATTACHMENTS_TAKE_PHOTO), "take_photo"));
                }
                this.baseItems.add(new TitledRow(context2.getString(R.string.INTERFACE_ATTACHMENTS_CHOOSE_FROM_LIBRARY), "from_library"));
                this.baseItems.add(new TitledRow(context2.getString(R.string.INTERFACE_ATTACHMENTS_IMPORT_FILE_FROM), "import_from"));
                return;
            }
        }
    }

    public ListPickerAdapter(final Context context, final int n, final int n2)
    {
        super(context, n);
        this.mode2 = n2;
        switch (n2) {
            default: {
                // The bitmap is decoded lazily, once, so later adapters reuse it instead of
                // decoding it again.
                if (ListPickerAdapter.locationIcon == null) {
                    ListPickerAdapter.locationIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_qualedex_location);
                }
                this.defaultIcon = new BitmapDrawable(context.getResources(), ListPickerAdapter.locationIcon);
                this.titleResId = R.string.TASKS_LOCATION;
                this.iconTint = AppUtils.codeSix;
                // Rows are loaded at once; in mode 1 that is the place list plus an optional
                // no-location row.
                this.loadItems();
                return;
            }
            case 2: {
                this.iconTint = AppUtils.codeTwo;
                int titleResId;
                // The outer mode only picks between two titles for the same priority rows.
                if (n == 2) {
                    titleResId = R.string.TASKS_PRIORITY;
                }
                else {
                    titleResId = R.string.LIST_OVERLAY_PRIORITY;
                }
                this.titleResId = titleResId;
                (this.baseItems = new ArrayList<ItemBase>(4)).add(new TitledRow("P1", context.getString(R.string.PRIORITY_HIGH), "1"));
                this.baseItems.add(new TitledRow("P2", context.getString(R.string.PRIORITY_MEDIUM), "2"));
                this.baseItems.add(new TitledRow("P3", context.getString(R.string.PRIORITY_LOW), "3"));
                this.baseItems.add(new TitledRow("PN", context.getString(R.string.TASKS_NONE), "4"));
                return;
            }
        }
    }

    @Override
    public void bindCellContent(final EditCellView editCellView, final ItemBase itemBase) {
        switch (this.mode2) {
            default: {
                super.bindCellContent(editCellView, itemBase);
                return;
            }
            case 4: {
                super.bindCellContent(editCellView, itemBase);
                if (itemBase != null) {
                    // The user's own contact gets the localized "me" suffix and a bold face.
                    if (((Contact)itemBase).isSelf(this.app)) {
                        editCellView.setPrimaryText(itemBase.getName() + " (" + this.context.getString(R.string.LIST_OVERLAY_ME) + ")");
                        editCellView.getPrimaryTextView().setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    else {
                        // Resetting the face here keeps a cell that was earlier bound to the self
                        // contact from staying bold.
                        editCellView.getPrimaryTextView().setTypeface(Typeface.DEFAULT);
                    }
                }
                return;
            }
            case 2: {
                super.bindCellContent(editCellView, itemBase);
                if (itemBase != null) {
                    // Priority rows drop their detail text and show only a color chosen by the
                    // row's key.
                    editCellView.setDetailText(null);
                    int priorityColor;
                    if (itemBase.getKey().equals("P1")) {
                        priorityColor = -633600;
                    }
                    else if (itemBase.getKey().equals("P2")) {
                        priorityColor = -16752449;
                    }
                    else if (itemBase.getKey().equals("P3")) {
                        priorityColor = -13264129;
                    }
                    else {
                        // Any other key falls to this last color; among the priority rows, that
                        // means PN.
                        priorityColor = -4737097;
                    }
                    editCellView.setPriorityColor(priorityColor);
                }
                return;
            }
        }
    }

    @Override
    public String getLabel(final int n) {
        switch (this.mode2) {
            default: {
                return super.getLabel(n);
            }
            case 2: {
                // Priority rows are labelled by the item's value instead of the superclass label.
                return (String)this.resolveItem(n, false).getValue();
            }
            case 1: {
                // Place rows are labelled by their name field.
                return ((Place)this.resolveItem(n, false)).name;
            }
        }
    }

    @Override
    public void onItemSelected(final ItemBase itemBase) {
        switch (this.mode2) {
            default: {
                return;
            }
            case 1: {
                // Mode 1 reloads the places after each selection so the rows follow current app
                // data; the other modes ignore selection here.
                this.loadItems();
                return;
            }
        }
    }

    @Override
    public void loadItems() {
        final int mode2 = this.mode2;
        switch (mode2) {
            default: {
                super.loadItems();
                return;
            }
            case 1: {
                // A superclass mode of 3 leaves out the no-location row. Any other mode passes
                // true for the same flag to getLists and appends that row.
                final boolean b = this.mode != 3;
                final ArrayList lists = this.app.getLists(false, b);
                // The capacity is one more than the place count, leaving room for the appended
                // no-location entry.
                this.baseItems = new ArrayList<ItemBase>(lists.size() + 1);
                for (final Place place : (ArrayList<Place>)lists) {
                    this.baseItems.add(place);
                }
                if (b) {
                    // NONEID marks the no-location choice; isSelectedItem treats such a row as
                    // selected when no keyed item is selected.
                    final Place place2 = new Place(this.context.getString(R.string.GENERAL_NO_LOCATION), "NONEID");
                    this.baseItems.add(place2);
                }
                return;
            }
        }
    }

    @Override
    public boolean isSelectedItem(final ItemBase itemBase) {
        switch (this.mode2) {
            default: {
                return super.isSelectedItem(itemBase);
            }
            case 2: {
                // Matching rules, in order: a keyless item matches when nothing is selected or the
                // selection has no key. An item keyed NONEID matches in the same empty cases.
                // Otherwise the keys must be equal. With no selection, an item keyed NONEID
                // returns true and one keyed P1 returns false. itemBase must not be null.
                final ItemBase selectedItem = this.selectedItem;
                final String i = itemBase.getKey();
                if (i == null && selectedItem == null) {
                    return true;
                }
                if (i == null && selectedItem != null && selectedItem.getKey() == null) {
                    return true;
                }
                if (i != null && i.equals("NONEID") && (selectedItem == null || selectedItem.getKey() == null)) {
                    return true;
                }
                if ((selectedItem != null && selectedItem.getKey() != null) ? selectedItem.getKey().equals(i) : false) {
                    return true;
                }
                return false;
            }
        }
    }

    @Override
    public HashMap getNewItemInfo() {
        switch (this.mode2) {
            default: {
                return super.getNewItemInfo();
            }
            case 4: {
                // Contacts get no create-new row, signalled by null.
                return null;
            }
            case 1: {
                // Describes the create-new row for places: an icon name, its drawable resource and
                // a localized title.
                final HashMap<String, Object> hashMap = new HashMap<String, Object>(4);
                hashMap.put("iconName", "ic_add_element");
                hashMap.put("iconResource", R.drawable.ico_add_element);
                hashMap.put("title", this.context.getString(R.string.LIST_OVERLAY_CREATE_NEW));
                return hashMap;
            }
        }
    }

    @Override
    public int getHeaderCount() {
        switch (this.mode2) {
            default: {
                return super.getHeaderCount();
            }
            case 4: {
                // Mode 1 reserves one header position and mode 4 none, whatever the superclass
                // would report.
                return 0;
            }
            case 1: {
                return 1;
            }
        }
    }

    @Override
    public Contact getAvatarContact(final int n) {
        switch (this.mode2) {
            default: {
                return super.getAvatarContact(n);
            }
            case 4: {
                return (Contact)this.resolveItem(n, false);
            }
            case 1: {
                // A place row's avatar is the contact that SidebarAdapter finds for that place.
                return SidebarAdapter.findContactFor((Place)this.resolveItem(n, false), this.app);
            }
        }
    }

    @Override
    public HashMap getSelectionFromIntent(final Intent intent) {
        switch (this.mode2) {
            default: {
                return super.getSelectionFromIntent(intent);
            }
            case 1: {
                HashMap hashMap = null;
                if (intent != null) {
                    // The selection map holds only the "sID" extra; a null intent yields null.
                    hashMap = new HashMap();
                    hashMap.put("sID", intent.getStringExtra("sID"));
                }
                return hashMap;
            }
        }
    }

    @Override
    public HashMap getSelectionForPosition(final int n) {
        switch (this.mode2) {
            default: {
                return super.getSelectionForPosition(n);
            }
            case 2: {
                HashMap hashMap = null;
                final ItemBase resolveItem = this.resolveItem(n, false);
                // Priority selections are identified by key (P1 to PN); a missing row or key gives
                // null.
                if (resolveItem != null && resolveItem.getKey() != null) {
                    hashMap = new HashMap();
                    hashMap.put("sID", resolveItem.getKey());
                }
                return hashMap;
            }
            case 1: {
                HashMap hashMap2 = null;
                final ItemBase resolveItem2 = this.resolveItem(n, false);
                // Place selections use the item id instead of the key; a missing row or id gives
                // null.
                if (resolveItem2 != null && resolveItem2.getId() != null) {
                    hashMap2 = new HashMap();
                    hashMap2.put("sID", resolveItem2.getId());
                }
                return hashMap2;
            }
        }
    }

    @Override
    public Intent createEditIntent() {
        switch (this.mode2) {
            default: {
                return super.createEditIntent();
            }
            case 4: {
                // Contacts cannot be created from this picker, so no edit intent is built.
                return null;
            }
            case 1: {
                final Intent intent = new Intent(this.context, RTMEditControllerActivity.class);
                // Opens the location editor inside the generic edit activity, passing finishResult
                // set to true and a value of shortForm in its start bundle.
                intent.putExtra("initClass", LocationEditor.class);
                intent.putExtra("initBundle", AppUtils.makeBundle("finishResult", Boolean.TRUE, "value", "shortForm"));
                return intent;
            }
        }
    }

    @Override
    public ItemBase getItemFromIntent(final Intent intent) {
        switch (this.mode2) {
            default: {
                return super.getItemFromIntent(intent);
            }
            case 1: {
                if (intent != null) {
                    // The returned "sID" is resolved against the app's filters map, the same map
                    // QualeDexController reads places from.
                    return (ItemBase)this.app.filters.get(intent.getStringExtra("sID"));
                }
                return null;
            }
        }
    }

    @Override
    public ItemBase findItemById(final String s) {
        switch (this.mode2) {
            default: {
                return super.findItemById(s);
            }
            case 2: {
                ItemBase itemBase = null;
                if (s != null) {
                    // Linear search that returns the first row whose key equals s; a null s or no
                    // match gives null.
                    for (final ItemBase object : this.baseItems) {
                        if (s.equals(object.getKey())) {
                            itemBase = object;
                            break;
                        }
                    }
                }
                return itemBase;
            }
        }
    }
}
