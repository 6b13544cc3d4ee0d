/*
 * Supplies one sidebar section (contacts, favorites, locations or tags), chosen by the kind given
 * to the constructor, and every overridden method switches on that kind. refresh loads the
 * section's sorted entries into allItems and visibleItems as one shared list, then notifies the
 * view. Row binding, item creation, edit intents, selection and lookup each map a row position to
 * an entry in visibleItems. Sections with fixed leading rows subtract extraCount from the row
 * first, so the locations section shows its all-locations and all-nearby rows before the places.
 * Favorites hold mixed entry types and send each row to the same static row and query helpers the
 * single-type sections use.
 */
package app.datasource;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import app.model.Contact;
import app.model.FixedContext;
import app.model.ItemBase;
import app.model.Place;
import app.model.TagProperty;
import app.model.TaskContext;
import app.model.TaskList;
import app.rtm.RtmIndexPath;
import app.tasks.AppDataSync;
import app.tasks.sort.ItemOrder;
import app.tasks.sort.ItemOrderComparator;
import app.taskcell.CountBadgeView;
import app.taskcell.TaskListRowCell;
import app.ui.AddLocationController;
import app.ui.ContactForm;
import app.ui.LocationEditor;
import app.ui.TagEditController;

import app.filter.BaseFilter;

import app.common.ValuePair;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import database.ApplicationHolder;

import text.StringUtils;

