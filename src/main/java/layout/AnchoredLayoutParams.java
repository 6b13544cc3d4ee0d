package layout;

import android.view.ViewGroup;

/**
 * Layout params of RTMViewGroup: margins plus a weight for linear layouts, a gravity for gravity
 * placement, and the flags that decide how a child takes the group's window insets.
 */
public class AnchoredLayoutParams extends ViewGroup.MarginLayoutParams {
    public float weight = 0.0F;
    // -1 means unset: gravity placement treats it as TOP, linear placement as the left edge.
    public int gravity = -1;
    // Offsets the child by the insets on the sides its gravity anchors it to.
    public boolean applyInsets = false;
    // A TOP child moves down only half the top inset, less a scaled 8.
    public boolean compactTop = false;
    // The child is an InsetsAwareChild, handed the insets before each measure.
    public boolean isInsetsAware = false;

    public AnchoredLayoutParams(int width, int height) {
        super(width, height);
    }

    public AnchoredLayoutParams(float weight, int width, int height) {
        super(width, height);
        this.weight = weight;
    }
}
