/*
 * Drives the main sidebar RecyclerView by flattening a fixed set of seven sections into one row
 * list. refresh refreshes every section, rebuildActiveSections drops the lists section when it is
 * empty and numbers the rest, and rebuildRows lays out a header followed by each active section's
 * rows. One blank padding item follows the rows. Binding, selection, editing and lookups are
 * delegated to the section that owns a row, and named events reaching saveState let sections
 * report changes that trigger a rebuild.
 */
package app.datasource;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import app.qualedex.SharedExecutors;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.add.AddItemRow;
import app.events.EventBus;
import app.listdrag.ItemHolder;
import app.rtm.RtmIndexPath;
import app.rtm.ThemeColor;
import app.qualedex.DisplayDimens;
import app.taskcell.TaskListRowCell;
import app.theme2.ThemeManager;
import app.common.ValuePair;

import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMWindowInsetsLayout;

import java.util.ArrayList;

public final class MainListAdapter extends BaseDataSource {
    /**
     * Sections actually shown, in order. A section's index here equals its savedPosition and is
     * the section number used by RtmIndexPath.
     */
    public ArrayList activeSections; // of BaseDataSource
    public RtmIndexPath selectedItem = null;
    /**
     * Flat row list rebuilt by rebuildRows; adapter position p maps to rows[p], and the padding
     * item sits just past the end.
     */
    public final ArrayList rows = new ArrayList(); // of DataSourceItem
    /**
     * All seven sections in fixed order, including any left out of activeSections.
     */
    public final ArrayList sections; // of BaseDataSource

    public MainListAdapter() {
        this.sections = new ArrayList(7);
        this.sections.add(EventBus.getTodaySection());
        this.sections.add(EventBus.getListsSection());
        this.sections.add(EventBus.getTomorrowSection());
        this.sections.add(EventBus.getWeekSection());
        this.sections.add(EventBus.getFavoritesSection());
        this.sections.add(EventBus.getLocationsSection());
        this.sections.add(EventBus.getSearchSection());

        // Runs after sections is filled, because refresh rebuilds activeSections and rows from it.
        this.refresh();
    }

    public final void rebuildRows() {
        rows.clear();
        int position = 0;
        for (Object section : activeSections) {
            BaseDataSource ds = (BaseDataSource) section;

            // add header (type 1), then the section's rows (type 0)
            rows.add(new DataSourceItem(this, ds, 1, position));

            for (int row = 0; row < ds.getRowCount(); row++) {
                rows.add(new DataSourceItem(this, ds, 0, row));
            }

            // position becomes rows.size(), the index of the next header.
            position += rows.size() - position;
        }
    }

    public final void rebuildActiveSections() {
        activeSections = new ArrayList(sections.size());
        int position = 0;
        for (int i = 0; i < sections.size(); i++) {
            BaseDataSource ds = ((BaseDataSource) sections.get(i));
            if (ds == EventBus.getListsSection()) {
                // skip the lists section when it has no items even with its header open
                boolean ho = ds.headerOpen;
                // headerOpen is put back right after counting, so the user's open or collapsed
                // state is kept.
                ds.headerOpen = true;
                int ic = ds.getItemCount();
                ds.headerOpen = ho;
                if (ic == 0) {
                    continue;
                }
            }
            ds.savedPosition = position++;
            activeSections.add(ds);
        }
    }

    @Override public final void refresh() {
        // Sections refresh first because the lists-section emptiness check and the row counts read
        // their data.
        for (Object i : sections) ((BaseDataSource) i).refresh();
        rebuildActiveSections();
        rebuildRows();
        this.notifyDataSetChanged();
    }

    @Override public final void setBottomOffset(int v) {
        this.bottomOffset = v;
        // Offsets go to every section, active or not, so a section that reappears in
        // activeSections already has them.
        for (Object i : sections) ((BaseDataSource) i).setBottomOffset(v);
    }

    @Override public final void setTopOffset(int v) {
        this.topOffset = v;
        for (Object i : sections) ((BaseDataSource) i).setTopOffset(v);
    }

