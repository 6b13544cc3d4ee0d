/*
 * Draws one list row onto a canvas: an optional count pill at the right, an optional icon or
 * placeholder square at the left with optional overlay text, and an ellipsized label between them.
 * Callers set the public fields and invalidate, and onDraw reads them on each pass. One TextPaint
 * is shared, so its color, size and typeface are reset before each element. The pill is drawn
 * first because its left edge decides how far the label may extend.
 */
package app.taskcell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;

import app.qualedex.DisplayDimens;
import app.qualedex.ThemeColors;

public final class CountBadgeView extends View {
    /**
     * A toolbarIconSize square drawn as the placeholder tile; onDraw translates the canvas to
     * position it rather than changing the rectangle.
     */
    public static final RectF sharedBounds;
    /**
     * Static, so every badge reuses one rectangle; onDraw rewrites all four edges before each use.
     */
    public static final RectF countBounds;
    public static final int countPadding;
    public static final int iconGap;

    public final TextPaint textPaint;
    public int countBgColor;
    public int labelColor;
    public int countTextColor;
    public int placeholderColor;
    public Drawable icon;
    public String imageText;
    public String label;
    public String countText;
    public boolean showPlaceholder;

    static {
        int i = DisplayDimens.toolbarIconSize;
        sharedBounds = new RectF(0, 0, i, i);
        countPadding = DisplayDimens.scaleIfNotMdpi(16);
        countBounds = new RectF(0, 0, countPadding, countPadding);
        iconGap = DisplayDimens.scaleIfNotMdpi(7);
    }

    public CountBadgeView(Context context) {
        super(context);
        imageText = label = countText = null;
        labelColor = ~0xffffff;
        countTextColor = 0xff3c4248;
        countBgColor = ThemeColors.alphaShifted(0.08f);
        showPlaceholder = false;
        placeholderColor = 0xff73a341;
        new RectF(0, 0, 0, 0);
        textPaint = new TextPaint(1);
        textPaint.setColor(~0xffffff);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int right = width - DisplayDimens.marginSmall;
        // An empty countText measures 0 wide, so no pill is drawn and the label keeps its full
        // width.
        if (countText != null) {
            textPaint.setTextSize(DisplayDimens.filterCellCountWidth);
            int countWidth = (int) textPaint.measureText(countText);
            if (countWidth > 0) {
                // Worked example: with right at 292, text 20 wide and countPadding 16, the pill is
                // 36 wide and runs from 256 to 292. The text starts at 264, half the padding in
                // from the pill's left edge.
                countWidth += countPadding;
                int countLeft = right - countWidth;
                countBounds.left = countLeft;
                float top = countBounds.top = DisplayDimens.scaleIfNotMdpi(9);
                countBounds.right = countLeft + countWidth;
                countBounds.bottom = DisplayDimens.taskCellInset - top;
                textPaint.setColor(countBgColor);
                canvas.drawRoundRect(countBounds, DisplayDimens.scaleDpFloat(3), DisplayDimens.scaleDpFloat(3), textPaint);
                // A countTextColor of exactly 1 selects a fixed color; otherwise the pressed state
                // overrides the stored color.
                if (countTextColor == 1) {
                    textPaint.setColor(0xff0060bf);
                } else if (isPressed()) {
                    textPaint.setColor(0xff3c4248);
                } else {
                    textPaint.setColor(countTextColor);
                }
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setTextSize(DisplayDimens.filterCellCountWidth);
                textPaint.setTypeface(Typeface.DEFAULT);
                canvas.drawText(countText, countLeft + countPadding / 2, DisplayDimens.iconMargin, textPaint);
                // The label now stops iconGap before the pill, at 249 in the example above.
                right = countLeft - iconGap;
            }
        }
        textPaint.setColor(~0xffffff);
        int textLeft;
        if (icon != null) {
            int iconLeft = DisplayDimens.paddingLarge;
            int iconTop = (height - icon.getIntrinsicHeight()) / 2;
            icon.setBounds(iconLeft, iconTop, iconLeft + icon.getIntrinsicWidth(), icon.getIntrinsicHeight() + iconTop);
            icon.draw(canvas);
            if (imageText != null) {
                textPaint.setColor(0xffa1bad2);
                textPaint.setTextSize(DisplayDimens.imageTextSize);
                int offset;
                // A single character gets the larger paddingMedium offset from the icon's left
                // edge; longer text gets the smaller paddingXSmall.
                if (imageText.length() != 1) {
                    offset = DisplayDimens.paddingXSmall;
                } else {
                    offset = DisplayDimens.paddingMedium;
                }
                canvas.drawText(imageText, DisplayDimens.paddingLarge + offset, DisplayDimens.strokeWidth, textPaint);
            }
            // The label starts past an icon slot of toolbarIconSize plus iconGap; without an icon
            // it starts at marginStart.
            textLeft = DisplayDimens.marginStart + DisplayDimens.toolbarIconSize + iconGap;
        } else {
            textLeft = DisplayDimens.marginStart;
        }
        int textWidth = right - textLeft;
        // The placeholder appears only when no icon is set, and it reserves the same slot an icon
        // would.
        if (showPlaceholder && icon == null) {
            textPaint.setColor(placeholderColor);
            int placeholderTop = (height - DisplayDimens.toolbarIconSize) / 2;
            // Translating out and back keeps the shared bounds at the origin and leaves the label
            // drawing unshifted.
            canvas.translate(DisplayDimens.paddingLarge, placeholderTop);
            canvas.drawRoundRect(sharedBounds, DisplayDimens.scaleDpFloat(5), DisplayDimens.scaleDpFloat(5), textPaint);
            canvas.translate(-DisplayDimens.paddingLarge, -placeholderTop);
            textLeft = DisplayDimens.marginStart + DisplayDimens.toolbarIconSize + iconGap;
            textWidth = right - textLeft;
        }
        textPaint.setTextSize(DisplayDimens.filterCellHeight);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setColor(labelColor);
        // The label is cut to fit textWidth, which already excludes the pill and any icon slot.
        canvas.drawText(PositionedViewGroup.ellipsizeText(label, textWidth, DisplayDimens.filterCellHeight, textPaint), textLeft, DisplayDimens.iconPadding, textPaint);
    }
}
