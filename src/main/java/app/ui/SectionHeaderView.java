/*
 * Themed section header label with a fixed pixel text size, text placed at the bottom start and an
 * icon-wide left inset; its text color is reread from the theme each time updateColors runs.
 */
package app.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import app.rtm.ThemeColor;
import app.qualedex.DisplayDimens;
import app.widgets.Formattable;
import app.theme2.ThemeManager;

public final class SectionHeaderView extends TextView implements Formattable
{
    public SectionHeaderView(Context context)
    {
        super(context);
        // Pixel units, so the scaled value is applied as it is.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayDimens.scaleIfNotMdpi(14));
        setGravity(Gravity.BOTTOM | Gravity.START);
        setPadding(DisplayDimens.actionIconSize,
                DisplayDimens.dp10 * 2, 0, DisplayDimens.dp2);
        updateColors();
    }

    @Override
    public final void updateColors()
    {
        setTextColor(ThemeManager.colorFor(ThemeColor.settingsHeaderTextColor));
    }
}
