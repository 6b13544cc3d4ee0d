/*
 * Shared base for the sort sections: builds a CellListAdapter in mode 2, always reports create as
 * enabled, and lets primary text wrap after the superclass binds a cell.
 */
package app.list;

import android.content.Context;

public abstract class SortSectionAdapter extends CellListAdapter {

    public SortSectionAdapter(Context context) {
        super(context, 2);
    }

    @Override
    public final boolean isCreateEnabled() {
        return true;
    }

    @Override
    public final void bindCellView(EditCellView c, int i) {
        super.bindCellView(c, i);
        // Runs after the superclass bind, so it overrides any single-line setting the superclass
        // applies to the primary text.
        c.getPrimaryTextView().setSingleLine(false);
    }
}
