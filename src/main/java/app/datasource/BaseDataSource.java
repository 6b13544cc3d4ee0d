/*
 * Base adapter for one collapsible sidebar section. It keeps the full item list in allItems and
 * the filtered rows in visibleItems, which RecyclerView reads through getItemCount and getItemAt.
 * refreshItems rebuilds visibleItems in two ways: it drops items whose sort position is not
 * positive when the selectedTag preference is on, and, outside display mode 10, it drops items
 * that the application's containsEntry matches. refresh then calls notifyDataSetChanged.
 * handleEvent maps reload events to display modes and refreshes only the sections whose mode
 * matches. Subclasses fill hooks such as createItemInfo, createEditIntent, bindViewHolder and
 * getHeaderPrefKey, which here return null, nothing or defaults.
 */
package app.datasource;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.listdrag.BaseListAdapter;
import app.listdrag.ItemHolder;
import app.model.FixedContext;
import app.model.ItemBase;
import app.model.TaskContext;
import app.rtm.RtmIndexPath;
import app.rtm.ThemeColor;
import app.theme2.ThemeManager;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.qualedex.ItemMap;
import app.qualedex.SharedExecutors;
import app.qualedex.StateSaver;
import app.taskcell.CountBadgeView;
import app.taskcell.TaskListRowCell;

import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.columns.ColumnHost;
import database.ApplicationHolder;
import app.filter.BaseFilter;
import app.common.ValuePair;

import java.util.ArrayList;

public abstract class BaseDataSource extends BaseListAdapter implements StateSaver {
    public ColumnHost selectionRenderer;
    public final RTMApplication app = RTMApplication.instance;
    public String sourceKey;
    /**
     * Id of the selected row; applyHeaderBackground compares entry ids with it ignoring case.
     */
    public String selectedKey = "";
    public int savedPosition = 0;
    /**
     * Chooses how refreshItems reads items: 3 as tag strings, 7 as fixed entries parsed by
     * FixedDataSource.parseListKey, 10 as TaskContext objects, and any other value as ItemBase.
     * handleEvent compares it with the mapped reload id, and hasItemFor never matches in mode 1.
     */
    public int displayMode = 1;
    /**
     * Unfiltered source list; while it is null, refresh skips filtering.
     */
    public ArrayList allItems;
    /**
     * Preference key whose on value turns on sort-position filtering in refreshItems; refreshItems
     * also calls equals on it, so it must be non-null there.
     */
    public String selectedTag = null;
    public int titleRes = 0;
    /**
     * Rows counted after the visible items; getItemCount adds them even when visibleItems is
     * empty.
     */
    public int extraCount = 0;
    public ArrayList visibleItems = new ArrayList();//Отображаемые айтемы
    public boolean headerOpen = true;
    /**
     * The header's add button opens the section's editor for a new item: a row outside the items
     * selects nothing. Sections without a header never show it.
     */
    public boolean showAddButton = true;
    /**
     * Passes row -1 with the saved position and display mode. The base createEditIntent returns
     * null, so the click does nothing unless a subclass builds an intent for that path.
     */
    public final View.OnClickListener addClickListener = view -> {
        Intent intent = createEditIntent(new RtmIndexPath(-1, savedPosition, displayMode), view.getContext());
        if (intent != null) {
            RTMColumnActivity.getInstance().startModalActivity(intent);
        }
    };
    public final int selectedCellColor = ThemeManager.colorFor(ThemeColor.filterSelection);
    public final int selectedCellStateDrawableId = R.drawable.filter_column_selection;
    public boolean showHeader = true;

    /**
     * Stable ids are turned on here and paired with getItemId, which returns the position.
     * initTheme runs inside this constructor, so an override executes before the subclass's own
     * field initializers and constructor body; FixedDataSource's type, for example, is still 0 at
     * that point.
     */
    public BaseDataSource() {
        super();
        setHasStableIds(true);
        initTheme(SharedExecutors.pool);
    }

