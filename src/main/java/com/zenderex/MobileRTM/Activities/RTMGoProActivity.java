/*
 * Builds a scrolling upgrade screen that lists paid features as colored rows and opens a signed
 * order page when either upgrade button is tapped. onContentCreate assembles everything in one
 * pass. createFeatureRow and addDivider append straight to featureListLayout, so the order of
 * their calls is the on-screen order, while createTitleText, createDescriptionText, createTagView
 * and createAvatarBubble supply the pieces that go inside each row. A stored version preference
 * decides whether three extra rows appear. registerEvents and unregisterEvents pair up on one
 * event name, and onNotification closes the screen when that event arrives for a logged-in user.
 */
package com.zenderex.MobileRTM.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import app.qualedex.SharedExecutors;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.qualedex.AppUtils;
import app.qualedex.AppUtils2;
import app.qualedex.DisplayDimens;
import app.qualedex.FontManager;
import app.qualedex.ThemeColors;

import app.views.UpgradeButton;

import app.vellera.ActionBarView;
import app.vellera.ToolbarActionListener;

import app.ui.AddLocationController;

import crypto.Signer;

import java.util.HashMap;

import numbers.NumberParser;

/**
 * Serves as click listener for both upgrade buttons and as action listener for the overlaid action
 * bar, so all user input on this screen arrives through onClick and onAction.
 */
public class RTMGoProActivity extends RTMActivity implements View.OnClickListener, ToolbarActionListener {

	/**
	 * Kept as fields so onClick can tell the two upgrade buttons apart from any other view by
	 * identity; both lead to the same order page.
	 */
	public UpgradeButton topUpgradeButton;
	public UpgradeButton bottomUpgradeButton;
	/**
	 * Vertical list that holds every row. createFeatureRow and addDivider append to it, so it must
	 * be assigned before either is called, as onContentCreate does near its start.
	 */
	public LinearLayout featureListLayout;
	/**
	 * Frame from the inflated layout that finally holds the scroll view and the action bar,
	 * stacked one over the other.
	 */
	public FrameLayout contentFrame = null;

	/**
	 * Loaded from the app's assets once per activity instance, at construction, so
	 * RTMApplication.instance must already be set by then; only the avatar bubble text uses it.
	 */
	public final Typeface boldTypeface = Typeface.createFromAsset(RTMApplication.instance.getAssets(), "opensans-semibold.ttf");
	/**
	 * Common width of the centered content inside most feature rows; the attachments, offline and
	 * VIP title rows use other widths.
	 */
	public final int contentWidth = DisplayDimens.scaleIfNotMdpi(320);

	static {
		// Touches DisplayDimens so its static state is initialized with this class.
		float density = DisplayDimens.screenDensity;
	}

	@Override
	public final void registerEvents(SharedExecutors events) {
		// Calls the base class first so its own observers stay registered, then subscribes this
		// screen to the Pro-status event handled in onNotification.
		super.registerEvents(events);
		// The event name must stay identical to the one in unregisterEvents and the one checked in
		// onNotification.
		events.addObserver(this, "AppProStatusChanged");
	}

	@Override
	public final void onContentCreate(Bundle savedInstanceState, LayoutInflater inflater) {
		// Inflates into the base class's contentContainer and then looks up gopro_content, so the
		// layout must contain a FrameLayout with that id or the later addView calls on
		// contentFrame fail.
		inflater.inflate(R.layout.activity_gopro, this.contentContainer, true);
		this.contentFrame = (FrameLayout) this.findViewById(R.id.gopro_content);
		final ScrollView scrollView = new ScrollView(this);
		this.featureListLayout = new LinearLayout(this);
		// Orientation 1 is vertical: each row and divider added later stacks below the previous
		// one.
		this.featureListLayout.setOrientation(1);
		this.featureListLayout.setBackgroundColor(-16752449);
		// The list fills the scroll view's width; its real height comes from the rows added below,
		// which is what lets the screen scroll.
		scrollView.addView(this.featureListLayout, -1, -1);
		final View divider = new View(this);
		final int actionBarHeight = ActionBarView.ITEM_WIDTH;
		// Blank spacer exactly as tall as the action bar, placed first because the bar is later
		// laid over the top of the scroll view; without it the heading would start hidden under
		// the bar.
		this.featureListLayout.addView(divider, -1, actionBarHeight);
		final ActionBarView actionBar = new ActionBarView(this, 4, 0, 3);
		actionBar.hideTitleArrow();
		actionBar.setTitle("");
		actionBar.setActionListener(this);
		final LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(1);
		final TextView textView = new TextView(this);
		// Unit 1 is device-independent pixels, so the heading keeps its 22 dp size across screen
		// densities.
		textView.setTextSize(1, 22.0f);
		textView.setTextColor(-1);
		textView.setTypeface(FontManager.getBoldTypeface());
		textView.setText(R.string.UPGRADE_PRO_GET_MORE_DONE);
		textView.setGravity(1);
		textView.setPadding(0, DisplayDimens.scaleIfNotMdpi(17), 0, DisplayDimens.scaleToPx(16.5f));
		linearLayout.addView(textView, -1, -2);
		this.topUpgradeButton = new UpgradeButton(this);
		this.topUpgradeButton.setOnClickListener(this);
		final LinearLayout.LayoutParams weightedLinearParams = AppUtils.createWeightedLinearParams(-2, DisplayDimens.scaleIfNotMdpi(44), 0.0f, null);
		// Gravity 1 centers the button horizontally inside the vertical header column while its
		// width wraps its content and its height is fixed at 44 scaled units.
		weightedLinearParams.gravity = 1;
		linearLayout.addView(this.topUpgradeButton, weightedLinearParams);
		final LinearLayout.LayoutParams weightedLinearParams2 = AppUtils.createWeightedLinearParams(-2, -2, 0.0f, null);
		weightedLinearParams2.gravity = 1;
		final TextView textView2 = new TextView(this);
		textView2.setTextSize(1, 14.0f);
		textView2.setTextColor(ThemeColors.withAlpha(-1, 0.75f));
		textView2.setTypeface(FontManager.getLightTypeface());
		textView2.setText(R.string.UPGRADE_PRO_YEARLY_SUB);
		textView2.setGravity(1);
		textView2.setPadding(0, DisplayDimens.dp8, 0, 0);
		linearLayout.addView(textView2, weightedLinearParams2);
		// The header column is limited to 320 scaled units and centered by gravity 1 within the
		// full-width list.
		this.featureListLayout.addView(linearLayout, AppUtils.createLinearLayoutParams(DisplayDimens.scaleIfNotMdpi(320), -2, 1));
		final LinearLayout.LayoutParams weightedLinearParams3 = AppUtils.createWeightedLinearParams(-2, -2, 0.0f, null);
		weightedLinearParams3.gravity = 1;
		// A negative top margin pulls the image up by 1.5 scaled units so it overlaps the bottom
		// of the header by that amount.
		weightedLinearParams3.topMargin = -DisplayDimens.scaleToPx(1.5f);
		final ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.upgrade_steve_items);
		this.featureListLayout.addView(imageView, weightedLinearParams3);
		this.featureListLayout.addView(new View(this), -1, DisplayDimens.scaleIfNotMdpi(28));
		final String s2 = (String) this.app.getPreference(null, "misc.play_store_version");
		// Only a compareVersion result below 1 sets version, which later adds the attachments row
		// and the pair of rows in the second version block.
		final boolean version = RTMLauncher.compareVersion(s2) < 1;
		AppUtils.logDebug("misc", "string: " + s2 + " miscBool: " + version + " mobileVersion: 4.9.0");

