/*
 * Supplies the advanced section of the sort picker: a header row that can show a pro badge, a
 * ProUpsellView row of view type 4, and the section's sort cells. The constructor copies the
 * application's logged-in flag into isPro, and getHeaderCount and bindViewHolder both combine that
 * flag with the size of baseItems to decide what is shown. onCreateViewHolder builds the views for
 * types 4 and 1 and leaves every other type to the superclass. onBindViewHolder only casts and
 * forwards to bindViewHolder, which fills the matching view or passes cells to bindCellView.
 */
package app.list;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.listdrag.ItemHolder;
import app.ui.SectionHeaderView;
import app.qualedex.DisplayDimens;
import app.ui3.ProUpsellView;

public final class AdvancedSortAdapter extends SortSectionAdapter {
    /**
     * Read on every bind, so a change made between binds shows up the next time a row is bound.
     */
    public boolean isPro = false;
    public String title;

    public AdvancedSortAdapter(Context context) {
        super(context);

        // Taken once at construction; nothing in this class refreshes it afterwards.
        isPro = RTMApplication.isLoggedIn;

        titleResId = R.string.GENERAL_ADVANCED;
    }

    @Override
    public final int getHeaderCount() {
        // Example: a pro user with three sorts gets 0, while a pro user with none, or any user who
        // is not pro, gets 1.
        if (isPro && this.baseItems.size() != 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public final void bindViewHolder(ItemHolder holder, int i) {
        if (holder.getItemViewType() == 4) {
            ProUpsellView v = (ProUpsellView) holder.itemView;
            int resId = R.string.ACCOUNT_UPGRADE_FOR_ADVANCED_SORT;
            // Only a pro user with no sorts gets the empty-list text, and its background is
            // cleared to colour 0 (fully transparent); everyone else keeps the upgrade text.
            if (this.baseItems.size() == 0 && isPro) {
                resId = R.string.SORTS_NO_ADVANCED_SORTS;
                v.setBackgroundColor(0);
            }
            ProUpsellView.setFormattedText(v, resId, this.context);
        } else if (holder.getItemViewType() == 1) {
            ImageView view;

            View headerView = holder.itemView;
            // Headers made by onCreateViewHolder below are LinearLayouts holding the
            // SectionHeaderView at index 0 and the badge ImageView at index 1; a plain
            // SectionHeaderView takes the else branch.
            if (headerView instanceof LinearLayout) {
                LinearLayout l = (LinearLayout) headerView;
                ((SectionHeaderView) l.getChildAt(0)).setText(titleResId);
                view = ((ImageView) l.getChildAt(1));
                // The badge appears only for users who are not pro.
                if (isPro) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                ((SectionHeaderView) headerView).setText(titleResId);
            }
        } else {
            bindCellView((EditCellView) holder.itemView, i);
        }
    }

    @Override
    public final ItemHolder onCreateViewHolder(ViewGroup parent, int i) {
        Context context = parent.getContext();
        if (i == 4) {
            ProUpsellView view = new ProUpsellView(context, 0, DisplayDimens.taskNameMargin);
            view.setDrawBottomDivider(false);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row fills the width and wraps
            // its content height.
            view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            return new ItemHolder(view);
        } else if (i == 1) {
            LinearLayout l = new LinearLayout(context);
            l.setOrientation(LinearLayout.HORIZONTAL);
            l.setLayoutParams(new RecyclerView.LayoutParams(-1, CellListAdapter.DEFAULT_ROW_HEIGHT));
            l.setGravity(Gravity.CENTER_VERTICAL|Gravity.BOTTOM);
            SectionHeaderView view1 = new SectionHeaderView(context);
            view1.setLayoutParams(new RecyclerView.LayoutParams(-2, -1));
            ImageView view2 = new ImageView(context);
            view2.setImageResource(R.drawable.ic_pro_thin);
            view2.setPadding(DisplayDimens.dp5, 0, 0, DisplayDimens.paddingTiny);
            // Starts hidden; bindViewHolder sets visibility on every bind, so a recycled header
            // always shows the current state.
            view2.setVisibility(View.GONE);
            l.addView(view1);
            l.addView(view2);
            return new ItemHolder(l);
        } else {
            return super.onCreateViewHolder(parent, i);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindViewHolder((ItemHolder) holder, i);
    }
}
