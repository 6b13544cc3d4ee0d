/*
 * Builds a card-like overlay: a full-size frame holding a centered ScrollView. Its content stacks
 * a header with an illustration above a body, with a close button pinned to the top right of the
 * scrolling content. onMeasure resets the ScrollView's width from the space offered on every
 * measure pass. The header and body are exposed as public fields.
 */
package app.overlay;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMAwesomeOverlay;
import com.zenderex.MobileRTM.R;

import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;

public final class ScrollableOverlayContainer extends FrameLayout {
    /**
     * Width bounds for the scroll view: 347 and 288 passed through DisplayDimens.scaleIfNotMdpi.
     */
    public static final int MAX_WIDTH;
    public static final int MIN_WIDTH;
    public final ScrollView scrollView;
    public final ImageView closeButton;
    public final LinearLayout contentLayout;
    public final LinearLayout headerLayout;
    public final LinearLayout bodyLayout;
    public final ImageView illustrationView;

    static {
        MAX_WIDTH = DisplayDimens.scaleIfNotMdpi(347);
        MIN_WIDTH = DisplayDimens.scaleIfNotMdpi(288);
    }

    public ScrollableOverlayContainer(Context context) {
        super(context);

        // Adds scaled 20 padding above and below the scroll view.
        FrameLayout scrollContainer = new FrameLayout(context);
        scrollContainer.setPadding(
                0,
                DisplayDimens.scaleIfNotMdpi(20),
                0,
                DisplayDimens.scaleIfNotMdpi(20));

        this.scrollView = new ScrollView(context);

        FrameLayout contentFrame = new FrameLayout(context);

        this.contentLayout = new LinearLayout(context);
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);

        this.headerLayout = new LinearLayout(context);
        this.bodyLayout = new LinearLayout(context);

        this.headerLayout.setOrientation(LinearLayout.VERTICAL);
        this.bodyLayout.setOrientation(LinearLayout.VERTICAL);

        this.closeButton = new ImageView(context);
        this.closeButton.setImageResource(R.drawable.ico_navbar_close);
        this.closeButton.setContentDescription(context.getString(R.string.GENERAL_CANCEL));
        this.closeButton.setBackgroundResource(R.drawable.aa_topbar_button);

        FrameLayout.LayoutParams closeParams =
                AppUtils.createFrameLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        null);
        // The close button sits in contentFrame on top of contentLayout, dp10 from the top and
        // right, so it scrolls with the content.
        closeParams.gravity = Gravity.RIGHT | Gravity.TOP;
        closeParams.topMargin = closeParams.rightMargin = DisplayDimens.dp10;

        // Layouts
        addView(scrollContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollContainer.addView(
                scrollView,
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        scrollView.addView(
                contentFrame,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentFrame.addView(
                contentLayout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentFrame.addView(closeButton, closeParams);

        contentLayout.addView(
                headerLayout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(
                bodyLayout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Configure header and body
        headerLayout.setPadding(
                0, DisplayDimens.scaleIfNotMdpi(29), 0, DisplayDimens.scaleIfNotMdpi(29));
        // Body rows are inset on both sides by RTMAwesomeOverlay.SIDE_PADDING, while the header
        // has only vertical padding.
        bodyLayout.setPadding(
                RTMAwesomeOverlay.SIDE_PADDING,
                DisplayDimens.scaleIfNotMdpi(15),
                RTMAwesomeOverlay.SIDE_PADDING,
                DisplayDimens.scaleIfNotMdpi(15));

        // Illustration
        this.illustrationView = new ImageView(context);
        this.illustrationView.setImageResource(R.drawable.ic_bob_t_monkey);

        LinearLayout.LayoutParams illustrationParams =
                AppUtils.createWeightedLinearParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        0.0f,
                        null);

        // Weight 0 and horizontal centering keep the illustration at its natural size in the
        // middle of the header.
        illustrationParams.gravity = Gravity.CENTER_HORIZONTAL;
        headerLayout.addView(illustrationView, illustrationParams);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (scrollView != null) {
            int measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            // The target width is 90% of the offered width, clamped between MIN_WIDTH and
            // MAX_WIDTH. When that 90% is below MIN_WIDTH minus dp5 and below the offered width,
            // the width becomes the offered width minus scaled 20 instead. With MIN 288, MAX 347,
            // dp5 5 and scale 1: 1000 gives 900 then 347; 320 gives 288; 300 gives 270, which is
            // below 283, so 280.
            int initialWidth = (int) (measuredWidth * 0.9);
            int finalWidth = initialWidth;

            int padding = DisplayDimens.dp5;
            if (finalWidth < MIN_WIDTH - padding && finalWidth < measuredWidth) {
                finalWidth = measuredWidth - DisplayDimens.scaleIfNotMdpi(20);
            } else {
                finalWidth = Math.max(Math.min(finalWidth, MAX_WIDTH), MIN_WIDTH);
            }

            // The new params are set before super.onMeasure, so this same pass already measures
            // the ScrollView at the new width, centered in its frame.
            FrameLayout.LayoutParams layoutParams =
                    AppUtils.createFrameLayoutParams(
                            finalWidth, FrameLayout.LayoutParams.WRAP_CONTENT, null);
            layoutParams.gravity = Gravity.CENTER;
            scrollView.setLayoutParams(layoutParams);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
