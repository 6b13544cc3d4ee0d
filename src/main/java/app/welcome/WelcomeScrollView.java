/*
 * Scrolling host for a welcome page's content column. The constructor sizes a vertical
 * LinearLayout inside the ScrollView, and onLayout first moves that column vertically, then places
 * the decoration views by hand. On tablets the column is centred vertically and on phones it is
 * pushed toward the bottom. When the column is taller than the view, contentOverflows is set and
 * the position from super.onLayout is kept, so the column scrolls. The decoration step runs up to
 * four blocks, each chosen by which public view fields are non-null, and each places views at
 * scaled offsets from backgroundImage and centerImage.
 */
package app.welcome;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenderex.MobileRTM.Activities.RTMWelcomeActivity;
import com.zenderex.MobileRTM.RTMApplication;

import app.qualedex.DisplayDimens;

/**
 * Layout manager to position all the UI elements
 */
public final class WelcomeScrollView extends ScrollView
{
	/**
	 * Space kept under the content on phones when the content fits together with it.
	 */
	public static final int bottomGap = DisplayDimens.scaleIfNotMdpi(30);

	public final LinearLayout contentLayout;
	public ImageView backgroundImage;
	public TextView titleText;
	public TextView subtitleText;
	public ImageView centerImage;
	public ImageView leftArrowTop;
	public ImageView leftArrowBottom;
	public ImageView rightArrowTop;
	public ImageView rightArrowBottom;
	public ImageView leftStar;
	public ImageView leftCloud;
	public ImageView rightStar;
	public ImageView rightCloud;
	public ImageView bottomCenterIcon;
	public ImageView lowerLeftIcon;
	public ImageView lowerRightIcon;
	public ImageView lowestLeftIcon;
	public ImageView lowestRightIcon;
	public FrameLayout leftFrame;
	public FrameLayout rightFrame;
	/**
	 * Reset and set again by each onLayout call, according to whether the content column was too
	 * tall to reposition.
	 */
	public boolean contentOverflows;

