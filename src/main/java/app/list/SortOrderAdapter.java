/*
 * Builds a sort-order list from two sources: a BasicSortAdapter, then an AdvancedSortAdapter kept
 * in sortSection, whose options are filled in the constructor. The constructor replaces the
 * inherited adapters list, wires listeners and then calls loadItems. loadItems flattens each
 * source into ListItem rows: a type-1 create row, then type-2 rows for its items, and after all
 * sources the type-4 header rows. View creation and binding send type-1 and type-4 rows to a
 * source instead of the composite's default path.
 */
package app.list;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.listdrag.ItemHolder;
import app.model.TitledRow;
import app.tasks.sort.SortConstants;
import app.tasks.sort.SortSetting;

import com.zenderex.MobileRTM.R;

import java.util.ArrayList;

public final class SortOrderAdapter extends CompositeSortAdapter {
    public AdvancedSortAdapter sortSection = null;
    
    @Override
    public final void loadItems() {
        items.clear();
        int index = 0;
        for (CellListAdapter source : adapters) {
        	if (source.isCreateEnabled()) {
        		items.add(new ListItem(this, source, 1, index));
	        }
            if (source.getItemCount() > 0) {
            	for (int i = 0; i < source.getItemCount(); i++) {
            		items.add(new ListItem(this, source, 2, i));
		        }
            }
	        // This sets index to items.size(), so the next source's create row records how many
	        // rows come before it; if the first source adds a create row and two items, the second
	        // source gets index 3.
	        index += items.size() - index;
        }
        // Header rows go after every source's rows, one per getHeaderCount, each with position 0.
        for (CellListAdapter source : adapters) {
	        for (int i = 0; i < source.getHeaderCount(); i++) {
	        	items.add(new ListItem(this, source, 4, 0));
	        }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindViewHolder((ItemHolder) viewHolder, i);
    }

    @Override
    public final ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create rows and header rows are both inflated by sortSection, whichever source they came
        // from.
        if (viewType == 4 || viewType == 1) {
            return sortSection.onCreateViewHolder(parent, viewType);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public final void bindViewHolder(ItemHolder viewHolder, int i) {
        ListItem listItem = getItem2(i);
        // Since && binds tighter than ||, a type-1 row is delegated to its own source whatever it
        // is, while a type-4 row is delegated only when it belongs to sortSection.
        if (listItem != null && listItem.source == sortSection && listItem.type == 4 || listItem.type == 1) {
            listItem.source.bindViewHolder(viewHolder, i);
        } else {
            super.bindViewHolder(viewHolder, i);
        }
    }

    public SortOrderAdapter(Context context, String key) {
        super(context, 2);
        titleResId = R.string.LISTS_SORT_ORDER;
        AdvancedSortAdapter sortAdapter = new AdvancedSortAdapter(context);
        sortSection = sortAdapter;
        sortSection.title = key;
        // The list is emptied first so only the options added below appear; when isPro is false
        // the section stays empty.
        sortAdapter.baseItems.clear();
        ArrayList<SortSetting> options = SortConstants.comparator.getSortedLists();
        if (sortAdapter.isPro) {
            for (SortSetting option : options) {
	            // A deleted option is shown only when its id equals the key passed in, so a
	            // current deleted choice still appears.
	            boolean hidden = option.dateDeleted != null;
	            if (!hidden || option.id.equals(sortAdapter.title)) {
	                sortAdapter.baseItems.add(new TitledRow(option.toString(), option.id));
	            }
            }
        }
        ArrayList<CellListAdapter> sources = new ArrayList<>();
	    sources.add(new BasicSortAdapter(context));
	    sources.add(sortSection);
	    // The list is replaced in place, so anything holding this.adapters sees the new sources.
	    this.adapters.clear();
	    this.adapters.addAll(sources);
	    propagateListeners();
	    loadItems();
    }
}
