/*
 * FrameLayout subclass whose onMeasure only delegates to FrameLayout, so it measures exactly like
 * a plain FrameLayout.
 */
package app.overlay;

import android.content.Context;
import android.widget.FrameLayout;

public final class PassThroughFrameLayout extends FrameLayout {
    public PassThroughFrameLayout(Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
