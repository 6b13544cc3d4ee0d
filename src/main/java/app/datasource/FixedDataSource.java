/*
 * Sidebar section whose behaviour is picked by a type code. Only type 1, the home section without
 * a header, has its own code, and every other type falls through to BaseDataSource. For type 1,
 * refresh builds six FixedContext entries (first list, all, today, tomorrow, week, given), stores
 * them as allItems, filters them through refreshItems in display mode 7 and notifies the adapter.
 * The static helpers translate an entry id: parseListKey gives the item id and group used for
 * sort-position lookups, createItemFor gives the SidebarItem for an entry, and createRowView draws
 * the row with its count.
 */
package app.datasource;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.model.FixedContext;
import app.model.ItemBase;
import app.model.SortableList;
import app.model.TaskList;
import app.rtm.RtmIndexPath;
import app.qualedex.AppUtils;
import app.taskcell.TaskListRowCell;
import app.ui.SortOrderEditController;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.common.ValuePair;

import java.util.ArrayList;

public final class FixedDataSource extends BaseDataSource {
    public final int type;

    public FixedDataSource(int type) {
        // Type 1 uses mode 7 so that refreshItems parses entry ids with parseListKey. It sets
        // selectedTag to "" so the filter check there has a non-null key. Other types keep the
        // base defaults, including a null selectedTag.
        super();
        this.type = type;
        switch (type) {
            case 1:
                titleRes = R.string.GENERAL_HOME;
                displayMode = 7;
                sourceKey = "week";
                selectedTag = "";
                showHeader = false;
                break;
        }
    }


    @Override
    public void refresh() {
        switch (this.type) {
            case 1: {
                ArrayList items = new ArrayList(6);
                // visibleItems points at the new list before it is filled; refreshItems later
                // replaces it with a filtered clone.
                visibleItems = items;
                RTMApplication app = this.app;
                String firstId = app.getFirstListId();
                if (firstId == null) {
                    // When the application knows no first list id, hasItemFor then matches this
                    // entry by plain id equality.
                    firstId = "INBOX_SPECIAL_ID";
                }

                FixedContext firstContext = new FixedContext(firstId);
                items.add(firstContext);
                // Each lookup result is cast to FixedContext, so these names must resolve to
                // FixedContext objects.
                items.add((FixedContext) app.getSmartListOrGroup("all"));
                items.add((FixedContext) app.getSmartListOrGroup("today"));
                items.add((FixedContext) app.getSmartListOrGroup("tomorrow"));
                items.add((FixedContext) app.getSmartListOrGroup("week"));
                items.add((FixedContext) app.getSmartListOrGroup("given"));
                allItems = items;

                refreshItems();
                notifyDataSetChanged();
                break;
            }
            default:
                super.refresh();
                break;
        }
    }

    @Override
    public boolean hasItemFor(ValuePair nodeInfo) {
        // Returns false for a null nodeInfo or when no visible entry matches; nodeInfo.second must
        // be a String.
        boolean r = false;
        switch (this.type) {
            case 1: {
                if (nodeInfo != null) {
                    String nodeId = (String) nodeInfo.second;
                    ArrayList items = visibleItems;
                    for (int i = 0, n = items.size(); i < n; ++i) {
                        FixedContext context = (FixedContext) items.get(i);
                        // Besides exact ids, "ALLTASKSID" matches the all entry and
                        // "INBOX_SPECIAL_ID" matches the first-list entry. On a match the row is
                        // written into nodeInfo.first, which must be an RtmIndexPath.
                        if ((nodeId.equals(context.id))
                                || ((context.id.equals("all")) && (nodeId.equals("ALLTASKSID")))
                                || ((context.id.equals(RTMApplication.instance.getFirstListId())) && (nodeId.equals("INBOX_SPECIAL_ID")))) {
                            ((RtmIndexPath) nodeInfo.first).row = i;
                            r = true;
                            break;
                        }
                    }
                }
                break;
            }
            default:
                return super.hasItemFor(nodeInfo);
        }
        return r;
    }

    @Override
    public SidebarItem createItemInfo(Object item) {
        // Only FixedContext items produce a SidebarItem; anything else, or an id createItemFor
        // doesn't know, yields null.
        SidebarItem r = null;
        switch (this.type) {
            case 1: {
                if (item instanceof FixedContext) {
                    FixedContext fixed = (FixedContext) item;
                    r = createItemFor(fixed);
                }
                break;
            }
            default:
                return super.createItemInfo(item);
        }
        return r;
    }

