/*
 * Draws a primary and a secondary line of text, each ellipsized to the same width, at the fixed
 * baselines and left inset kept in DualTextCell. Colors come from the theme at construction and
 * can be replaced through the public fields before the next draw.
 */
package app.taskcell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;

import app.rtm.ThemeColor;
import app.qualedex.DisplayDimens;
import app.theme2.ThemeManager;

public final class DualTextView extends View {
    public int primaryColor;
    public int secondaryColor;
    public String primaryText;
    public String secondaryText;
    public final TextPaint textPaint;

    public DualTextView(Context context) {
        super(context);
        primaryColor = 0xff000000;
        secondaryColor = 0xff000000;
        textPaint = new TextPaint(1);
        primaryColor = ThemeManager.colorFor(ThemeColor.editCellTextColor);
        secondaryColor = ThemeManager.colorFor(ThemeColor.editCellSecondaryTextColor);
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Width comes from the clip bounds rather than getWidth, so it follows the area currently
        // being drawn.
        Rect rect = canvas.getClipBounds();
        int width = rect.right - rect.left;
        textPaint.setTextAlign(Paint.Align.LEFT);
        // The same inset serves as the left x and is subtracted once from the width, so text may
        // run to the right edge.
        int textWidth = width - DualTextCell.textStartInset;
        textPaint.setTextSize(DisplayDimens.textSizeMedium);
        textPaint.setColor(primaryColor);
        textPaint.setTypeface(Typeface.DEFAULT);
        canvas.drawText(PositionedViewGroup.ellipsizeText(primaryText, textWidth, DisplayDimens.textSizeMedium, textPaint), DualTextCell.textStartInset, DualTextCell.primaryY, textPaint);
        textPaint.setTextSize(DisplayDimens.textSizeSmall);
        textPaint.setColor(secondaryColor);
        textPaint.setTypeface(Typeface.DEFAULT);
        canvas.drawText(PositionedViewGroup.ellipsizeText(secondaryText, textWidth, DisplayDimens.textSizeSmall, textPaint), DualTextCell.textStartInset, DualTextCell.secondaryY, textPaint);
    }
}