		// Each feature row below follows one pattern: createFeatureRow adds a colored full-width
		// frame and returns its horizontal content row under "parent", which then gets spacer
		// views, an icon and a vertical title and description column given weight 1 so it takes
		// the leftover width.
		final LinearLayout linearLayoutSubtasks = (LinearLayout) createFeatureRow(-1, this.contentWidth, DisplayDimens.scaleToPx(26.5f), DisplayDimens.scaleIfNotMdpi(23)).get("parent");
		// Keeps the top and bottom padding set by createFeatureRow and only changes left and
		// right, choosing between dp5 and 0 through selectForSmallScreen.
		linearLayoutSubtasks.setPadding(DisplayDimens.selectForSmallScreen(DisplayDimens.dp5, 0), linearLayoutSubtasks.getPaddingTop(), DisplayDimens.selectForSmallScreen(DisplayDimens.dp5, 0), linearLayoutSubtasks.getPaddingBottom());
		final ImageView imageViewSubtasks = new ImageView(this);
		imageViewSubtasks.setImageResource(R.drawable.upgrade_subtasks_icon);
		// An empty View sized dp3 by dp2 acts as a fixed horizontal gap; the same trick spaces
		// items throughout this method.
		linearLayoutSubtasks.addView(new View(this), DisplayDimens.dp3, DisplayDimens.dp2);
		// Gravity 16 centers the icon vertically against the taller text column.
		linearLayoutSubtasks.addView(imageViewSubtasks, AppUtils.createLinearLayoutParams(-2, -2, 16));
		linearLayoutSubtasks.addView(new View(this), DisplayDimens.selectForSmallScreen(DisplayDimens.dp5, DisplayDimens.scaleToPx(14.5f)), DisplayDimens.dp2);
		final LinearLayout linearLayoutSubtasks2 = new LinearLayout(this);
		linearLayoutSubtasks2.setOrientation(1);
		linearLayoutSubtasks.addView(linearLayoutSubtasks2, AppUtils.createWeightedLinearParams(-1, -2, 1.0f, null));
		linearLayoutSubtasks2.addView(createTitleText(R.string.UPGRADE_FEATURE_TITLE_SUBTASKS, -12632257), -1, -2);
		linearLayoutSubtasks2.addView(createDescriptionText(R.string.UPGRADE_FEATURE_DESC_SUBTASKS, -12632257, DisplayDimens.dp7, 0), -1, -2);

		// The text column sits between a small lead gap and a stack of three avatar bubbles on the
		// right.
		final LinearLayout linearLayoutSharing = (LinearLayout) createFeatureRow(-9438, this.contentWidth, DisplayDimens.scaleIfNotMdpi(22), DisplayDimens.scaleIfNotMdpi(19)).get("parent");
		linearLayoutSharing.setPadding(DisplayDimens.selectForSmallScreen(DisplayDimens.dp5, 0), linearLayoutSharing.getPaddingTop(), DisplayDimens.selectForSmallScreen(DisplayDimens.dp5, 0), linearLayoutSharing.getPaddingBottom());
		linearLayoutSharing.addView(new View(this), DisplayDimens.scaleToPx(3.5f), DisplayDimens.dp2);
		final LinearLayout linearLayoutSharing2 = new LinearLayout(this);
		linearLayoutSharing2.setOrientation(1);
		linearLayoutSharing2.setPadding(0, DisplayDimens.scaleToPx(4.5f), 0, 0);
		linearLayoutSharing.addView(linearLayoutSharing2, AppUtils.createWeightedLinearParams(-1, -2, 1.0f, null));
		linearLayoutSharing2.addView(createTitleText(R.string.UPGRADE_FEATURE_TITLE_SHARING, -12632257), -1, -2);
		linearLayoutSharing2.addView(createDescriptionText(R.string.UPGRADE_FEATURE_DESC_SHARING, -12632257, DisplayDimens.scaleToPx(6.5f), 0), -1, -2);
		linearLayoutSharing.addView(new View(this), DisplayDimens.selectForSmallScreen(DisplayDimens.dp2, DisplayDimens.dp8), DisplayDimens.dp2);
		final LinearLayout linearLayoutBubbles = new LinearLayout(this);
		linearLayoutBubbles.setOrientation(1);
		linearLayoutBubbles.setMinimumHeight(DisplayDimens.dp10);
		linearLayoutBubbles.addView(createAvatarBubble(R.drawable.upgrade_steve_avatar, R.string.UPGRADE_REMINDED_BUBBLE_1), -1, -2);
		linearLayoutBubbles.addView(new View(this), DisplayDimens.dp1, DisplayDimens.scaleToPx(1.5f));
		linearLayoutBubbles.addView(createAvatarBubble(R.drawable.upgrade_stevette_avatar, R.string.UPGRADE_REMINDED_BUBBLE_2), -1, -2);
		linearLayoutBubbles.addView(new View(this), DisplayDimens.dp1, DisplayDimens.scaleToPx(1.5f));
		linearLayoutBubbles.addView(createAvatarBubble(R.drawable.upgrade_stevie_avatar, R.string.UPGRADE_REMINDED_BUBBLE_3), -1, -2);
		// The bubble stack gets a fixed 150-unit width, so the weighted text column beside it
		// absorbs whatever space remains.
		linearLayoutSharing.addView(linearLayoutBubbles, DisplayDimens.scaleIfNotMdpi(150), -2);

