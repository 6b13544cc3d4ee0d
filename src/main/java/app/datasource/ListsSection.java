/*
 * Supplies the sidebar section of task lists. refresh loads the sorted plain or smart lists,
 * depending on isSmart, into the item lists, and adapter rows map to items by subtracting
 * extraCount. toItem turns a list into the SidebarItem that drives its task query, and bindRow
 * fills a row cell with the list's sort position, name and an optional contact avatar.
 * newEditIntent opens the list editor on an existing list or a new one.
 */
package app.datasource;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.model.Contact;
import app.model.ListPermission;
import app.model.TaskList;
import app.rtm.RtmIndexPath;
import app.qualedex.AppUtils;
import app.taskcell.TaskListRowCell;
import app.ui.ListEditController;

import java.util.ArrayList;

public class ListsSection extends AbstractDueSection {

    /**
     * Makes refresh use smart lists instead of plain lists, and marks new lists created through
     * createEditIntent as smart.
     */
    public boolean isSmart = false;

    public ListsSection() {
        this.titleRes = R.string.GENERAL_LISTS;
        this.displayMode = 2;
        this.sourceKey = "lists";
        this.selectedTag = "source.lists_display";
    }

    public static SidebarItem toItem(TaskList list) {
        SidebarItem ret = new SidebarItem();
        ret.id = list.id;
        // A list with a filter is a smart list: its query and lastKey are the filter itself. A
        // plain list queries by listId and gets a template for rebuilding that query.
        final boolean sm = (list.filter != null);
        ret.query = !sm ? "listId:" + list.id : list.filter;
        ret.context = "list";
        ret.lastKey = (sm ? list.filter : list.id);

        if (!sm)
            ret.queryTemplate = "listId:%s";

        ret.source = list;
        if (list.position == 1) {
            ret.collapsed = true;
        }
        ret.pinned = sm;
        ret.visible = true;
        return ret;
    }

    public static Intent newEditIntent(RTMColumnActivity context, TaskList selection, boolean isSmart) {
        Intent intent = new Intent(context, RTMEditControllerActivity.class);
        intent.putExtra("initClass", ListEditController.class);
        // With a selection, the editor gets its id and, for a filter list, the smart flag. With no
        // selection it opens on a new list, smart only when isSmart is set; otherwise it gets no
        // init bundle.
        if (selection != null) {
            Bundle b = AppUtils.makeBundle("sID", selection.id);
            if (selection.filter != null) {
                b.putBoolean("isSmart", true);
            }
            intent.putExtra("initBundle", b);

        } else if (isSmart) {
            intent.putExtra("initBundle", AppUtils.makeBundle("isSmart", Boolean.TRUE));
        }

        return intent;
    }

    public static Contact findSubstituteList(TaskList l, RTMApplication app) {
        if (l == null) return null;

        // Fewer than two permissions means there is no contact to show, so null is returned.
        boolean hasMultipleUserPerms = (l.permissions != null && l.permissions.size() > 1);
        if (!hasMultipleUserPerms) return null;

        // contact of the last user permission, kept only if fewer than all but one permission carry extra data
        int omittedUsersCount = 0;
        int userCount = l.permissions.size();
        Contact newResponsibleParty = null;
        // Each type 2 permission overwrites the result, so the last one wins, and its contact is
        // null when the resolved id is missing from contactsById.
        for (ListPermission p : (ArrayList<ListPermission>) l.permissions) {
            if (p.type == 2) {
                String contactId = app.resolveContactId(p.contactId);
                newResponsibleParty = (Contact) app.contactsById.get(contactId);
            }
            if (p.dateDeleted != null) {
                omittedUsersCount++;
            }
        }

        // With three permissions of which one has dateDeleted set, 1 < 2 keeps the contact; with
        // two deleted, 2 < 2 fails and null is returned.
        return omittedUsersCount < userCount - 1 ? newResponsibleParty : null;
    }

    public static TaskListRowCell bindRow(final TaskList list, final int itemViewType, final View recycled) {
        TaskListRowCell rigidRow = obtainRowView(itemViewType, recycled, null);

        if (list != null) {
            final boolean isSmart = (list.filter != null);
            final String s = list.getName();
            int order = getSortPosition("lists", list.id, isSmart);
            rigidRow.setCountLabel(order, s);
            Contact sn = ListsSection.findSubstituteList(list, RTMApplication.instance);
            // The avatar is drawn only for a contact without dateDeleted, tinted with the colour
            // derived from its id.
            if (sn != null && sn.dateDeleted == null) {
                int c = SidebarAdapter.colorFor(sn.id);
                String url = sn.getAvatarUrl();
                rigidRow.loadTintedImage(c, url);
            }

        } else {
            rigidRow.setCountLabel(0, "");
        }
        return rigidRow;
    }

    @Override public final void refresh() {
        // update sorted list
        ArrayList tl = isSmart ? SortedSources.getSortedSmartLists() : SortedSources.getSortedLists();
        // Both fields point at the same list object, so nothing is filtered out here before
        // refreshItems.
        allItems = tl;
        visibleItems = tl;
        refreshItems();
        notifyDataSetChanged();
    }

    @Override public final SidebarItem createItemInfo(Object obj) {
        if (obj instanceof TaskList) {
            return toItem((TaskList) obj);
        }
        return null;
    }

    @Override public final SidebarItem createItemInfoAt(RtmIndexPath idx) {
        // extraCount rows come before the first list, so with extraCount 1, row 3 maps to index 2.
        // Out-of-range rows give null.
        int pos = idx.row - extraCount;
        int len = visibleItems.size();
        if (pos >= 0 && pos < len) {
            TaskList item = (TaskList) visibleItems.get(pos);
            return toItem(item);
        }
        return null;
    }

    @Override public final Intent createEditIntent(RtmIndexPath idx, Context cxt) {
        int pos = idx.row - extraCount;
        // An out-of-range row passes a null selection, which makes newEditIntent open a new list.
        // cxt must be a RTMColumnActivity or the cast throws.
        TaskList mi = (pos >= 0 && pos < visibleItems.size()) ? (TaskList) visibleItems.get(pos) : null;
        boolean smart = isSmart;
        return newEditIntent((RTMColumnActivity) cxt, mi, smart);
    }

    @Override public String getHeaderPrefKey() {
        return "header_open_lists";
    }

    @Override public final void bindHeader(int itemViewType, int position, View recycled) {
        app.getResources();

        // position minus extraCount must index a visible item, since it is read without a range
        // check and list.id is dereferenced below.
        TaskList list = (TaskList) visibleItems.get(position - extraCount);

        TaskListRowCell rigidRow = bindRow(list, itemViewType, recycled);
        applyHeaderBackground(rigidRow, list.id);
    }

    @Override public final void onItemSelected(final RtmIndexPath idx) {
        // A null path clears the selection; an out-of-range row leaves the previous selectedKey in
        // place.
        if (idx == null) {
            selectedKey = "";
            return;
        }
        int index = idx.row - extraCount;
        int len = visibleItems.size();
        if (index >= 0 && index < len) {
            TaskList d = (TaskList) getItemAt(index);
            selectedKey = d.id;
        }
    }
}
