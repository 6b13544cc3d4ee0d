package app.taskcell;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

/**
 * View group that places each child at its top-left corner, sized by the child's layout params.
 * Subclasses set those params in onLayout.
 */
public abstract class PositionedViewGroup extends ViewGroup {

    public PositionedViewGroup(Context context) {
        super(context);
    }

    /**
     * Cuts text to fit width at the given size, ending it with an ellipsis. Null gives "".
     */
    public static String ellipsizeText(String text, int width, int textSize, TextPaint paint) {
        if (text == null) {
            return "";
        }
        paint.setTextSize(textSize);
        return TextUtils.ellipsize(text, paint, width, TextUtils.TruncateAt.END).toString();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }
}