		// The bottom padding adds dp5 to the usual gap because a dp5 stripe is later pinned to the
		// bottom of this row's background; the extra padding keeps the text clear of that stripe.
		// This row needs the "bg" frame too, so the whole map is kept.
		final HashMap<String, View> hashMap = createFeatureRow(-9810778, this.contentWidth, DisplayDimens.scaleToPx(20.5f), DisplayDimens.scaleToPx(15.5f) + DisplayDimens.dp5);
		final FrameLayout frameLayout2 = (FrameLayout) hashMap.get("bg");
		final LinearLayout linearLayout2 = (LinearLayout) hashMap.get("parent");
		linearLayout2.addView(new View(this), DisplayDimens.scaleToPx(25.5f), DisplayDimens.dp2);
		final LinearLayout linearLayout3 = new LinearLayout(this);
		linearLayout3.setOrientation(1);
		linearLayout3.setMinimumHeight(DisplayDimens.dp10);
		// One height shared by all four tags so they line up in their column.
		final int tagHeight = DisplayDimens.scaleToPx(19.5f);
		final TextView tagView = createTagView(R.string.UPGRADE_TAG_WORK, -1282048);
		// Gravity 1 centers each tag line within the tag column.
		linearLayout3.addView(tagView, AppUtils.createLinearLayoutParams(-2, tagHeight, 1));
		linearLayout3.addView(new View(this), DisplayDimens.dp2, DisplayDimens.dp10);
		// A horizontal pair puts two tags side by side on the middle line, separated by a
		// 13.5-unit gap.
		final LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(0);
		final TextView tagView2 = createTagView(R.string.UPGRADE_TAG_PHONE, -13402164);
		ll.addView(tagView2, -2, tagHeight);
		ll.addView(new View(this), DisplayDimens.scaleToPx(13.5f), DisplayDimens.dp2);
		final TextView textView3 = createTagView(R.string.UPGRADE_TAG_EMAIL, -9198783);
		ll.addView(textView3, -2, tagHeight);
		linearLayout3.addView(ll, AppUtils.createLinearLayoutParams(-2, tagHeight, 1));
		linearLayout3.addView(new View(this), DisplayDimens.dp2, DisplayDimens.dp10);
		final TextView tagView3 = createTagView(R.string.UPGRADE_TAG_BANANAS, -11392605);
		linearLayout3.addView(tagView3, AppUtils.createLinearLayoutParams(-2, tagHeight, 1));
		linearLayout2.addView(linearLayout3, -2, -2);
		linearLayout2.addView(new View(this), DisplayDimens.scaleToPx(19.5f), DisplayDimens.dp2);
		final LinearLayout linearLayout4 = new LinearLayout(this);
		linearLayout4.setOrientation(1);
		linearLayout4.setPadding(0, 0, DisplayDimens.dp5, 0);
		linearLayout2.addView(linearLayout4, AppUtils.createWeightedLinearParams(-1, -2, 1.0f, null));
		linearLayout4.addView(createTitleText(R.string.UPGRADE_FEATURE_TITLE_TAGS, -1), -1, -2);
		final TextView descriptionText = createDescriptionText(R.string.UPGRADE_FEATURE_DESC_TAGS, -1, DisplayDimens.scaleToPx(6.5f), DisplayDimens.scaleIfNotMdpi(15));
		linearLayout4.addView(descriptionText, -1, -2);
		final View stripe = new View(this);
		stripe.setBackgroundColor(-11690528);
		final FrameLayout.LayoutParams frameLayoutParams = AppUtils.createFrameLayoutParams(-1, DisplayDimens.dp5, null);
		// Gravity 80 is bottom, so the stripe spans the full width along the lower edge of the row
		// background, over the extra dp5 padding reserved when the row was created.
		frameLayoutParams.gravity = 80;
		frameLayout2.addView(stripe, frameLayoutParams);

