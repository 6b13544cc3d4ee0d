/*
 * A FrameLayout whose measuring and layout depend on a mode fixed at construction, with child
 * being the single view it adjusts. Mode 0 gives an inner LinearLayout full-size, top-aligned
 * params with margins before each measure. Mode 1 holds a StyledButton that fills it. Mode 2 makes
 * an AnchoredPopupLayout try its placement and then a fallback on 7-inch tablets. Mode 3 centers
 * the child in a fixed-size box on tablets. Mode 4 forces a SwipeActionView to exactly the frame's
 * measured size. Any other mode behaves like a plain FrameLayout.
 */
package app.settings;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenderex.MobileRTM.Activities.RTMWelcomeActivity;

import app.overlay.AnchoredPopupLayout;
import app.qualedex.DisplayDimens;
import app.taskcell.SwipeActionView;
import app.ui.StyledButton;

public final class ModeFrameLayout extends FrameLayout {
    public final int mode;
    /**
     * Cast to a different type in each mode. In mode 3 on tablets it must be non-null at layout.
     */
    public View child;

    public ModeFrameLayout(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        switch (this.mode) {
            case 0:
                // The params are replaced before super.onMeasure, so the margins of
                // scaleIfNotMdpi(20) on every side apply in this same pass. Gravity 48 is
                // Gravity.TOP.
                if ((LinearLayout) this.child != null) {
                    int m = DisplayDimens.scaleIfNotMdpi(20);
                    int d = DisplayDimens.scaleIfNotMdpi(20);
                    FrameLayout.LayoutParams child = new FrameLayout.LayoutParams(-1, -1);
                    child.gravity = 48;
                    child.setMargins(m, d, m, d);
                    ((LinearLayout) this.child).setLayoutParams(child);
                }
                break;
            case 1:
            case 3:
            default:
                break;
            case 2:
                if ((AnchoredPopupLayout) this.child != null) {
                    int left = this.getPaddingLeft();
                    int top = this.getPaddingTop();
                    int right = this.getPaddingRight();
                    int bottom = this.getPaddingBottom();
                    // getDefaultSize takes the spec size for AT_MOST and EXACTLY and the suggested
                    // minimum for UNSPECIFIED. The result is never smaller than the padding on
                    // that axis.
                    int height = Math.max(top + bottom, getDefaultSize(this.getSuggestedMinimumHeight(), heightMeasureSpec));
                    int width = Math.max(left + right, getDefaultSize(this.getSuggestedMinimumWidth(), widthMeasureSpec));
                    AnchoredPopupLayout popup = (AnchoredPopupLayout) this.child;
                    // If the current placement does not fit, the opposite one is tried: 1, 6 and 7
                    // go to 2; 2 goes to 1; 3 goes to 4; 4 goes to 3; anything else goes to 1.
                    // super.onMeasure still runs afterwards.
                    if (DisplayDimens.isTablet7 && popup.anchorView != null && !popup.placeAtAnchor(popup.placement, width, height)) {
                        int fallback = 1;
                        switch (popup.placement) {
                            case 1:
                            case 6:
                            case 7:
                                fallback = 2;
                                break;
                            case 2:
                                fallback = 1;
                                break;
                            case 3:
                                fallback = 4;
                                break;
                            case 4:
                                fallback = 3;
                                break;
                            default:
                                break;
                        }
                        popup.placeAtAnchor(fallback, width, height);
                    }
                }
                break;
            case 4:
                // The frame is measured first so that its final size can be given to the child.
                // For example, a 480x96 frame measures the child at exactly 480x96. The return
                // skips the second super call below.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                SwipeActionView view = (SwipeActionView) this.child;
                if (view != null) {
                    view.measure(MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.EXACTLY));
                }
                return;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        switch (this.mode) {
            case 0:
            default:
                super.onLayout(changed, left, top, right, bottom);
                break;
            case 1:
            case 2:
                super.onLayout(changed, left, top, right, bottom);
                break;
            case 3:
                super.onLayout(changed, left, top, right, bottom);
                if (DisplayDimens.isTablet) {
                    // Example with cw=486 and ch=528: w=800 and h=1000 give x=157 and y=236, so
                    // the child spans (157,236)-(643,764). A frame smaller than the box clamps the
                    // offset to 0, and the child then fills that axis.
                    int w = this.getMeasuredWidth();
                    int h = this.getMeasuredHeight();
                    int cw = DisplayDimens.scaleIfNotMdpi(486);
                    int ch = DisplayDimens.scaleIfNotMdpi(528);
                    int x = (w - cw) / 2;
                    int y = (h - ch) / 2;
                    if (x < 0) {
                        x = 0;
                    }

                    if (y < 0) {
                        y = 0;
                    }

                    this.child.layout(x, y, w - 2 * x + x, h - 2 * y + y);
                }
        }
    }

    public ModeFrameLayout(RTMWelcomeActivity activity) {
        super(activity);
        // Mode 1 adds the button with MATCH_PARENT in both directions. The SwipeActionView
        // constructor below only records its view and does not add it.
        this.mode = 1;
        this.child = new StyledButton(activity);
        this.addView(this.child, -1, -1);
    }

    public ModeFrameLayout(Context context, SwipeActionView swipeview) {
        super(context);
        this.mode = 4;
        this.child = swipeview;
    }
}