    @Override
    public final void finalize() {
        visibleItems = null;
    }

    public void initTheme(SharedExecutors mgr) {
    }

    @Override
    public void saveState(Bundle bundle, String key) {
    }


    /**
     * Only "AppListViewReload" with a non-null bundle is handled; every other event returns null.
     * With countsOnly set, it re-filters without notifying (only when the selectedTag preference
     * is on) and answers changeType 5. Otherwise "value" is mapped to a mode: 13→2, 14→3, 15→4,
     * 21→9, 22→5, and anything else, a missing value included, →1. The section refreshes when that
     * mode equals displayMode or the value is 0, and then answers changeType 1; value 14, for
     * example, refreshes only mode-3 sections.
     */
    public Bundle handleEvent(String eventType, Bundle data) {
        Bundle returnBundle = null;
        int eventId;
        int dataSourceId;

        if (eventType.equals("AppListViewReload") && (data != null)) {
            boolean countsOnly = data.getBoolean("countsOnly");
            if (countsOnly) {
                returnBundle = AppUtils.makeBundle("changeType", 5);
                boolean hasFilter = (selectedTag != null) ? app.getPreference(AppUtils.offCode, selectedTag).equals(AppUtils.onCode) : false;
                if (hasFilter) {
                    refreshItems();
                }

                return returnBundle;
            }

            dataSourceId = data.getInt("value", -1);
            switch (dataSourceId) {
                case 13: {
                    eventId = 2;
                    break;
                }
                case 14: {
                    eventId = 3;
                    break;
                }
                case 15: {
                    eventId = 4;
                    break;
                }
                case 21: {
                    eventId = 9;
                    break;
                }
                case 22: {
                    eventId = 5;
                    break;
                }

                default: {
                    eventId = 1;
                    break;
                }
            }

            if ((eventId == displayMode) || (dataSourceId == 0)) {
                refresh();
                returnBundle = AppUtils.makeBundle("changeType", 1, "datasourceTag", -1);
            }
        }

        return returnBundle;
    }

    /**
     * Refreshes, then writes the incoming "value" (or -1 when missing) into the same bundle as
     * "datasourceTag" before logging it, so the caller's bundle is changed.
     */
    public final void post(Bundle bundle) {
        refresh();
        bundle.putInt("datasourceTag", bundle.getInt("value", -1));
        RTMApplication.logEvent(bundle, "AppDataSourceDidChangeData");
    }

    /**
     * Filters allItems again and redraws; sections that load their own items override this.
     */
    public void refresh() {
        if (allItems != null) {
            refreshItems();
        }
        notifyDataSetChanged();
    }

    /**
     * Rows this section adds to the sidebar below its header.
     */
    public int getRowCount() {
        return getItemCount();
    }

    /**
     * Reads the open flag from the private "columnprefs" preferences under the subclass key and
     * defaults to open. getItemCount returns 0 while the flag is false.
     */
    public void loadHeaderState() {
        String _headerPrefKey = getHeaderPrefKey();
        headerOpen = app.getSharedPreferences("columnprefs", 0).getBoolean(_headerPrefKey, true);
    }

