/*
 * Supplies the bottom navigation item layout resource and the default item margin dimension by
 * overriding its superclass's two resource getters; HorizontalBottomNavMenu.d creates its
 * instances.
 */
package app.navigation.bottom;

import android.content.Context;

import androidx.annotation.DimenRes;
import androidx.annotation.LayoutRes;

import com.zenderex.MobileRTM.R;
import com.google.android.material.navigation.h;

public final class BottomNavLayoutConfig extends h {
    public BottomNavLayoutConfig(Context context) {
        super(context);
    }

    @Override
    @LayoutRes
    public int getItemLayoutResId() {
        return R.layout.design_bottom_navigation_item;
    }

    @Override
    @DimenRes
    public int getItemDefaultMarginResId() {
        return R.dimen.design_bottom_navigation_margin;
    }
}
