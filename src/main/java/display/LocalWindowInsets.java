package display;

/**
 * The system window insets a view last received, in pixels.
 */
public class LocalWindowInsets {
    public int left;
    public int top;
    public int right;
    public int bottom;
    // Cleared whenever new insets arrive; while set, children are laid out without them.
    public boolean consumed = false;

    public LocalWindowInsets() {
    }

    public LocalWindowInsets(LocalWindowInsets other) {
        left = other.left;
        top = other.top;
        right = other.right;
        bottom = other.bottom;
        consumed = other.consumed;
    }

    @Override
    public String toString() {
        return "[" + left + "," + top + "," + right + "," + bottom + "]";
    }
}
