/*
 * Sizes and places the single child of a single-choice popup, using `itemCount`, `hasHeader`,
 * `extraHeight` and `useProportionalMargin`, which the owner sets before measuring. `onMeasure`
 * picks side margins from the device type and orientation, and a vertical margin from the
 * estimated popup height. It applies them to a MATCH_PARENT child at the top, then lets
 * `FrameLayout` measure. With any other child count, nothing is adjusted.
 */
package app.overlay;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import app.qualedex.DisplayDimens;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMSingleChoiceOverlay;

public final class SingleChoiceFrameLayout extends FrameLayout {
    public int extraHeight;
    public boolean hasHeader;
    public int itemCount;
    public boolean useProportionalMargin;

    public SingleChoiceFrameLayout(Context context) {
        super(context);
        this.useProportionalMargin = true;
        this.hasHeader = false;
        this.extraHeight = 0;
    }

    // Sizes the single child for up to ten items and centres it vertically.
    @Override
    public final void onMeasure(int i, int i2) {
        if (getChildCount() == 1) {
            int scaleIfNotMdpi;
            int i3;
            int defaultSize = View.getDefaultSize(getSuggestedMinimumHeight(), i2);
            int defaultSize2 = View.getDefaultSize(getSuggestedMinimumWidth(), i);
            int minTopMargin = DisplayDimens.scaleIfNotMdpi(5);
            // Tablets always get 20 scaled. A landscape screen (wider than tall) with proportional
            // margins on gets a sixth of the width, for example 1200 gives 200. Everything else
            // gets 10 scaled.
            if (DisplayDimens.isTablet) {
                scaleIfNotMdpi = DisplayDimens.scaleIfNotMdpi(20);
            } else if (this.useProportionalMargin && defaultSize2 > defaultSize) {
                scaleIfNotMdpi = defaultSize2 / 6;
            } else {
                scaleIfNotMdpi = DisplayDimens.scaleIfNotMdpi(10);
            }
            // Height grows for at most ten items. For example, 25 items are sized like 10, and the
            // rest must be reached within the child.
            int visibleCount = Math.min(this.itemCount, 10);
            i3 = this.hasHeader ? RTMSingleChoiceOverlay.ACTION_BUTTON_HEIGHT : 0;
            int contentHeight = (RTMSingleChoiceOverlay.ITEM_HEIGHT * visibleCount) + RTMSingleChoiceOverlay.ICON_BOX_SIZE;
            int legacyPadding;
            // SDK versions below 21 add 54 scaled of padding to the estimate.
            if (DisplayDimens.sdkVersion >= 21) {
                legacyPadding = 0;
            } else {
                legacyPadding = DisplayDimens.scaleIfNotMdpi(54);
            }
            int totalHeight = contentHeight + i3 + legacyPadding + this.extraHeight;
            // When the popup fits, the margin is half the leftover height, for example screen 800
            // and total 500 give 150. Otherwise it is 5 scaled.
            int topMargin = totalHeight < defaultSize ? (defaultSize - totalHeight) / 2 : minTopMargin;
            i3 = DisplayDimens.scaleIfNotMdpi(30);
            // Raises the margin to at least 30 scaled, which can make the child shorter than the
            // estimate.
            if (i3 < topMargin) {
                i3 = topMargin;
            }
            LayoutParams layoutParams = new LayoutParams(-1, -1);
            layoutParams.gravity = 48;
            // Equal top and bottom margins centre the child vertically. Its height is the screen
            // height minus twice the margin.
            layoutParams.setMargins(scaleIfNotMdpi, i3, scaleIfNotMdpi, i3);
            getChildAt(0).setLayoutParams(layoutParams);
        }
        super.onMeasure(i, i2);
    }
}