		final HashMap<String, View> hashMap4 = createFeatureRow(-1, this.contentWidth, DisplayDimens.scaleToPx(26.5f), DisplayDimens.scaleIfNotMdpi(23));
		final FrameLayout frameLayout4Sort = (FrameLayout) hashMap4.get("bg");
		final LinearLayout linearLayoutSort = (LinearLayout) hashMap4.get("parent");
		final ImageView imageViewSort = new ImageView(this);
		imageViewSort.setImageResource(R.drawable.upgrade_advanced_sort_icon);
		linearLayoutSort.addView(new View(this), DisplayDimens.scaleIfNotMdpi(47), DisplayDimens.dp2);
		linearLayoutSort.addView(imageViewSort, AppUtils.createLinearLayoutParams(-2, -2, 16));
		linearLayoutSort.addView(new View(this), DisplayDimens.scaleIfNotMdpi(16), DisplayDimens.dp2);
		final LinearLayout linearLayoutSort2 = new LinearLayout(this);
		linearLayoutSort2.setOrientation(1);
		linearLayoutSort.addView(linearLayoutSort2, AppUtils.createWeightedLinearParams(-1, -2, 1.0f, null));
		final TextView textViewSort = createTitleText(R.string.UPGRADE_FEATURE_TITLE_SORTING, -12632257);
		linearLayoutSort2.addView(textViewSort, -1, -2);
		final TextView descriptionTextSort = createDescriptionText(R.string.UPGRADE_FEATURE_DESC_SORTING, -12632257, DisplayDimens.dp7, DisplayDimens.scaleIfNotMdpi(15));
		linearLayoutSort2.addView(descriptionTextSort, -1, -2);
		// Appended right after the sorting row, so it separates that row from whichever row
		// follows, which depends on version.
		this.addDivider();
		if (version) {
			final int int1 = DisplayDimens.scaleIfNotMdpi(20);
			// This row is int1 wider than contentWidth. Half of int1 goes to the lead gap and half
			// to the left padding of the image column, so the content shifts evenly; for example,
			// if int1 is 20, each of those two spots gets 10 extra.
			final LinearLayout linearLayoutAttachments = (LinearLayout) createFeatureRow(-1, this.contentWidth + int1, DisplayDimens.scaleToPx(26.5f), DisplayDimens.scaleIfNotMdpi(23)).get("parent");
			linearLayoutAttachments.setPadding(DisplayDimens.selectForSmallScreen(DisplayDimens.dp5, 0), linearLayoutAttachments.getPaddingTop(), DisplayDimens.selectForSmallScreen(DisplayDimens.dp5, 0), linearLayoutAttachments.getPaddingBottom());
			linearLayoutAttachments.addView(new View(this), DisplayDimens.scaleToPx(3.5f) + int1 / 2, DisplayDimens.dp2);
			final LinearLayout linearLayoutAttachments2 = new LinearLayout(this);
			linearLayoutAttachments2.setOrientation(1);
			linearLayoutAttachments2.setPadding(0, 0, 0, 0);
			linearLayoutAttachments.addView(linearLayoutAttachments2, AppUtils.createWeightedLinearParams(-1, -2, 1.0f, null));
			final TextView textViewAttachments = createTitleText(R.string.UPGRADE_FEATURE_TITLE_ATTACHMENTS, -12632257);
			linearLayoutAttachments2.addView(textViewAttachments, -1, -2);
			final TextView descriptionTextAttachments = createDescriptionText(R.string.UPGRADE_FEATURE_DESC_ATTACHMENTS, -12632257, DisplayDimens.scaleToPx(6.5f), DisplayDimens.scaleIfNotMdpi(5));
			linearLayoutAttachments2.addView(descriptionTextAttachments, -1, -2);
			linearLayoutAttachments.addView(new View(this), DisplayDimens.selectForSmallScreen(DisplayDimens.dp2, DisplayDimens.dp8), DisplayDimens.dp2);
			final LinearLayout linearLayoutAttachments3 = new LinearLayout(this);
			linearLayoutAttachments3.setOrientation(1);
			linearLayoutAttachments3.setMinimumHeight(DisplayDimens.dp10);
			linearLayoutAttachments3.setPadding(int1 / 2, DisplayDimens.scaleIfNotMdpi(9), DisplayDimens.scaleIfNotMdpi(0), 0);
			final ImageView imageViewAttachments = new ImageView(this);
			imageViewAttachments.setImageResource(R.drawable.upgrade_attachment_services);
			linearLayoutAttachments3.addView(imageViewAttachments, -2, -2);
			// A negative left margin of dp3 pulls the image column slightly into the gap added
			// just before it.
			final LinearLayout.LayoutParams weightedLinearParams4 = AppUtils.createWeightedLinearParams(-2, -2, 0.0f, new int[] { -DisplayDimens.dp3, 0, 0, 0 });
			linearLayoutAttachments.addView(linearLayoutAttachments3, weightedLinearParams4);
		}
		// Bottom padding 0 lets the phone image, bottom-aligned with gravity 80 below, sit on the
		// row's lower edge.
		final LinearLayout linearLayout239 = (LinearLayout) createFeatureRow(-2480280, this.contentWidth, DisplayDimens.scaleToPx(12.5f), 0).get("parent");
		final FrameLayout frameLayout17 = new FrameLayout(this);
		final ImageView imageView24 = new ImageView(this);
		imageView24.setImageResource(R.drawable.upgrade_phone_reminder);
		frameLayout17.addView(imageView24, -2, -2);
		final TextView textView5 = new TextView(this);
		// The regular typeface is created lazily and stored in the shared FontManager field, so
		// whichever of this block or createDescriptionText runs first loads the asset and later
		// calls reuse it.
		if (FontManager.regularTypeface == null) {
			FontManager.regularTypeface = Typeface.createFromAsset(RTMApplication.instance.getAssets(), "opensans-regular.ttf");
		}
		textView5.setTypeface(FontManager.regularTypeface);
		textView5.setTextSize(1, 10.0f);
		textView5.setTextColor(-1);
		textView5.setSingleLine();
		// Single line with a middle ellipsis: a label longer than the bubble keeps its start and
		// end and loses its middle.
		textView5.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		textView5.setText(R.string.WELCOME_TODO_BUBBLE_2);
		// Older platforms use padding instead of margins
		if (DisplayDimens.sdkVersion < 14) {
			textView5.setPadding(DisplayDimens.scaleIfNotMdpi(35), DisplayDimens.scaleIfNotMdpi(35), 0, 0);
			// Padding moves the text 35 units in, so the view is widened by the same 35 to leave
			// 82 units for the text itself, the same width the margin branch gives.
			final int bubbleWidth = DisplayDimens.scaleIfNotMdpi(82);
			frameLayout17.addView(textView5, AppUtils.createFrameLayoutParams(DisplayDimens.scaleIfNotMdpi(35) + bubbleWidth, -2, null));
		} else {
			final int[] array3 = { DisplayDimens.scaleIfNotMdpi(35), DisplayDimens.scaleIfNotMdpi(35), 0, 0 };
			frameLayout17.addView(textView5, AppUtils.createFrameLayoutParams(DisplayDimens.scaleIfNotMdpi(82), -2, array3));
		}
		linearLayout239.addView(new View(this), DisplayDimens.scaleIfNotMdpi(19), DisplayDimens.dp2);
		linearLayout239.addView(frameLayout17, AppUtils.createLinearLayoutParams(-2, -2, 80));
		linearLayout239.addView(new View(this), DisplayDimens.scaleToPx(25.5f), DisplayDimens.dp2);
		final LinearLayout linearLayout2114 = new LinearLayout(this);
		linearLayout2114.setOrientation(1);
		linearLayout239.addView(linearLayout2114, AppUtils.createWeightedLinearParams(-1, -2, 1.0f, null));
		final TextView titleText = createTitleText(R.string.UPGRADE_FEATURE_TITLE_REMINDERS, -1);
		// Replaces the title's default zero padding, pushing it down 14 units to line up with the
		// phone image.
		titleText.setPadding(0, DisplayDimens.scaleIfNotMdpi(14), 0, 0);
		linearLayout2114.addView(titleText, -1, -2);
		final TextView descriptionTextReminders = createDescriptionText(R.string.UPGRADE_FEATURE_DESC_REMINDERS, -1, 0, 0);
		// Created with zero padding and then given all four sides here, because
		// createDescriptionText only sets top and right.
		descriptionTextReminders.setPadding(0, DisplayDimens.dp7, DisplayDimens.dp5, DisplayDimens.dp6);
		linearLayout2114.addView(descriptionTextReminders, -1, -2);
		final LinearLayout linearLayout2110 = (LinearLayout) createFeatureRow(-13481368, this.contentWidth, DisplayDimens.scaleToPx(12.5f), 0).get("parent");
		// Only the left padding is adjusted; the right padding becomes 0 so the badge image can
		// reach the row's right edge.
		linearLayout2110.setPadding(DisplayDimens.selectForSmallScreen(DisplayDimens.dp5, 0), linearLayout2110.getPaddingTop(), 0, linearLayout2110.getPaddingBottom());
		linearLayout2110.addView(new View(this), DisplayDimens.dp3, DisplayDimens.dp2);
		final LinearLayout linearLayout2115 = new LinearLayout(this);
		linearLayout2115.setOrientation(1);
		// The text column has a fixed 166.5-unit width and weight 0, unlike other rows, so the
		// badge image after it keeps its natural size at the right.
		linearLayout2110.addView(linearLayout2115, AppUtils.createWeightedLinearParams(DisplayDimens.scaleToPx(166.5f), -2, 0.0f, null));
		final TextView titleText2 = createTitleText(R.string.UPGRADE_FEATURE_TITLE_BADGES, -1);
		titleText2.setPadding(0, DisplayDimens.scaleIfNotMdpi(14), 0, 0);
		linearLayout2115.addView(titleText2, -1, -2);
		final TextView descriptionTextBadges = createDescriptionText(R.string.UPGRADE_FEATURE_DESC_BADGES, -1, 0, 0);
		descriptionTextBadges.setPadding(0, DisplayDimens.dp7, DisplayDimens.scaleIfNotMdpi(13), DisplayDimens.dp6);
		linearLayout2115.addView(descriptionTextBadges, -1, -2);
		linearLayout2110.addView(new View(this), DisplayDimens.dp1, DisplayDimens.dp2);
		final ImageView imageView27 = new ImageView(this);
		imageView27.setImageResource(R.drawable.upgrade_phone_badges);
		linearLayout2110.addView(imageView27, AppUtils.createLinearLayoutParams(-2, -2, 80));
		// Second block gated by version: two white rows with a divider between them.
		if (version) {
			final LinearLayout linearLayout10Outlook = (LinearLayout) createFeatureRow(-1, this.contentWidth, DisplayDimens.scaleToPx(31.5f), DisplayDimens.scaleToPx(30.5f)).get("parent");
			linearLayout10Outlook.addView(new View(this), DisplayDimens.scaleIfNotMdpi(11), DisplayDimens.dp2);
			final ImageView outImg = new ImageView(this);
			outImg.setImageResource(R.drawable.upgrade_outlook_icon);
			linearLayout10Outlook.addView(outImg, AppUtils.createLinearLayoutParams(-2, -2, 16));
			linearLayout10Outlook.addView(new View(this), DisplayDimens.scaleToPx(17.5f), DisplayDimens.dp2);
			final LinearLayout linearLayout10Outlook2 = new LinearLayout(this);
			linearLayout10Outlook2.setOrientation(1);
			linearLayout10Outlook.addView(linearLayout10Outlook2, AppUtils.createWeightedLinearParams(-1, -2, 1.0f, null));
			final TextView textView10Outlook = createTitleText(R.string.UPGRADE_FEATURE_TITLE_OUTLOOK, -12632257);
			textView10Outlook.setPadding(0, DisplayDimens.scaleToPx(3.5f), 0, 0);
			linearLayout10Outlook2.addView(textView10Outlook, -1, -2);
			final TextView descriptionTextOutlook = createDescriptionText(R.string.UPGRADE_FEATURE_DESC_OUTLOOK, -12632257, DisplayDimens.dp7, DisplayDimens.scaleIfNotMdpi(30));
			linearLayout10Outlook2.addView(descriptionTextOutlook, -1, -2);
			// Separates the two gated rows, which share a background value.
			this.addDivider();
			final LinearLayout linearLayout10Services = (LinearLayout) createFeatureRow(-1, this.contentWidth, DisplayDimens.scaleToPx(31.5f), DisplayDimens.scaleToPx(30.5f)).get("parent");
			linearLayout10Services.addView(new View(this), DisplayDimens.scaleIfNotMdpi(11), DisplayDimens.dp2);
			final ImageView serviceImgIfttt = new ImageView(this);
			serviceImgIfttt.setImageResource(R.drawable.upgrade_ifttt);
			final ImageView serviceImgZapier = new ImageView(this);
			// Left padding puts a 7-unit gap between the two service logos.
			serviceImgZapier.setPadding(DisplayDimens.scaleToPx(7.0f), 0, 0, 0);
			serviceImgZapier.setImageResource(R.drawable.upgrade_zapier);
			linearLayout10Services.addView(serviceImgIfttt, AppUtils.createLinearLayoutParams(-2, -2, 16));
			linearLayout10Services.addView(serviceImgZapier, AppUtils.createLinearLayoutParams(-2, -2, 16));
			linearLayout10Services.addView(new View(this), DisplayDimens.scaleToPx(17.5f), DisplayDimens.dp2);
			final LinearLayout linearLayout10Services2 = new LinearLayout(this);
			linearLayout10Services2.setOrientation(1);
			linearLayout10Services.addView(linearLayout10Services2, AppUtils.createWeightedLinearParams(-1, -2, 1.0f, null));
			final TextView textView10Services = createTitleText(R.string.UPGRADE_FEATURE_TITLE_SERVICES, -12632257);
			textView10Services.setPadding(0, DisplayDimens.scaleToPx(3.5f), 0, 0);
			linearLayout10Services2.addView(textView10Services, -1, -2);
			final TextView descriptionTextServices = createDescriptionText(R.string.UPGRADE_FEATURE_DESC_SERVICES, -12632257, DisplayDimens.dp7, DisplayDimens.scaleIfNotMdpi(5));
			linearLayout10Services2.addView(descriptionTextServices, -1, -2);
		}

