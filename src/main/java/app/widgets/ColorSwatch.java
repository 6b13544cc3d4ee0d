/*
 * A colour button: setColors stores a colour and a tint, tints the foreground image with the tint
 * and sets a rounded background in the colour with a lighter pressed look. setSelected shows or
 * clears a tick-mask image, which the tint then fills.
 */
package app.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.widget.ImageView;

import com.zenderex.MobileRTM.R;

import app.qualedex.DisplayDimens;

public final class ColorSwatch extends ImageView {

    /**
     * Defaults that stay in place until setColors is called.
     */
    public int color = -9198783;
    public int tint = -2036779;

    public ColorSwatch(Context context) {
        super(context);
        this.setScaleType(ScaleType.CENTER_INSIDE);
    }

    public static ShapeDrawable createRoundedDrawable(int color) {
        // All eight radii, two per corner, share one scaled radius; the null inset and inner radii
        // make a filled rounded rectangle.
        float r = (float)DisplayDimens.scaleIfNotMdpi(4);
        float[] r4 = new float[] { r, r, r, r, r, r, r, r };
        ShapeDrawable d = new ShapeDrawable(new RoundRectShape(r4, null, null));
        d.getPaint().setColor(color);
        return d;
    }

    /** Moves each channel a quarter of the way towards white. */
    public static int lightenColor(int color) {
        int R = color >> 16 & 255;
        int G = color >> 8 & 255;
        int B = color >> 0 & 255;
        float f = 0.25f;
        // Example: a channel of 0 becomes 63 (255*0.25 truncated) and 200 becomes 213 (200 +
        // 55*0.25 = 213.75). Color.rgb sets full alpha, so the result is always opaque.
        return Color.rgb((int)((255.0F - (float)R) * f + (float)R), (int)((255.0F - (float)G) * f + (float)G), (int)((255.0F - (float)B) * f + (float)B));
    }

    public final void setColors(int color, int tint) {

        this.color = color;
        this.tint = tint;
        this.setColorFilter(tint, PorterDuff.Mode.SRC_IN);

        // API 21 and up get a ripple in the lightened colour over the rounded shape. Below that, a
        // state list shows the lightened shape for the listed state and the plain one otherwise.
        // The empty state set matches anything, so it has to be added last.
        if (DisplayDimens.sdkVersion >= 21) {
            ColorStateList stateList = new ColorStateList(new int[][] { new int[0] }, new int[] { lightenColor(color) });
            ShapeDrawable content = createRoundedDrawable(color);
            this.setBackgroundDrawable(new RippleDrawable(stateList, content, null));
        } else {
            StateListDrawable sld = new StateListDrawable();
            sld.addState(new int[]{16842919}, createRoundedDrawable(lightenColor(color)));
            sld.addState(new int[0], createRoundedDrawable(color));
            this.setBackgroundDrawable(sld);
        }
    }

    @Override
    public final void setSelected(boolean selected) {
        if (selected) {
            this.setImageResource(R.drawable.ico_tag_tick_mask);
        } else {
            this.setImageDrawable(null);
        }
    }
}
