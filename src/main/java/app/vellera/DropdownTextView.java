/*
 * Lays out a text view followed by a small dropdown arrow in a vertically centred row, with
 * setters that recolour the text and tint the arrow.
 */
package app.vellera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenderex.MobileRTM.R;

import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;

@SuppressLint("ViewConstructor")
public final class DropdownTextView extends LinearLayout
{
	public final TextView textView;
	public final ImageView dropdownIcon;

	public DropdownTextView(Context context, boolean dropdownVisible)
	{
		super(context);

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		textView = new TextView(context);
		dropdownIcon = new ImageView(context);
		dropdownIcon.setImageResource(R.drawable.ico_tasklist_dropdown);
		// GONE rather than INVISIBLE, so a hidden arrow takes no space in the row.
		dropdownIcon.setVisibility(dropdownVisible ? VISIBLE : GONE);
		addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		addView(dropdownIcon, AppUtils.createWeightedLinearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.f,
				new int[]{DisplayDimens.dp3, DisplayDimens.dp3, 0, 0}));
	}

	public TextView getTextView()
	{
		return textView;
	}

	public void setDropdownTint(int color)
	{
		// SRC_IN keeps only the arrow's shape and fills it with the given colour.
		dropdownIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}

	public void setTextColor(int color)
	{
		textView.setTextColor(color);
	}
}
