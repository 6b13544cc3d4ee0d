/*
 * Draws one line of text centred across the view's measured width. An optional bitmap icon, tinted
 * with iconTint and vertically centred, sits to the left of the text.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;

import app.qualedex.DisplayDimens;

public final class IconLabelView extends View {
    public final TextPaint textPaint = new TextPaint(1);
    /**
     * Applied with SRC_IN on each draw, so the icon keeps only its alpha shape, filled with this
     * colour.
     */
    public int iconTint = -10066330;
    public BitmapDrawable icon;
    public String text;
    /**
     * Text size in pixels, worked out once when the class loads by passing 17 through
     * scaleIfNotMdpi.
     */
    public static final int textSizePx;

    static {
        int scaleIfNotMdpi = DisplayDimens.scaleIfNotMdpi(17);
        textSizePx = scaleIfNotMdpi;
    }

    public IconLabelView(Context context) {
        super(context);
        this.textPaint.setColor(-11316397);
        this.textPaint.setTextSize(textSizePx);
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        Paint textPaint = this.textPaint;
        // text must be set before the first draw, because its measured width places both the text
        // and the icon.
        float measureText = textPaint.measureText(this.text);
        // Example: a width of 200 and text 80 wide give textX = 100 - 40 = 60. The width is halved
        // in integer arithmetic, so 201 also gives 100.
        float textX = getMeasuredWidth() / 2 - measureText / 2.0f;
        // The baseline sits dp5 below the vertical middle.
        float textY = getMeasuredHeight() / 2 + DisplayDimens.dp5;
        Drawable icon = this.icon;
        if (icon != null) {
            icon.setColorFilter(this.iconTint, PorterDuff.Mode.SRC_IN);
            Drawable iconDrawable = this.icon;
            int intrinsicWidth = iconDrawable.getIntrinsicWidth();
            // Icon sits to the left of the centered text
            int left = (int) (textX - (DisplayDimens.scaleFloatIfNotMdpi(13.5f) + intrinsicWidth));
            // Example: a height of 48 and an icon 24 high give top = 12.
            int top = (getMeasuredHeight() - iconDrawable.getIntrinsicHeight()) / 2;
            iconDrawable.setBounds(left, top, iconDrawable.getIntrinsicWidth() + left, iconDrawable.getIntrinsicHeight() + top);
            iconDrawable.draw(canvas);
        }
        canvas.drawText(this.text, textX, textY, textPaint);
    }
}
