/*
 * Extends the single-choice overlay for tags with an Apply button that shares the action row's
 * frame with the inherited action button and starts hidden. setAdapter accepts only a TagAdapter
 * and stores it both as the generic adapter and as tagSource. onOverlayClick then sends
 * tagSource.checkedTags to the delegate when Apply is tapped, and passes every other click to the
 * parent. setAdapter must succeed before Apply is tapped, because tagSource is only assigned
 * there.
 */
package com.zenderex.MobileRTM.Controllers.Overlays;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenderex.MobileRTM.R;

import app.list.CellListAdapter;
import app.list.TagAdapter;
import app.overlay2.TagFormCell;
import app.qualedex.DisplayDimens;

public class RTMTagChoiceOverlay extends RTMSingleChoiceOverlay
{
	public TagAdapter tagSource;
	public TextView applyButton;

	public RTMTagChoiceOverlay(Context context, TagFormCell cell)
	{
		super(context, cell);
	}

	@Override
	public final void addActionButton(LinearLayout layout)
	{
		// Both buttons fill one FrameLayout of height ACTION_BUTTON_HEIGHT, so when Apply is made
		// visible it covers the inherited action button in the same space.
		FrameLayout actionWrapper = new FrameLayout(context);
		actionWrapper.setBackgroundColor(0xFFF5F5F5);
		actionWrapper.addView(actionButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		applyButton = new TextView(context);
		applyButton.setText(context.getString(R.string.LIST_OVERLAY_APPLY).toUpperCase());
		applyButton.setBackgroundResource(R.drawable.aa_overlay_action_button);
		applyButton.setOnClickListener(getClickListener());
		applyButton.setGravity(Gravity.CENTER_VERTICAL);
		applyButton.setPadding(DisplayDimens.scaleIfNotMdpi(19), 0, 0, 0);
		applyButton.setCompoundDrawablePadding(DisplayDimens.scaleIfNotMdpi(14));
		applyButton.setTextColor(0xFF0060BF);
		applyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

		applyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_apply_tick, 0, 0, 0);
		// Apply starts GONE, so at first only the inherited action button shows in the row.
		applyButton.setVisibility(View.GONE);
		actionWrapper.addView(applyButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.addView(actionWrapper, ViewGroup.LayoutParams.MATCH_PARENT, ACTION_BUTTON_HEIGHT);
	}

	@Override
	public final void setAdapter(CellListAdapter adapter)
	{
		// Rejecting any other adapter type keeps tagSource non-null after a successful call, which
		// onOverlayClick relies on when it reads checkedTags.
		if (adapter instanceof TagAdapter)
		{
			this.adapter = adapter;
			tagSource = (TagAdapter) adapter;
		}
		else
			throw new IllegalStateException("Needs tag data source");
	}

	@Override
	public final void onOverlayClick(View view)
	{
		if (view == applyButton)
		{
			// The delegate receives the adapter's checkedTags collection as the result of the
			// Apply tap.
			notifyDelegate(tagSource.checkedTags, true);
		}
		else
			super.onOverlayClick(view);
	}
}
