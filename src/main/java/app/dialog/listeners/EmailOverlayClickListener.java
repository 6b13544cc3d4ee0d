/*
 * Turns a click into one of three choices on an RTMEmailOverlay. The action code given to the
 * constructor fixes which of submitChoice's three boolean flags this listener sets, so each
 * instance is bound to one button of the overlay.
 */
package app.dialog.listeners;

import android.view.View;

import com.zenderex.MobileRTM.Controllers.DialogOverlays.RTMEmailOverlay;

public final class EmailOverlayClickListener implements View.OnClickListener {
    public final int actionType;
    public final RTMEmailOverlay overlay;

    public EmailOverlayClickListener(RTMEmailOverlay overlay, int i) {
        this.actionType = i;
        this.overlay = overlay;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        RTMEmailOverlay overlay = this.overlay;
        // Code 0 sets only the first flag and 1 only the second; any other value, not just 2,
        // falls through to the third.
        switch (this.actionType) {
            case 0:
                int i = RTMEmailOverlay.DEFAULT_VALUE;
                overlay.submitChoice(true, false, false);
                return;
            case 1:
                int i2 = RTMEmailOverlay.DEFAULT_VALUE;
                overlay.submitChoice(false, true, false);
                return;
            default:
                int i3 = RTMEmailOverlay.DEFAULT_VALUE;
                overlay.submitChoice(false, false, true);
                return;
        }
    }
}
