/*
 * On every frame, forwards the animated float together with the fixed value a to owner h's method
 * d.
 */
package com.google.android.material.navigation;

import android.animation.ValueAnimator;

public final class e_2 implements ValueAnimator.AnimatorUpdateListener {
    public final h b;
    public final float a;

    public e_2(h owner, float fraction) {
        b = owner;
        a = fraction;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float floatValue = (Float) animator.getAnimatedValue();
        b.d(floatValue, a);
    }
}
