/*
 * Holds one DualTextView and publishes the density-scaled baselines and inset that the view reads
 * when drawing.
 */
package app.taskcell;

import android.content.Context;
import android.widget.AbsListView;

import app.qualedex.DisplayDimens;

public final class DualTextCell extends PositionedViewGroup {
    public DualTextView dualTextView;
    public static int primaryY = 32;
    public static int secondaryY = 51;
    public static int textStartInset = 10;
    static {
        // Scaled once per process: at a density of 2 the primary baseline becomes 64 plus
        // densityBias, truncated to int.
        if (DisplayDimens.isNotMdpi) {
            primaryY = (int) (32F * DisplayDimens.screenDensity + DisplayDimens.densityBias);
            secondaryY = (int) (51F * DisplayDimens.screenDensity + DisplayDimens.densityBias);
            textStartInset = (int) (10F * DisplayDimens.screenDensity + DisplayDimens.densityBias);
        }
    }

    public DualTextCell(Context context) {
        super(context);
        dualTextView = null;

        dualTextView = new DualTextView(context);
        addView(dualTextView);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only when the frame changes does the child get the cell's height and the cell's width
        // minus 10 pixels.
        if (changed) {
            dualTextView.setLayoutParams(new AbsListView.LayoutParams(r - l - 10, b - t));
        }
    }
}