		// The offline row uses its own 335-unit content width instead of contentWidth, and only
		// its right padding is adjusted.
		final LinearLayout linearLayout10Offline = (LinearLayout) createFeatureRow(-13462798, DisplayDimens.scaleIfNotMdpi(335), DisplayDimens.scaleIfNotMdpi(18), 0).get("parent");
		linearLayout10Offline.setPadding(0, linearLayout10Offline.getPaddingTop(), DisplayDimens.selectForSmallScreen(DisplayDimens.dp5, 0), linearLayout10Offline.getPaddingBottom());
		final ImageView imageViewOffline = new ImageView(this);
		imageViewOffline.setImageResource(R.drawable.upgrade_offline);
		// Bottom-aligned image meets the row's lower edge, because the row was created with zero
		// bottom padding.
		linearLayout10Offline.addView(imageViewOffline, AppUtils.createLinearLayoutParams(-2, -2, 80));
		linearLayout10Offline.addView(new View(this), DisplayDimens.selectForSmallScreen(DisplayDimens.dp5, DisplayDimens.scaleIfNotMdpi(14)), DisplayDimens.dp2);
		final LinearLayout linearLayout10Offline2 = new LinearLayout(this);
		linearLayout10Offline2.setOrientation(1);
		linearLayout10Offline.addView(linearLayout10Offline2, AppUtils.createWeightedLinearParams(-1, -2, 1.0f, null));
		final TextView textViewOffline = createTitleText(R.string.UPGRADE_FEATURE_TITLE_OFFLINE, -1);
		linearLayout10Offline2.addView(textViewOffline, -1, -2);
		final TextView descriptionTextOffline = createDescriptionText(R.string.UPGRADE_FEATURE_DESC_OFFLINE, -1, 0, 0);
		descriptionTextOffline.setPadding(0, DisplayDimens.dp7, 0, DisplayDimens.scaleToPx(12.5f));
		linearLayout10Offline2.addView(descriptionTextOffline, -1, -2);
		final LinearLayout linearLayout10Storage = (LinearLayout) createFeatureRow(-10766259, this.contentWidth, DisplayDimens.scaleToPx(26.5f), DisplayDimens.scaleIfNotMdpi(23)).get("parent");
		linearLayout10Storage.addView(new View(this), DisplayDimens.scaleIfNotMdpi(36), DisplayDimens.dp2);
		final ImageView imageViewStorage = new ImageView(this);
		imageViewStorage.setImageResource(R.drawable.upgrade_storage);
		linearLayout10Storage.addView(imageViewStorage, AppUtils.createLinearLayoutParams(-2, -2, 16));
		linearLayout10Storage.addView(new View(this), DisplayDimens.scaleIfNotMdpi(16), DisplayDimens.dp2);
		final LinearLayout linearLayout10Storage2 = new LinearLayout(this);
		linearLayout10Storage2.setOrientation(1);
		linearLayout10Storage.addView(linearLayout10Storage2, AppUtils.createWeightedLinearParams(-1, -2, 1.0f, null));
		final TextView textViewStorage = createTitleText(R.string.UPGRADE_FEATURE_TITLE_ARCHIVE, -1);
		linearLayout10Storage2.addView(textViewStorage, -1, -2);
		final TextView descriptionTextStorage = createDescriptionText(R.string.UPGRADE_FEATURE_DESC_ARCHIVE, -1, DisplayDimens.dp7, DisplayDimens.scaleIfNotMdpi(25));
		linearLayout10Storage2.addView(descriptionTextStorage, -1, -2);
		// Width -2 makes the content row only as wide as star, title and star, and
		// createFeatureRow's gravity 1 then centers that group.
		final LinearLayout linearLayout10Vip = (LinearLayout) createFeatureRow(-9438, -2, DisplayDimens.scaleIfNotMdpi(12), DisplayDimens.scaleIfNotMdpi(12)).get("parent");
		final ImageView imageViewVipStar1 = new ImageView(this);
		imageViewVipStar1.setImageResource(R.drawable.upgrade_vip_star);
		final ImageView imageViewVipStar2 = new ImageView(this);
		imageViewVipStar2.setImageResource(R.drawable.upgrade_vip_star);
		final TextView textViewVip = createTitleText(R.string.UPGRADE_VIP_TREATMENT, -12632257);
		// Horizontal padding keeps a dp5 gap between the title and each star.
		textViewVip.setPadding(DisplayDimens.dp5, 0, DisplayDimens.dp5, 0);
		linearLayout10Vip.addView(imageViewVipStar1, -2, -2);
		// Height -1 stretches the title to the row height set by the stars.
		linearLayout10Vip.addView(textViewVip, -2, -1);
		linearLayout10Vip.addView(imageViewVipStar2, -2, -2);
		final LinearLayout linearLayout10Vip2 = (LinearLayout) createFeatureRow(-1, this.contentWidth, DisplayDimens.scaleIfNotMdpi(21), DisplayDimens.scaleIfNotMdpi(25)).get("parent");
		linearLayout10Vip2.addView(new View(this), DisplayDimens.scaleToPx(13.5f), DisplayDimens.dp2);
		final ImageView imageViewVipHeard = new ImageView(this);
		imageViewVipHeard.setImageResource(R.drawable.upgrade_beheard);
		linearLayout10Vip2.addView(imageViewVipHeard, AppUtils.createLinearLayoutParams(-2, -2, 16));
		linearLayout10Vip2.addView(new View(this), DisplayDimens.scaleIfNotMdpi(22), DisplayDimens.dp2);
		final LinearLayout linearLayout10Vip3 = new LinearLayout(this);
		linearLayout10Vip3.setOrientation(1);
		linearLayout10Vip2.addView(linearLayout10Vip3, AppUtils.createWeightedLinearParams(-1, -2, 1.0f, null));
		final TextView textViewVipHeard = createTitleText(R.string.UPGRADE_FEATURE_TITLE_HEARD, -12632257);
		linearLayout10Vip3.addView(textViewVipHeard, -1, -2);
		final TextView descriptionTextHeard = createDescriptionText(R.string.UPGRADE_FEATURE_DESC_HEARD, -12632257, DisplayDimens.dp7, DisplayDimens.scaleIfNotMdpi(22));
		linearLayout10Vip3.addView(descriptionTextHeard, -1, -2);
		this.addDivider();
		// Unlike most rows, the icon comes after the text column, followed by a trailing dp7 gap,
		// so it sits at the right.
		final LinearLayout linearLayout10Tester = (LinearLayout) createFeatureRow(-1, this.contentWidth, DisplayDimens.scaleIfNotMdpi(25), DisplayDimens.scaleIfNotMdpi(25)).get("parent");
		linearLayout10Tester.addView(new View(this), DisplayDimens.scaleIfNotMdpi(17), DisplayDimens.dp2);
		final LinearLayout linearLayout10Tester2 = new LinearLayout(this);
		linearLayout10Tester2.setOrientation(1);
		linearLayout10Tester.addView(linearLayout10Tester2, AppUtils.createWeightedLinearParams(-1, -2, 1.0f, null));
		final TextView textViewTester = createTitleText(R.string.UPGRADE_FEATURE_TITLE_TESTER, -12632257);
		linearLayout10Tester2.addView(textViewTester, -1, -2);
		final TextView descriptionTextTester = createDescriptionText(R.string.UPGRADE_FEATURE_DESC_TESTER, -12632257, DisplayDimens.dp7, 0);
		linearLayout10Tester2.addView(descriptionTextTester, -1, -2);
		final ImageView imageViewTesterVip = new ImageView(this);
		imageViewTesterVip.setImageResource(R.drawable.upgrade_vip_ticket);
		linearLayout10Tester.addView(imageViewTesterVip, AppUtils.createLinearLayoutParams(-2, -2, 16));
		linearLayout10Tester.addView(new View(this), DisplayDimens.dp7, DisplayDimens.dp2);
		// Separates the tester row from the support row that follows.
		this.addDivider();
		final LinearLayout linearLayout10Crown = (LinearLayout) createFeatureRow(-1, this.contentWidth, DisplayDimens.scaleIfNotMdpi(21), DisplayDimens.scaleIfNotMdpi(25)).get("parent");
		linearLayout10Crown.addView(new View(this), DisplayDimens.scaleToPx(13.5f), DisplayDimens.dp2);
		final ImageView imageViewCrown = new ImageView(this);
		imageViewCrown.setImageResource(R.drawable.upgrade_crown);
		linearLayout10Crown.addView(imageViewCrown, AppUtils.createLinearLayoutParams(-2, -2, 16));
		linearLayout10Crown.addView(new View(this), DisplayDimens.scaleIfNotMdpi(22), DisplayDimens.dp2);
		final LinearLayout linearLayout10Crown2 = new LinearLayout(this);
		linearLayout10Crown2.setOrientation(1);
		linearLayout10Crown.addView(linearLayout10Crown2, AppUtils.createWeightedLinearParams(-1, -2, 1.0f, null));
		final TextView textViewCrown = createTitleText(R.string.UPGRADE_FEATURE_TITLE_SUPPORT, -12632257);
		linearLayout10Crown2.addView(textViewCrown, -1, -2);
		final TextView descriptionTextCrown = createDescriptionText(R.string.UPGRADE_FEATURE_DESC_SUPPORT, -12632257, DisplayDimens.dp7, 0);
		linearLayout10Crown2.addView(descriptionTextCrown, -1, -2);

