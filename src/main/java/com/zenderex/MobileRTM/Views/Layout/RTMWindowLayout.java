/*
 * Root frame that hosts one UndoToastView at a time, pinned to its bottom edge. showToast replaces
 * any current toast and sizes the new one to include the bottom inset from RTMWindowInsetsLayout's
 * shared holder. It then measures and positions the toast by hand, slides it in when appropriate
 * and schedules hideToast after the toast's durationMs. onLayout re-runs layoutCurrentToast so the
 * toast stays in place after every layout pass.
 */
package com.zenderex.MobileRTM.Views.Layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.zenderex.MobileRTM.RTMApplication;

import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.ui.UndoToastView;

import java.util.UUID;

public class RTMWindowLayout extends FrameLayout {
    public UndoToastView currentToast = null;
    /**
     * A new random UUID is made for each shown toast, and the field resets to empty when the
     * current toast hides. A pending hide acts only while its captured id still matches.
     */
    public String currentToastId = "";

    public RTMWindowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RTMWindowLayout(Context context) {
        super(context);
    }

    public final void showToast(UndoToastView toast) {
        // Removing the toast first keeps one that is shown again from being added twice.
        removeView(toast);
        boolean animated = false;
        // The toast animates only when nothing was showing or the previous toast was not visible,
        // so a swap between two visible toasts happens without sliding.
        if (currentToast != null) {
            if (currentToast.getVisibility() != View.VISIBLE)
                animated = true;
            removeView(currentToast);
            currentToast = null;
        }
        else {
            animated = true;
        }

        currentToast = toast;
        currentToastId = UUID.randomUUID().toString();

        int want_width = getMeasuredWidth();
        int width = FrameLayout.LayoutParams.MATCH_PARENT;
        // Adding the shared bottom inset lets the toast extend under the navigation area; e.g.
        // heightPx 48 plus an inset of 63 gives 111.
        int height = UndoToastView.heightPx + RTMWindowInsetsLayout.getWindowInsets().bottom;

        if (DisplayDimens.isTablet) {
            width = DisplayDimens.scaleIfNotMdpi(576);
        }

        // Passing true to addViewInLayout skips requestLayout, which is why the child is measured
        // and laid out by hand right after.
        addViewInLayout(currentToast, -1, new FrameLayout.LayoutParams(width, height), true);
        int width_spec = MeasureSpec.makeMeasureSpec(want_width, MeasureSpec.AT_MOST);
        int height_spec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);

        measureChild(currentToast, width_spec, height_spec);
        layoutCurrentToast();

        currentToast.setVisibility(View.VISIBLE);
        if (animated) {
            // Slides the toast vertically from one toast height below its final spot (1.0 relative
            // to self) up to its laid-out position, over 250 ms starting 200 ms from now.
            Animation anim = new TranslateAnimation(0, 0.0f, 0, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            anim.setDuration(250);
            anim.setStartTime(AnimationUtils.currentAnimationTimeMillis() + 200);
            toast.startAnimation(anim);
        }

        // Hides the toast unless another one has replaced it meanwhile.
        final String toastId = currentToastId;
        postDelayed(() -> {
            if (toastId.equals(currentToastId)) hideToast(toast);
        }, toast.durationMs);

        RTMApplication.logEvent(AppUtils.makeBundle("visible", true, "animated", animated, "toastLeft", currentToast.getLeft(), "toastRight", currentToast.getRight()), "AppToastChanged");
    }

    public final void layoutCurrentToast() {
        if (currentToast != null) {
            int height = getMeasuredHeight();
            int width = getMeasuredWidth();

            int toastWidth = width;
            if (DisplayDimens.isTablet) {
                toastWidth = currentToast.getMeasuredWidth();
            }
            int toastHeight = currentToast.getMeasuredHeight();

            int left = 0;
            int top = height - toastHeight;
            // Phones use the full width, so left stays 0. On a tablet with width 1080 and a toast
            // width of 576, left = 540 - 288 = 252.
            if (width != toastWidth) {
                int centerX = width / 2;
                int centerToastW = toastWidth / 2;
                left = centerX - centerToastW;
            }

            currentToast.layout(left, top, left + toastWidth, top + toastHeight);
        }
    }

    public final void hideToast(UndoToastView toast) {
        boolean animated = false;

        int leftPosition = currentToast != null ? currentToast.getLeft() : toast.getLeft();
        int rightPosition = currentToast != null ? currentToast.getRight() : toast.getRight();
        RTMApplication.logEvent(AppUtils.makeBundle("visible", false, "animated", animated, "toastLeft", leftPosition, "toastRight", rightPosition), "AppToastChanged");

        // Hiding any toast also clears the application's changedTasks and sets dayMode to 1,
        // whenever that list exists.
        if (RTMApplication.instance.changedTasks != null) {

            RTMApplication.instance.changedTasks.clear();
            RTMApplication.instance.dayMode = 1;
        }


        removeView(toast);
        // Only hiding the current toast clears the tracking fields, so hiding an older toast
        // leaves a newer toast's state intact.
        if (currentToast == toast) {
            currentToast = null;
            currentToastId = "";
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutCurrentToast();
    }
}
