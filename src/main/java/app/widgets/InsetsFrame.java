/*
 * A frame whose measured height grows by the top window inset, with its background filled from a
 * theme colour. By default the inset comes from RTMWindowInsetsLayout.getWindowInsets(). When
 * useLocalInsets is set and localInsets is non-null, the local value is used instead. The second
 * constructor pins its child to the bottom, so the added height shows above it.
 */
package app.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.zenderex.MobileRTM.Views.Layout.RTMWindowInsetsLayout;

import display.LocalWindowInsets;
import app.rtm.ThemeColor;
import app.theme2.ThemeManager;

/**
 * Frame whose height is extended by the top window inset.
 */
public final class InsetsFrame extends FrameLayout {

    /** Width taken from the child's layout params */
    public int childWidth = 0;
    public boolean useLocalInsets = false;
    public LocalWindowInsets localInsets = null;

    public ThemeColor element;

    public void setLocalInsets(final LocalWindowInsets inssets) {

        localInsets = inssets;
    }

    public int getChildWidth() { return childWidth; }

    public void setUseLocalInsets(boolean uuse) {
        useLocalInsets = uuse;
    }

    /**
     * Only stores the colour; the background changes on the next applyBackground call.
     */
    public void setMimmickElement(ThemeColor element) {
        this.element = element;
    }


    public InsetsFrame(Context context, ThemeColor element) {
        super(context);
        this.element = element;
        applyBackground();
    }

    public InsetsFrame(Context context, final View child, final android.widget.FrameLayout.LayoutParams layoutParams, ThemeColor element) {
        super(context);
        this.element = element;
        layoutParams.gravity = Gravity.BOTTOM;
        addView(child, layoutParams);
        // Records the requested width, which may be a match-parent or wrap-content constant rather
        // than pixels.
        childWidth = layoutParams.width;

        applyBackground();
    }

    public final void applyBackground() {
        setBackgroundColor(ThemeManager.colorFor(element));
    }

    @Override
    public final void onMeasure(int i, int j)
    {
        super.onMeasure(i, j);
        int i1 = getMeasuredWidth();
        LocalWindowInsets localWindowInsets = RTMWindowInsetsLayout.getWindowInsets();
        if(useLocalInsets && localInsets != null) {
            localWindowInsets = localInsets;
        }
        // Example: children measured at 56 high plus a top inset of 24 give 80, which resolveSize
        // then limits to what the parent's spec allows.
        int k = localWindowInsets.top + getMeasuredHeight();
        setMeasuredDimension(resolveSize(i1, i), resolveSize(k, j));
    }
}
