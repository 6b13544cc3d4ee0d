/*
 * Editing-cell variant of QualeDexList whose applySelectionStyle passes the editing-cell selection
 * drawable and a fixed color to setItemHighlight.
 */
package app.overlay;

import android.content.Context;

import com.zenderex.MobileRTM.R;

import app.listdrag.QualeDexList;

public final class EditingCellSelectionView extends QualeDexList {
    public EditingCellSelectionView(Context context) {
        super(context);
    }

    @Override
    public final void applySelectionStyle() {
        setItemHighlight(R.drawable.aa_editing_cell_selection, -2500135);
    }
}
