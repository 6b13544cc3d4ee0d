/*
 * Builds a collapsible task header: a row of navigation, complete and postpone buttons over a
 * coloured background, with a tall title strip (titleBar) and a compact title (titleView). As the
 * list scrolls, onScrolled slides the strip and background up by at most the strip height minus
 * ITEM_WIDTH, fades the strip out and the compact title in, and onItemIndexChanged snaps a
 * half-collapsed header fully open or closed. The background colour follows the priority given to
 * setPrioElement once refreshColors applies it. The complete and postpone buttons scroll with the
 * header and are enabled only when it is fully open.
 */
package app.vellera;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;

import androidx.annotation.NonNull;

import com.zenderex.MobileRTM.Views.Layout.RTMFrameLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;
import com.zenderex.MobileRTM.Views.Lists.RTMRecyclerView;

import layout.AnchoredLayoutParams;
import app.listdrag.BaseListView;
import app.listdrag.DividerDecoration;
import app.listdrag.ScrollListener;
import app.listdrag.StickyHeaderList;
import app.rtm.ThemeColor;
import app.qualedex.DisplayDimens;
import app.qualedex.ThemeColors;
import app.theme2.ThemeManager;
import app.ui.TaskCardColumn;

import java.lang.ref.WeakReference;

public final class TopBar extends ActionBarView implements ScrollListener
{
//********************************************************************************************************************************************************************************************************
	public final RTMFrameLayout bgFrame;
	public final View bgView;
	public final RTMFrameLayout titleFrame2;
	public final TextStripView titleBar;
	/**
	 * Current opacity of the title strip, 0 to 1; refreshColors reuses it so a colour refresh
	 * keeps the scroll-driven fade.
	 */
	public float alpha = 1f;
	public NavBarButton completeButton = null;
	public NavBarButton postponeButton = null;
	/**
	 * Applied to the colours only when refreshColors runs.
	 */
	public ThemeColor priority = ThemeColor.priorityNone;

