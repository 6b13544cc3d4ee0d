/*
 * Base class for card-style overlays. The first call to createContentView builds a
 * ScrollableOverlayContainer; it then either wires or hides the close button according to
 * hasButton, and lets the subclass fill the header and body through populateLayout. Subclasses
 * build their content with the createButton, createTitleText and createBodyText helpers so that
 * colours, fonts and padding stay the same across cards. animateTransition slides the container up
 * from below on open and down on close, and clearAnimation detaches the animation. Both of these
 * use awesomeView, so createContentView must have run before either is called.
 */
package com.zenderex.MobileRTM.Controllers.Overlays;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.overlay.OverlayResultCallback;
import app.overlay.ScrollableOverlayContainer;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.qualedex.FontManager;

import com.zenderex.MobileRTM.Controllers.DialogOverlays.RTMAppRatingOverlay;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

public class RTMAwesomeOverlay extends RTMOverlayController {
    /**
     * Horizontal padding for the title, the body text, and the grey note in the renew card.
     */
    public static final int SIDE_PADDING = DisplayDimens.scaleIfNotMdpi(13);
    /**
     * Stays null until the first createContentView; later calls reuse it, so populateLayout runs
     * once per overlay instance.
     */
    public ScrollableOverlayContainer awesomeView = null;

    public RTMAwesomeOverlay(Context context, OverlayResultCallback callback) {
        super(context, callback);
    }

    @Override
    public final ViewGroup createContentView() {
        if (awesomeView == null) {
            awesomeView = new ScrollableOverlayContainer(this.context);
            if (this.hasButton()) {
                awesomeView.closeButton.setOnClickListener(dismissClickListener);
            } else {
                awesomeView.closeButton.setVisibility(View.GONE);
            }
            // populateLayout runs after awesomeView is assigned, so a subclass can reach the
            // container's own views from inside it, as RTMConnectOverlay does with
            // illustrationView.
            populateLayout(awesomeView.headerLayout, awesomeView.bodyLayout);
        }
        return awesomeView;
    }

    public final LinearLayout createButtonRes(int drawableRes, int textRes, int flags, View.OnClickListener listener) {
        String text = context.getString(textRes);
        return createButton(drawableRes, text, flags, listener);
    }

    // flags: 8 and 4 select the outlined style (8 taller), 128 centers the text
    public final LinearLayout createButton(int drawableRes, String text, int flags,
                                           View.OnClickListener listener) {
        // The bits combine: flags 12 set both filled and outlined, and filled wins for the height,
        // giving 39.
        boolean filled = (flags & 8) == 8;
        boolean outlined = (flags & 4) == 4;
        boolean centered = (flags & 128) == 128;

        LinearLayout button = new LinearLayout(this.context);

        int paddingSide = 0;

        // A drawable id of 0 means no icon. In that case paddingSide stays 0 and the text has no
        // side inset.
        if (drawableRes != 0) {
            ImageView icon = new ImageView(this.context);

            icon.setImageResource(drawableRes);
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int iconSize = DisplayDimens.scaleIfNotMdpi(19);

            // The icon is a fixed 19 scaled pixels wide and fills the height, with weight 0, so it
            // never stretches.
            button.addView(icon, AppUtils.createWeightedLinearParams(
                    iconSize,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0.0f,
                    null
            ));

            paddingSide = DisplayDimens.dp10;
        }

        TextView textView = new TextView(this.context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(paddingSide, DisplayDimens.dp2, paddingSide, DisplayDimens.dp2);
        // Button labels are upper-cased only when englishRepeatText is set.
        String buttonText = RTMApplication.englishRepeatText ? text.toUpperCase() : text;
        textView.setText(buttonText);

        int resourceId;
        int height;

        // Both outlined variants share the outline background and blue text, and differ only in
        // minimum height (39 versus 37). The default is the renew background with white text and a
        // height of 41.
        if (filled || outlined) {
            textView.setTextColor(0xFF0060BF);
            resourceId = R.drawable.aa_review_outline_button;
            height = filled ? DisplayDimens.scaleIfNotMdpi(39) : DisplayDimens.scaleIfNotMdpi(37);
        } else {
            textView.setTextColor(0xFFFFFFFF);
            resourceId = R.drawable.aa_renew_button;
            height = DisplayDimens.scaleIfNotMdpi(41);
        }

        // When centered, the text wraps its content and the row centres it, together with any
        // icon. Otherwise the text fills the row's remaining width after the icon.
        if (centered) {
            button.setGravity(Gravity.CENTER);
            button.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            button.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        button.setBackgroundResource(resourceId);
        button.setOnClickListener(listener);
        // Only a minimum height is set, and the layout height is WRAP_CONTENT, so the button can
        // grow taller for long text.
        button.setMinimumHeight(height);
        button.setLayoutParams(
                AppUtils.createWeightedLinearParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1.0f,
                        null)
        );

        button.setPadding(DisplayDimens.dp10, 0, DisplayDimens.dp10, 0);
        return button;
    }


    public final TextView createBodyText(CharSequence text) {
        TextView textView = new TextView(this.context);
        textView.setText(text);
        textView.setTextColor(0xFFFFFFFF);
        textView.setTypeface(FontManager.getLightTypeface());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setPadding(SIDE_PADDING, DisplayDimens.scaleIfNotMdpi(12), SIDE_PADDING, 0);
        return textView;
    }


    public final TextView createTitleText(String title) {
        TextView textView = new TextView(this.context);
        textView.setText(title);
        textView.setTextColor(0xFFFFFFFF);
        // The title font is loaded from the assets once into the shared FontManager.lightTypeface
        // field. Later titles reuse that typeface instead of loading it again.
        if (FontManager.lightTypeface == null) {
            FontManager.lightTypeface = Typeface.createFromAsset(RTMApplication.instance.getAssets(), "museosansrounded-500.ttf");
        }
        textView.setTypeface(FontManager.lightTypeface);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setPadding(SIDE_PADDING, DisplayDimens.scaleIfNotMdpi(16), SIDE_PADDING, 0);
        return textView;
    }


    /**
     * Does nothing by default; each card subclass overrides it to add its own views.
     */
    public void populateLayout(LinearLayout header, LinearLayout body) {

    }

    /**
     * True for every class except RTMAppRatingOverlay, unless a subclass overrides it, as
     * RTMEmailOverlay does.
     */
    public boolean hasButton() {
        return !(this instanceof RTMAppRatingOverlay);
    }

    @Override
    public final void animateTransition(boolean open) {
        if (open) {
            // Type 0 is absolute and type 1 is relative to the view itself. Y moves from 1.0 of
            // the view's own height down to 0, so the card slides up into place over 250 ms.
            Animation animation = new TranslateAnimation(0, 0.0f, 0, 0.0f, 1, 1.0f, 1, 0.0f);
            animation.setDuration(250L);
            this.awesomeView.startAnimation(animation);
        } else {
            // The reverse move, from 0 to 1.0 of its own height, slides the card down out of place
            // over the same 250 ms.
            Animation animation = new TranslateAnimation(0, 0.0f, 0, 0.0f, 1, 0.0f, 1, 1.0f);
            animation.setDuration(250L);
            this.awesomeView.startAnimation(animation);
        }
    }

    @Override
    public final void clearAnimation() {
        awesomeView.setAnimation(null);
    }
}
