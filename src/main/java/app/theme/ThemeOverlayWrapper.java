/*
 * Returns a context that applies the materialThemeOverlay found in the attributes or default
 * style, then reapplies any android:theme or app theme set on the view on top of it. The original
 * context comes back unchanged when no overlay is set. It also comes back unchanged when it is
 * already an androidx ContextThemeWrapper with the same theme, which avoids wrapping twice.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.zenderex.MobileRTM.R;

public abstract class ThemeOverlayWrapper {

    public static final int[] THEME_ATTRS = {
            android.R.attr.theme,
            R.attr.theme };
    public static final int[] OVERLAY_ATTRS = { R.attr.materialThemeOverlay };

    public static Context wrapWithThemeOverlay(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray overlayThemeTypedArray =
                context.obtainStyledAttributes(attrs, OVERLAY_ATTRS, defStyleAttr, defStyleRes);

        int themeResId = overlayThemeTypedArray.getResourceId(0, 0);

        overlayThemeTypedArray.recycle();

        boolean themeOverlaysMatch = false;
        if (context instanceof ContextThemeWrapper) {
            int contextThemeResId = ((ContextThemeWrapper) context).getThemeResId();
            themeOverlaysMatch = contextThemeResId == themeResId;
        }

        if (themeResId != 0 && !themeOverlaysMatch) {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, themeResId);

            TypedArray themeTypedArray = context.obtainStyledAttributes(attrs, THEME_ATTRS);

            int androidThemeResId = themeTypedArray.getResourceId(0, 0);
            int appThemeResId = themeTypedArray.getResourceId(1, 0);

            themeTypedArray.recycle();

            // android:theme takes precedence over the app theme attribute, and applyStyle with
            // force true lets the view's theme override values from the overlay.
            int finalThemeResId = androidThemeResId != 0 ? androidThemeResId : appThemeResId;

            if (finalThemeResId != 0) {
                contextThemeWrapper.getTheme().applyStyle(finalThemeResId, true);
            }

            return contextThemeWrapper;
        }

        return context;
    }
}