	static
	{
		// Forces initialisation of the dimension constants
		float scale = DisplayDimens.screenDensity;
	}

//********************************************************************************************************************************************************************************************************
	public TopBar(final Context ctxt)
	{
		super(ctxt);

		bgFrame = new RTMFrameLayout(ctxt);
		bgView = new View(ctxt);
		bgFrame.addView(bgView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		actionBar = new RTMLinearLayout(ctxt);
		
		actionBar.setOrientation(RTMLinearLayout.HORIZONTAL);
		
		// The action row, left to right: the type-2 button, a stretching spacer, complete (type
		// 5), postpone (type 10) and the type-3 button, each ITEM_WIDTH square.
		leftButton = ActionBarView.createActionView(ctxt, 2);
		leftButton.setOnClickListener(this);
		actionBar.addView(leftButton, ITEM_WIDTH, ITEM_WIDTH);
		
		// Empty view, placeholder for semi free space
		actionBar.addView(new View(ctxt), new AnchoredLayoutParams(1f, LayoutParams.MATCH_PARENT, ITEM_WIDTH));
	
	    View action = ActionBarView.createActionView(ctxt, 5);
		action.setOnClickListener(this);
		actionBar.addView(action, ITEM_WIDTH, ITEM_WIDTH);
		completeButton = (NavBarButton)action;
		
	    action = ActionBarView.createActionView(ctxt, 10);
		action.setOnClickListener(this);
		actionBar.addView(action, ITEM_WIDTH, ITEM_WIDTH);
		postponeButton = (NavBarButton)action;
		
		rightButton = ActionBarView.createActionView(ctxt, 3);
		rightButton.setOnClickListener(this);
		actionBar.addView(rightButton, ITEM_WIDTH, ITEM_WIDTH);
		
		final RTMFrameLayout container = new RTMFrameLayout(ctxt);
		container.setPadding(0, 0, 0, 0);
		
		this.titleFrame2 = new RTMFrameLayout(ctxt);
		this.titleBar = new TextStripView(ctxt);
		
		// The scaled left, right and bottom padding keep the strip's text inset from the bar's
		// edges.
		final int leftPadding = DisplayDimens.scaleToPx(56.5f);
		titleBar.setPadding(leftPadding , 0, DisplayDimens.scaleIfNotMdpi(74), DisplayDimens.scaleIfNotMdpi(15));
		titleFrame2.addView(titleBar, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		container.addView(titleFrame2);

		titleView = ActionBarView.createTitleView(ctxt, false);
		
		// Padding of ITEM_WIDTH on each side keeps the compact title between the left and right
		// buttons.
		titleView.getTextView().setPadding(ITEM_WIDTH, 0, ITEM_WIDTH, DisplayDimens.dp1);
		container.addView(titleView, LayoutParams.MATCH_PARENT, ITEM_WIDTH);
		
		addView(bgFrame, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(actionBar, LayoutParams.MATCH_PARENT,  ITEM_WIDTH);
		addView(container, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Runs last, once every button and the strip exist, so all of them receive their first
		// colours.
		refreshColors();
	}
	
//********************************************************************************************************************************************************************************************************
	@Override
	public final void refreshColors()
	{
		// All four row buttons get the same theme tint.
		int colorTint = ThemeManager.colorFor(ThemeColor.navigationBarIconTint);
		ActionBarView.tintIcon(leftButton, colorTint);
		ActionBarView.tintIcon(completeButton, colorTint);
		ActionBarView.tintIcon(postponeButton, colorTint);
		ActionBarView.tintIcon(rightButton, colorTint);
		
		// Goes through this class's override, which colours the action row and background view and
		// keeps the bar itself transparent.
		setBackgroundColor(ThemeManager.colorFor(priority));
		if (titleBar != null)
		{
			int priorityColor;
			// Fixed strip colours per priority, falling back to grey; the unfaded colour is stored
			// in titleBar.offsetY, which the scroll handlers read back to re-apply alpha.
			if (priority == ThemeColor.priorityHigh)
				priorityColor = 0xfff65500;
			else if (priority == ThemeColor.priorirtyMedium)
				priorityColor = 0xff0060bf;
			else if (priority == ThemeColor.priorityLow)
				priorityColor = 0xff359aff;
			else
				priorityColor = 0xffb7b7b7; // Default
			titleBar.offsetY = priorityColor;
			titleBar.color = ThemeColors.withAlpha(priorityColor, alpha);
		}
	}
	
//********************************************************************************************************************************************************************************************************
	/**
     * Forward toolbar scrolling to utility methods
     */
	@Override
	public final void onScrolled(final StickyHeaderList list, final View itemView, final int firstVisiblePosition, int totalScrolled)
	{
		final int ITEM_WIDTH = ActionBarView.ITEM_WIDTH;
		
		int titleBarHeightPx = titleBar.measuredHeight;
		
		// The furthest the header can collapse: the strip height minus the row height.
		final int maxScroll = titleBarHeightPx - ITEM_WIDTH;
		// Only while the first item is on screen does its top tell how far the header has
		// scrolled; otherwise the else branch shows the fully collapsed header.
		if (firstVisiblePosition == 0)
		{
			// The first item's top is negative once scrolled; its absolute value is capped at
			// maxScroll.
			int clampedTotalScrolled = Math.min(Math.abs(itemView.getTop()), maxScroll);
			
			// Opacity of the title strip
			final float BG_FADE1 = ITEM_WIDTH;
			// The strip fades out over the first ITEM_WIDTH pixels: with ITEM_WIDTH 56 and 28
			// pixels scrolled, alpha is (56 - 28) / 56 = 0.5; beyond 56 it clamps to 0.
			float alpha = Math.min(((BG_FADE1 - clampedTotalScrolled) / BG_FADE1), 1);
			alpha = Math.max(alpha, 0); // Clamp
			this.alpha = alpha;
			
			float vAlpha;
			// The compact title stays invisible until the strip has fully faded.
			if (clampedTotalScrolled <= ITEM_WIDTH)
			{
				vAlpha = 0;
			}
			else
			{
				// Opacity of the title at the top
				final float BG_FADE2 = titleBarHeightPx - (ITEM_WIDTH + ITEM_WIDTH);
				
				// The compact title then fades in over the strip height minus two row heights.
				// With a 200-pixel strip and ITEM_WIDTH 56, BG_FADE2 is 88; at 100 pixels scrolled
				// ff is 88 - 44 = 44, so vAlpha is 1 - 0.5 = 0.5.
				float ff =  BG_FADE2 - (clampedTotalScrolled - ITEM_WIDTH);
				float ff2 = Math.min(ff / BG_FADE2, 1);
				ff2 = Math.max(ff2, 0); // Clamp to 0...1
				vAlpha = 1 - ff2;
			}

			this.titleBar.color = ThemeColors.withAlpha(this.titleBar.offsetY, alpha);
			// The strip text is white with the strip's alpha in the top byte: alpha 0.5 gives 127,
			// so 0x7fffffff.
			int iAlpha = (int)(alpha * 0xff);
			this.titleBar.textPaint.setColor(0x00ffffff | (iAlpha << 24));
			this.titleBar.invalidate();
			
			this.titleView.setTextColor(0x00ffffff | (((int)(vAlpha * 255)) << 24));
			// The content follows the clamped amount, so the strip and background stop moving at
			// maxScroll.
			scrollContent(clampedTotalScrolled);
		}
		else
		{
			// Fully collapsed: strip and its text transparent, compact title solid white.
			scrollContent(maxScroll);
			this.alpha = 0;
			this.titleBar.color = 0;
			this.titleView.setTextColor(Color.WHITE);
			this.titleBar.textPaint.setColor(Color.TRANSPARENT);
			this.titleBar.invalidate();
		}
	}
	
//********************************************************************************************************************************************************************************************************
	public int getExpectedHeight()
	{
		// The strip's measured height, the fully expanded header height from which maxScroll is
		// derived.
		return titleBar.measuredHeight;
	}

//********************************************************************************************************************************************************************************************************
	public View getNormalBar()
	{
		return actionBar;
	}

//********************************************************************************************************************************************************************************************************
	/**
     * Forward toolbar scrolling to utility methods 
     */
	@Override
	public final void onItemIndexChanged(BaseListView listView, final int newIndex)
	{
		// Does nothing unless newIndex is 0.
		if (newIndex == 0)
		{
			View headerView = null;
			View superView = null;
			if (listView.recyclerView.getChildCount() > 0)
			{
				// superView is kept only if the first child is item 0, so it is non-null only when
				// the top of the list is on screen.
				superView = listView.recyclerView.getChildAt(0);
				int firstVisiblePosition0 = listView.layoutManager.findFirstVisibleItemPosition();
				if (firstVisiblePosition0 != 0)
				{
					superView = null;
				}
			}

			RTMRecyclerView rv = listView.recyclerView;
			if (rv.getChildCount() > 0)
			{
				// headerView becomes the view of the adapter's last item, found by matching
				// positions among the children, and only if that item is visible.
				int tailIndex = listView.layoutManager.findLastVisibleItemPosition();
				if (tailIndex == rv.getAdapter().getItemCount() - 1)
				{
					for (int i = rv.getChildCount() - 1; i >= 0; i--)
					{
						int position = rv.getChildViewHolder(rv.getChildAt(i)).getPosition();
						if (position == tailIndex)
						{
							headerView = rv.getChildAt(i);
							break;
						}
					}
				}
			}

			View parent = listView.container;
			int parentHeight = parent.getBottom() - parent.getTop();
			int tailHeight = headerView != null ? (DividerDecoration.dividerHeight + headerView.getBottom()) : 0;
			// scrollDown holds when item 0 and the last item are both on screen and the last
			// item's bottom plus one divider equals the container height, so the content ends
			// exactly at the container's bottom.
			boolean scrollDown = (superView != null && headerView != null) && tailHeight == parentHeight;

			int scroll = -1;
			if (scrollDown)
			{
				// In that case the header is not snapped: it shows the expanded strip if item 0's
				// top is no more than 38 scaled pixels above the top, else the collapsed look, and
				// hides complete and postpone either way.
				int top = superView.getTop();
				int iconVisibilityThreshold = -DisplayDimens.scaleIfNotMdpi(38);

				if (top >= iconVisibilityThreshold)
				{
					alpha = 1;
					// Title visible
					titleBar.color = titleBar.offsetY;
					titleBar.textPaint.setColor(Color.WHITE);
					titleBar.invalidate();
					titleView.setTextColor(Color.TRANSPARENT);
				}
				else
				{
					alpha = 0;
					titleBar.color = 0;
					titleBar.textPaint.setColor(Color.TRANSPARENT);
					titleBar.invalidate();
					titleView.setTextColor(Color.WHITE);
				}
				// Hide the complete and postpone buttons
				setButtonsVisibility(View.GONE);
			}
			else
			{
				if (superView != null)
				{
					// A partly scrolled header snaps: with maxScroll 144, a top of 10 (under 25
					// scaled pixels) snaps open to 0 and 60 snaps closed to 144; a top of 0 or at
					// least maxScroll leaves scroll at -1 and nothing moves.
					int top = Math.abs(superView.getTop());
					if (top > 0)
					{
						int titleBarHeightPx = titleBar.measuredHeight;
						final int maxScroll = titleBarHeightPx - ITEM_WIDTH;
						if (top < maxScroll)
						{
							if (top < DisplayDimens.scaleIfNotMdpi(25))
								scroll = 0;
							else
								scroll = maxScroll;
						}
					}
				}
				if (scroll >= 0 && listView instanceof StickyHeaderList)
				{
					// The list is scrolled so item 0 sits scroll pixels above the top, matching
					// the snapped header.
					int y = -scroll;
					((StickyHeaderList)listView).scrollToPosition(0, y, false);
				}
				// The buttons come back when no snap happened (-1) or the header snapped open (0);
				// a snap closed leaves them as they are.
				if (scroll <= 0)
				{
					setButtonsVisibility(View.VISIBLE);
				}
			}
		}
	}
	
//********************************************************************************************************************************************************************************************************
	public final void scrollContent(final int amount)
	{
		// scrollTo moves the frames' content, not the frames, so the strip and background slide up
		// inside their bounds.
		this.titleFrame2.scrollTo(0, amount);
		this.bgFrame.scrollTo(0, amount);
		if (completeButton != null && postponeButton != null)
		{
			completeButton.scrollTo(0, amount);
			postponeButton.scrollTo(0, amount);
			// Complete and postpone are passed true only at amount 0, when the header is fully
			// open.
			completeButton.setEnabledNoAlpha(amount == 0);
			postponeButton.setEnabledNoAlpha(amount == 0);
		}
	}

//********************************************************************************************************************************************************************************************************
	public final void setButtonsVisibility(final int visibility)
	{
		// Nothing happens unless both buttons exist and rightButton is enabled; only
		// completeButton's current visibility decides whether a change is needed.
		if (completeButton != null && postponeButton != null && rightButton.isEnabled())
		{
			if (completeButton.getVisibility() == visibility)
				return;
			// Clearing first stops a running fade before the new one starts.
			completeButton.clearAnimation();
			postponeButton.clearAnimation();

			boolean fadeOut = (visibility == View.GONE);
			// One 200 ms animation object is shared by both buttons.
			AlphaAnimation anim = new AlphaAnimation(fadeOut ? 1.0f : 0.0f, fadeOut ? 0.0f : 1.0f);
			anim.setDuration(200);

			if (fadeOut)
			{
				completeButton.startAnimation(anim);
				postponeButton.startAnimation(anim);

				completeButton.setVisibility(visibility);
				postponeButton.setVisibility(visibility);
			}
			else
			{
				completeButton.setVisibility(visibility);
				// Postpone reappears only when complete has type 5; with type 8 it stays hidden.
				if (completeButton.type == 5)
				{
					postponeButton.setVisibility(visibility);
					postponeButton.startAnimation(anim);
				}
				completeButton.startAnimation(anim);
			}
		}
	}

//********************************************************************************************************************************************************************************************************
	@Override
	public void setBackgroundColor(int colour)
	{
		// The null checks cover calls made while actionBar or bgView are still unassigned.
		if (actionBar != null)
			actionBar.setBackgroundColor(colour);

		if (bgView != null)
			bgView.setBackgroundColor(colour);
		
		// The bar itself stays transparent, so the colour comes only from the row and the
		// background view.
		super.setBackgroundColor(Color.TRANSPARENT);
	}
	
//********************************************************************************************************************************************************************************************************
	@Override
	public void setEditingEnabled(final boolean enable)
	{
		super.setEditingEnabled(enable);

		if (this.completeButton != null)
		{
			// INVISIBLE keeps the buttons' space in the row, so the layout does not shift when
			// editing is toggled.
			this.completeButton.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
			this.completeButton.setEnabled(enable);
			if (this.postponeButton != null)
			{
				// Postpone follows only while complete has type 5.
				if (this.completeButton.type == 5)
				{
					this.postponeButton.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
					this.postponeButton.setEnabled(enable);
				}
			}
		}
	}

//********************************************************************************************************************************************************************************************************
	public void setParentController(@NonNull final TaskCardColumn controller)
	{
		// Stored weakly on the strip so it does not keep the controller alive.
		this.titleBar.ownerRef = new WeakReference<>(controller);
	}
	
//********************************************************************************************************************************************************************************************************
	public void setPrioElement(final ThemeColor priority)
	{
		// Only stores the priority; the colours change on the next refreshColors call.
		this.priority = priority;
	}
	
//********************************************************************************************************************************************************************************************************
	@Override
	public void setTitle(final String text)
	{
		super.setTitle(text);
		
		final TextStripView titleBar = this.titleBar;
		// Null becomes an empty string. ellipsizeEnabled and requestLayout make the strip measure the
		// new text again.
		titleBar.text = text == null ? "" : text;
		titleBar.ellipsizeEnabled = true;
		titleBar.requestLayout();
		titleBar.invalidate();

		// The compact title's spoken description is copied from its displayed text.
		titleView.setContentDescription(titleView.getTextView().getText());
	}
}
