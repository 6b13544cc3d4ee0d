/*
 * Single-choice overlay that lists the adapter's rows in a sheet and may add an action button
 * below them. createContentView builds the view tree once: a SingleChoiceFrameLayout holding a
 * tap-catching frame, which holds a vertical layout with a spacer and the list. When the adapter
 * supplies new-item info, a separator and the action button are added too. Taps on the frame and
 * on the button share one listener that ends in onOverlayClick, and theme changes re-run
 * applyColors. Enter and exit fades last 150 ms, the same value this class reports to the base for
 * the hide delay.
 */
package com.zenderex.MobileRTM.Controllers.Overlays;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenderex.MobileRTM.R;

import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;

import app.ui.IntervalPickerOverlay;

import java.util.HashMap;

import app.overlay.SingleChoiceFrameLayout;

import app.list.CellListAdapter;

import app.overlay2.FormCell;

import app.listdrag.ItemEventListener;
import app.listdrag.PlainRecyclerView;

import app.theme2.ThemeManager;

import app.rtm.ThemeColor;

/**
 * Overlay showing a single-choice list with an optional action button below it.
 */
public class RTMSingleChoiceOverlay extends RTMOverlayController {

    public static final int ICON_BOX_SIZE = DisplayDimens.scaleIfNotMdpi(56);

    /**
     * Fixed height of the action button row, used by the default addActionButton.
     */
    public static final int ACTION_BUTTON_HEIGHT = DisplayDimens.scaleIfNotMdpi(48);
    public static final int ITEM_HEIGHT = DisplayDimens.scaleIfNotMdpi(48);
    public TextView actionButton;
    public View separatorView;
    public View headerView;
    public FrameLayout tapCatcher = null;
    public LinearLayout contentLayout;
    public SingleChoiceFrameLayout sheetLayout;
    /**
     * Kept as Object and cast to ItemEventListener in createContentView, so the listener set here
     * must implement that interface or the cast throws.
     */
    public Object itemSelectionListener;
    public PlainRecyclerView recyclerView;
    public CellListAdapter adapter;
    /**
     * Set by the owner; while it is null, action button taps do nothing.
     */
    public View.OnClickListener actionClickListener;

    public RTMSingleChoiceOverlay(Context context, FormCell delegate) {
        super(context, delegate);
    }

    
    /**
     * Subclass hook; the value becomes the sheet's extraHeight.
     */
    public int getTopPadding() {
        return 0;
    }

    /**
     * Shorter than the base's 250 ms; the base uses this value for the scrim fade and the delay
     * before removal.
     */
    @Override
    public final int getAnimationDuration() {
        return 150;
    }

