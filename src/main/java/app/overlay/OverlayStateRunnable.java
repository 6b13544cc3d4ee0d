/*
 * Runs one step of an overlay controller's present and dismiss sequence, chosen by `kind`. Kind 0
 * shows the container, fades in the background, starts the presented controller's transition and
 * posts `hideRunnable` after the exit duration. Kind 1 clears the animations, then either removes
 * the overlay when it is dismissing or blocks focus on the content underneath. Any other kind
 * presents the next queued controller. Kinds 0 and 1 do nothing when no controller is presented.
 */
package app.overlay;

import android.util.Pair;
import android.view.animation.AlphaAnimation;

import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class OverlayStateRunnable implements Runnable {
    public final int kind;
    public final RTMOverlayController controller;

    public OverlayStateRunnable(RTMOverlayController rTMOverlayController, int i) {
        this.kind = i;
        this.controller = rTMOverlayController;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                RTMOverlayController rTMOverlayController = this.controller;
                if (rTMOverlayController.presentedController != null) {
                    rTMOverlayController.overlayContainer.setVisibility(0);
                    // The fade runs only on SDK 11 or higher. Below that, the container simply
                    // appears.
                    if (DisplayDimens.sdkVersion >= 11) {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                        alphaAnimation.setDuration(rTMOverlayController.presentedController.getExitDuration());
                        rTMOverlayController.overlayBackground.startAnimation(alphaAnimation);
                    }
                    rTMOverlayController.presentedController.animateTransition(true);
                    // The delay equals the exit duration used for the fade, so `hideRunnable`
                    // fires once that span has passed.
                    rTMOverlayController.handler.postDelayed(rTMOverlayController.hideRunnable, rTMOverlayController.presentedController.getExitDuration());
                    break;
                }
                break;
            case 1:
                RTMOverlayController rTMOverlayController2 = this.controller;
                if (rTMOverlayController2.presentedController != null) {
                    rTMOverlayController2.overlayBackground.setAnimation(null);
                    rTMOverlayController2.presentedController.clearAnimation();
                    // A controller that is dismissing is torn down. Otherwise the overlay settles
                    // in place and input is taken away from the content behind it.
                    if (rTMOverlayController2.presentedController.dismissing) {
                        rTMOverlayController2.removeOverlay();
                        break;
                    } else {
                        RTMOverlayController rTMOverlayController3 = this.controller;
                        // The previous focusability is kept before it is overwritten, so it can be
                        // put back.
                        rTMOverlayController3.savedDescendantFocusability = rTMOverlayController3.presentingContent.getDescendantFocusability();
                        // 393216 is FOCUS_BLOCK_DESCENDANTS
                        rTMOverlayController3.presentingContent.setDescendantFocusability(393216);
                        if (rTMOverlayController3.presentedController.isFocusBlocking()) {
                            // INVISIBLE (4) hides the content behind a focus-blocking overlay
                            // while keeping its layout space.
                            rTMOverlayController3.presentingContent.setVisibility(4);
                            break;
                        }
                    }
                }
                break;
            default:
                RTMOverlayController rTMOverlayController4 = this.controller;
                // The queue holds pairs of a controller and the Boolean passed to
                // `presentOverlay`. Each run takes at most one pair, oldest first.
                ConcurrentLinkedQueue queue = rTMOverlayController4.pendingQueue;
                boolean isEmpty = queue.isEmpty();
                String str = rTMOverlayController4.logTag;
                if (!isEmpty) {
                    Pair pair = (Pair) queue.poll();
                    StringBuilder sb = new StringBuilder();
                    // The size is read after `poll`, so the logged count is the number still
                    // waiting.
                    sb.append(queue.size());
                    AppUtils.logVerboseMessage(str, "showNextQueuedControllerIfNeeded count = " + sb + ", o = " + pair);
                    RTMOverlayController rTMOverlayController5 = (RTMOverlayController) pair.first;
                    Boolean bool = (Boolean) pair.second;
                    rTMOverlayController4.presentOverlay(rTMOverlayController5, bool);
                    break;
                } else {
                    AppUtils.logVerboseMessage(str, "showNextQueuedControllerIfNeeded EMPTY");
                    break;
                }
        }
    }
}