    @Override
    public SidebarItem createItemInfoAt(RtmIndexPath indexPath) {
        SidebarItem r = null;
        switch (this.type) {
            case 1:
                // Rows outside visibleItems yield null.
                int idx = indexPath.row;
                ArrayList items = visibleItems;
                if (idx >= 0 && idx < items.size()) {
                    FixedContext item = (FixedContext) items.get(idx);
                    r = createItemFor(item);
                }
                break;
            default:
                return super.createItemInfoAt(indexPath);
        }
        return r;
    }

    @Override
    public Intent createEditIntent(RtmIndexPath indexPath, Context context) {
        // Only rows inside visibleItems get an intent, so the header add button's row -1 opens
        // nothing for this section.
        Intent r = null;
        String id;
        switch (this.type) {
            case 1: {
                int idx = indexPath.row;
                ArrayList items = visibleItems;
                if (idx >= 0 && idx < items.size()) {
                    FixedContext obj = (FixedContext) getItemAt(idx);
                    id = obj.id;

                    // Opens SortOrderEditController with "sID" set to the entry id.
                    r = new Intent(context, RTMEditControllerActivity.class);
                    r.putExtra("initClass", SortOrderEditController.class);
                    r.putExtra("initBundle", AppUtils.makeBundle("sID", id));
                }
                break;
            }
            default:
                return super.createEditIntent(indexPath, context);
        }
        return r;
    }

    @Override
    public String getHeaderPrefKey() {
        // Type 1 stores its open state under its own key, apart from the base key.
        switch (this.type) {
            case 1:
                return "header_open_fixed";
            default:
                return super.getHeaderPrefKey();
        }
    }

    @Override
    public void bindHeader(int index, int section, View view) {
        switch (this.type) {
            case 1: {
                this.app.getResources();
                FixedContext item = (FixedContext) visibleItems.get(section);
                TaskListRowCell cell = createRowView(item, index, view);
                String mySelectedKey = item.id;
                applyHeaderBackground(cell, mySelectedKey);
                break;
            }
            default:
                super.bindHeader(index, section, view);
        }
    }

    @Override
    public Bundle handleEvent(String eventType, Bundle data) {
        // The base reload handling runs first. Only when it returns null does "AppTimeChange"
        // rebuild the entries and report changeType 1.
        switch (this.type) {
            case 1: {
                Bundle returnBundle = super.handleEvent(eventType, data);
                if ((returnBundle == null) && eventType.equals("AppTimeChange")) {
                    refresh();
                    returnBundle = AppUtils.makeBundle("changeType", 1, "datasourceTag", -1);
                }
                return returnBundle;
            }
            default:
                return super.handleEvent(eventType, data);
        }
    }

