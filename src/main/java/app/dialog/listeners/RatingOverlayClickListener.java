/*
 * Forwards a button click to an RTMAppRatingOverlay as one of three mutually exclusive choices.
 * The integer passed to the constructor fixes which choice that listener reports, so one instance
 * is created for each button.
 */
package app.dialog.listeners;

import android.view.View;

import com.zenderex.MobileRTM.Controllers.DialogOverlays.RTMAppRatingOverlay;

public final class RatingOverlayClickListener implements View.OnClickListener {
    public final int actionType;
    public final RTMAppRatingOverlay overlay;

    public RatingOverlayClickListener(RTMAppRatingOverlay overlay, int i) {
        this.actionType = i;
        this.overlay = overlay;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        RTMAppRatingOverlay overlay = this.overlay;
        // Exactly one flag is true per click: 0 selects the first, 1 the second, and every other
        // code, negatives included, the third.
        switch (this.actionType) {
            case 0:
                int i = RTMAppRatingOverlay.DEFAULT_VALUE;
                overlay.submitChoice(true, false, false);
                return;
            case 1:
                int i2 = RTMAppRatingOverlay.DEFAULT_VALUE;
                overlay.submitChoice(false, true, false);
                return;
            default:
                int i3 = RTMAppRatingOverlay.DEFAULT_VALUE;
                overlay.submitChoice(false, false, true);
                return;
        }
    }
}
