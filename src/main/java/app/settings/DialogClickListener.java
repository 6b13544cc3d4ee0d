/*
 * One dialog-button listener shared by several dialogs: kind picks the handler and target supplies
 * the object it acts on. Kind 0 passes a MessageDialogFragment's type to its callback, kinds 1 and
 * 3 pass the pressed button to an activity, kind 2 does nothing, and every other kind opens the
 * attachment settings.
 */
package app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenderex.MobileRTM.Activities.RTMActivity;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.Settings.RTMSettingsAttachments;

public final class DialogClickListener implements DialogInterface.OnClickListener {
	public final int kind;
	public final Object target;

	public DialogClickListener(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (this.kind) {
			case 0 -> {
                MessageDialogFragment message = (MessageDialogFragment) this.target;
                // A fragment recreated without a callback ignores the click.
                if (message.callback != null)
                    message.callback.select(message.type);
            }
			case 1 -> ((RTMActivity) this.target).onAlertButton(which);
			case 2 -> {
                // the sign-up dialog button needs no action
            }
			case 3 -> ((RTMColumnActivity) this.target).handleDialogButton(which);
			default -> {
                // Only the positive button acts. The target must be a Context, and the settings
                // screen opens with internalUpdate set to true.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = new Intent((Context) this.target, RTMSettingsAttachments.class);
                    intent.putExtra("internalUpdate", true);
                    RTMColumnActivity.getInstance().startActivity(intent);
                }
            }
		}
	}
}
