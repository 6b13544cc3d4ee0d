/*
 * Joins several CellListAdapter sections into one RecyclerView list. Each position in items maps
 * to a ListItem that names its source adapter, its view type and its position inside that source.
 * The lookup methods resolve a position through getItem2 and then delegate to the source at the
 * inner position. This class reads items and adapters but never adds to them. propagateListeners,
 * run from onAttachedToList, copies this adapter's listeners and offsets onto every child.
 */
package app.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.listdrag.ItemHolder;
import app.ui.SectionHeaderView;
import app.model.ItemBase;
import app.rtm.ThemeColor;
import app.theme2.ThemeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CompositeSortAdapter extends CellListAdapter {

    /**
     * Child sections, visited in list order by setSelectedItem, findItemById and
     * propagateListeners; in findItemById the first child that returns a non-null item wins.
     */
    public final ArrayList<CellListAdapter> adapters;
    /**
     * Raw list whose entries getItem2 casts to ListItem, so any other element type throws
     * ClassCastException on access.
     */
    public final ArrayList items;

    public CompositeSortAdapter(Context context, int mode) {
        super(context, mode);
        this.items = new ArrayList();
        this.adapters = new ArrayList<>(2);
    }

    @Override
    public final String getSortKey(int i) {
        ListItem li = getItem2(i);
        if (li != null) {
            return li.source.getSortKey(li.position);
        }
        return null;
    }

    @Override
    public final String getLabel(int i) {
        ListItem li = getItem2(i);
        if (li != null) {
            return li.source.getLabel(li.position);
        }
        return null;
    }

    @Override
    public final ItemBase getItem(int position) {
        ListItem li = getItem2(position);
        if (li != null) {
            return li.source.getItem(li.position);
        }
        return null;
    }

    /**
     * Central bounds check: a position below 0 or at least items.size() yields null. Each
     * delegating getter then returns null, isItemEnabled returns false and getItemViewType returns
     * 2. Example: with 5 entries, positions 0 to 4 resolve and 5 gives null.
     */
    public final ListItem getItem2(int position) {
        if (position < 0 || position >= this.items.size()) {
            return null;
        }
        return (ListItem) this.items.get(position);
    }

    @Override
    public final void setSelectedItem(ItemBase item) {
        Iterator it = this.adapters.iterator();
        while (it.hasNext()) {
            ((CellListAdapter) it.next()).setSelectedItem(item);
        }
    }

    public final void propagateListeners() {
        Iterator it = this.adapters.iterator();
        while (it.hasNext()) {
            CellListAdapter l = (CellListAdapter) it.next();
            // Copied by reference at call time; later changes to this adapter's fields reach the
            // children only if this runs again.
            l.changeListener = this.changeListener;
            l.longClickListener = this.longClickListener;
            l.topOffset = this.topOffset;
            l.bottomOffset = this.bottomOffset;
        }
    }

    @Override
    public final void onAttachedToList() {
        propagateListeners();
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final Bundle getCellExtras(int position) {
        ListItem li = getItem2(position);
        if (li != null) {
            return li.source.getCellExtras(li.position);
        }
        return null;
    }

    @Override
    public final Object getItemAt(int position) {
        ListItem li = getItem2(position);
        if (li != null) {
            return li.source.getItemAt(li.position);
        }
        return null;
    }

    @Override
    public final ItemBase findItemById(String itemId) {
        Iterator it = this.adapters.iterator();
        while (it.hasNext()) {
            ItemBase item = ((CellListAdapter) it.next()).findItemById(itemId);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    @Override
    public final boolean isItemEnabled(int position) {
        ListItem li = getItem2(position);
        if (li == null) {
            return false;
        }
        // Only create rows (4) and plain cells (2) can be enabled, and even then the source
        // decides; headers of type 1 or 3 and any other type return false.
        switch (li.type) {
            case 2:
            case 4:
                return li.source.isItemEnabled(li.position);
            default:
                return false;
        }
    }

    @Override
    public final int getItemViewType(int position) {
        ListItem li = getItem2(position);
        if (li != null) {
            return li.type;
        }
        // Unknown positions fall back to type 2, which onCreateViewHolder hands to the superclass.
        return 2;
    }

    @Override
    public void bindViewHolder(ItemHolder holder, int position) {
        int type = holder.getItemViewType();
        ListItem li = getItem2(position);
        // li is dereferenced for types 1, 4 and the default branch, so the position must lie
        // within items; only type 3 works without it.
        if (type == 1) {
            ((SectionHeaderView) holder.itemView).setText(li.source.titleResId);
        } else if (type == 3) {
            ((SectionHeaderView) holder.itemView).setText("");
        } else if (type == 4) {
            EditCellView v = (EditCellView) holder.itemView;
            CellListAdapter source = li.source;
            HashMap newInfo = source.getNewItemInfo();
            // The map must hold "iconResource" as an Integer, because unboxing a missing entry
            // into int throws NullPointerException.
            if (newInfo != null) {
                String newIconName = (String) newInfo.get("iconName");
                int newIconRes = (Integer) newInfo.get("iconResource");
                String newTitle = (String) newInfo.get("title");
                Context context = source.context;
                // The icon is decoded again on every bind and then tinted with the theme's cell
                // icon tint.
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), newIconRes);
                BitmapDrawable newIcon = new BitmapDrawable(context.getResources(), icon);
                v.setPrimaryText(newTitle);
                v.setIconDrawableTinted(newIcon, ThemeManager.colorFor(ThemeColor.qualeDexCellIconTint));
                v.setBackground(null);
                // The source's topOffset is used as a background resource id, the same way
                // onCreateViewHolder uses this adapter's own topOffset.
                v.setBackgroundResource(source.topOffset);
                v.primaryTextView.setTextColor(ThemeManager.colorFor(ThemeColor.editCellTextColor));
                // Returning skips the fallback text, which appears only when the source gives no
                // new-item info.
                return;
            }
            v.setPrimaryText("Create...");
        } else {
            li.source.bindCellView((EditCellView) holder.itemView, li.position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindViewHolder((ItemHolder) holder, i);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int type) {
        Context context = parent.getContext();
        int height = CellListAdapter.DEFAULT_ROW_HEIGHT;
        // Both header types get the same SectionHeaderView at the default row height; they differ
        // only at bind time, where type 3 gets empty text.
        if (type == 1 || type == 3) {
            SectionHeaderView headerView = new SectionHeaderView(context);
            headerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height));
            return new ItemHolder(headerView);
        } else if (type == 4) {
            EditCellView cellView = new EditCellView(context);
            cellView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height));
            // The click listener and background are those current when the holder is made; a later
            // change does not reach holders that already exist.
            cellView.setOnClickListener(this.changeListener);
            cellView.setBackgroundResource(this.topOffset);
            return new ItemHolder(cellView);
        }
        return super.onCreateViewHolder(parent, type);
    }
}
