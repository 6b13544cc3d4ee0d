/*
 * Builds a header cell showing its label in upper case, centred (gravity 17), in a fixed colour,
 * at 14sp (unit 1 is COMPLEX_UNIT_SP), with `dp5` side padding and a selection background. A null
 * label leaves the text empty.
 */
package app.overlay;

import android.content.Context;
import android.widget.TextView;

import app.qualedex.DisplayDimens;
import com.zenderex.MobileRTM.R;

public final class GridHeaderCell extends TextView {
    public GridHeaderCell(Context context, String str) {
        super(context);
        if (str != null) {
            setText(str.toUpperCase());
        }
        setBackgroundResource(R.drawable.aa_editing_cell_selection);
        setGravity(17);
        setPadding(DisplayDimens.dp5, 0, DisplayDimens.dp5, 0);
        setTextColor(-16752449);
        setTextSize(1, 14.0f);
    }
}
