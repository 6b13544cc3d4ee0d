/*
 * Returns Interpolation.lerp between 0.4 and 1.0 with input as the factor. The second argument is
 * ignored.
 */
package com.google.android.material.navigation;

import anim.Interpolation;

public final class g extends f {
    @Override
    public final float a(float input, float ignored) {
        return Interpolation.lerp(0.4F, 1.0F, input);
    }
}
