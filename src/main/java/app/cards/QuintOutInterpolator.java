package app.cards;

import android.view.animation.Interpolator;

public final class QuintOutInterpolator implements Interpolator {
    public final int mode;

    public QuintOutInterpolator(int mode) {
        this.mode = mode;
    }

    @Override
    public final float getInterpolation(float input) {
        switch (this.mode) {
            case 0: {
                // Quintic ease-out, (t - 1)^5 + 1: maps 0 to 0 and 1 to 1, rising fast then
                // flattening; t = 0.5 gives 0.96875. Every mode uses the same curve.
                float shifted = input - 1.0F;
                return shifted * shifted * shifted * shifted * shifted + 1.0F;
            }
            case 1: {
                float shifted = input - 1.0F;
                return shifted * shifted * shifted * shifted * shifted + 1.0F;
            }
            default: {
                float shifted = input - 1.0F;
                return shifted * shifted * shifted * shifted * shifted + 1.0F;
            }
        }
    }
}
