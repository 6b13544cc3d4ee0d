/*
 * Copies system window insets into two LocalWindowInsets holders. One is static and shared by
 * every instance; RTMWindowLayout, for example, reads it to size its toast. The other belongs to
 * each instance. Each insets dispatch overwrites both holders, clears their consumed flags and
 * posts an IndexedRunnable on this view's Handler 5 ms later. The static getLayoutFlags helper
 * separately picks system UI layout flags from the Android version, the platform navigation-mode
 * resource and the screen orientation.
 */
package com.zenderex.MobileRTM.Views.Layout;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.ui.IndexedRunnable;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;

import display.LocalWindowInsets;

public class RTMWindowInsetsLayout extends FrameLayout implements OnApplyWindowInsetsListener {
    // -- Static members -------------------
    public static final LocalWindowInsets windowInsets = new LocalWindowInsets();

    /**
     * Per-instance copy. Unlike the static holder, other instances of this layout do not overwrite
     * it.
     */
    public final LocalWindowInsets localWindowInsets = new LocalWindowInsets();

    /**
     * Handler() without a Looper binds to the thread that constructs the view, and the delayed
     * runnable runs on that thread.
     */
    public final Handler handler = new Handler();

    public static LocalWindowInsets getWindowInsets() {
        return windowInsets;
    }

    public LocalWindowInsets getLocalWindowInsets() {
        return localWindowInsets;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {

        AppUtils.logVerbose("RTMDPI", "onApplyWindowInsets: " + insets.getSystemWindowInsets() + " cutout: " + insets.getDisplayCutout());

        Insets systemWindowInsets = insets.getSystemWindowInsets();

        // All instances write the same static object, so the last dispatch from any instance wins.
        windowInsets.bottom = systemWindowInsets.bottom;
        windowInsets.left = systemWindowInsets.left;
        windowInsets.right = systemWindowInsets.right;
        windowInsets.top = systemWindowInsets.top;
        windowInsets.consumed = false;

        localWindowInsets.bottom = systemWindowInsets.bottom;
        localWindowInsets.left = systemWindowInsets.left;
        localWindowInsets.right = systemWindowInsets.right;
        localWindowInsets.top = systemWindowInsets.top;
        localWindowInsets.consumed = false;

        // Posted after both holders are filled, so the runnable runs with the new values already
        // in place.
        handler.postDelayed(new IndexedRunnable(2), 5);

        return insets;
    }

    public RTMWindowInsetsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewCompat.setOnApplyWindowInsetsListener(this, this);
    }

    public static int getLayoutFlags(RTMOverlayController activity) {
        if (DisplayDimens.sdkVersion >= 29) {
            Resources resources = activity.getResources();
            int identifier = resources.getIdentifier("config_navBarInteractionMode", "integer", "android");
            // This lookup is for logging only; the lookup below produces the value that is
            // actually used.
            AppUtils.logDebug("RTMColumnActivity", "systemNavigationType: " + (identifier > 0 ? resources.getInteger(identifier) : 0));
            Resources navResources = activity.getResources();
            int navIdentifier = navResources.getIdentifier("config_navBarInteractionMode", "integer", "android");
            // If the resource is missing, the identifier is 0 and the type falls back to 0.
            int systemNavigationType = navIdentifier > 0 ? navResources.getInteger(navIdentifier) : 0;
            // Example: type 0 in landscape yields STABLE | LAYOUT_FULLSCREEN. The same device in
            // portrait, or gesture navigation in any orientation, also gets
            // LAYOUT_HIDE_NAVIGATION.
            boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            // navigation type 2 is gesture navigation
            return systemNavigationType != 2 && landscape
                 ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                   | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                 : View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                   | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                   | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }

        // Before API 29 there is no navigation-mode lookup; the result is just stable fullscreen
        // layout.
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }
}
