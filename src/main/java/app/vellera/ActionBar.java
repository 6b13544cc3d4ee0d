/*
 * Builds a blue horizontal bar with a left button strip, a single-line title and a right button
 * strip, and turns each ActionMode into a set of icon buttons. setMode clears both strips, creates
 * fresh buttons for the new mode and places each one by its compact flag, inserting a divider
 * after a Done button. Clicks on those buttons come back through onClick, which passes the
 * button's type to the TaskActionListener held in delegate, if it is still reachable. setTitle
 * either clears the title or shows a string or a string resource.
 */
package app.vellera;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;

import layout.AnchoredLayoutParams;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ActionBar extends RTMLinearLayout implements View.OnClickListener
{
	/**
	 * Held weakly so the bar does not keep the listener alive; null after setDelegate(null).
	 */
	public WeakReference delegate = null; // WeakReference<TaskActionListener>
	public TextView titleView = null;
	public RTMLinearLayout leftButtons = null;
	public RTMLinearLayout rightButtons = null;
	/**
	 * Starts at NONE, so a first setMode(NONE) returns at once and leaves both strips empty.
	 */
	public ActionMode mode = ActionMode.NONE;
	/**
	 * Rebuilt on each mode change; setMode adds these buttons to the strips, casting each element
	 * to ActionIconButton.
	 */
	public ArrayList primaryButtons = null; // ArrayList<ActionIconButton>
	public ArrayList secondaryButtons = null; // ArrayList<ActionIconButton>

//********************************************************************************************************************************************************************************************************
	public ActionBar(final Context ctxt)
	{
		super(ctxt);
		
		this.setBackgroundColor(0xff0060bf);

		//
		// Create child elements
		//
		final TextView title = new TextView(ctxt);
		this.titleView = title;
		title.setTextColor(0xccffffff);
		// The size is in raw pixels, so the text height follows DisplayDimens.toolbarHeight and
		// ignores the user's font scale.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayDimens.toolbarHeight);
		title.setGravity(Gravity.TOP);
		title.setPadding(DisplayDimens.iconSizeSmall, DisplayDimens.dividerHeight, 0, 0);
		title.setSingleLine();
		title.setEllipsize(TextUtils.TruncateAt.END);
		
		// Icons
		final RTMLinearLayout leftSide = new RTMLinearLayout(ctxt);
		this.leftButtons = leftSide;
		leftSide.setOrientation(LinearLayout.HORIZONTAL);
		final RTMLinearLayout rightSide = new RTMLinearLayout(ctxt);
		this.rightButtons = rightSide;
		rightSide.setOrientation(LinearLayout.HORIZONTAL);

		// Added in this order so the title sits between the two strips; each strip wraps its
		// buttons and fills the bar's height.
		this.addView(leftSide, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		this.addView(title, new AnchoredLayoutParams(1f, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.addView(rightSide, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		
	}
	
//********************************************************************************************************************************************************************************************************
	@Override
	public final void onClick(final View view)
	{
		// Only ActionIconButton views report an action; any other view passed here is ignored.
		if (view instanceof ActionIconButton)
		{
			ActionIconButton btn = (ActionIconButton)view;
			// If no delegate is set or its listener has been garbage collected, the click is
			// dropped.
			final TaskActionListener del = (this.delegate != null) ? (TaskActionListener)this.delegate.get() : null;
			if (del != null) del.onActionSelected(btn.type);
		}
	}
	
//********************************************************************************************************************************************************************************************************
	public void setActionButtonsVisibility(final int visibility)
	{
		leftButtons.setVisibility(visibility);
		rightButtons.setVisibility(visibility);
	}

//********************************************************************************************************************************************************************************************************
	public void setDelegate(final TaskActionListener listener)
	{
		if (listener != null)
			this.delegate = new WeakReference<>(listener);
		else
			this.delegate = null;
	}

//********************************************************************************************************************************************************************************************************
	public void setMode(final ActionMode newMode)
	{
		// Re-selecting the current mode keeps the existing buttons instead of rebuilding them.
		if (newMode == this.mode)
			return;
		this.mode = newMode;
		ViewGroup leftOptions = this.leftButtons;
		// Old buttons are removed and both lists dropped before the switch, so a mode that sets
		// only primaryButtons leaves secondaryButtons null.
		leftOptions.removeAllViews();
		ViewGroup rightOptions = this.rightButtons;
		rightOptions.removeAllViews();
		if (this.primaryButtons != null)
		{
			primaryButtons.clear();
			primaryButtons = null;
		}
		if (this.secondaryButtons != null)
		{
			secondaryButtons.clear();
			secondaryButtons = null;
		}

		final Context ctxt = this.getContext();
		// Each case builds the buttons for one mode; the int argument is the button type later
		// handed to the delegate. For TASK, primaryButtons holds types 10, 12 and 13, and
		// secondaryButtons holds types 11, 2 and the same type-13 button object. NONE falls to
		// default and leaves both lists null, so the bar shows no buttons.
		switch (newMode)
		{
			case EDIT_ADD:
				this.primaryButtons = AppUtils.arrayListOf(new ActionIconButton(ctxt, 9, newMode, false));
				this.secondaryButtons = AppUtils.arrayListOf(new ActionIconButton(ctxt, 3, newMode, false));
				break;
			case ADD_LOCATION:
				this.primaryButtons = AppUtils.arrayListOf(new ActionIconButton(ctxt, 3, newMode, false));
				break;
			case EDIT_GENERIC_ACTIVITY:
				this.primaryButtons = AppUtils.arrayListOf(new DoneButton(ctxt), new ActionIconButton(ctxt, 9, newMode, false));
				break;
			case DONE:
				this.primaryButtons = AppUtils.arrayListOf(new DoneButton(ctxt));
				break;
			case MORE:
				this.primaryButtons = AppUtils.arrayListOf(new ActionIconButton(ctxt, 9, newMode, false));
				break;
			case TASK:
			{
				ActionIconButton first = new ActionIconButton(ctxt, 10, newMode, false);
				ActionIconButton second = new ActionIconButton(ctxt, 12, newMode, false);
				ActionIconButton third = new ActionIconButton(ctxt, 13, newMode, false);
				this.primaryButtons = AppUtils.arrayListOf(first, second, third);
				ActionIconButton back = new ActionIconButton(ctxt, 2, newMode, false);
				this.secondaryButtons = AppUtils.arrayListOf(new ActionIconButton(ctxt, 11, newMode, false), back, third);
				break;
			}
			case MULTI_SAVE_ADD:
			case MULTI_SAVE_ADD_TAG:
			case MULTI_SAVE_ADD_LIST:
				this.primaryButtons = AppUtils.arrayListOf(new DoneButton(ctxt), new ActionIconButton(ctxt, 8, newMode, false));
				break;
			case MULTI_SAVE:
				this.primaryButtons = AppUtils.arrayListOf(new DoneButton(ctxt));
				break;
			case FILTER_COLUMN:
				this.primaryButtons = AppUtils.arrayListOf(new ActionIconButton(ctxt, 17, newMode, true),
						new ActionIconButton(ctxt, 15, newMode, true),
						new ActionIconButton(ctxt, 5, newMode, true),
						new BadgeImageView(ctxt, newMode));
				break;
			default:
				break;
		}

		if (this.primaryButtons != null)
		{
			// One params object, cellHeight wide and full height, is shared by every button added
			// below.
			final AnchoredLayoutParams params = new AnchoredLayoutParams(DisplayDimens.cellHeight, LayoutParams.MATCH_PARENT);
			ActionIconButton btn;
			// lastType starts at 1 so no divider comes before the first button; a divider is
			// inserted whenever the previous button had type 14, the type DoneButton sets. For
			// EDIT_GENERIC_ACTIVITY the right strip becomes Done, divider, type-9 button.
			int lastType = 1;
			int margin;
			for (int i = 0, size = this.primaryButtons.size(); i < size; ++i)
			{
				btn = (ActionIconButton)this.primaryButtons.get(i);
				// Divider after the Done button
				if (lastType == 14)
				{
					View div = new View(getContext());
					div.setBackgroundColor(0xff3380cc);
					AnchoredLayoutParams divParams = new AnchoredLayoutParams(DisplayDimens.gridColumnScale, LayoutParams.MATCH_PARENT);
					// The divider is inset by the same scaled margin at top and bottom and always
					// goes into the right strip.
					margin = DisplayDimens.scaleIfNotMdpi(12);
					divParams.topMargin = margin;
					divParams.bottomMargin = margin;
					rightOptions.addView(div, divParams);
				}
				btn.setOnClickListener(this);
				// Buttons with compact set go to the left strip and all others to the right, each
				// strip keeping list order.
				if (btn.compact)
				{
					leftOptions.addView(btn, params);
				}
				else
				{
					rightOptions.addView(btn, params);
				}
				lastType = btn.type;
			}
		}
	}

	public void setTitle(int resID)
	{
		final TextView textView = this.titleView;
		// Zero is treated as no title and clears the text instead of being looked up as a string
		// resource.
		if (resID == 0)
		{
			textView.setText("");
			return;
		}

		textView.setText(resID);
	}

	public void setTitle(String title)
	{
		final TextView textView = this.titleView;
		textView.setText(title);
	}
}
