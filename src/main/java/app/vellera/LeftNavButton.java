/*
 * Image button for the left navigation that picks its icon and accessibility label from a type
 * code and uses the filter-column button background.
 */
package app.vellera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;

import com.zenderex.MobileRTM.R;

import app.widgets.FadingImageButton;

@SuppressLint("ViewConstructor")
public class LeftNavButton extends FadingImageButton
{
	public final int type;

	public LeftNavButton(final Context ctxt, final int type)
	{
		super(ctxt);
		this.type = type;
		this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		this.setPadding(0, 0, 0, 0);

		int imgResId = 0;
		int labelResId = 0;
		// Types 5 and 6 share the bug icon and get no label; any other unlisted type gets neither
		// icon nor label.
		switch (type)
		{
			case 2:
				imgResId = R.drawable.ic_leftnav_search;
				labelResId = R.string.GENERAL_SEARCH;
				break;
			case 3:
				imgResId = R.drawable.ic_leftnav_settings;
				labelResId = R.string.GENERAL_SETTINGS;
				break;
			case 1:
				imgResId = R.drawable.ic_leftnav_notifications;
				labelResId = R.string.INTERFACE_N10N_NOTIFICATIONS;
				break;
			case 4:
				imgResId = R.drawable.ic_leftnav_help;
				labelResId = R.string.GENERAL_HELP;
				break;
			case 5:
			case 6:
				imgResId = R.drawable.ico_bug;
				break;
		}

		if (imgResId != 0)
		{
			this.setImageResource(imgResId);
		}
		else
		{
			this.setImageDrawable(null);
		}
		this.setBackgroundResource(R.drawable.filtercolumn_button);
		// The content description is set only when a label was chosen, so label-less types keep
		// none.
		if (labelResId != 0)
			this.setContentDescription(getContext().getResources().getString(labelResId));
	}
}
