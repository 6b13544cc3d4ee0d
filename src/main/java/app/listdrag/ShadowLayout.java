/*
 * Frame that wraps the header image with a faint shadow strip above and below it. Measuring
 * reserves SHADOW_HEIGHT on each side, layout places the header between the strips, and drawing
 * paints the strips at the header's width. All three steps read header, so it must be assigned
 * before the first measure.
 */
package app.listdrag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.qualedex.DisplayDimens;

public final class ShadowLayout
        extends FrameLayout
{
    public final Paint paint;
    public ImageView header;
    public Bitmap dragBitmap;

    public static final int SHADOW_HEIGHT = DisplayDimens.scaleIfNotMdpi(2);

    public ShadowLayout(Context context)
    {
        super(context);
        this.paint = new Paint();
        this.header = null;
        this.dragBitmap = null;

        setBackgroundColor(Color.TRANSPARENT);
        setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        this.paint.setColor(Color.argb(25, 0, 0, 0));
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // shadow strips along the top and bottom edges
        float f = (float) this.header.getMeasuredWidth();

        int top = SHADOW_HEIGHT;
        canvas.drawRect(0.0f, 0.0f, f, (float) top, this.paint);

        // The bottom strip ends at the measured height: a height of 52 with SHADOW_HEIGHT 2 fills
        // 50 to 52.
        int bottomShadow = getMeasuredHeight() - top;
        canvas.drawRect(0.0f, (float) bottomShadow, (float) this.header.getMeasuredWidth(), (float) (bottomShadow + top), this.paint);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // The header is repositioned only when the frame's bounds changed, and it sits
        // SHADOW_HEIGHT down from the top.
        if (changed)
        {
            int width = this.header.getMeasuredWidth();
            int height = this.header.getMeasuredHeight();
            this.header.layout(0, SHADOW_HEIGHT, width, height + SHADOW_HEIGHT);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        measureChild(this.header, widthMeasureSpec, heightMeasureSpec);
        // A 48-pixel header with SHADOW_HEIGHT 2 asks for 52, which resolveSize can still clamp to
        // the parent's spec.
        setMeasuredDimension(
                View.resolveSize(this.header.getMeasuredWidth(), widthMeasureSpec),
                View.resolveSize(this.header.getMeasuredHeight() + (SHADOW_HEIGHT * 2), heightMeasureSpec));
    }
}
