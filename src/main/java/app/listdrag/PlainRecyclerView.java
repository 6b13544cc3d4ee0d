/*
 * Sets up the shared list base with a plain recycler layout, smooth scrollbars and a selection
 * highlight, and reports dragging as always enabled.
 */
package app.listdrag;

import android.content.Context;

import com.zenderex.MobileRTM.R;

/**
 * A plain RecyclerView based list with smooth scrollbars, an item highlight and dragging enabled.
 */
public final class PlainRecyclerView extends BaseListView {

    public DividerDecoration divider;
    
	// --------------------------------------------------------------------------------------------
	// Construction
	// --------------------------------------------------------------------------------------------

	public PlainRecyclerView(final Context context) {
		super(context, R.layout.view_recycler_plain);

        recyclerView.setSmoothScrollbarEnabled(true);
        // The highlight uses the editing-cell selection drawable together with the ARGB colour
        // 0xFFD9D9D9.
        setItemHighlight(R.drawable.aa_editing_cell_selection, 0xFFD9D9D9);
    }

    // --------------------------------------------------------------------------------------------
	// Overrides
	// --------------------------------------------------------------------------------------------

    @Override
	public final boolean isDragEnabled() {
		// Returning true unconditionally makes every list of this kind draggable for the base
		// class.
		return true;
	}

}
