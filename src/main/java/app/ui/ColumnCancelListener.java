/*
 * Passes a dialog cancel to the column activity it was built with. The activity's dialog-result
 * dispatch gets the first chance to handle it, and only a declined cancel on dialog 1018 falls
 * through to a button press.
 */
package app.ui;

import android.content.DialogInterface;

import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;

public final class ColumnCancelListener implements DialogInterface.OnCancelListener {
    public final RTMColumnActivity activity;

    public ColumnCancelListener(RTMColumnActivity rTMColumnActivity) {
        this.activity = rTMColumnActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        RTMColumnActivity rTMColumnActivity = this.activity;
        // A cancel counts as a press of button -2 only if dispatchDialogResult declines it and
        // dialog 1018 is the active one.
        if (!rTMColumnActivity.dispatchDialogResult(2, -999)) {
            if (rTMColumnActivity.activeDialogId == 1018) {
                rTMColumnActivity.handleDialogButton(-2);
            }
        }
    }
}