    @Override public final boolean hasItemFor(ValuePair i) {
        boolean ret = false;
        if (i == null || i.second == null) return false;
        // i.first is the path and i.second the list id. A match writes the found section index
        // back into that path.
        int itemType = ((RtmIndexPath) i.first).type;
        String listId = (String)i.second;

        // The first and default lists, compared ignoring case, are looked up as type 7.
        if (listId.equalsIgnoreCase(app.getFirstListId()) || listId.equalsIgnoreCase(app.getDefaultListId())) {
            itemType = 7;
        }

        if (itemType == 1) {
            // only check one section
            int sectionIdx = ((RtmIndexPath) i.first).section;
            BaseDataSource ds = (BaseDataSource) activeSections.get(sectionIdx);
            if (ds != null) {
                ret = ds.hasItemFor(i);
                ((RtmIndexPath) i.first).section = sectionIdx;
            }

        } else {

            // go through sections first, then get id
            for (int idx = 0; idx < activeSections.size(); idx++) {
                BaseDataSource ds = (BaseDataSource) activeSections.get(idx);
                // A section is searched only when its displayMode equals the type, except that
                // type 2 also searches displayMode 5, so a plain-list path reaches the smart lists
                // section too.
                if (ds.displayMode != itemType &&
                    !(itemType == 2 && ds.displayMode == 5)) { continue; }

                if (ds.hasItemFor(i)) {
                    ret = true;
                    ((RtmIndexPath) i.first).section = idx;
                    break;
                }
            }
        }

        // if we didn't find one, look in lists
        if (!ret && EventBus.getListsSection().hasItemFor(i)) {
            ret = true;
            ((RtmIndexPath) i.first).section = 1;
        }

        return ret;
    }

    public final Object resolveData(ValuePair i) {
        Object ret = null;

        if (i == null) return ret;

        // Unlike hasItemFor, type 2 here matches only displayMode 2, and there is no fallback to
        // the lists section; null means no section had the key.
        if (((RtmIndexPath) i.first).type == 1) {
            BaseDataSource ds = (BaseDataSource) activeSections.get(((RtmIndexPath) i.first).section);
            ret = ds.findItemByKey(i);

        } else {
            // go through sections first, then get id
            for (int idx = 0; idx < activeSections.size(); idx++) {
                BaseDataSource ds = (BaseDataSource) activeSections.get(idx);
                if (ds.displayMode != ((RtmIndexPath) i.first).type) continue;
                ret = ds.findItemByKey(i);
                if (ret != null) {
                    ((RtmIndexPath) i.first).section = idx;
                    break;
                }
            }
        }

        return ret;
    }

    public final DataSourceItem getRowAt(int i) {
        if (i >= 0 && i < rows.size())
            return (DataSourceItem) rows.get(i);
        else
            return null;
    }

    @Override public final int getRowCount() {
        return rows.size();
    }

    public final int positionOf(RtmIndexPath path) {
        // Starts at 1 for the path's own section header. With sections 0 and 1 holding 3 and 4
        // rows, section 2 row 0 gives 1 + 4 + 5 + 0 = 10, the first row after header 9.
        int pos = 1;

        for (int i = 0; i < path.section; i++) {
            pos += 1; // header
            BaseDataSource ds = (BaseDataSource) activeSections.get(i);
            pos += ds.getRowCount();
        }
        return pos + path.row;
    }

    @Override public final boolean isExpanded(RtmIndexPath idx) {
        // A null path counts as not expanded.
        return idx != null && ((BaseDataSource) activeSections.get(idx.section)).isExpanded(idx);
    }

    @Override public final void onItemSelected(final RtmIndexPath idx) {
        // Every active section is cleared first so that only the target section keeps a selection.
        for (Object section : activeSections) {
            ((BaseDataSource) section).onItemSelected(null);
        }

        selectedItem = idx;
        if (selectedItem != null) {
            BaseDataSource ds = (BaseDataSource) activeSections.get(idx.section);
            ds.onItemSelected(idx);
        }
    }

    @Override public final SidebarItem createItemInfoAt(RtmIndexPath idx) {
        return ((BaseDataSource) activeSections.get(idx.section)).createItemInfoAt(idx);
    }

    @Override public final Intent createEditIntent(RtmIndexPath idx, Context context) {
        return ((BaseDataSource) activeSections.get(idx.section)).createEditIntent(idx, context);
    }

    @Override public final void loadHeaderState() {
        for (Object section : activeSections) {
            ((BaseDataSource) section).loadHeaderState();
        }
    }

    // abstract overrides

    @Override public final int getItemCount() {
        return rows.size() + 1; // for the blank space at the end
    }

    @Override public final int getItemViewType(int position) {
        // The last position is the padding item, which has no entry in rows.
        if (position == getItemCount() - 1) return 2; // bottom padding
        DataSourceItem item = getRowAt(position);
        return item != null ? item.type : 0;
    }

