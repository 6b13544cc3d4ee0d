/*
 * Draws a placeholder avatar: a rounded rectangle filled with a fixed color, with the avatar_mask
 * bitmap stretched over the same rectangle. onBoundsChange keeps the shared rect in step with the
 * bounds. draw paints both layers into that rect, fill first so the mask sits on top.
 */
package app.widgets;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import app.qualedex.DisplayDimens;
import com.zenderex.MobileRTM.R;

public final class AvatarMaskDrawable extends Drawable
{
    public final float cornerRadius;
    public final Bitmap maskBitmap;
    public final Paint maskPaint;
    public final Paint solidColorPaint;
    public final RectF rect = new RectF();

    public AvatarMaskDrawable(Resources res, float cornerRadius)
    {
        maskBitmap = BitmapFactory.decodeResource(res, R.drawable.avatar_mask);
        this.cornerRadius = cornerRadius;
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        solidColorPaint = new Paint();
        solidColorPaint.setAntiAlias(true);

        // Only the fill paint gets a color. The mask paint keeps Paint defaults, so the bitmap
        // draws at full alpha until setAlpha changes it.
        solidColorPaint.setColor(0xffdddddd);

    }

    @Override
    public final void draw(Canvas canvas)
    {
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, solidColorPaint);
        canvas.drawBitmap(maskBitmap, null, rect, maskPaint);
    }

    @Override public final int getIntrinsicHeight() {
        return DisplayDimens.toolbarIconSize;
    }

    @Override public final int getIntrinsicWidth() {
        return DisplayDimens.toolbarIconSize;
    }

    @Override public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override public final void onBoundsChange(Rect bounds)
    {
        super.onBoundsChange(bounds);
        // Until the first bounds change the rect is empty, so draw paints nothing. This copies the
        // integer bounds into the float rect that both layers use.
        rect.set(bounds.left, bounds.top, bounds.left + bounds.width(), bounds.top + bounds.height());
    }

    @Override public final void setAlpha(int alpha)
    {
        // Only the mask layer fades; the rounded fill under it keeps its own alpha.
        maskPaint.setAlpha(alpha);
    }

    @Override public final void setColorFilter(ColorFilter cf)
    {
        maskPaint.setColorFilter(cf);
        // Requests a redraw so the new filter shows; like setAlpha, it affects only the mask
        // layer.
        this.invalidateSelf();
    }
}
