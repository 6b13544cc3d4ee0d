package app.views;

import android.content.DialogInterface;

import com.zenderex.MobileRTM.Activities.RTMActivity;
import com.zenderex.MobileRTM.Activities.RTMSignUpActivity;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;

/**
 * Dismiss listener shared by one activity's dialogs. Kind 0 resets an RTMActivity's alert state,
 * kind 1 forgets the sign-up error dialog and kind 2 ends the column activity's active dialog.
 */
public final class OverlayDismissListener implements DialogInterface.OnDismissListener
{
    public final int kind;
    public final Object owner;

    public OverlayDismissListener(Object owner, int kind)
    {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        switch (kind) {
            case 0:
                ((RTMActivity) owner).resetAlertState();
                return;
            case 1:
                ((RTMSignUpActivity) owner).errorDialog = null;
                return;
            default:
                ((RTMColumnActivity) owner).onDialogDismissed();
        }
    }
}
