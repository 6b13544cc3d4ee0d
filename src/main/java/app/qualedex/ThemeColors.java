/*
 * Static color helpers that replace a color's alpha with a 0 to 1 fraction scaled to 0 to 255.
 */
package app.qualedex;

import android.graphics.Color;

public abstract class ThemeColors extends Color {

    public static final int HIGHLIGHT_COLOR = withAlpha(Color.GREEN, 0.95F);

    public static int withAlpha(int tint, float alpha) {
        
        // The scaled alpha is truncated, so 0.95 gives 242 and HIGHLIGHT_COLOR is pure green at
        // alpha 242.
        return Color.argb((int) (alpha * 0xff), Color.red(tint), Color.green(tint), Color.blue(tint));
    }

    // Black when the given value is 0, white otherwise, with the given alpha
    public static int contrastWithAlpha(int baseTint, float alpha) {

        return withAlpha(baseTint == 0?  Color.BLACK : Color.WHITE, alpha);
    }

    public static final int alphaShifted(float alpha) {

        return 0x60bf | ((int)(alpha * 255) << 24);
    }
}