	public WelcomeScrollView(final RTMWelcomeActivity welcomeActivity)
	{
		super(welcomeActivity);
		this.contentOverflows = false;
		final LinearLayout contentLayout = new LinearLayout(welcomeActivity);
		this.contentLayout = contentLayout;
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		// When the smallest width is 320dp or less, the content fills the width. Wider screens get
		// a fixed, scaled 341 width, centred horizontally.
		if (DisplayDimens.smallestWidthDp <= 320)
		{
			this.addView(contentLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		else
		{
			final android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(DisplayDimens.scaleIfNotMdpi(341), ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			this.addView(contentLayout, layoutParams);
		}
	}

	@Override
	public final void onLayout(final boolean b, final int n, final int n2, final int n3, final int n4)
	{
		super.onLayout(b, n, n2, n3, n4);
		// Height available to the content, taken from this view's own bounds.
		final int n5 = n4 - n2;
		final View contentLayout = this.contentLayout;
		final int measuredHeight = contentLayout.getMeasuredHeight();
		final int measuredWidth = contentLayout.getMeasuredWidth();
		// The horizontal position set by super.onLayout is kept; only the vertical position
		// changes.
		final int left = contentLayout.getLeft();
		this.contentOverflows = false;
		if (DisplayDimens.isTablet)
		{
			if (measuredHeight < n5)
			{
				// Centres the column: with n5 = 1000 and a column of 600, the top is 500 - 300 =
				// 200.
				final int n6 = n5 / 2 - measuredHeight / 2;
				contentLayout.layout(left, n6, left + measuredWidth, n6 + measuredHeight);
			}
			else
			{
				this.contentOverflows = true;
			}
		}
		else
		{
			// On phones the content is bottom-aligned, leaving bottomGap beneath it, and its top
			// is never above the scaled 23. For example, with n5 = 1200, content 900 and gap 30,
			// the top is max(270, 23) = 270.
			final int scaleIfNotMdpi = DisplayDimens.scaleIfNotMdpi(23);
			final int n7 = measuredHeight + WelcomeScrollView.bottomGap;
			if (n7 <= n5)
			{
				final int max = Math.max(n5 - n7, scaleIfNotMdpi);
				contentLayout.layout(left, max, left + measuredWidth, max + measuredHeight);
			}
			else if (measuredHeight < n5)
			{
				// The content fits, but not with the gap, so the gap is dropped and the column is
				// bottom-aligned. For example, n5 = 1000 and content 990 give max(10, 23) = 23
				// when the minimum scales to 23.
				final int max2 = Math.max(n5 - measuredHeight, scaleIfNotMdpi);
				contentLayout.layout(left, max2, left + measuredWidth, max2 + measuredHeight);
			}
			else
			{
				this.contentOverflows = true;
			}
		}
		final ImageView backgroundImage = this.backgroundImage;
		if (backgroundImage != null)
		{
			// INVISIBLE hides the image but keeps its bounds, and the offsets below are measured
			// from those bounds.
			backgroundImage.setVisibility(View.INVISIBLE);
		}
		// Title and subtitle block. It also uses centerImage and all four arrow views, which must
		// be set whenever these three are.
		if (backgroundImage != null && this.titleText != null && this.subtitleText != null)
		{
			final int width = backgroundImage.getWidth();
			final boolean smallPhone = DisplayDimens.smallestWidthPx <= DisplayDimens.scaleIfNotMdpi(320);
			int n8 = 0;
			final int n9 = 0;
			int n10;
			// On small phones n10 is dp4, and n8 is a quarter of how far the scaled 328.5 plus dp8
			// exceeds the background width, for example (700 - 680) / 4 = 5. The title then moves
			// by n10 - n8 and the subtitle by -(n10 + n8).
			if (smallPhone)
			{
				n10 = DisplayDimens.dp4;
				n8 = (int)Math.ceil((DisplayDimens.scaleToPx(328.5f) + DisplayDimens.dp8 - width) / 4);
			}
			else
			{
				n10 = n9;
			}
			final int left2 = backgroundImage.getLeft();
			final int top = backgroundImage.getTop();
			// Centres centerImage across the column width and sits its bottom on the background's
			// bottom. For example, a column of 600 and an image of 200 give a left of 200.
			final int n11 = measuredWidth / 2 - this.centerImage.getWidth() / 2;
			final int n12 = backgroundImage.getBottom() - this.centerImage.getHeight();
			this.centerImage.layout(n11, n12, n11 + this.centerImage.getWidth(), n12 + this.centerImage.getHeight());
			// These reads must follow the layout call above, since the arrows are placed from
			// centerImage's new bounds.
			final int left3 = this.centerImage.getLeft();
			final int top2 = this.centerImage.getTop();
			final int right = this.centerImage.getRight();
			final int n13 = left3 - this.leftArrowTop.getMeasuredWidth() + DisplayDimens.scaleIfNotMdpi(2);
			final int n14 = top2 + DisplayDimens.scaleIfNotMdpi(19);
			this.leftArrowTop.layout(n13, n14, n13 + this.leftArrowTop.getMeasuredWidth(), n14 + this.leftArrowTop.getMeasuredHeight());
			int n15 = left3 - this.leftArrowBottom.getMeasuredWidth();
			// Puts leftArrowBottom directly above leftArrowTop, overlapping it by the scaled 1. It
			// reads leftArrowTop.getTop(), so leftArrowTop has to be laid out first. Small phones
			// shift it right by dp10.
			final int n16 = this.leftArrowTop.getTop() - this.leftArrowBottom.getMeasuredHeight() + DisplayDimens.scaleIfNotMdpi(1);
			if (smallPhone)
			{
				n15 += DisplayDimens.dp10;
			}
			this.leftArrowBottom.layout(n15, n16, n15 + this.leftArrowBottom.getMeasuredWidth(), n16 + this.leftArrowBottom.getMeasuredHeight());
			final int n17 = right - DisplayDimens.scaleIfNotMdpi(2);
			final int n18 = top2 + DisplayDimens.scaleIfNotMdpi(15);
			this.rightArrowTop.layout(n17, n18, n17 + this.rightArrowTop.getMeasuredWidth(), n18 + this.rightArrowTop.getMeasuredHeight());
			final int n19 = right - DisplayDimens.scaleToPx(12.5f);
			// Same dependency on the right side: rightArrowBottom ends the scaled 2 above
			// rightArrowTop's new top.
			final int n20 = this.rightArrowTop.getTop() - this.rightArrowBottom.getMeasuredHeight() - DisplayDimens.scaleIfNotMdpi(2);
			this.rightArrowBottom.layout(n19, n20, n19 + this.rightArrowBottom.getMeasuredWidth(), n20 + this.rightArrowBottom.getMeasuredHeight());
			final int n21 = DisplayDimens.scaleIfNotMdpi(20) + n10 - n8 + left2;
			final int n22 = DisplayDimens.scaleIfNotMdpi(48) + top;
			int n23;
			// German and French titles start the scaled 6 higher, and Spanish and Italian the
			// scaled 10 higher. Other locales keep top plus the scaled 48.
			if (RTMApplication.locale.startsWith("de") || RTMApplication.locale.startsWith("fr"))
			{
				n23 = n22 - DisplayDimens.scaleIfNotMdpi(6);
			}
			else if (RTMApplication.locale.startsWith("es") || RTMApplication.locale.startsWith("it"))
			{
				n23 = n22 - DisplayDimens.scaleIfNotMdpi(10);
			}
			else
			{
				n23 = n22;
			}
			this.titleText.layout(n21, n23, n21 + this.titleText.getMeasuredWidth(), n23 + this.titleText.getMeasuredHeight());
			final int n24 = DisplayDimens.scaleIfNotMdpi(231) - (n10 + n8) + left2;
			int n25 = top + DisplayDimens.scaleIfNotMdpi(40);
			// Italian also raises the subtitle by the scaled 9.
			if (RTMApplication.locale.startsWith("it"))
			{
				n25 -= DisplayDimens.scaleIfNotMdpi(9);
			}
			this.subtitleText.layout(n24, n25, n24 + this.subtitleText.getMeasuredWidth(), n25 + this.subtitleText.getMeasuredHeight());
		}
		// Stars and clouds block. rightStar and rightCloud are used without a null check, so they
		// must be set together with leftStar and leftCloud. Here centerImage is centred on the
		// background width rather than the column width.
		if (this.backgroundImage != null && this.leftStar != null && this.leftCloud != null)
		{
			final int n26 = this.backgroundImage.getWidth() / 2 - this.centerImage.getMeasuredWidth() / 2;
			final int n27 = this.backgroundImage.getBottom() - this.centerImage.getHeight();
			this.centerImage.layout(n26, n27, n26 + this.centerImage.getMeasuredWidth(), n27 + this.centerImage.getMeasuredHeight());
			final int left4 = this.centerImage.getLeft();
			final int top3 = this.centerImage.getTop();
			final int right2 = this.centerImage.getRight();
			// The left-side pieces are placed by their right edges, which sit the scaled 8 and 19
			// left of centerImage.
			final int n28 = left4 - this.leftStar.getMeasuredWidth() - DisplayDimens.scaleIfNotMdpi(8);
			final int n29 = top3 + DisplayDimens.scaleIfNotMdpi(38);
			this.leftStar.layout(n28, n29, n28 + this.leftStar.getMeasuredWidth(), n29 + this.leftStar.getMeasuredHeight());
			final int n30 = left4 - this.leftCloud.getMeasuredWidth() - DisplayDimens.scaleIfNotMdpi(19);
			final int n31 = top3 + DisplayDimens.scaleToPx(126.5f);
			this.leftCloud.layout(n30, n31, n30 + this.leftCloud.getMeasuredWidth(), n31 + this.leftCloud.getMeasuredHeight());
			final int n32 = right2 + DisplayDimens.scaleToPx(23.5f);
			final int n33 = top3 + DisplayDimens.scaleIfNotMdpi(21);
			this.rightStar.layout(n32, n33, n32 + this.rightStar.getMeasuredWidth(), n33 + this.rightStar.getMeasuredHeight());
			final int n34 = right2 + DisplayDimens.scaleToPx(8.5f);
			final int n35 = top3 + DisplayDimens.scaleToPx(121.5f);
			this.rightCloud.layout(n34, n35, n34 + this.rightCloud.getMeasuredWidth(), n35 + this.rightCloud.getMeasuredHeight());
		}
		// bottomCenterIcon is placed at a fixed scaled offset from centerImage's top-left corner.
		if (this.backgroundImage != null && this.bottomCenterIcon != null)
		{
			final int n36 = this.backgroundImage.getWidth() / 2 - this.centerImage.getMeasuredWidth() / 2;
			final int n37 = this.backgroundImage.getBottom() - this.centerImage.getHeight();
			// Each block lays out centerImage again, so when more than one block applies, the last
			// one's position wins.
			this.centerImage.layout(n36, n37, n36 + this.centerImage.getMeasuredWidth(), n37 + this.centerImage.getMeasuredHeight());
			final int left5 = this.centerImage.getLeft();
			final int top4 = this.centerImage.getTop();
			final int n38 = left5 + DisplayDimens.scaleIfNotMdpi(99);
			final int n39 = top4 + DisplayDimens.scaleIfNotMdpi(141);
			this.bottomCenterIcon.layout(n38, n39, n38 + this.bottomCenterIcon.getMeasuredWidth(), n39 + this.bottomCenterIcon.getMeasuredHeight());
		}
		// Here centerImage is moved the scaled 10 right of the centred position before the four
		// icons are placed from it. lowestLeftIcon and lowestRightIcon must be set whenever the
		// two lower icons are.
		if (this.backgroundImage != null && this.lowerLeftIcon != null && this.lowerRightIcon != null)
		{
			final int n40 = DisplayDimens.scaleIfNotMdpi(10) + (this.backgroundImage.getWidth() / 2 - this.centerImage.getMeasuredWidth() / 2);
			final int n41 = this.backgroundImage.getBottom() - this.centerImage.getHeight();
			this.centerImage.layout(n40, n41, n40 + this.centerImage.getMeasuredWidth(), n41 + this.centerImage.getMeasuredHeight());
			final int left6 = this.centerImage.getLeft();
			final int top5 = this.centerImage.getTop();
			final int bottom = this.centerImage.getBottom();
			// Three icons are bottom-aligned with centerImage. lowestRightIcon instead hangs the
			// scaled 82 below its top, with its left edge pushed right by its own width.
			final int n42 = left6 + DisplayDimens.scaleIfNotMdpi(75);
			final int n43 = bottom - this.lowerRightIcon.getMeasuredHeight();
			this.lowerRightIcon.layout(n42, n43, n42 + this.lowerRightIcon.getMeasuredWidth(), n43 + this.lowerRightIcon.getMeasuredHeight());
			final int n44 = left6 - DisplayDimens.scaleIfNotMdpi(112);
			final int n45 = bottom - this.lowerLeftIcon.getMeasuredHeight();
			this.lowerLeftIcon.layout(n44, n45, n44 + this.lowerLeftIcon.getMeasuredWidth(), n45 + this.lowerLeftIcon.getMeasuredHeight());
			final int n46 = left6 - DisplayDimens.scaleIfNotMdpi(4) - this.lowestLeftIcon.getMeasuredWidth();
			final int n47 = bottom - this.lowestLeftIcon.getMeasuredHeight();
			this.lowestLeftIcon.layout(n46, n47, n46 + this.lowestLeftIcon.getMeasuredWidth(), n47 + this.lowestLeftIcon.getMeasuredHeight());
			final int n48 = left6 + DisplayDimens.scaleIfNotMdpi(52) + this.lowestRightIcon.getMeasuredWidth();
			final int n49 = top5 + DisplayDimens.scaleIfNotMdpi(82);
			this.lowestRightIcon.layout(n48, n49, n48 + this.lowestRightIcon.getMeasuredWidth(), n49 + this.lowestRightIcon.getMeasuredHeight());
		}
	}
}