    /**
     * Works on a shallow clone so allItems keeps every entry. It walks backwards so removals don't
     * shift indexes still to be visited, and it stores the result in visibleItems without
     * notifying the adapter.
     */
    public final void refreshItems() {
        String key = selectedTag;
        boolean hasFilter = (key != null) ? app.getPreference(AppUtils.offCode, key).equals(AppUtils.onCode) : false;

        ArrayList results = (ArrayList) allItems.clone();
        String groupValue = sourceKey;
        Object obj;
        String itemId;
        String objValue;
        boolean isTag = displayMode == 3;
        boolean isWeek = displayMode == 7;
        boolean isTaskContext = displayMode == 10;
        // With smart-list display on, getSortPosition returns Integer.MAX_VALUE for unmapped ids,
        // so those ids survive the filter instead of scoring 0 and being dropped.
        boolean sortWeek = selectedTag.equals("source.smart_lists_display");
        // lastObj is the entry kind passed to containsEntry: "tag" in mode 3, otherwise the filter
        // key of the first item. Modes 7 and 10 reset it for each item.
        String lastObj = (!isTaskContext && results.size() > 0) ? (isTag ? "tag" : BaseFilter.keyFor((ItemBase) results.get(0))) : null;
        for (int i = results.size() - 1; i >= 0; --i) {
            obj = results.get(i);
            if (isTaskContext) {
                TaskContext context = (TaskContext) obj;
                lastObj = context.ctxType;
                objValue = context.ctxId;
                // Context types map to group names. Any other type is treated as a fixed entry
                // whose id parseListKey splits; "today", for example, gives item "0" in group
                // "week".
                groupValue = (lastObj.equals("list")) ? "lists"
                        : (lastObj.equals("location")) ? "locations"
                        : (lastObj.equals("contact")) ? "contacts"
                        : (lastObj.equals("tag")) ? "tags" : "week";
                if (groupValue.equals("week")) {
                    String[] ra = FixedDataSource.parseListKey(objValue);
                    itemId = ra[0];
                    groupValue = ra[1];
                } else {
                    itemId = objValue;
                }
            } else {
                itemId = isTag ? (String) obj : ((ItemBase) obj).getId();
                objValue = itemId;
            }

            RTMApplication app = this.app;
            if (isWeek) {
                String[] ra = FixedDataSource.parseListKey(((FixedContext) obj).id);
                itemId = ra[0];
                groupValue = ra[1];

                // In mode 7 the first-list entry is checked as kind "list"; every other fixed
                // entry uses its own id as the kind.
                lastObj = (objValue.equals(app.getFirstListId())) ? "list" : objValue;
            }

            // Example: with the filter on in mode 7, sortWeek false and no "0" in the "week" map,
            // today scores 0 and is removed. With the filter off, containsEntry alone decides,
            // except in mode 10.
            if ((getSortPosition(groupValue, itemId, sortWeek) <= 0) && hasFilter) {
                results.remove(i);
            } else if ((!isTaskContext) && (app.containsEntry(lastObj, objValue))) {
                results.remove(i);
            }
        }
        visibleItems = results;
    }

    public boolean hasItemFor(ValuePair key) {
        // Sections in mode 1 and null keys never match; every other case goes to the holder's
        // lookup.
        return ((displayMode == 1) || (key == null))
                ? false
                : ApplicationHolder.HOLDER.locateItem(key, extraCount, visibleItems, displayMode);
    }

    /**
     * Linear search of allItems, not visibleItems, and the first match wins. key.second must be
     * a String.
     */
    public Object findItemByKey(ValuePair key) {
        if (allItems == null) {
            return null;
        }

        String id = (String) key.second;
        ArrayList items = allItems;
        Object ret = null;
        for (int i = 0, n = items.size(); i < n; ++i) {
            ItemBase t = (ItemBase) items.get(i);
            if (t.getId().equals(id)) {
                ret = t;
                break;
            }
        }
        return ret;
    }

