package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places children left to right in one row when they fit, otherwise stacks them one per row.
 */
final public class FlowLayout extends ViewGroup {
    // If true, children are all placed in one row; otherwise, each child is placed in its own row
    public boolean singleRow = false;

    public FlowLayout(Context context) {
        super(context);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int y = 0;
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            if(singleRow)
                x += child.getMeasuredWidth();
            else
                y += child.getMeasuredHeight();
        }
    }

    @Override
    public final void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        int totalHeight = 0;
        int totalWidth = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is measured with the parent's own specs.
            child.measure(widthMeasureSpec, heightMeasureSpec);
            totalWidth += child.getMeasuredWidth();
            totalHeight += child.getMeasuredHeight();
        }

        int maxWidth = View.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        // If all children fit nicely in one row...
        singleRow = (totalWidth <= maxWidth);

        int width = (singleRow ? totalWidth : maxWidth);
        // With no children the height is zero. A single row takes the first child's height.
        int height = (singleRow && getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : totalHeight);

        setMeasuredDimension(width, height);
    }

}
