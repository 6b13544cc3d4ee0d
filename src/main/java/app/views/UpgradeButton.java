package app.views;

import android.content.Context;
import android.widget.Button;

import com.zenderex.MobileRTM.R;

import app.qualedex.DisplayDimens;

/**
 * The orange "Upgrade to Pro" button of the Go Pro screen; the screen sets its click listener.
 */
public final class UpgradeButton extends Button {
	public UpgradeButton(Context context) {
		super(context);
		setBackgroundResource(R.drawable.aa_upgrade_pro_button);
		setTextColor(-1);
		// The label's {IMG} marker is for the settings screens, which draw the icon there.
		setText(context.getString(R.string.SETTINGS_UPGRADE_TO_PRO).replace("{IMG} ", ""));
		setPadding(DisplayDimens.dp10, 0, DisplayDimens.dp10, 0);
	}
}
