/*
 * Handles the multi-edit confirmation dialog. On the positive button only, it optionally copies
 * reminder removals into the overlay's `pendingOptions`, then reports those options through the
 * overlay's delegate with `animated` set to true. Any other button returns without reporting
 * anything.
 */
package app.overlay;

import android.content.DialogInterface;

import app.qualedex.AppUtils;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMMultiEditOverlay;

import java.util.HashMap;

public final class MultiEditSaveListener implements DialogInterface.OnClickListener {
    public final HashMap pendingEdits;
    public final RTMMultiEditOverlay multiEditOverlay;
    public final RTMMultiEditOverlay controller;

    public MultiEditSaveListener(RTMMultiEditOverlay multiEditOverlay, HashMap pendingEdits, RTMMultiEditOverlay controller) {
        this.multiEditOverlay = multiEditOverlay;
        this.pendingEdits = pendingEdits;
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        // Reminder removals are copied into pendingOptions only when the pending edits hold that
        // key; otherwise pendingOptions keeps whatever it had.
        if (this.pendingEdits.containsKey("sRemindersToRemove")) {
            RTMMultiEditOverlay multiEditOverlay = this.multiEditOverlay;
            HashMap hashMap = multiEditOverlay.pendingOptions;
            // Reads the value stored under the same key in the pending edits, using the `AppUtils`
            // helper.
            Object idList = AppUtils.getList("sRemindersToRemove", this.pendingEdits);
            hashMap.put("sRemindersToRemove", idList);
        }
        RTMMultiEditOverlay multiEditOverlay2 = this.multiEditOverlay;
        // The delegate is called directly, so it must be set before the dialog can be confirmed.
        OverlayResultCallback overlayResultCallback = multiEditOverlay2.delegate;
        RTMMultiEditOverlay rTMMultiEditOverlay = this.controller;
        HashMap hashMap2 = multiEditOverlay2.pendingOptions;
        // The result names controller, not the overlay whose pendingOptions are sent.
        overlayResultCallback.onResult(rTMMultiEditOverlay, hashMap2, true);
    }
}
