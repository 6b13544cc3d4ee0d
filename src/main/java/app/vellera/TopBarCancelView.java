/*
 * A horizontal bar with a label that fills the spare width and a fixed-width cancel button at its
 * right end, coloured from the theme manager. Callers set the label text and attach the button's
 * click listener after construction.
 */
package app.vellera;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenderex.MobileRTM.R;

import app.rtm.ThemeColor;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.theme2.ThemeManager;

public final class TopBarCancelView extends LinearLayout {

	public final ImageButton cancelButton;
	public final TextView label;

	public TopBarCancelView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		this.label = new TextView(context);
		this.label.setTextSize(1, 15.5f);
		// Gravity 16 centres the text vertically, and text size unit 1 is dip.
		this.label.setGravity(16);
		this.label.setPadding(DisplayDimens.scaleIfNotMdpi(17), 0, DisplayDimens.scaleIfNotMdpi(17), 0);
		// Weight 1 makes the label take all the width the button leaves.
		addView(this.label, new LinearLayout.LayoutParams(-1, -1, 1.0f));
		this.cancelButton = new ImageButton(context);
		this.cancelButton.setImageResource(R.drawable.ico_overlay_cancel);
		this.cancelButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		this.cancelButton.setBackgroundResource(R.drawable.aa_topbar_button);
		this.cancelButton.setContentDescription(context.getString(R.string.GENERAL_CANCEL));
		// The button is 44 scaled wide and full height, with no weight.
		addView(this.cancelButton, AppUtils.createWeightedLinearParams(DisplayDimens.scaleIfNotMdpi(44), -1, 0.0f, null));
		setBackgroundColor(ThemeManager.colorFor(ThemeColor.multiEditTopBarBackground));
		// One tint colours both the label text and the button icon.
		ThemeColor colorFor = ThemeColor.navigationBarTint;
		this.label.setTextColor(ThemeManager.colorFor(colorFor));
		this.cancelButton.setColorFilter(ThemeManager.colorFor(colorFor));
	}

	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelButton.setOnClickListener(cancelListener);
	}

	public void setText(String text) {
		this.label.setText(text);
	}
}
