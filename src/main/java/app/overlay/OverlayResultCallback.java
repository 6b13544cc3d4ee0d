/*
 * Receives the outcome of an overlay: the controller that finished, its result map (callers may
 * pass null) and whether to animate.
 */
package app.overlay;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;

import java.util.HashMap;

public interface OverlayResultCallback {
    void onResult(RTMOverlayController overlayController, HashMap overlayResult, boolean animated);
}
