/*
 * Spinner whose minimum width of 104 units, scaled by DisplayDimens, is applied once in the
 * constructor.
 */
package app.ui;

import android.content.Context;

import app.qualedex.DisplayDimens;

public final class MinWidthView extends RTMSpinner
{

    public MinWidthView(Context context)
    {
        super(context);
        setMinimumWidth(getMinWidth());
    }

    public int getMinWidth()
    {
        return DisplayDimens.scaleIfNotMdpi(104);
    }
}