    // *** ИНТЕРФЕЙС РЕАЛИЗАЦИИ СПИСКА ***

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder must be an ItemHolder; binding happens in the bindViewHolder hook, which does
        // nothing here.
        bindViewHolder((ItemHolder) holder, position);
    }

    public void bindViewHolder(ItemHolder holderX, int position) {
    }

    @Override
    public int getItemCount() {
        // A closed header, a null list, or no items and no extras give 0; otherwise the count is
        // items plus extras. For example, 4 items with extraCount 1 give 5, and 0 items with
        // extraCount 2 give 2.
        return (headerOpen && ((visibleItems != null) && (visibleItems.size() != 0 || extraCount != 0)))
                ? (visibleItems != null ? visibleItems.size() + extraCount : extraCount)
                : 0;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type (always 0) gets a plain View as its placeholder holder.
        Context ctx = parent.getContext();
        View v = new View(ctx);
        ItemHolder holder = new ItemHolder(v);
        return holder;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so with stable ids on, RecyclerView matches rows by index across
        // refreshes.
        return position;
    }

    public SidebarItem createItemInfo(Object item) {
        return null;
    }

    public SidebarItem createItemInfoAt(RtmIndexPath indexPath) {
        return null;
    }

    public void onItemSelected(RtmIndexPath indexPath) {
    }


    public boolean isExpanded(RtmIndexPath indexPath) {
        // Ignores the path: every row follows the section's header flag.
        return headerOpen;
    }

    public void bindHeader(int index, int section, View view) {
        // Passes a null parent, so view must already be a TaskListRowCell; obtainRowView only
        // builds a new cell when it has a parent.
        obtainRowView(index, view, null);
    }

    public int getDisplayMode(int position) {
        return displayMode;
    }

    public final Object getItemAt(int position) {
        // Positions outside visibleItems, including the extraCount tail, give null; visibleItems
        // itself must be non-null.
        int itemCount = visibleItems.size();
        Object item = itemCount > 0 && position >= 0 && position < itemCount
                ? (visibleItems.get(position))
                : null;
        return item;
    }

    public Intent createEditIntent(RtmIndexPath indexPath, Context context) {
        return null;
    }

    public String getHeaderPrefKey() {
        return "header_open_";
    }

    public final void applyHeaderBackground(TaskListRowCell cell, String selectedKey) {
        // A null key leaves the background untouched. Otherwise the old drawable is cleared, and
        // the cell gets the solid selection colour when the key equals selectedKey ignoring case,
        // or else the state drawable. For example, "Today" against a selectedKey of "today" counts
        // as selected.
        if (selectedKey != null) {
            cell.setBackgroundDrawable(null);
            if (selectedKey.equalsIgnoreCase(this.selectedKey)) {
                cell.setBackgroundColor(selectedCellColor);
            } else {
                cell.setBackgroundResource(selectedCellStateDrawableId);
            }
        }
    }


    public static TaskListRowCell obtainRowView(int position, View convertView, ViewGroup parent) {
        // A reused convertView must be a TaskListRowCell; its images, text and badge are cleared
        // so the previous row's content doesn't show. A null convertView needs a parent for its
        // context and gets a full-width cell of height DisplayDimens.taskCellInset.
        TaskListRowCell rowCell = (TaskListRowCell) convertView;
        Context context;
        if (rowCell == null) {
            context = parent.getContext();
            rowCell = new TaskListRowCell(context);
            ViewGroup.LayoutParams lp = new RecyclerView.LayoutParams(-1, DisplayDimens.taskCellInset);
            rowCell.setLayoutParams(lp);
        } else {
            rowCell.setImage(null);
            rowCell.setPressedImage(null);
            rowCell.setImageText(null);
            // Бэдж
            CountBadgeView badgeView = rowCell.badgeView;
            badgeView.showPlaceholder = false;
            badgeView.placeholderColor = 0;
            badgeView.label = "";
            badgeView.invalidate();
        }

        rowCell.setPosition(position);
        return rowCell;
    }

    public static int getSortPosition( String listId, String itemId, boolean isSmart ) {
        // Looks up listId's map in the application's week map and returns itemId's stored
        // position. A missing or empty map, or an absent id, gives 0, or Integer.MAX_VALUE when
        // isSmart. For example, map {a:3} gives 3 for a, and for b gives 0 or MAX_VALUE.
        ItemMap sortPositionMap = (ItemMap) RTMApplication.instance.getWeekMap().get(listId);
        int r = 0;
        int max = Integer.MAX_VALUE;
        if ((sortPositionMap != null) && (sortPositionMap.size() > 0)) {
            Integer i = (Integer) sortPositionMap.get(itemId);
            if (i != null) {
                r = i;
            } else if (isSmart) {
                r = max;
            }
        } else if (isSmart) {
            r = max;
        }
        return r;
    }


}
