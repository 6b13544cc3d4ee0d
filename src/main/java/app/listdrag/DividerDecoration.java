/*
 * Reserves a strip of dividerHeight pixels under each item and paints the resource drawable into
 * it. The drawable is resolved in the constructor through loadDrawable. Both getItemOffsets and
 * onDraw return early while it is null, so space is reserved only while there is something to
 * paint.
 */
package app.listdrag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.qualedex.DisplayDimens;

/**
 * This class draws a divider drawable below each visible child view.
 */
public final class DividerDecoration extends RecyclerView.ItemDecoration {

    public static final int dividerHeight = DisplayDimens.gridColumnScale;

    public final int drawableRes;
    public Drawable drawable = null;

    public DividerDecoration(final Context context,
                             final int resId)
    {
        drawableRes = resId;
        loadDrawable(context);
    }

    public final void loadDrawable(final Context context) {
        drawable = context.getResources().getDrawable(drawableRes);
    }

    @Override
    public final void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state)
    {
        if (drawable == null)
            return;

        // Only the bottom offset is set, so the strip starts at the child's bottom edge, which is
        // where onDraw paints it.
        outRect.bottom = dividerHeight;
    }

    @Override
    public final void onDraw(final Canvas canvas, final RecyclerView parent, final RecyclerView.State state)
    {
        super.onDraw(canvas, parent, state);

        if (drawable == null)
            return;

        // The divider spans the padded width. For example, a 400-pixel list with 16 pixels of
        // padding on each side draws from x=16 to x=384.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            parent.getChildPosition(child);
            // Only VISIBLE children get a painted divider; INVISIBLE and GONE ones are skipped
            // here.
            if (child.getVisibility() == View.VISIBLE) {
                final int top = child.getBottom();
                final int bottom = top + dividerHeight;
                drawable.setBounds(left, top, right, bottom);
                drawable.draw(canvas);
            }
        }
    }
}