		// The background value matches featureListLayout's own background, so this row blends into
		// the list.
		final LinearLayout linearLayout10Bob = (LinearLayout) createFeatureRow(-16752449, this.contentWidth, DisplayDimens.scaleIfNotMdpi(11), DisplayDimens.scaleIfNotMdpi(11)).get("parent");
		linearLayout10Bob.addView(new View(this), DisplayDimens.scaleIfNotMdpi(29), DisplayDimens.dp2);
		final ImageView imageViewBob = new ImageView(this);
		imageViewBob.setImageResource(R.drawable.upgrade_bob);
		linearLayout10Bob.addView(imageViewBob, AppUtils.createLinearLayoutParams(-2, -2, 16));
		linearLayout10Bob.addView(new View(this), DisplayDimens.scaleIfNotMdpi(20), DisplayDimens.dp2);
		final LinearLayout linearLayout10Bob2 = new LinearLayout(this);
		linearLayout10Bob2.setOrientation(1);
		linearLayout10Bob.addView(linearLayout10Bob2, AppUtils.createWeightedLinearParams(-1, -2, 1.0f, null));
		final TextView textViewBob = createTitleText(R.string.UPGRADE_FEATURE_TITLE_BOB, -1);
		textViewBob.setPadding(0, DisplayDimens.scaleToPx(15.5f), 0, 0);
		linearLayout10Bob2.addView(textViewBob, -1, -2);
		final TextView descriptionTextBob = createDescriptionText(R.string.UPGRADE_FEATURE_DESC_BOB, -1, DisplayDimens.dp7, DisplayDimens.dp10);
		linearLayout10Bob2.addView(descriptionTextBob, -1, -2);
		// The price footer is not a createFeatureRow row: it is built by hand with padding on the
		// frame and a 320-wide centered column, then appended last so it ends the list.
		final FrameLayout frameLayoutPrice = new FrameLayout(this);
		frameLayoutPrice.setPadding(0, DisplayDimens.dp9, 0, DisplayDimens.scaleIfNotMdpi(26));
		frameLayoutPrice.setBackgroundColor(-1);
		final LinearLayout linearLayoutPrice2 = new LinearLayout(this);
		linearLayoutPrice2.setOrientation(1);
		final TextView textViewPricePro = new TextView(this);
		textViewPricePro.setTextSize(1, 20.0f);
		textViewPricePro.setTextColor(-13421773);
		textViewPricePro.setTypeface(FontManager.getBoldTypeface());
		textViewPricePro.setText(R.string.UPGRADE_READY_MORE_DONE);
		textViewPricePro.setGravity(1);
		textViewPricePro.setPadding(0, DisplayDimens.scaleIfNotMdpi(17), 0, DisplayDimens.scaleToPx(16.5f));
		linearLayoutPrice2.addView(textViewPricePro, -1, -2);
		this.bottomUpgradeButton = new UpgradeButton(this);
		// Same listener as the top button, so onClick treats both alike.
		this.bottomUpgradeButton.setOnClickListener(this);
		final LinearLayout.LayoutParams buttonParams = AppUtils.createWeightedLinearParams(-2, DisplayDimens.scaleIfNotMdpi(44), 0.0f, null);
		buttonParams.gravity = 1;
		linearLayoutPrice2.addView(this.bottomUpgradeButton, buttonParams);
		final LinearLayout.LayoutParams layoutParams6 = AppUtils.createWeightedLinearParams(-2, -2, 0.0f, null);
		layoutParams6.gravity = 1;
		final TextView textViewPriceYearly = new TextView(this);
		textViewPriceYearly.setTextSize(1, 14.0f);
		// Repeats the header's yearly text with a different base color for the footer background,
		// passed through ThemeColors.withAlpha with 0.75 like the header line.
		textViewPriceYearly.setTextColor(ThemeColors.withAlpha(-12566464, 0.75f));
		textViewPriceYearly.setTypeface(FontManager.getLightTypeface());
		textViewPriceYearly.setText(R.string.UPGRADE_PRO_YEARLY_SUB);
		textViewPriceYearly.setGravity(1);
		textViewPriceYearly.setPadding(0, DisplayDimens.dp8, 0, 0);
		linearLayoutPrice2.addView(textViewPriceYearly, layoutParams6);
		final FrameLayout.LayoutParams frameLayoutParams4 = new FrameLayout.LayoutParams(DisplayDimens.scaleIfNotMdpi(320), -2);
		frameLayoutParams4.gravity = 1;
		frameLayoutPrice.addView(linearLayoutPrice2, frameLayoutParams4);
		this.featureListLayout.addView(frameLayoutPrice, -1, -2);
		this.contentFrame.addView(scrollView, AppUtils.createWeightedLinearParams(-1, -1, 1.0f, null));
		// Added after the scroll view so the FrameLayout draws it on top; its height equals the
		// spacer that opens the list.
		this.contentFrame.addView(actionBar, -1, actionBarHeight);
	}

	@Override
	public final void unregisterEvents(SharedExecutors events) {
		// Mirrors registerEvents: the base class first, then the same event name, so the observer
		// added there is the one removed here.
		super.unregisterEvents(events);
		events.removeObserver(this, "AppProStatusChanged");
	}

	/**
	 * Appends rather than inserts: the divider lands after whatever was added most recently, so
	 * callers place it by calling it between row creations.
	 */
	public final void addDivider() {
		final View divider = new View(this);
		divider.setBackgroundColor(-1513240);
		featureListLayout.addView(divider, -1, DisplayDimens.gridColumnScale);
	}

	/**
	 * Returns an unattached bubble frame with the avatar at its top-left and the message text over
	 * the same area; the caller decides where it goes.
	 */
	public final FrameLayout createAvatarBubble(final int drawableId, final int messageId) {
		final FrameLayout frameView = new FrameLayout(this);
		frameView.setBackgroundResource(R.drawable.upgrade_bubble_bg);
		final ImageView imageView = new ImageView(this);
		imageView.setImageResource(drawableId);
		int avatarLeft = DisplayDimens.scaleToPx(4.5f);
		final int avatarTop = DisplayDimens.dp3;
		// Only the stevette avatar gets a 5.5 instead of 4.5 left offset; every other drawable
		// uses the default.
		if (drawableId == R.drawable.upgrade_stevette_avatar) {
			avatarLeft = DisplayDimens.scaleToPx(5.5f);
		}
		// Older platforms use padding instead of margins
		if (DisplayDimens.sdkVersion < 14) {
			imageView.setPadding(avatarLeft, avatarTop, 0, 0);
			frameView.addView(imageView, AppUtils.createFrameLayoutParams(-2, -2, null));
		} else {
			frameView.addView(imageView, AppUtils.createFrameLayoutParams(-2, -2, new int[] { avatarLeft, avatarTop, 0, 0 }));
		}
		final TextView textView = new TextView(this);
		textView.setTypeface(this.boldTypeface);
		textView.setTextSize(1, 9.0f);
		textView.setTextColor(-12566464);
		textView.setText(messageId);
		// A left padding of 26 units keeps the avatar's area clear so the text starts to its
		// right.
		textView.setPadding(DisplayDimens.scaleIfNotMdpi(26), DisplayDimens.dp6, DisplayDimens.dp3, DisplayDimens.dp6);
		// The text is added after the image, so inside the frame it draws above it where they
		// overlap.
		frameView.addView(textView, -1, -2);
		return frameView;
	}

	// Adds a full-width colored row and returns its background ("bg") and content row ("parent").
	public final HashMap<String, View> createFeatureRow(final int n, final int width, final int rowPadTop, final int rowPadBottom) {
		// The returned map always has exactly the keys "bg" and "parent"; callers read one or both
		// by those strings, and a misspelled key would give null.
		final FrameLayout frameView = new FrameLayout(this);
		frameView.setBackgroundColor(n);
		final LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setPadding(0, rowPadTop, 0, rowPadBottom);
		linearLayout.setOrientation(0);
		// Width is the given value or -2 to wrap the content; gravity 1 centers the content row
		// inside the full-width background.
		final FrameLayout.LayoutParams layoutParams = AppUtils.createFrameLayoutParams(width, -2, null);
		layoutParams.gravity = 1;
		frameView.addView(linearLayout, layoutParams);
		// The row is attached to featureListLayout here, before the caller fills it, so the order
		// of createFeatureRow calls sets the order on screen.
		this.featureListLayout.addView(frameView, -1, -2);
		final HashMap<String, View> hashMap = new HashMap<>();
		hashMap.put("bg", frameView);
		hashMap.put("parent", linearLayout);
		return hashMap;
	}

	public final TextView createTagView(final int textId, final int tagColor) {
		final float radius = DisplayDimens.scaleDpFloat(1.5f);
		// RoundRectShape takes eight radii, an x and y pair for each of the four corners, all set
		// to the same value here; the null inner rectangle gives a filled shape rather than a
		// ring.
		final ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(new float[] { radius, radius, radius, radius, radius, radius, radius, radius }, null, null));
		shapeDrawable.getPaint().setColor(tagColor);
		final TextView textView = new TextView(this);
		textView.setText(textId);
		textView.setTextColor(-1);
		textView.setTypeface(FontManager.getBoldTypeface());
		textView.setTextSize(1, 10.0f);
		textView.setBackgroundDrawable(shapeDrawable);
		final int horizontalPadding = DisplayDimens.dp7;
		textView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
		// Gravity 17 centers the label both ways; with zero vertical padding it sits in the middle
		// of the fixed tag height callers set.
		textView.setGravity(17);
		return textView;
	}

	public final TextView createDescriptionText(final int textId, int color, final int paddingTop, final int paddingRight) {
		final TextView textView = new TextView(this);
		if (FontManager.regularTypeface == null) {
			FontManager.regularTypeface = Typeface.createFromAsset(RTMApplication.instance.getAssets(), "opensans-regular.ttf");
		}
		textView.setTypeface(FontManager.regularTypeface);
		textView.setTextSize(1, 13.0f);
		// Two input colors are swapped: -1 becomes its ThemeColors.withAlpha form at 0.9 and
		// -12632257 becomes -11447983; any other color is used as given. So a row whose title and
		// description are both passed -12632257 shows the description in a different color from
		// the title.
		if (color == -1) {
			color = ThemeColors.withAlpha(color, 0.9f);
		} else if (color == -12632257) {
			color = -11447983;
		}
		textView.setTextColor(color);
		textView.setText(textId);
		// A multiplier of 0.9 tightens line spacing to 90 percent of the default.
		textView.setLineSpacing(0.0f, 0.9f);
		// Only top and right padding come from the arguments; left and bottom are always 0, which
		// is why some callers reset padding afterward.
		textView.setPadding(0, paddingTop, paddingRight, 0);
		return textView;
	}

	@Override
	public final void onAction(final ActionBarView actionBarView, final int n) {
		// 4 is the same value passed first to the ActionBarView constructor in onContentCreate;
		// any other action id is ignored.
		if (n == 4) {
			this.finish();
		}
	}

	/**
	 * Unlike createDescriptionText, the color is applied unchanged and no padding is set.
	 */
	public final TextView createTitleText(final int textId, final int color) {
		final TextView textView = new TextView(this);
		textView.setTypeface(FontManager.getBoldTypeface());
		textView.setTextSize(1, 16.0f);
		textView.setTextColor(color);
		textView.setText(textId);
		return textView;
	}

	@Override
	public final void onNotification(final Bundle bundle, final String s) {
		// Only the event subscribed in registerEvents is handled here, and the screen closes only
		// when RTMApplication.isLoggedIn is true; every other notification goes to the base class.
		if (s.equals("AppProStatusChanged")) {
			if (RTMApplication.isLoggedIn) {
				this.finish();
				// finish does not end this method, so the event is still logged after the close is
				// requested.
				RTMApplication.logEvent(null, "AppCloseIfSettings");
			}
		} else {
			super.onNotification(bundle, s);
		}
	}

	public void onClick(final View view) {
		// Identity comparison against the two stored buttons; clicks from any other view do
		// nothing.
		if (view == this.topUpgradeButton || view == this.bottomUpgradeButton) {
			final RTMApplication shared2 = RTMApplication.instance;
			final RTMApplication shared = RTMApplication.instance;
			final String s = (String) shared.getPreference(null, "auth.username");
			final String s2 = AppUtils2.getDeviceId2(shared);
			// The signed input is a fixed prefix, the username, the sync.last_ts preference parsed
			// by NumberParser and divided by 1000 with integer division, the device id and a fixed
			// suffix, in that order; for example a stored 12345 contributes "12".
			final String a = Signer.sign("SALT_PREFIX_PLACEHOLDER" + s + Long.toString(NumberParser.parseLong((String) shared.getPreference("0", "sync.last_ts")).longValue() / 1000L) + s2 + "SALT_SUFFIX_PLACEHOLDER");
			// The username and device id are URL-encoded through AddLocationController.encodeQuery
			// before going into the query; the signature is appended as returned.
			final String encodeQuery = AddLocationController.encodeQuery(s);
			final String encodeQuery2 = AddLocationController.encodeQuery(s2);
			final boolean tablet = DisplayDimens.isTablet;
			final StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("https://www.tasks.example/account/order/?ip=1&u=");
			stringBuilder.append(encodeQuery);
			stringBuilder.append("&t=");
			stringBuilder.append(a);
			stringBuilder.append("&d=");
			stringBuilder.append(encodeQuery2);
			stringBuilder.append("&tb=");
			// StringBuilder.append(boolean) writes the literal word true or false into the tb
			// parameter.
			stringBuilder.append(tablet);
			final Uri parse = Uri.parse(stringBuilder.toString());
			// The VIEW intent goes to RTMColumnActivity.startViewIntent; this screen is not
			// finished here, so it remains behind the opened page.
			RTMColumnActivity.startViewIntent(this, new Intent("android.intent.action.VIEW", parse));
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Cleared before super.onCreate, so the flag already holds false while the base class's
		// creation runs.
		initEnabled = false;
		super.onCreate(savedInstanceState);
	}
}