import app.qualedex.AppUtils;
import app.qualedex.ColorPalettes;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class SidebarAdapter extends BaseDataSource {
    // Tint colours, picked by the numeric id modulo 16.
    public static final int[] PALETTE = {
            0xFF0063BE, 0xFF0025BE, 0xFF5B28BE, 0xFFC12EBE,
            0xFF00BCBE, 0xFF0084FC, 0xFF00A0FF, 0xFFC31E5C,
            0xFF00B95D, 0xFFFF9C2E, 0xFFFF7E00, 0xFFC41700,
            0xFF00B800, 0xFF57B900, 0xFFC0BA00, 0xFFC35F00,
    };

    /**
     * Section selector read by every switch below; the constructor's cases make 1 favorites, 2
     * locations and 3 tags, and any other value takes the contacts settings.
     */
    public final int kind;

    /**
     * Sets the section's title string, display mode, source key and the preference key stored in
     * selectedTag. Favorites hide the header and set no sourceKey. Locations set extraCount to 2,
     * reserving the all-locations and all-nearby rows ahead of the places.
     */
    public SidebarAdapter(int kind) {
        this.kind = kind;
        switch (kind) {
            default:
                this.titleRes = R.string.GENERAL_CONTACTS;
                this.displayMode = 9;
                this.sourceKey = "contacts";
                this.selectedTag = "source.contacts_display";
                break;
            case 1:
                this.showHeader = false;
                this.titleRes = R.string.INTERFACE_FAVORITES;
                this.displayMode = 10;
                this.selectedTag = "source.favorites_display";
                break;
            case 2:
                this.titleRes = R.string.GENERAL_LOCATIONS;
                this.displayMode = 4;
                this.extraCount = 2;
                this.sourceKey = "locations";
                this.selectedTag = "source.locations_display";
                return;
            case 3:
                this.titleRes = R.string.GENERAL_TAGS;
                this.displayMode = 3;
                this.sourceKey = "tags";
                this.selectedTag = "source.tags_display";
                break;
        }
    }

    /**
     * Maps an id to a palette colour by its numeric value modulo 16: "37" gives 37 % 16 = 5, so
     * PALETTE[5]. A non-numeric id, or one too large for an int, fails to parse and falls back to
     * PALETTE[0].
     */
    public static int colorFor(String str) {
        int val = 0;
        try {
            val = Integer.parseInt(str);
        } catch (Exception ignored) {}
        return PALETTE[val % 16];
    }

    /**
     * Converts a favorite entry's type name to a display mode. Location, contact and tag give the
     * same values the constructor sets for those sections, and any name not listed, such as a
     * smart list's, gives 7.
     */
    public static int typeForName(String name) {
        if (name.equals("list")) return 2;
        if (name.equals("location")) return 4;
        if (name.equals("contact")) return 9;
        if (name.equals("tag")) return 3;
        return 7;
    }

    // Returns the owner of a shared location, unless the owner is the current user.
    public static Contact findContactFor(Place place, RTMApplication app) {
        if (place == null) return null;
        String ownerId = place.ownerId;
        Contact item = null;
        if (ownerId != null) {
            item = (Contact) app.contactsById.get(app.resolveContactId(ownerId));
        }
        // The contact is fetched through resolveContactId, but the self check compares the raw
        // ownerId with the current contact's id, ignoring case; an owner missing from contactsById
        // also gives null.
        if (item != null && !ownerId.equalsIgnoreCase(app.getCurrentContact().id)) {
            return item;
        }
        return null;
    }

    /**
     * Builds the query item for an entry of this section's type. An object of the wrong class
     * yields null, and favorites, like any kind without a case, use the base implementation.
     */
    @Override
    public SidebarItem createItemInfo(Object item) {
        switch (this.kind) {
            case 0:
                if (!(item instanceof Contact)) return null;
                return contactQuery((Contact) item);
            case 2:
                if (!(item instanceof Place)) return null;
                return locationQuery((Place) item);
            case 3:
                if (!(item instanceof String)) return null;
                return tagQuery((String) item);
            default:
                return super.createItemInfo(item);
        }
    }

    @Override
    public final SidebarItem createItemInfoAt(RtmIndexPath pos) {
        switch (this.kind) {
            case 0: {
                // Contact rows sit after extraCount leading rows; a row before or past the list
                // gives null rather than an item.
                int row = pos.row - this.extraCount;
                int count = this.visibleItems.size();
                return (row < 0 || row >= count) ? null : contactQuery((Contact) this.visibleItems.get(row));
            }
            case 1: {
                // Favorite rows map straight to visibleItems with no offset. Each entry becomes an
                // item according to its type name: its id is looked up in the list cache, the
                // place filters or the contacts map, or used as the tag name itself.
                int row = pos.row;
                SidebarItem sidebarItem = null;
                if (row >= 0 && row < this.visibleItems.size()) {
                    TaskContext item = (TaskContext) this.visibleItems.get(row);
                    String key = item.ctxId;
                    String typeName = item.ctxType;
                    if (typeName.equals("list")) {
                        TaskList list = (TaskList) this.app.listCacheA.get(key);
                        sidebarItem = ListsSection.toItem(list);
                    } else if (typeName.equals("location")) {
                        Place location = (Place) this.app.filters.get(key);
                        sidebarItem = locationQuery(location);
                    } else if (typeName.equals("contact")) {
                        sidebarItem = contactQuery((Contact) this.app.contactsById.get(key));
                    } else if (typeName.equals("tag")) {
                        sidebarItem = tagQuery(key);
                    } else {
                        // Any other type is a fixed context: the first list's id gets a new
                        // FixedContext, while other ids are fetched as a smart list or group.
                        FixedContext ctx = key.equals(this.app.getFirstListId()) ? new FixedContext(this.app.getFirstListId()) : (FixedContext) this.app.getSmartListOrGroup(key);
                        sidebarItem = FixedDataSource.createItemFor(ctx);
                    }
                }
                return sidebarItem;
            }
            case 2: {
                // Locations row 0 is always the all-locations item, whose query matches every task
                // that has a location.
                if (pos.row == 0) {
                    SidebarItem item3 = new SidebarItem();
                    item3.id = "ALLLOCATIONSID";
                    item3.query = "isLocated:true";
                    item3.label = RTMApplication.instance.getString(R.string.GENERAL_ALL_LOCATIONS);
                    return item3;
                }
                // With extraCount 2, row 1 is the nearby item and any other row maps to a place;
                // row 3, for example, becomes visibleItems[1]. The nearby entry is a
                // LocatedWithinItem so that its refresh can rebuild the radius query.
                if (this.extraCount != 2 || pos.row != 1) {
                    int row = pos.row - this.extraCount;
                    int count = this.visibleItems.size();
                    return (row < 0 || row >= count) ? null : locationQuery((Place) this.visibleItems.get(row));
                }
                LocatedWithinItem item2 = new LocatedWithinItem();
                item2.id = "ALLLOCATIONSNEARBYID";
                item2.query = StringUtils.concat("locatedWithin:\"", this.app.getNearbyRadiusText(), "\"");
                item2.label = RTMApplication.instance.getString(R.string.GENERAL_ALL_NEARBY);
                return item2;
            }
            default: {
                // Tags and any other kind use the row minus extraCount as the index into the tag
                // names; out-of-range rows give null.
                int row = pos.row - this.extraCount;
                int size = this.visibleItems.size();
                return (row < 0 || row >= size) ? null : tagQuery((String) this.visibleItems.get(row));
            }
        }
    }

    /**
     * Builds the editor intent for the row's entry. A row outside the list passes null, which
     * opens an empty contact form, the add-location screen or an empty tag editor. The locations
     * nearby row 1, with extraCount 2, maps to index -1 and so opens the add-location screen. ctx
     * is cast to RTMColumnActivity, so it must be one.
     */
    @Override
    public Intent createEditIntent(RtmIndexPath pos, Context ctx) {
        switch (this.kind) {
            case 0: {
                int row = pos.row - this.extraCount;
                int count = this.visibleItems.size();
                return contactEditIntent((RTMColumnActivity) ctx, (row < 0 || row >= count) ? null : (Contact) this.visibleItems.get(row));
            }
            case 2: {
                int row = pos.row - this.extraCount;
                int count = this.visibleItems.size();
                return locationEditIntent((RTMColumnActivity) ctx, (row < 0 || row >= count) ? null : (Place) this.visibleItems.get(row));
            }
            case 3: {
                int row = pos.row - this.extraCount;
                int count = this.visibleItems.size();
                return listEditIntent((RTMColumnActivity) ctx, (row < 0 || row >= count) ? null : (String) this.visibleItems.get(row));
            }
            default:
                return super.createEditIntent(pos, ctx);
        }
    }

    /**
     * Finds the entry for a (path, key) pair. Favorites match on both the type name derived from
     * the path's type and the context id. Tags match the key string exactly, and other sections
     * use the base lookup.
     */
    @Override
    public Object findItemByKey(ValuePair item) {
        switch (this.kind) {
            case 1: {
                ArrayList list = this.allItems;
                // Favorites return null until refresh has loaded allItems.
                if (list == null) return null;
                // A path type that BaseFilter maps to no name can never make an exact match, so
                // only the id fallback below can succeed.
                String typeName = BaseFilter.typeName(((RtmIndexPath) item.first).type);
                String key = (String) item.second;
                Iterator it = list.iterator();
                TaskContext fallback = null;
                while (it.hasNext()) {
                    TaskContext next = (TaskContext) it.next();
                    if (typeName != null && next.ctxType.equals(typeName) && next.ctxId.equals(key)) {
                        return next;
                    }
                    // An entry whose id matches is returned even when its type differs, but only
                    // when no entry of the requested type matches. The first such entry wins.
                    if (fallback == null && next.ctxId.equals(key)) {
                        fallback = next;
                    }
                }
                return fallback;
            }
            case 3: {
                // Tags compare the key against each tag name in allItems and return the stored
                // string rather than the key passed in.
                String key = (String) item.second;
                Iterator it = this.allItems.iterator();
                while (it.hasNext()) {
                    Object o = it.next();
                    if (((String) o).equals(key)) {
                        return o;
                    }
                }
                return null;
            }
            default:
                return super.findItemByKey(item);
        }
    }

    /**
     * Preference key under which the header's open state is kept for each section; every kind
     * outside 0 to 2 shares the tags key.
     */
    @Override
    public final String getHeaderPrefKey() {
        switch (this.kind) {
            case 0:
                return "header_open_contacts";
            case 1:
                return "header_open_favorites";
            case 2:
                return "header_open_locations";
            default:
                return "header_open_tags";
        }
    }

    @Override
    public int getDisplayMode(int index) {
        switch (this.kind) {
            case 1:
                if (index < 0 || index >= this.visibleItems.size()) return 1;
                return typeForName(((TaskContext) this.visibleItems.get(index)).ctxType);
            default:
                return super.getDisplayMode(index);
        }
    }

    /**
     * Looks for the keyed entry and, on success, writes its row and display type into the path
     * held in item.first, which the caller then reads. On failure the path is left as it was.
     */
    @Override
    public boolean hasItemFor(ValuePair item) {
        switch (this.kind) {
            case 1: {
                if (item == null) return false;
                RtmIndexPath pos = (RtmIndexPath) item.first;
                int drop = pos.type;
                boolean isLoc = drop == 10;
                boolean isInbox = drop == 7;
                boolean isList = drop == 1;
                // The key is normalised through the app's resolver for its type, so an alias,
                // location reference or contact reference matches the stored canonical id. Tags
                // and other types keep the key as given.
                String typeName = BaseFilter.typeName(drop);
                String key = (String) item.second;
                if (typeName != null) {
                    if (typeName.equals("list")) {
                        key = this.app.resolveAlias(key);
                    } else if (typeName.equals("location")) {
                        key = this.app.resolveLocation(key);
                    } else if (typeName.equals("contact")) {
                        key = this.app.resolveContactId(key);
                    }
                }
                for (int i = 0; i < this.visibleItems.size(); i++) {
                    TaskContext ctx = (TaskContext) this.visibleItems.get(i);
                    // For path type 10 an entry matches on its context id, and the path's type is
                    // left unchanged.
                    if (isLoc && key.equals(ctx.ctxId)) {
                        pos.row = i;
                        return true;
                    }
                    // For path type 7 an entry matches on its own id; when the key is
                    // INBOX_SPECIAL_ID, the first list entry matches instead. The path then takes
                    // type 7.
                    if (isInbox) {
                        if (!key.equals(ctx.id) && !(ctx.ctxType.equals("list") && key.equals("INBOX_SPECIAL_ID"))) {
                        } else {
                            pos.row = i;
                            pos.type = 7;
                            return true;
                        }
                    } else {
                        // Path type 1 matches on the entry's id whatever the entry's type;
                        // otherwise both the type name and the id must match. In either case the
                        // path takes the entry's display mode from typeForName.
                        if (isList && ctx.id.equals(key)) {
                            pos.row = i;
                            pos.type = typeForName(ctx.ctxType);
                            return true;
                        }
                        if (ctx.ctxType.equals(typeName) && ctx.id.equals(key)) {
                            pos.row = i;
                            pos.type = typeForName(ctx.ctxType);
                            return true;
                        }
                    }
                }
                return false;
            }
            case 2: {
                if (item == null) return false;
                String key = (String) item.second;
                // The two fixed rows are found by their reserved ids and pinned to rows 0 and 1
                // with the section's display mode. The nearby id only counts when extraCount is 2;
                // otherwise the base lookup runs.
                if ("ALLLOCATIONSID".equals(key)) {
                    ((RtmIndexPath) item.first).row = 0;
                    ((RtmIndexPath) item.first).type = this.displayMode;
                } else {
                    if (this.extraCount != 2 || !"ALLLOCATIONSNEARBYID".equals(key)) {
                        return super.hasItemFor(item);
                    }
                    ((RtmIndexPath) item.first).row = 1;
                    ((RtmIndexPath) item.first).type = this.displayMode;
                }
                return true;
            }
            case 3: {
                if (item == null) return false;
                AppDataSync sync = ApplicationHolder.HOLDER;
                int extraCount = this.extraCount;
                ArrayList list = this.visibleItems;
                String key = (String) item.second;
                if (key == null || list == null) return false;
                // First checks whether the tag already sits at the path's row, so a still-valid
                // row is kept without a scan. With extraCount 1 and row 3, for example, the tag at
                // index 2 is compared.
                int sum = extraCount;
                int size = list.size();
                int count = ((RtmIndexPath) item.first).row - sum;
                String str = (size <= 0 || count < 0 || count >= size) ? null : (String) list.get(count);
                if (key != null) {
                    if (!key.equals(str)) {
                        // Otherwise scans the names and stores the found index plus the offset, so
                        // index 4 with extraCount 1 becomes row 5. A tag not present returns
                        // false.
                        for (int i = 0; i < size; i++) {
                            if (key.equals((String) list.get(i))) {
                                ((RtmIndexPath) item.first).row = sum + i;
                    ((RtmIndexPath) item.first).type = 3;
                                return true;
                            }
                        }
                        return false;
                    }
                    ((RtmIndexPath) item.first).row = count + sum;
                    ((RtmIndexPath) item.first).type = 3;
                    return true;
                }
                return false;
            }
            default:
                return super.hasItemFor(item);
        }
    }

    /**
     * Binds the row view for position pos and colours its background by the entry's id. Contacts,
     * locations and tags index visibleItems by pos minus extraCount with no range check, so pos
     * must map into the list. Favorites return quietly on an out-of-range pos.
     */
    @Override
    public final void bindHeader(int type, int pos, View convertView) {
        switch (this.kind) {
            case 0: {
                Contact item = (Contact) this.visibleItems.get(pos - this.extraCount);
                applyHeaderBackground(contactRow(item, type, convertView), item.id);
                return;
            }
            case 1: {
                if (pos < 0 || pos >= this.visibleItems.size()) return;
                TaskContext item = (TaskContext) this.visibleItems.get(pos);
                String id = item.ctxId;
                String name = item.ctxType;
                TaskListRowCell row;
                // Each favorite is drawn with the row helper for its type, using the same lookups
                // as createItemInfoAt.
                if (name.equals("list")) {
                    TaskList list = (TaskList) this.app.listCacheA.get(id);
                    row = ListsSection.bindRow(list, type, convertView);
                } else if (name.equals("location")) {
                    Place location = (Place) this.app.filters.get(id);
                    row = locationRow(location, type, convertView);
                } else if (name.equals("contact")) {
                    row = contactRow((Contact) this.app.contactsById.get(id), type, convertView);
                } else if (name.equals("tag")) {
                    row = tagRow(id, type, convertView);
                } else {
                    FixedContext ctx = id.equals(this.app.getFirstListId()) ? new FixedContext(this.app.getFirstListId()) : (FixedContext) this.app.getSmartListOrGroup(id);
                    row = FixedDataSource.createRowView(ctx, type, convertView);
                }
                applyHeaderBackground(row, item.ctxId);
                return;
            }
            case 2: {
                Resources res = this.app.getResources();
                TaskListRowCell myView = obtainRowView(type, convertView, null);
                String id;
                // Locations row 0, and row 1 when extraCount is 2, are drawn directly with a fixed
                // label and a count from the section's stored sort positions; other rows use
                // locationRow.
                if (pos == 0) {
                    myView.setCountLabel(getSortPosition("locations", "ALLLOCATIONSID", false), res.getString(R.string.GENERAL_ALL_LOCATIONS));
                    id = "ALLLOCATIONSID";
                } else if (this.extraCount != 2 || pos != 1) {
                    Place item = (Place) this.visibleItems.get(pos - this.extraCount);
                    id = item.id;
                    myView = locationRow(item, type, convertView);
                } else {
                    myView.setCountLabel(getSortPosition("locations", "ALLLOCATIONSNEARBYID", false), res.getString(R.string.GENERAL_ALL_NEARBY));
                    id = "ALLLOCATIONSNEARBYID";
                }
                applyHeaderBackground(myView, id);
                return;
            }
            default: {
                String item = (String) this.visibleItems.get(pos - this.extraCount);
                applyHeaderBackground(tagRow(item, type, convertView), item);
                return;
            }
        }
    }

    /**
     * Fills a row with the contact's title, its sort position from the contacts ordering, and the
     * avatar tinted by colorFor on the contact id. A null contact gets an empty label and count 0.
     */
    public static TaskListRowCell contactRow(Contact item, int type, View convertView) {
        TaskListRowCell myView = obtainRowView(type, convertView, null);
        if (item != null) {
            String title = item.getTitle();
            myView.setCountLabel(getSortPosition("contacts", item.id, false), title);
            myView.loadTintedImage(colorFor(item.id), item.getAvatarUrl());
        } else {
            myView.setCountLabel(0, "");
        }
        return myView;
    }

    public static TaskListRowCell locationRow(Place item, int type, View convertView) {
        RTMApplication app = RTMApplication.instance;
        TaskListRowCell myView = obtainRowView(type, convertView, null);
        if (item != null) {
            String name = item.name;
            myView.setCountLabel(getSortPosition("locations", item.id, false), name);
            Contact c = findContactFor(item, app);
            // Only places owned by another user get an image: the owner's avatar, tinted by the
            // owner's id.
            if (c != null) {
                myView.loadTintedImage(colorFor(c.id), c.getAvatarUrl());
            }
        } else {
            myView.setCountLabel(0, "");
        }
        return myView;
    }

    public static TaskListRowCell tagRow(String item, int type, View convertView) {
        RTMApplication app = RTMApplication.instance;
        TaskListRowCell myView = obtainRowView(type, convertView, null);
        myView.setCountLabel(getSortPosition("tags", item, false), item);
        TagProperty t = (TagProperty) app.secondaryCache.get(item);
        // The badge shows a coloured placeholder and no count text. The colour is the tag's
        // background colour made opaque when a TagProperty exists, otherwise a fixed default
        // colour. invalidate makes the badge redraw with the new fields.
        if (t != null) {
            int colour = ColorPalettes.toOpaque(t.bgColour);
            CountBadgeView badge = myView.badgeView;
            badge.showPlaceholder = true;
            badge.placeholderColor = colour;
            myView.badgeView.countText = "";
            badge.invalidate();
        } else {
            CountBadgeView badge = myView.badgeView;
            badge.showPlaceholder = true;
            badge.placeholderColor = 0xFF73A341;
            myView.badgeView.countText = "";
            badge.invalidate();
        }
        return myView;
    }

    /**
     * Records the key of the selected entry in selectedKey. A null row clears it to the empty
     * string, and a row outside the list leaves the previous key in place.
     */
    @Override
    public final void onItemSelected(RtmIndexPath rowIndex) {
        switch (this.kind) {
            case 0: {
                if (rowIndex == null) {
                    this.selectedKey = "";
                    return;
                }
                int k = rowIndex.row - this.extraCount;
                if (k < 0 || k >= this.visibleItems.size()) return;
                // getItemAt gets the index after the offset is subtracted, the same index the
                // range check used.
                this.selectedKey = ((Contact) this.getItemAt(k)).id;
                return;
            }
            case 1: {
                if (rowIndex == null) {
                    this.selectedKey = "";
                    return;
                }
                int k = rowIndex.row;
                if (k < 0 || k >= this.visibleItems.size()) return;
                TaskContext entry = (TaskContext) this.getItemAt(k);
                // Favorites store the context id, the same id that applyHeaderBackground is keyed
                // by.
                this.selectedKey = entry.ctxId;
                return;
            }
            case 2: {
                if (rowIndex == null) {
                    this.selectedKey = "";
                    return;
                }
                // The fixed location rows store their reserved ids, the same ids hasItemFor maps
                // back to rows 0 and 1.
                if (rowIndex.row == 0) {
                    this.selectedKey = "ALLLOCATIONSID";
                    return;
                } else if (this.extraCount == 2 && rowIndex.row == 1) {
                    this.selectedKey = "ALLLOCATIONSNEARBYID";
                    return;
                }
                int k = rowIndex.row - this.extraCount;
                if (k < 0 || k >= this.visibleItems.size()) return;
                Place loc = (Place) this.getItemAt(k);
                this.selectedKey = loc.id;
                return;
            }
            default: {
                if (rowIndex == null) {
                    this.selectedKey = "";
                    return;
                }
                int k = rowIndex.row - this.extraCount;
                if (k < 0 || k >= this.visibleItems.size()) return;
                this.selectedKey = (String) this.getItemAt(k);
                return;
            }
        }
    }

    /**
     * Reloads the section's entries and then notifies the view. allItems and visibleItems are set
     * to the same list object, and refreshItems runs after both are assigned.
     */
    @Override
    public final void refresh() {
        switch (this.kind) {
            case 0:
                this.allItems = SortedSources.getSortedContacts();
                this.visibleItems = this.allItems;
                refreshItems();
                notifyDataSetChanged();
                return;
            case 1: {
                ArrayList sorted = SortedSources.getSortedFavorites();
                this.allItems = sorted;
                this.visibleItems = sorted;
                // Favorites run refreshItems only when the display preference under selectedTag
                // equals the on code; the off code is the default when the preference is unset.
                // The lists are replaced either way.
                if (this.selectedTag != null && this.app.getPreference(AppUtils.offCode, this.selectedTag).equals(AppUtils.onCode)) {
                    refreshItems();
                }
                notifyDataSetChanged();
                return;
            }
            case 2:
                this.allItems = SortedSources.getSortedLocations();
                this.visibleItems = this.allItems;
                refreshItems();
                notifyDataSetChanged();
                return;
            default: {
                String sortTag = "source.tags_sorting";
                // With custom sorting on, the tag names are the keys of filterCache, ordered by
                // the stored manual order; otherwise the app's sorted key list is used.
                boolean customSort = SortedSources.isSortingEnabled(sortTag);
                RTMApplication app = SortedSources.app;
                ArrayList<String> visible;
                if (customSort) {
                    ArrayList keys = new ArrayList(((AbstractMap) app.filterCache).keySet());
                    ArrayList objs = new ArrayList(keys.size());
                    Iterator it = keys.iterator();
                    while (it.hasNext()) {
                        // Only names with a TagProperty feed the sorter; names without one stay in
                        // keys and are still sorted by the comparator.
                        TagProperty item = (TagProperty) app.secondaryCache.get((String) it.next());
                        if (item != null) {
                            objs.add(item);
                        }
                    }
                    ItemOrder orderer = SortedSources.getOrCreateSorter(objs, sortTag);
                    Collections.sort(keys, new ItemOrderComparator(orderer, 4));
                    visible = keys;
                } else {
                    visible = app.getSortedKeys();
                }
                this.visibleItems = visible;
                this.allItems = visible;
                refreshItems();
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Opens the contact form in the edit activity, with the contact's id in the init bundle under
     * sID; a null contact sends no bundle.
     */
    public static Intent contactEditIntent(RTMColumnActivity activity, Contact contact) {
        Intent intent = new Intent(activity, RTMEditControllerActivity.class);
        intent.putExtra("initClass", ContactForm.class);
        if (contact != null) {
            intent.putExtra("initBundle", AppUtils.makeBundle("sID", contact.id));
        }
        return intent;
    }

    public static Intent locationEditIntent(RTMColumnActivity activity, Place place) {
        // An existing place opens the location editor with its id and coordinates; null opens the
        // add-location screen with no bundle.
        Intent intent;
        if (place != null) {
            intent = new Intent(activity, RTMEditControllerActivity.class);
            intent.putExtra("initClass", LocationEditor.class);
            intent.putExtra("initBundle", AppUtils.makeBundle("sID", place.id, "latitude", place.latitude, "longitude", place.longitude));
        } else {
            intent = new Intent(activity, RTMEditControllerActivity.class);
            intent.putExtra("initClass", AddLocationController.class);
        }
        return intent;
    }

    public static Intent listEditIntent(RTMColumnActivity activity, String tag) {
        // Opens the tag editor with the tag name as sID; a null tag sends no bundle.
        Intent intent = new Intent(activity, RTMEditControllerActivity.class);
        intent.putExtra("initClass", TagEditController.class);
        if (tag != null) {
            intent.putExtra("initBundle", AppUtils.makeBundle("sID", tag));
        }
        return intent;
    }

    /**
     * Builds a contact item whose query finds tasks the user gave to that contact: user name u1
     * gives (givenBy:me AND givenTo:u1). The email is used when the user name is null. The contact
     * must not be null.
     */
    public static SidebarItem contactQuery(Contact contact) {
        SidebarItem sidebarItem = new SidebarItem();
        sidebarItem.id = contact.id;
        String key = contact.userName;
        if (key == null) {
            key = contact.email;
        }
        sidebarItem.query = StringUtils.concat("(givenBy:me AND givenTo:", key, ")");
        sidebarItem.context = "contact";
        sidebarItem.source = contact;
        return sidebarItem;
    }

    public static SidebarItem locationQuery(Place place) {
        // Sets lastKey and queryTemplate so that SidebarItem.refresh can rebuild the query once
        // the place's filter string no longer equals lastKey, which starts as the place id. Id 42
        // gives locationId:"42".
        SidebarItem sidebarItem = new SidebarItem();
        sidebarItem.id = place.id;
        sidebarItem.context = "location";
        sidebarItem.query = StringUtils.concat("locationId:\"", place.id, "\"");
        sidebarItem.lastKey = place.id;
        sidebarItem.queryTemplate = "locationId:\"%s\"";
        sidebarItem.source = place;
        return sidebarItem;
    }

    public static SidebarItem tagQuery(String tag) {
        // The source is the tag's TagProperty from secondaryCache and may be null, in which case
        // getTitle falls back to label, the tag name.
        SidebarItem sidebarItem = new SidebarItem();
        sidebarItem.id = tag;
        sidebarItem.context = "tag";
        sidebarItem.query = StringUtils.concat("tag:\"", tag, "\"");
        sidebarItem.source = (ItemBase) RTMApplication.instance.secondaryCache.get(tag);
        sidebarItem.label = tag;
        return sidebarItem;
    }

    // Drops contacts that are not direct, are deleted, or are the current user.
    public static void removeHidden(ArrayList arrayList) {
        RTMApplication app = RTMApplication.instance;
        // Walks from the end so that removing index i never shifts an entry not yet visited.
        int i = arrayList.size() - 1;
        while (i >= 0) {
            Contact contact = (Contact) arrayList.get(i);
            if ((contact.isDirect && contact.dateDeleted == null && !contact.id.equalsIgnoreCase(app.getCurrentContact().id)) ? false : true) {
                arrayList.remove(i);
            }
            i--;
        }
    }
}
