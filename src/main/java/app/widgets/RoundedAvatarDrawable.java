/*
 * The bitmap is drawn through a clamped BitmapShader, so drawRoundRect fills only the rounded
 * shape with its pixels. onBoundsChange recomputes the shader matrix that fits the bitmap's full
 * size into the bounds, and draw just fills the rounded rect with that paint.
 */
package app.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import app.qualedex.DisplayDimens;

/**
 * A Drawable that draws a bitmap with round corners.
 */
public final class RoundedAvatarDrawable extends Drawable
{
    public final float cornerRadius;

    public final RectF drawRect = new RectF();

    public final BitmapShader shader;

    public final Matrix shaderMatrix = new Matrix();

    public final Paint paint;

    public final RectF sourceRect = new RectF();

    public RoundedAvatarDrawable(Bitmap inBitmap, float inCornerRadius)
    {
    	cornerRadius = inCornerRadius;
        // Records the bitmap's pixel size once; after this the bitmap is reached only through the
        // shader.
        sourceRect.set(0, 0, inBitmap.getWidth(), inBitmap.getHeight());
        shader = new BitmapShader(inBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The matrix is identity until the first bounds change, so the bitmap starts at its own
        // size at the origin.
        shader.setLocalMatrix(shaderMatrix);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
    }

    @Override public final void draw(Canvas canvas)
    {
        canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, paint);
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
        drawRect.set(bounds.left, bounds.top, bounds.left + bounds.width(), bounds.top + bounds.height());
        // CENTER keeps the aspect ratio and centers the result. For example, a 100x50 bitmap in
        // 40x40 bounds scales by 0.4 to 40x20 and is shifted 10 down. CLAMP repeats the edge
        // pixels into the rest of the rounded rect.
        shaderMatrix.setRectToRect(sourceRect, drawRect, Matrix.ScaleToFit.CENTER);
        // The matrix is passed to the shader again after each change so the new mapping takes
        // effect.
        shader.setLocalMatrix(shaderMatrix);
    }

    @Override public final void setAlpha(int alpha)
    {
        paint.setAlpha(alpha);
    }

    @Override public final void setColorFilter(ColorFilter cf)
    {
        paint.setColorFilter(cf);
    }
}
