/*
 * Popup anchored to a view that offers three add choices, note, subtask and attachment, each a
 * text label beside a FabView button. Tapping a row or its button reports a kind number to the
 * delegate through onResult without dismissing: 2 for note, 1 for subtask, 7 for attachment. The
 * anchor, parent and subtaskLocked must be set before createContentView first runs, because the
 * view tree is built once and reused. Theme changes restyle the labels, and the show and hide
 * animations act on the stored labels and buttons, so the tree must be built before they run.
 */
package com.zenderex.MobileRTM.Controllers.Overlays;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;

import app.ui.TaskCardColumn;

import app.task.menu.FabView;

import app.overlay.AnchoredPopupFrame;

import app.rtm.ThemeColor;

import app.theme2.ThemeManager;

public class RTMSubtaskAddOverlay extends RTMOverlayController {

    /**
     * Copied into the popup frame only when the frame is first built; later changes are not seen.
     */
    public View anchorView = null;
    public ViewGroup anchorParent = null;
    public AnchoredPopupFrame popupContent;
    public LinearLayout rowContainer;

    public TextView noteLabel;
    public TextView subtaskLabel;
    public TextView attachmentLabel;

    public FabView noteToggle;
    public FabView subtaskToggle;
    public FabView attachmentToggle;

    /**
     * Read once when building, to disable the subtask button and dim its label, and again on every
     * tap to drop subtask results.
     */
    public boolean subtaskLocked = false;

    public RTMSubtaskAddOverlay(Context _context, TaskCardColumn taskCardColumn) {
        super(_context, taskCardColumn);
    }

