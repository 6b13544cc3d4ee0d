/*
 * One click listener class whose action is chosen by `kind`. Kind 0 dismisses the controller
 * currently presented, but only if it allows dismissal, by reporting a null result to that
 * controller's own delegate. Kind 1 makes this controller report a null result to its delegate.
 * Any other kind passes the clicked view to `onOverlayClick`.
 */
package app.overlay;

import android.view.View;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;

public final class OverlayButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final RTMOverlayController controller;

    public OverlayButtonClickListener(RTMOverlayController rTMOverlayController, int i) {
        this.kind = i;
        this.controller = rTMOverlayController;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                RTMOverlayController rTMOverlayController2 = this.controller;
                RTMOverlayController presentedController = rTMOverlayController2.presentedController;
                // Nothing happens when no controller is presented or the presented one refuses
                // dismissal.
                if (presentedController != null && presentedController.isDismissable()) {
                    RTMOverlayController presented = rTMOverlayController2.presentedController;
                    presented.delegate.onResult(presented, null, true);
                }
                return;
            case 1:
                this.controller.notifyDelegate(null, true);
                return;
            default:
                this.controller.onOverlayClick(view);
                return;
        }
    }
}
