package layout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import display.LocalWindowInsets;

/**
 * Wraps a bar so it clears the system bars: the wrapper grows by the inset on the side away from
 * the bar's gravity, and by the side insets.
 */
public class InsetsAwareChild extends FrameLayout {
    public final int gravity;
    // Set by the parent group when it hands over its insets.
    public boolean insetsApplied = false;

    public InsetsAwareChild(Context context, View child, FrameLayout.LayoutParams params, int gravity) {
        super(context);
        this.gravity = gravity;
        params.gravity = gravity;
        addView(child, params);
    }

    /** Full width, wrapping the bar; marked so the parent RTMViewGroup passes its insets. */
    public AnchoredLayoutParams getEZLayoutParams() {
        AnchoredLayoutParams params = new AnchoredLayoutParams(-1, -2);
        params.isInsetsAware = true;
        return params;
    }

    /** A bar at the bottom of the wrapper takes the top inset above it, one at the top the bottom inset below it. */
    public void setInsets(LocalWindowInsets insets) {
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        setPadding(insets.left, vertical == Gravity.BOTTOM ? insets.top : 0, insets.right, vertical == Gravity.TOP ? insets.bottom : 0);
    }
}
