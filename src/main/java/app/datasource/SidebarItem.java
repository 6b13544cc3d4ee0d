/*
 * Describes one sidebar entry: a search query string plus display flags, with an optional source
 * model object. getFilter parses the query into a TaskFilter once and caches it. refresh rebuilds
 * the query from the source's filter string and clears that cache, so the next getFilter parses
 * again. contextKey, which getSortKey also returns, identifies the entry by its context and source
 * id.
 */
package app.datasource;

import app.filter.SearchQuery;
import app.model.FixedContext;
import app.model.ItemBase;

import app.filter.BaseFilter;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import java.util.ArrayList;

import search.TaskFilter;

public class SidebarItem {
    public String id;
    public String query;
    public String label;
    public ItemBase source;
    public String context = null;
    public boolean visible = true;
    public boolean collapsed = false;
    public boolean pinned = false;
    public boolean dated = false;
    public int dayIndex = -1;
    public boolean special = false;
    public String lastKey;
    public String queryTemplate;
    public BaseFilter filterCache;

    public boolean isVisible() {
        return visible;
    }

    /**
     * Returns true only when the query changed, which needs a source, a lastKey and a filter
     * string that differs from lastKey. Template locationId:"%s" with key 42 gives
     * locationId:"42"; without a template, the filter string itself becomes the query.
     */
    public boolean refresh() {
        ItemBase base = this.source;
        if (base == null) return false;
        String key = base.getFilterString();
        String lastKey = this.lastKey;
        if (lastKey == null || key == null || lastKey.equals(key)) return false;
        if (this.queryTemplate != null) {
            this.query = String.format(this.queryTemplate, key);
        } else {
            this.query = key;
        }
        this.lastKey = key;
        this.filterCache = null;
        return true;
    }

    public final void formatDueLabel() {
        // Does nothing unless the item is dated with a non-negative dayIndex. 0 means today and 1
        // tomorrow; higher values index the weekday labels directly, and an index past their end
        // gives an empty label.
        if (!this.dated || this.dayIndex < 0) return;
        String dayName;
        if (this.dayIndex == 0) {
            dayName = RTMApplication.instance.getString(R.string.GENERAL_TODAY);
        } else if (this.dayIndex == 1) {
            dayName = RTMApplication.instance.getString(R.string.GENERAL_TOMORROW);
        } else {
            String[] dayNames = RTMApplication.getWeekdayLabels();
            if (this.dayIndex < 0 || this.dayIndex >= dayNames.length) {
                dayName = "";
            } else {
                dayName = dayNames[this.dayIndex];
            }
        }
        this.label = dayName;
    }

    public String contextKey() {
        if (this.context == null) return "ctx_unknown";
        ItemBase base = this.source;
        if (base == null) return this.context;
        return this.context + "::" + base.getId();
    }

    public BaseFilter getFilter() {
        if (this.filterCache == null && this.query != null) {
            SearchQuery parser = new SearchQuery(this.query);
            this.filterCache = new TaskFilter(RTMApplication.instance.tasksById, (ArrayList) parser.terms, false);
        }
        return this.filterCache;
    }

    /**
     * The key the tasks' manual positions in this item are cached under (task extras), as the
     * task column's comparator caches them: one per list, so lists sharing a sort scheme keep
     * their own positions.
     */
    public final String getSortKey() {
        return contextKey();
    }

    public final String getTitle() {
        // Model-backed entries take the source's title; fixed contexts and entries without a
        // source use label.
        if (this.source != null && !(this.source instanceof FixedContext)) {
            return this.source.getTitle();
        }
        return this.label;
    }
}