    @Override
    public final ViewGroup createContentView() {
        if (popupContent == null) {
            popupContent = new AnchoredPopupFrame(context);
            popupContent.anchorView = anchorView;
            popupContent.parentView = anchorParent;
            rowContainer = new LinearLayout(context);
            rowContainer.setOrientation(LinearLayout.VERTICAL);

            // The third argument selects which label and button fields the row fills, and the last
            // is the id given to both the row and its button. For example, the note row gets
            // rtm_add_button, which onOverlayClick maps back to kind 2.
            LinearLayout noteRow = createRow(R.string.GENERAL_NOTE, 2, 2, R.id.rtm_add_button);
            LinearLayout subtaskRow = createRow(R.string.GENERAL_SUBTASK, 1, 1, R.id.rtm_got_it_button);
            LinearLayout attachmentRow = createRow(R.string.GENERAL_ATTACHMENT, 2, 7, R.id.rtm_back_button);

            // Runs after the rows exist, because createRow is what fills the label fields.
            styleLabels();

            if(subtaskLocked) {
                subtaskToggle.setEnabled(false);
                // API 11 and later dim the label to 40% opacity; older versions use a fixed text
                // color instead.
                if (DisplayDimens.sdkVersion >= 11) {
                    subtaskLabel.setAlpha(0.4f);
                } else {
                    subtaskLabel.setTextColor(-1118482);
                }
            }

            popupContent.listContainer = subtaskRow;
            // The rows stack from top to bottom as attachment, note, subtask. BOTTOM|RIGHT gravity
            // pins the column to the lower right, inset by fabMargin.
            rowContainer.addView(attachmentRow);
            rowContainer.addView(noteRow);
            rowContainer.addView(subtaskRow);
            FrameLayout.LayoutParams params = AppUtils.createFrameLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{0, 0, DisplayDimens.fabMargin, 0});
            params.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.RIGHT;
            popupContent.addView(rowContainer, params);
        }
        // Later calls return the same frame without rebuilding it.
        return popupContent;
    }

    @Override
    public final void updateBackgroundColor() {
        super.updateBackgroundColor();

        styleLabels();
    }

    /**
     * Builds a horizontal row of label plus button. buttonId 1, 2 and 7 store the views in the
     * subtask, note and attachment fields; any other value builds a row that no field keeps. When
     * the user is not logged in, the subtask and attachment labels get a pro icon and a spoken
     * description naming the pro requirement.
     */
    public final LinearLayout createRow(int titleResId, int backgroundResId, int buttonId, int viewId) {
        TextView label = new TextView(context);
        label.setText(titleResId);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);

        FabView view = new FabView(context, backgroundResId, buttonId);
        view.setOnClickListener(getClickListener());
        view.setId(viewId);

        if (buttonId == 1) {
            subtaskToggle = view;
            subtaskLabel = label;

            if (!RTMApplication.isLoggedIn) {
                label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_small_pro, 0);
                label.setCompoundDrawablePadding(DisplayDimens.dp4);
                label.setContentDescription(context.getString(titleResId) + " " + context.getString(R.string.SETTINGS_PRO_REQUIRED_TITLE));
            }
        } else if (buttonId == 2) {
            noteLabel = label;
            noteToggle = view;
        } else if (buttonId == 7) {
            if (!RTMApplication.isLoggedIn) {
                label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_small_pro, 0);
                label.setCompoundDrawablePadding(DisplayDimens.dp4);
                label.setContentDescription(context.getString(titleResId) + " " + context.getString(R.string.SETTINGS_PRO_REQUIRED_TITLE));
            }

            attachmentLabel = label;
            attachmentToggle = view;
        }

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The label gets a fixed scaled height of 31 and no weight; background kind 2, used by
        // note and attachment, also gives it a dp8 right margin.
        LinearLayout.LayoutParams labelParams = AppUtils.createWeightedLinearParams(LinearLayout.LayoutParams.WRAP_CONTENT, DisplayDimens.scaleIfNotMdpi(31), 0f, null);
        labelParams.bottomMargin = DisplayDimens.dp3;

        if (backgroundResId == 2) {
            labelParams.rightMargin = DisplayDimens.dp8;
        }

        labelParams.gravity = android.view.Gravity.CENTER_VERTICAL;
        LinearLayout.LayoutParams viewParams = view.getLinearLayoutParams();

        if (backgroundResId == 2) {
            viewParams.rightMargin = DisplayDimens.dp8;
        }

        row.addView(label, labelParams);
        row.addView(view, view.getLinearLayoutParams());

        LinearLayout.LayoutParams rootParams = AppUtils.createWeightedLinearParams(LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT, 0f, null);
        // Right gravity lines each row up at the right edge of the column, so labels of different
        // widths still keep their buttons aligned.
        rootParams.gravity = android.view.Gravity.RIGHT;
        row.setLayoutParams(rootParams);
        // Row and button share the click listener and the id, so tapping either one gives the same
        // kind.
        row.setOnClickListener(getClickListener());
        row.setId(viewId);

        return row;
    }

    /**
     * Null labels are skipped, so this can run before all rows exist; the background is cleared
     * before the new resource is set.
     */
    public final void styleLabels() {
        TextView[] labels = new TextView[] { subtaskLabel, noteLabel, attachmentLabel };
        for (TextView label : labels) {
            if (label != null) {
                label.setBackground(null);
                label.setBackgroundResource(R.drawable.btn_add_label);
                label.setTextColor(ThemeManager.colorFor(ThemeColor.materialLabelText));
                label.setPadding(DisplayDimens.dp8, DisplayDimens.dp5, DisplayDimens.dp8, 0);
            }
        }
    }

    @Override
    public final void onOverlayClick(View v) {
        // Map the tapped row to its kind
        int kind = 1;
        // Any id other than the note and attachment ids counts as kind 1, the subtask row.
        final int viewId = v.getId();

        if (viewId == R.id.rtm_add_button) {
            kind = 2;
        } else if (viewId == R.id.rtm_back_button) {
            kind = 7;
        }

        // A locked subtask tap sends nothing; every other tap sends a map of value to kind, with
        // false as the last argument.
        if (!subtaskLocked || kind != 1) {
            delegate.onResult(this, AppUtils.mapOf("value", kind), false);
        }
    }

    public void setAnchorView(View anchor) {
        anchorView = anchor;
    }

    /**
     * Theme scrim color; the base reads it when presenting and again on theme changes.
     */
    @Override
    public final int getBackgroundColor() {
        return ThemeManager.colorFor(ThemeColor.overlayBackground);
    }

    /**
     * Both directions last 250 ms, matching the base duration that sets the hide delay. On show,
     * the subtask label fades in, the note and attachment labels share one set that slides up from
     * 20% of their own height while fading in, and their buttons use showAnimated. On hide, the
     * labels and those two buttons fade out. The subtask button is not animated in either
     * direction.
     */
    @Override
    public final void animateTransition(boolean show) {
        if (show) {
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            final long duration = 250;
            fadeIn.setDuration(duration);
            subtaskLabel.startAnimation(fadeIn);

            AnimationSet set = new AnimationSet(true);

            Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.RELATIVE_TO_SELF, 0.2f, Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(duration);
            set.addAnimation(animation);

            animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(duration);
            set.addAnimation(animation);

            noteLabel.startAnimation(set);
            noteToggle.showAnimated(true);
            attachmentToggle.showAnimated(true);
            attachmentLabel.startAnimation(set);
        } else {
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(250);

            subtaskLabel.startAnimation(fadeOut);
            noteLabel.startAnimation(fadeOut);
            noteToggle.startAnimation(fadeOut);
            attachmentLabel.startAnimation(fadeOut);
            attachmentToggle.startAnimation(fadeOut);
        }
    }

    /**
     * Does not clear any animation: it fetches the already built frame through createContentView
     * and moves accessibility focus to the note button.
     */
    @Override
    public final void clearAnimation() {
        // Move accessibility focus to the note button
        createContentView().findViewById(R.id.rtm_add_button).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }
}
