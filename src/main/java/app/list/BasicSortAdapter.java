/*
 * Supplies the fixed basic section of the sort picker. The constructor replaces baseItems with
 * four rows whose values are the strings "1" to "4", each titled from a string resource. Header
 * rows of view type 1 get the section title with the badge image always hidden, and every other
 * row is bound as an EditCellView through SortSectionAdapter's bindCellView, which lets the text
 * wrap.
 */
package app.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zenderex.MobileRTM.R;

import app.listdrag.ItemHolder;
import app.ui.SectionHeaderView;
import app.model.TitledRow;

public final class BasicSortAdapter extends SortSectionAdapter {

    public BasicSortAdapter(Context context) {
        super(context);

        titleResId = R.string.GENERAL_BASIC;


        // Cleared first so the list holds exactly these four rows, whatever the superclass
        // constructor put there.
        this.baseItems.clear();
        this.baseItems.add(new TitledRow(context.getString(R.string.TASKS_TASK_NAME), "1"));
        this.baseItems.add(new TitledRow(context.getString(R.string.TASKS_PRIORITY), "2"));
        this.baseItems.add(new TitledRow(context.getString(R.string.TASKS_DUE_DATE), "3"));
        this.baseItems.add(new TitledRow(context.getString(R.string.TASKS_DRAG_DROP), "4"));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindViewHolder((ItemHolder) holder, i);
    }

    @Override
    public final void bindViewHolder(ItemHolder holder, int i) {
        if (holder.getItemViewType() == 1) {
            View headerView = holder.itemView;
            if (headerView instanceof LinearLayout) {
                LinearLayout l = (LinearLayout) headerView;
                ((SectionHeaderView) l.getChildAt(0)).setText(titleResId);
                ImageView view = ((ImageView) l.getChildAt(1));
                // This section never shows the pro badge, unlike the advanced one.
                view.setVisibility(View.GONE);
            } else {
                ((SectionHeaderView) headerView).setText(titleResId);
            }
        } else {
            bindCellView((EditCellView) holder.itemView, i);
        }
    }
}