    @Override public final long getItemId(int position) {
        if (position == getItemCount() - 1) return Integer.MAX_VALUE;

        long id;
        DataSourceItem i = getRowAt(position);
        int t = i.type;
        BaseDataSource ds = i.dataSource;

        // Headers combine savedPosition shifted by 12 with type 1 shifted by 8, so savedPosition 2
        // gives 8192 | 256 = 8448. Rows put positionInDS in the low bits, so section 2 row 5 gives
        // 8197. Header and row ids stay apart while positionInDS is below 256.
        if (t != 0) {
            id = (ds.savedPosition << 12) | (t << 8);
        } else {
            id = (t << 8) | (ds.savedPosition << 12) | i.positionInDS;
        }
        return id;
    }

    @Override public final ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context c = parent.getContext();
        // Type 1 is a section header with an add button, type 2 the empty padding view, and
        // anything else a list row cell. Headers and rows share changeListener for clicks.
        if (viewType == 1) {
            AddItemRow row = new AddItemRow(c);
            row.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayDimens.taskCellInset
            ));
            row.setOnClickListener(changeListener);
            return new ItemHolder(row);

        } else if (viewType == 2) {
            View row = new View(c);
            return new ItemHolder(row);

        } else {
            TaskListRowCell row = obtainRowView(-1, null, parent);
            row.setOnClickListener(changeListener);
            return new ItemHolder(row);
        }
    }

    @Override public final void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        this.bindViewHolder((ItemHolder) h, position);
    }

    @Override public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // When a selection exists, an attached list row at any other position gets
        // applyHeaderBackground with the key "null" instead of its own id.
        if (holder.getItemViewType() == 0 &&
            selectedItem != null && holder.getPosition() != positionOf(selectedItem)) {

            applyHeaderBackground((TaskListRowCell) holder.itemView, "null");
        }
    }

    @Override public final void bindViewHolder(ItemHolder h, int position) {
        DataSourceItem i = getRowAt(position);
        if (i != null) {
            int t = i.type;
            BaseDataSource ds = i.dataSource;
            // Headers are set up from the section's own fields, and the add button is tagged with
            // savedPosition, the section's index in activeSections.
            if (t == 1) {
                AddItemRow row = (AddItemRow) h.rootView;
                row.setPreferenceKey(ds.getHeaderPrefKey());
                row.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayDimens.headerTextSize);
                row.updateLayout();
                row.setText(RTMApplication.instance.getString(ds.titleRes).toUpperCase());
                row.setExpanded(ds.headerOpen);
                row.setAddButtonVisible(ds.showAddButton);
                View addButton = row.addButton;
                addButton.setOnClickListener(ds.addClickListener);
                addButton.setTag(ds.savedPosition);
                row.setBackgroundDrawable(null);
            } else {
                // List rows are bound by their section, given the adapter position and the row's
                // index inside that section.
                ds.bindHeader(position, i.positionInDS, h.rootView);
            }
        } else if (h.getItemViewType() == 2) {
            h.itemView.setMinimumHeight(RTMWindowInsetsLayout.getWindowInsets().top);
            h.itemView.setBackgroundColor(ThemeManager.colorFor(ThemeColor.filterBackground));
        }
    }

    @Override public final void initTheme(SharedExecutors registrar) {
        // saveState handles these names: a favourites change refreshes everything, and a reload
        // with no bundle forces a rebuild.
        registrar.addObserver(this, "AppListViewReload");
        registrar.addObserver(this, "AppTimeChange");
        registrar.addObserver(this, "AppLocaleChanged");
        registrar.addObserver(this, "AppFavoritesChanged");
    }

    @Override public final void saveState(final Bundle b, final String eventName) {
        if (eventName.equals("AppFavoritesChanged")) {
            refresh();
            return;
        }
        Bundle evt = null;
        // Each section handles the event. The first non-null result is kept, except that a later
        // result with changeType 1 replaces an earlier one with changeType 5.
        for (Object section : sections) {
            Bundle ret = ((BaseDataSource) section).handleEvent(eventName, b);
            if (ret == null) continue;

            if (evt != null) {
                int oc = evt.getInt("changeType");
                int nc = ret.getInt("changeType");
                if (oc != 5 || nc != 1)
                    continue;
            }
            evt = ret;
        }
        // && binds tighter than ||, so rows are rebuilt when any section reported a change, or on
        // AppListViewReload with a null bundle. Sections are not refreshed on this path.
        if (evt != null || eventName.equals("AppListViewReload") && b == null) {
            rebuildActiveSections();
            rebuildRows();
            this.notifyDataSetChanged();

            if (evt != null) {
                // Only a section-reported change is logged, using the bundle that section
                // returned.
                RTMApplication.logEvent(evt, "AppDataSourceDidChangeData");
            }
        }
    }

}