    /**
     * Each block checks its own view first, so this can run before or after the views exist;
     * separatorView is created together with actionButton and is assumed present whenever the
     * button is. The first block only logs a resource dimension.
     */
    public final void applyColors() {
        if (context != null) {
            float wow = context.getResources().getDimension(R.dimen.rtm_load_night_test);
            AppUtils.logDebug(logTag, "UPDATE COLORS LOAD NIGHT TEST: " + wow);
        }

        if (actionButton != null) {
            actionButton.setBackground(null);
            actionButton.setBackgroundResource(R.drawable.aa_overlay_action_button);
            actionButton.setTextColor(ThemeManager.colorFor(ThemeColor.multiEditActionText));

            int iconColor = ThemeManager.colorFor(ThemeColor.multiEditActionIconTint);
            // Tints each non-null compound drawable, here the left icon, with the theme icon
            // color.
            for (Drawable drawable : actionButton.getCompoundDrawables()) {
                if (drawable != null) {
                    drawable.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN));
                }
            }
            separatorView.setBackgroundColor(ThemeManager.colorFor(ThemeColor.calendarSeparator));
        }

        if (tapCatcher != null) {
            // drawable border background
            tapCatcher.setBackground(null);
            applyBackground(tapCatcher);
        }

        if (recyclerView != null) {
            recyclerView.setListBackground(ThemeManager.colorFor(ThemeColor.singleChoiceOverlayBackground));
        }
    }

    /**
     * Call this before attaching to root
     */
    @Override
    public ViewGroup createContentView() {

        // setAdapter must be called before the overlay is presented.
        if (adapter == null) {
            throw new IllegalStateException("Why present an empty overlay? Do you want to cause trouble?");
        }

        // The tree is built once and reused on later presents; itemCount is read only at this
        // point, so later changes to the adapter's size do not reach the sheet.
        if (sheetLayout == null) {
            sheetLayout = new SingleChoiceFrameLayout(context);
            sheetLayout.itemCount = adapter.getItemCount();
            // Proportional margin is off for interval pickers
            sheetLayout.useProportionalMargin = !(this instanceof IntervalPickerOverlay);

            tapCatcher = new FrameLayout(context);

            // Taps on the sheet reach onOverlayClick, which ignores everything but the action
            // button.
            tapCatcher.setOnClickListener(getClickListener());

            // This holds and lays out the top spacer, the list and the action button
            contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);

            View topSpacer = new View(context);
            contentLayout.addView(topSpacer, ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.scaleIfNotMdpi(18));

            recyclerView = new PlainRecyclerView(context);
            recyclerView.setAdapter(adapter);
            recyclerView.itemListener = (ItemEventListener) itemSelectionListener;

            // Weight 1 lets the list take whatever height the spacer, separator and button leave.
            contentLayout.addView(recyclerView.container, AppUtils.createWeightedLinearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F, null));

            // The map must hold an Integer under iconResource and a String under title; a missing
            // icon fails on the int cast.
            HashMap<String, Object> info = adapter.getNewItemInfo();
            if (info != null) {
                actionButton = new TextView(context);
                actionButton.setOnClickListener(getClickListener());
                // single integer image resource ID
                actionButton.setCompoundDrawablesWithIntrinsicBounds((int)info.get("iconResource"), 0, 0, 0);
                actionButton.setText((String)info.get("title"));
                actionButton.setPadding(DisplayDimens.scaleIfNotMdpi(19), 0, 0, 0);
                actionButton.setCompoundDrawablePadding(DisplayDimens.scaleIfNotMdpi(17));
                actionButton.setGravity(Gravity.CENTER_VERTICAL);
                separatorView = new View(context);
                contentLayout.addView(separatorView, ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.gridColumnScale);
                // subclasses decide where the action button goes
                addActionButton(contentLayout);
                // Marked only when the action row exists.
                sheetLayout.hasHeader = true;
            }

            sheetLayout.extraHeight = getTopPadding();
            tapCatcher.addView(contentLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            sheetLayout.addView(tapCatcher, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            applyColors();
        }

        // Runs on every call, so a reused sheet also picks up the current action cell height.
        if (actionButton != null) {
            actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayDimens.actionCellHeight);
        }

        return sheetLayout;
    }

    @Override
    public void updateBackgroundColor() {
        // Requires createContentView to have run, because recyclerView and adapter are used
        // directly; the adapter refresh rebinds the rows with the new theme colors.
        super.updateBackgroundColor();

        // Update the sub-element colors
        applyColors();

        recyclerView.setItemHighlight(R.drawable.aa_editing_cell_selection, -2500135);
        adapter.notifyDataSetChanged();
    }

    /**
     * The default puts the button at the bottom of the column; subclasses may place it elsewhere.
     */
    public void addActionButton(LinearLayout rootView) {
        rootView.addView(actionButton, ViewGroup.LayoutParams.MATCH_PARENT, ACTION_BUTTON_HEIGHT);
    }

    public void setAdapter(CellListAdapter singleChoiceAdapter) {
        adapter = singleChoiceAdapter;
    }

    public void setItemSelectionListener(FormCell itemSelectionListener) {
        this.itemSelectionListener = itemSelectionListener;
    }

    @Override
    public void onOverlayClick(View v) {
        // Only action button taps are forwarded; taps on the sheet background fall through.
        if (v == actionButton && actionClickListener != null) {
            actionClickListener.onClick(actionButton);
        }
    }

    @Override
    public final void animateTransition(boolean show) {
        if (show) {
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(150);
            contentLayout.startAnimation(fadeIn);
        } else {
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(150);
            contentLayout.startAnimation(fadeOut);
        }
    }

    @Override
    public final void clearAnimation() {
        // Detaches the fade from the content layout.
        contentLayout.setAnimation(null);
    }

    @Override
    public final int getExitDuration() {
        return 150;
    }


}
