/*
 * Lets the base frame layout place its children, then, when there is exactly one child, moves that
 * child so it sits vertically in the middle of this layout's height plus a dp2 offset, keeping its
 * left and right edges.
 */
package app.overlay2;

import android.content.Context;
import android.view.View;

import com.zenderex.MobileRTM.Views.Layout.RTMFrameLayout;

import app.qualedex.DisplayDimens;

/*
 * Places a single child vertically in the middle, shifted down by a small fixed offset.
 */
public final class CenteredFrameLayout extends RTMFrameLayout {

	public CenteredFrameLayout(final Context context) {
		super(context);
	}

	@Override
	public final void onLayout(final boolean changed, final int left_, final int top_, int right_, int bottom_) {
		super.onLayout(changed, left_, top_, right_, bottom_);

		final int childCount = getChildCount();
		if (childCount == 1) {
			final View child = this.getChildAt(0);
			final int childHeight = child.getHeight();
			// For example, height 100 and child height 40 give (100 - 40) / 2 = 30, so the child
			// spans 30 + dp2 to 70 + dp2.
			final int childMiddle = (int) Math.ceil((bottom_ - top_ - childHeight) / 2);
			final int childTop = childMiddle + DisplayDimens.dp2;
			final int childBottom = childHeight + childTop;
			child.layout(child.getLeft(), childTop, child.getRight(), childBottom);
		}
	}
}
