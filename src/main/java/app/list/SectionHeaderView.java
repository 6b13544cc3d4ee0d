/*
 * Builds the text view used as a section header, with a fixed text colour, bottom-anchored
 * vertical centring, left and bottom padding, and a size taken as raw pixels from DisplayDimens.
 */
package app.list;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import app.qualedex.DisplayDimens;

public final class SectionHeaderView extends TextView {
    public SectionHeaderView(Context context) {
        super(context);
        setTextColor(-9605774);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.BOTTOM);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) DisplayDimens.taskNameHeight);
        setPadding(DisplayDimens.taskNameMargin, 0, 0, DisplayDimens.paddingTiny);
    }
}
