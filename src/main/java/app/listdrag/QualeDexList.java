/*
 * Plain list with a divider between rows and a fixed selection style. isDragEnabled returns true,
 * which the BaseListView constructor reads to disable pull-to-refresh.
 */
package app.listdrag;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.zenderex.MobileRTM.R;

public class QualeDexList extends BaseListView
{
    public final DividerDecoration divider;

    public QualeDexList(Context context)
    {
        super(context, R.layout.view_recycler_plain);
        layoutManager.setSmoothScrollbarEnabled(true);

        RecyclerView recyclerView = this.recyclerView;
        this.divider = new DividerDecoration(context, R.drawable.rtm_qualedex_divider);
        recyclerView.addItemDecoration(this.divider);
        applySelectionStyle();
    }

    @Override
    public final boolean isDragEnabled()
    {
        return true;
    }

    public void applySelectionStyle()
    {
        int argb = -2500135;
        // Runs from the constructor, before any adapter exists, so the values are only stored
        // until setAdapter passes them on.
        setItemHighlight(R.drawable.aa_editing_qualedex_selection, argb);
    }
}
