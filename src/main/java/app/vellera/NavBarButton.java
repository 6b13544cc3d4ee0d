/*
 * Top-bar image button whose icon and spoken label come from a type code, on the top-bar button
 * background. setCompleted switches the button between complete (type 5) and uncomplete (type 8),
 * changing icon, label and type together.
 */
package app.vellera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;

import com.zenderex.MobileRTM.R;

import app.widgets.FadingImageButton;

@SuppressLint("ViewConstructor")
public final class NavBarButton extends FadingImageButton
{
	/**
	 * Not final because setCompleted rewrites it; TopBar shows the postpone button only while its
	 * complete button has type 5.
	 */
	public int type;

	public NavBarButton(final Context ctxt, final int type)
	{
		super(ctxt);
		this.type = type;
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		setPadding(0, 0, 0, 0);

		int imgResId = 0;
		int labelResId = 0;
		switch (type)
		{
			case 3:
				imgResId = R.drawable.ico_navbar_more;
				labelResId = R.string.GENERAL_MORE; // voice over
				break;
			case 2:
				imgResId = R.drawable.ico_navbar_back;
				labelResId = R.string.VO_BACK;
				break;
			case 4:
				imgResId = R.drawable.ico_navbar_close;
				labelResId = R.string.GENERAL_CANCEL;
				break;
			case 5:
				imgResId = R.drawable.ico_navbar_complete;
				labelResId = R.string.GENERAL_COMPLETE;
				break;
			case 8:
				imgResId = R.drawable.ico_navbar_uncomplete;
				labelResId = R.string.GENERAL_UNCOMPLETE;
				break;
			case 10:
				imgResId = R.drawable.ico_navbar_postpone;
				labelResId = R.string.GENERAL_POSTPONE;
				break;
			case 6:
				imgResId = R.drawable.ico_navbar_location;
				labelResId = R.string.LOCATIONS_CURRENT_LOCATION;
				break;
			case 7:
				imgResId = R.drawable.ico_navbar_help;
				labelResId = R.string.GENERAL_HELP;
				break;
			case 1:
				imgResId = R.drawable.ico_navbar_show_filter_column; //Same icon as in filter column
				labelResId = R.string.VO_TOGGLE_FILTER_COLUMN;
				break;
		}

		// Types not in the switch get no image and, below, no content description.
		if (imgResId != 0)
			setImageResource(imgResId);
		else
			setImageDrawable(null);
		
		if (labelResId != 0)
			this.setContentDescription(ctxt.getString(labelResId));
		setBackgroundResource(R.drawable.aa_topbar_button);
	}

	/**
	 * Keeps type in step with the icon, so code that reads type, such as TopBar, can tell whether
	 * the button offers complete or uncomplete.
	 */
	public final void setCompleted(boolean completed)
	{
		if (completed)
		{
			setImageResource(R.drawable.ico_navbar_complete);
			setContentDescription(getContext().getString(R.string.GENERAL_COMPLETE));
			type = 5;
		}
		else
		{
			setImageResource(R.drawable.ico_navbar_uncomplete);
			setContentDescription(getContext().getString(R.string.GENERAL_UNCOMPLETE));
			type = 8;
		}
	}
}
