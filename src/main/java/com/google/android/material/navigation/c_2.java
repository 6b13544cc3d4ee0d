/*
 * Layout-change listener whose behaviour is chosen by a. Kind 0 refits host h's indicator drawable
 * to its view. Any other kind records the anchor view's screen position and visible display frame
 * in a popup state.
 */
package com.google.android.material.navigation;

import android.graphics.Rect;
import android.view.View;

import indicator.IndicatorDrawable;
import popup.AnchorPopupState;

public final class c_2 implements View.OnLayoutChangeListener {
    public final int a;
    public final Object b;

    public c_2(int kind, Object target) {
        a = kind;
        b = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (a) {
            case 0:
                h host = (h) b;
                View indicatorView = host.y;
                // Only a visible indicator view that has a drawable attached is refitted. The
                // bounds come from the view's current drawing rect.
                if (indicatorView.getVisibility() == 0) {
                    IndicatorDrawable drawable = host.Q;
                    if (drawable != null) {
                        Rect rect = new Rect();
                        indicatorView.getDrawingRect(rect);
                        drawable.setBounds(rect);
                        drawable.updateAnchor(indicatorView, null);
                    }
                }
                return;
            default:
                AnchorPopupState popupState = (AnchorPopupState) b;
                int[] locations = new int[2];
                view.getLocationOnScreen(locations);
                // Only the x coordinate is stored, and locations[1] is dropped.
                popupState.anchorScreenX = locations[0];
                view.getWindowVisibleDisplayFrame(popupState.visibleDisplayFrame);
                return;
        }
    }
}