    @Override
    public void onItemSelected(RtmIndexPath indexPath) {
        switch (this.type) {
            case 1:
                if (indexPath == null) {
                    this.selectedKey = "";
                } else {
                    int i = indexPath.row;
                    ArrayList items = visibleItems;
                    if (i >= 0 && i < items.size()) {
                        FixedContext obj = (FixedContext) getItemAt(i);
                        this.selectedKey = obj.id;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The count label shows the entry's sort position from the week map, looked up without the
     * smart fallback, so unmapped entries show 0; "today", for example, is looked up as item "0"
     * in group "week". A null entry gets 0 and an empty label. Because the parent is null, view
     * must be a reusable cell.
     */
    public static TaskListRowCell createRowView(FixedContext contextObj, int i, View view) {
        TaskListRowCell r = obtainRowView(i, view, null);
        if (contextObj != null) {
            String[] context = parseListKey(contextObj.id);
            String idVal = context[0];
            String listVal = context[1];
            String obj = contextObj.getTitle();
            int position = getSortPosition(listVal, idVal, false);
            r.setCountLabel(position, obj);
        } else {
            r.setCountLabel(0, "");
        }
        return r;
    }


    public static SidebarItem createAllTasksItem() {
        SidebarItem item = new SidebarItem();
        // This is the alias that hasItemFor maps to the "all" entry.
        item.id = "ALLTASKSID";
        item.context = "all";
        RTMApplication app = RTMApplication.instance;
        item.source = app.getSmartListOrGroup("all");
        item.query = "";
        item.label = app.getString(R.string.GENERAL_ALL_TASKS);
        return item;
    }

    /**
     * Index 0 builds today and 1 builds tomorrow, each with its fixed search query and day index.
     * Any other index gives an item with an empty id, a null label, context and source, and day
     * index -1, yet it is still marked dated.
     */
    public static SidebarItem createDayItem(int index) {
        SidebarItem item = new SidebarItem();
        RTMApplication app;
        String query;
        String id;
        String context;
        String label;
        SortableList source;
        int dayIndex;
        switch (index) {
            case 0:
                label = RTMApplication.instance.getString(R.string.GENERAL_TODAY);
                app = RTMApplication.instance;
                id = "today";
                source = app.getSmartListOrGroup("today");
                query = "((status:incomplete AND duebefore:tomorrow) OR (status:completed AND completed:today))" +
                        " AND NOT (isGiven:t AND NOT givenTo:me)";
                dayIndex = 0;
                context = "today";
                break;
            case 1:
                label = RTMApplication.instance.getString(R.string.GENERAL_TOMORROW);
                app = RTMApplication.instance;
                id = "tomorrow";
                source = app.getSmartListOrGroup("tomorrow");
                query = "(status:incomplete AND due:tomorrow) AND NOT (isGiven:t AND NOT givenTo:me)";
                dayIndex = 1;
                context = "tomorrow";
                break;
            default:
                label = null;
                id = "";
                context = null;
                query = "";
                dayIndex = -1;
                source = null;
                break;
        }

        item.query = query;
        item.id = id;
        item.context = context;
        item.label = label;
        item.dated = true;
        item.dayIndex = dayIndex;
        item.source = source;
        return item;
    }

    public static SidebarItem createGivenItem() {
        SidebarItem item = new SidebarItem();
        RTMApplication app = RTMApplication.instance;
        item.id = "given";
        item.context = "given";
        item.source = app.getSmartListOrGroup("given");
        // The default list id is read once, when the item is built.
        item.query = "(NOT givenTo:me AND givenBy:me) OR list:Sent OR listId:" + app.getDefaultListId();
        item.label = RTMApplication.instance.getString(R.string.GENERAL_GIVEN_TO_OTHERS);

        return item;
    }

    /**
     * Fixed names are tested before the first list id, so a list whose id equals one of them gets
     * the fixed item. Unknown ids and null entries give null. The first list is read from
     * listCacheA and converted by ListsSection.toItem.
     */
    public static SidebarItem createItemFor(FixedContext fixed) {
        if (fixed != null) {
            String val = fixed.id;
            if (val.equals("all")) {
                return createAllTasksItem();
            } else if ((val.equals("today"))) {
                return createDayItem(0);
            } else if ((val.equals("tomorrow"))) {
                return createDayItem(1);
            } else if ((val.equals("week"))) {
                return new WeekItem();
            } else if ((val.equals("given"))) {
                return createGivenItem();
            } else if ((val.equals(RTMApplication.instance.getFirstListId()))) {
                RTMApplication app = RTMApplication.instance;
                TaskList list = (TaskList) app.listCacheA.get(app.getFirstListId());
                return ListsSection.toItem(list);
            }
        }
        return null;
    }

    /**
     * Returns {item id, group}: "all" → {"ALLTASKSID","lists"}, "today" → {"0","week"}, "tomorrow"
     * → {"1","week"}, "week" → {"all","week"}, "given" → {"given","contacts"}. Any other id is
     * taken as a list id in "lists". fixedId must be non-null.
     */
    public static String[] parseListKey(String fixedId) {
        String listId;
        String listType;

        if (fixedId.equals("all")) {
            listId = "ALLTASKSID";
            listType = "lists";
        } else if (fixedId.equals("today")) {
            listId = "0";
            listType = "week";
        } else if (fixedId.equals("tomorrow")) {
            listId = "1";
            listType = "week";
        } else if ((fixedId.equals("week"))) {
            listId = "all";
            listType = "week";
        } else if ((fixedId.equals("given"))) {
            listType = "contacts";
            listId = "given";
        } else {
            listType = "lists";
            listId = fixedId;
        }

        return new String[]{listId, listType};
    }

    /**
     * Builds the same sort-order editor intent as createEditIntent, from any item's id; a null
     * item gives null.
     */
    public static Intent createEditTaskIntent(RTMColumnActivity context, ItemBase obj) {
        Intent intent = null;
        if (obj != null) {
            String id = obj.getId();
            intent = new Intent(context, RTMEditControllerActivity.class);
            intent.putExtra("initClass", SortOrderEditController.class);
            intent.putExtra("initBundle", AppUtils.makeBundle("sID", id));
        }
        return intent;
    }

}
