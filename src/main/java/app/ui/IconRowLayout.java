/*
 * Lays out one row with a tinted icon on the left and a content view to its right, separated by a
 * gap. The constructor fixes the gap, the content's vertical offset and both children's sizes, and
 * onMeasure and onLayout then read those values. The content is measured against the width left
 * after the icon and the gap.
 */
package app.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.rtm.Defaults;
import app.rtm.ThemeColor;
import app.qualedex.DisplayDimens;
import app.qualedex.FontManager;
import app.qualedex.FontSize;
import app.theme2.ThemeManager;
import com.zenderex.MobileRTM.R;

public final class IconRowLayout extends ViewGroup {
    /**
     * Shared icon size, 1.6 times the card column's horizontal padding truncated to an int; it is
     * also the largest gap a row can have.
     */
    public static final int iconSize = (int)(TaskCardColumn.horizontalPadding * 1.6F);
    public int contentTop = 0;
    public int iconGap;
    public final ImageView iconView;
    public final View contentView;

    public IconRowLayout(Context context, int iconRes, View content, int contentWidth, int gapReduction, int topOffset) {
        super(context);
        int iconWidth = DisplayDimens.scaleIfNotMdpi(20);
        this.contentTop = 0;
        this.iconGap = iconSize;
        // Reductions larger than iconSize are clamped so the gap never drops below zero: with
        // iconSize 20, a reduction of 5 gives 15 and a reduction of 30 gives 0.
        this.iconGap = iconSize - (gapReduction > iconSize ? iconSize : gapReduction);
        // A nonzero topOffset is used as is; only zero falls back to a font-size default, lifting
        // the content by dp3 for HUGE text, by dp1 for LARGE, and leaving it at 0 otherwise.
        if((this.contentTop = topOffset) == 0) {
            if(FontManager.fontSize != FontSize.NORMAL) {
                if(FontManager.fontSize == FontSize.HUGE) {
                    this.contentTop = -DisplayDimens.dp3;
                } else if(FontManager.fontSize == FontSize.LARGE) {
                    this.contentTop = -DisplayDimens.dp1;
                }
            }
        }

        this.iconView = new ImageView(context);
        this.iconView.setImageResource(iconRes);
        this.iconView.setColorFilter(new PorterDuffColorFilter(ThemeManager.colorFor(ThemeColor.taskViewIconTint), PorterDuff.Mode.SRC_IN));
        // The subtask arrow replaces the theme tint with a fixed color filter when the default
        // options' log level is 0.
        if (iconRes == R.drawable.ic_subtask_arrow && Defaults.defaultOptions.logLevel == 0) {
            this.iconView.setColorFilter(new PorterDuffColorFilter(-10066330, PorterDuff.Mode.SRC_IN));
        }

        this.iconView.setScaleType(ImageView.ScaleType.CENTER);
        this.contentView = content;
        this.addView(this.iconView, iconWidth, DisplayDimens.scaleIfNotMdpi(21));
        this.addView(content, contentWidth, -2);
    }

    @Override
    public final ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // addView with only a width and height builds its params here, so children get the
        // MarginLayoutParams that measureChildWithMargins expects.
        return new MarginLayoutParams(-1, -1);
    }

    @Override
    public final ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return new MarginLayoutParams(layoutParams.width, layoutParams.height);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int iconRight = this.iconView.getMeasuredWidth() + left;
        int contentLeft = this.iconGap + iconRight;
        this.iconView.layout(left, 0, iconRight, this.iconView.getMeasuredHeight());
        // Content starts after the icon width plus the gap and is shifted vertically by
        // contentTop.
        this.contentView.layout(contentLeft, this.contentTop, contentLeft + this.contentView.getMeasuredWidth(), this.contentView.getMeasuredHeight());
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        MeasureSpec.getMode(widthMeasureSpec);
        MeasureSpec.getMode(heightMeasureSpec);
        this.measureChildWithMargins(this.iconView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        int usedWidth = this.iconView.getMeasuredWidth() + this.iconGap;
        this.measureChildWithMargins(this.contentView, widthMeasureSpec, usedWidth, heightMeasureSpec, 0);
        int width = View.resolveSize(Math.max(0, this.getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = Math.max(Math.max(this.iconView.getMeasuredHeight(), this.contentView.getMeasuredHeight()), this.getSuggestedMinimumHeight());
        this.setMeasuredDimension(View.resolveSize(width, widthMeasureSpec), View.resolveSize(height, heightMeasureSpec));
    }
}
