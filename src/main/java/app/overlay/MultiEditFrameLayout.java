/*
 * Sizes and places the single child of a multi-edit popup, using `rowCount` and `hasHeader`, which
 * the owner sets before measuring. `onMeasure` works out the popup's width and height from the
 * screen size and the rows, then turns them into margins on a MATCH_PARENT child placed at the
 * top. It then lets `FrameLayout` measure with those margins. With any other child count, nothing
 * is adjusted.
 */
package app.overlay;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import app.qualedex.DisplayDimens;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMMultiEditOverlay;

public final class MultiEditFrameLayout extends FrameLayout {
    public int rowCount;
    public boolean hasHeader;

    public MultiEditFrameLayout(Context context) {
        super(context);
        this.hasHeader = false;
    }

    // Sizes the single child to fit its rows, capped to the screen, and centres it.
    @Override
    public final void onMeasure(int i, int i2) {
        if (getChildCount() == 1) {
            int defaultSize = View.getDefaultSize(getSuggestedMinimumHeight(), i2);
            int defaultSize2 = View.getDefaultSize(getSuggestedMinimumWidth(), i);
            int scaleIfNotMdpi = DisplayDimens.scaleIfNotMdpi(320);
            int scaleIfNotMdpi2 = DisplayDimens.scaleIfNotMdpi(484);
            // On screens no wider than 320 scaled, the popup uses the full width. Otherwise it
            // takes 338 scaled.
            if (defaultSize2 <= scaleIfNotMdpi) {
                scaleIfNotMdpi = defaultSize2;
            } else {
                scaleIfNotMdpi = DisplayDimens.scaleIfNotMdpi(338);
            }
            int i3 = this.hasHeader ? RTMMultiEditOverlay.ACTION_BUTTON_HEIGHT : 0;
            int i4 = RTMMultiEditOverlay.DEFAULT_ROW_HEIGHT;
            int rowsHeight = i4 * this.rowCount;
            int i5 = DisplayDimens.gridColumnScale;
            int i6 = DisplayDimens.sdkVersion;
            int i7 = 0;
            if (i6 < 21) {
                i7 = DisplayDimens.scaleIfNotMdpi(54);
            }
            // The height is the rows plus the gaps between them, the top bar, an optional header
            // button and extra padding on SDK versions below 21. For example, 3 rows give three
            // row heights plus two gaps.
            i4 = ((this.rowCount - 1) * i5) + rowsHeight + RTMMultiEditOverlay.TOP_BAR_HEIGHT + i3 + i7;
            // Caps the height at 484 scaled. Past that, the content must fit inside the cap.
            if (i4 >= scaleIfNotMdpi2) {
                i5 = scaleIfNotMdpi2;
            } else {
                i5 = i4;
            }
            // When the screen is shorter than the popup, the popup fills the height minus 16
            // scaled. The width is then reset to the screen width minus 10 scaled, even on a
            // narrow screen.
            if (defaultSize < i5) {
                i5 = defaultSize - DisplayDimens.scaleIfNotMdpi(16);
                scaleIfNotMdpi = defaultSize2 - DisplayDimens.scaleIfNotMdpi(10);
            }
            i3 = (defaultSize2 - scaleIfNotMdpi) / 2;
            // The vertical margin is half the leftover height, with a floor of 30 scaled. For
            // example, screen 800 and popup 500 give 150. Popup 780 would give 10, which is raised
            // to 30 scaled and so shrinks the child.
            i6 = (defaultSize - i5) / 2;
            i7 = DisplayDimens.scaleIfNotMdpi(30);
            if (i7 >= i6) {
                i6 = i7;
            }
            // -1 is MATCH_PARENT and 48 is `Gravity.TOP`, so the margins alone decide where the
            // child sits and how big it is.
            LayoutParams layoutParams = new LayoutParams(-1, -1);
            layoutParams.gravity = 48;
            layoutParams.setMargins(i3, i6, i3, i6);
            getChildAt(0).setLayoutParams(layoutParams);
        }
        super.onMeasure(i, i2);
    }
}
