/*
 * Shows smart add suggestions in a recycler view backed by one composite adapter, created on the
 * first setItems call and reused afterwards. setItems flattens one or two source adapters into
 * rows: per non-empty source an optional header row and its item rows, then one separator and
 * action rows taken from each source's headers. Clicks on action rows go to the parent bar's
 * delegate. Other rows are inserted into the parent bar through a runnable posted shortly after
 * the click.
 */
package app.vellera;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.zenderex.MobileRTM.Views.Layout.RTMFrameLayout;

import app.list.CellListAdapter;
import app.list.CombinedListAdapter;
import app.list.CompositeSortAdapter;
import app.list.ListItem;
import app.list.SortOrderAdapter;
import app.listdrag.BaseListView;
import app.listdrag.ItemEventListener;
import app.listdrag.QualeDexList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/*
 * Suggestion list for smart add
 */

public final class SuggestionList extends RTMFrameLayout implements ItemEventListener {
	public QualeDexList recycler;

	public CompositeSortAdapter adapter;

	/**
	 * Weak so the list does not keep its bar alive; setParentBar must have been called, with the
	 * bar and its delegate still alive, before rows are clicked.
	 */
	public WeakReference<QualeDexView> parentBar;

	public SuggestionList(Context context) {
		super(context);

		recycler = null;
		adapter = null;
		parentBar = null;

		setBackgroundColor(0x00000000);
	}

	/*
	 * Events
	 */
	@Override
	public final void onItemClick(final BaseListView l, final RecyclerView.ViewHolder holder) {
		int pos = holder.getPosition();
		ListItem item = this.adapter.getItem2(pos);
		// Rows not backed by an item map to -1.
		int index = item != null ? item.position : -1;

		int type = this.adapter.getItemViewType(pos);

		// Type 4 is the action row built in setItems; 1, 2 and 3 are the header, item and
		// separator rows.
		if (type == 4) {
			// action rows are passed to the delegate
			QualeDexListener del = this.parentBar.get().delegate.get();
			del.onItemClicked(index, null);
		}
		else {
			// insert suggestion
			String customText = this.adapter.getLabel(pos);
			String adapterTag = this.adapter.getSortKey(pos);

			// delay insert by a tick to animate
            Runnable delayedInsert = new PendingSuggestionClick(this, customText, pos, index, adapterTag);
            // The runnable carries the row position, item index and sort key, and looks the bar up
            // again when it runs, so an insert after the bar is gone does nothing.
            postDelayed(delayedInsert, 20);
		}
	}

	@Override
	public final void onItemLongClick(BaseListView l, RecyclerView.ViewHolder holder) {
		int pos = holder.getPosition();
		ListItem item = this.adapter.getItem2(pos);
		int index = item != null ? item.position : -1;

		// Only rows with cell extras react to a long press, and they pass those extras on where a
		// plain action click passes null.
		Bundle extra = this.adapter.getCellExtras(pos);
		if (extra != null) {
			QualeDexListener del = this.parentBar.get().delegate.get();
			del.onItemClicked(index, extra);
		}
	}

	/*
	 * Properties
	 */

	public void setParentBar(QualeDexView parentBar) {
		this.parentBar = new WeakReference<QualeDexView>(parentBar);
	}

	public final void setItems(CellListAdapter combinedAdapter) {
		// detect empty adapter, hide autocomplete
		setVisibility(combinedAdapter == null ? GONE : VISIBLE);

		// create recyclerview
		if (this.recycler == null) {
			// The recycler, adapter and listener wiring happen once; later calls only replace the
			// adapter's sources and rows.
			this.recycler = new QualeDexList(this.getContext());

			this.adapter = new CompositeSortAdapter(getContext(), 3);

			this.recycler.setAdapter(this.adapter);
			this.recycler.itemListener = this;

			this.recycler.setListBackground(0);

			addView(this.recycler.container, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}

		// collect source adapters, unpacking a combined adapter
		CompositeSortAdapter sortAdapter = this.adapter;
		// A combined adapter contributes its primary part and then its secondary part, skipping
		// null ones; null input leaves no sources and no rows.
		ArrayList sources = new ArrayList<>();
		if (combinedAdapter instanceof CombinedListAdapter) {
			CombinedListAdapter combined = (CombinedListAdapter) combinedAdapter;
			CellListAdapter primary = combined.qualeDexAdapter;
			if (primary != null) {
				sources.add(primary);
			}
			CellListAdapter secondary = combined.secondAdapter;
			if (secondary != null) {
				sources.add(secondary);
			}
		}
		else if (combinedAdapter != null) {
			sources.add(combinedAdapter);
		}

		ArrayList adapters = sortAdapter.adapters;
		adapters.clear();
		adapters.addAll(sources);
		// Runs after the sources are replaced, so it acts on the new set.
		sortAdapter.propagateListeners();

		// rebuild rows: optional header, then items of each source
		ArrayList rows = sortAdapter.items;
		rows.clear();
		int offset = 0;
		for (CellListAdapter source : (ArrayList<CellListAdapter>) sortAdapter.adapters) {
			// Empty sources add no rows, not even a header.
			if (source.getItemCount() > 0) {
				if (source.isCreateEnabled()) {
					// The header row records the row offset where this source's block starts; item
					// rows use their index inside the source.
					rows.add(new ListItem(sortAdapter, source, 1, offset));
				}
				for (int f = 0; f < source.getItemCount(); f++) {
					rows.add(new ListItem(sortAdapter, source, 2, f));
				}
				// Same as offset = rows.size(). Example: source A with a header and 3 items fills
				// rows 0..3 and sets offset to 4, so B's header records 4.
				offset += rows.size() - offset;
			}
		}

		// action rows follow, with a single separator before them
		boolean separatorAdded = false;
		int actionIndex = 0;
		for (CellListAdapter source : (ArrayList<CellListAdapter>) sortAdapter.adapters) {
			for (int f = 0; f < source.getHeaderCount(); f++) {
				// The separator is added at most once, before the first action row of any source,
				// so with no headers at all there is no separator.
				if (!separatorAdded && !(sortAdapter instanceof SortOrderAdapter)) {
					rows.add(new ListItem(sortAdapter, source, 3, 0));
					separatorAdded = true;
				}
				rows.add(new ListItem(sortAdapter, source, 4, actionIndex));
				// Action rows are numbered across all sources: sources with 2 and 1 headers give
				// 0, 1, 2.
				actionIndex++;
			}
		}
		this.adapter.notifyDataSetChanged();

		// Each rebuild returns the list to the top.
		this.recycler.scrollToPosition(0, 0, false);
	}
}
