/*
 * Animator listener whose job is chosen by a. For kind 0 it closes drawer b around navigation view
 * c when the animation ends. For kind 1 it shows drawable c as the reveal overlay of b while the
 * animation runs.
 */
package com.google.android.material.navigation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;

import androidx.drawerlayout.widget.DrawerLayout;

import reveal.CircularRevealTarget;

public final class a_2 extends AnimatorListenerAdapter {
    // a selects the behaviour: 0 closes the drawer, anything else drives a circular reveal overlay
    public final int a;
    public final Object b;
    public final Object c;

    public a_2(int kind, Object target, Object extra) {
        super();
        a = kind;
        b = target;
        c = extra;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (a) {
            case 0:
                NavigationView navigationView = (NavigationView) c;
                DrawerLayout drawerLayout = (DrawerLayout) b;
                // The drawer is closed without animation, and the scrim color is then set back to
                // a fixed value.
                drawerLayout.closeDrawer(navigationView, false);
                drawerLayout.setScrimColor(-1728053248);
                return;
            default:
                ((CircularRevealTarget) b).setCircularRevealOverlayDrawable(null);
                return;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (a) {
            case 1:
                ((CircularRevealTarget) b).setCircularRevealOverlayDrawable((Drawable) c);
                return;
            default:
                // Kind 0 and any other kind take no action at start.
                super.onAnimationStart(animator);
                return;
        }
    }
}
