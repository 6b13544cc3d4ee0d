/*
 * A blank view whose measured height is the scaled 25 plus viewHeight minus
 * ActionBarView.ITEM_WIDTH, keeping the width the parent measured, with a scaled 10 as its minimum
 * height.
 */
package app.vellera;

import android.content.Context;
import android.view.View;

import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;

public final class SpacerView extends View {

    public int viewHeight;

    public SpacerView(Context context) {
        super(context);

        setMinimumHeight(DisplayDimens.scaleIfNotMdpi(10));
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        AppUtils.logDebug("RTMDPI", "on measure padding");

        setMeasuredDimension(getMeasuredWidth(),
                DisplayDimens.scaleIfNotMdpi(25) +
                        viewHeight - ActionBarView.ITEM_WIDTH);
    }

    /**
     * The new height is used at the next measure pass; this setter does not request one.
     */
    public void setViewHeight(int height) {
        viewHeight = height;
    }
}
