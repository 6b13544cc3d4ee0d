/*
 * Lays out a single popup child next to an anchor view. The owner must set `anchorView`,
 * `parentView` and `listContainer` before layout. Until then, or with any other child count, plain
 * `FrameLayout` placement stands. The anchor location and rectangle are kept in fields and
 * refilled on every layout pass instead of being allocated anew.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.qualedex.DisplayDimens;

public final class AnchoredPopupFrame extends FrameLayout {
    public final Rect anchorRect;
    public final int[] anchorLocation;
    public View anchorView;
    public ViewGroup parentView;
    public LinearLayout listContainer;

    public AnchoredPopupFrame(Context context) {
        super(context);
        this.anchorView = null;
        this.parentView = null;
        this.listContainer = null;
        this.anchorLocation = new int[2];
        this.anchorRect = new Rect();
    }

    // When the anchor lies in the lower right, aligns the child's right edge with the anchor, kept inside the frame.
    @Override
    public final void onLayout(boolean z, int i, int i2, int i3, int i4) {
        super.onLayout(z, i, i2, i3, i4);
        if (getChildCount() == 1 && this.anchorView != null && this.listContainer != null && this.parentView != null) {
            View view = this.anchorView;
            int[] iArr = this.anchorLocation;
            view.getLocationInWindow(iArr);
            int i6 = iArr[0];
            View view2 = this.anchorView;
            Rect rect = this.anchorRect;
            view2.getDrawingRect(rect);
            this.parentView.offsetDescendantRectToMyCoords(this.anchorView, rect);
            int i5 = rect.top;
            int width = this.anchorView.getWidth();
            // `i3` and `i4` are this frame's right and bottom bounds. Only an anchor in the
            // lower-right half on both axes triggers repositioning.
            if (i5 >= i4 / 2 && i6 >= i3 / 2) {
                // Right-aligns the child with the anchor. For example, with the anchor at x 600,
                // width 100 and child width 300, the left edge is 400 and the right edge is 700,
                // matching the anchor's right edge.
                i = (i6 - getChildAt(0).getMeasuredWidth()) + width;
                // Subtracting the list container's top makes the list inside the child, rather
                // than the child's own top, line up with the anchor's top.
                i2 = i5 - this.listContainer.getTop();
                if ((DisplayDimens.dp7 + i) + getChildAt(0).getMeasuredWidth() > i3) {
                    // Shifts left by the overflow. For example, with `i` 500, child width 300 and
                    // right bound 780, it shifts by 20 plus `dp7`, so a `dp7` gap remains at the
                    // right.
                    i -= ((i + DisplayDimens.dp7) + getChildAt(0).getMeasuredWidth()) - i3;
                }
                getChildAt(0).layout(i, i2, getChildAt(0).getMeasuredWidth() + i, getChildAt(0).getMeasuredHeight() + i2);
            }
        }
    }
}
