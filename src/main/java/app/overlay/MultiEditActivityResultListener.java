/*
 * Forwards an activity result to the multi-edit overlay. It passes only the result code (the
 * second argument) and the intent, so the overlay treats every request code the same way.
 */
package app.overlay;

import android.content.Intent;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMMultiEditOverlay;

import app.callbacks.ActivityResultListener;

public final class MultiEditActivityResultListener implements ActivityResultListener {
    public final RTMMultiEditOverlay multiEditOverlay;

    public MultiEditActivityResultListener(RTMMultiEditOverlay multiEditOverlay) {
        this.multiEditOverlay = multiEditOverlay;
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        this.multiEditOverlay.onIntentResult(i2, intent);
    }
}
