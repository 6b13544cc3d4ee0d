/*
 * Records the system window insets delivered to this frame in its own LocalWindowInsets, which
 * other code reads through getLocalWindowInsets. The constructor registers the view as its own
 * insets listener. Each insets dispatch overwrites all four sides and clears the consumed flag.
 */
package com.zenderex.MobileRTM.Views.Layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.qualedex.AppUtils;

import display.LocalWindowInsets;

public class RTMActivityInsetsLayout extends FrameLayout implements OnApplyWindowInsetsListener {
    /**
     * This view owns the holder and updates it in place on every dispatch, so a caller that keeps
     * the reference sees later values.
     */
    public final LocalWindowInsets localWindowInsets = new LocalWindowInsets();

    public RTMActivityInsetsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewCompat.setOnApplyWindowInsetsListener(this, this);
    }

    public LocalWindowInsets getLocalWindowInsets() {
        return localWindowInsets;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {

        AppUtils.logVerbose("RTMDPI", "RTMActivityInsetsLayout onApplyWindowInsets: " + insets.getSystemWindowInsets() + " cutout: " + insets.getDisplayCutout());

        Insets systemWindowInsets = insets.getSystemWindowInsets();

        localWindowInsets.bottom = systemWindowInsets.bottom;
        localWindowInsets.left = systemWindowInsets.left;
        localWindowInsets.right = systemWindowInsets.right;
        localWindowInsets.top = systemWindowInsets.top;
        localWindowInsets.consumed = false;

        // Returning the insets unchanged leaves them unconsumed, so child views still receive the
        // same values.
        return insets;
    }
}
