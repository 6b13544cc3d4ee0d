/*
 * An abstract overlay that runs a support-tool check. It builds a title bar, message, action
 * button, progress bar and footer inside a mode-0 ModeFrameLayout. Tapping the button hides it,
 * shows the progress bar and posts DeferredAction kind 0, which calls finishCheck 10 ms later.
 * finishCheck marks the support tool busy, gets a (success, message) pair from prepareResult,
 * hides the button and the progress bar, and hands the result to showResult. Subclasses supply the
 * texts and showResult, and may override prepareResult, whose default reports success with no
 * message. The views are built once and reused by the slide animations.
 */
package app.settings;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.Settings.RTMSettingsSupportTools;

import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;

public abstract class SupportOverlay extends RTMOverlayController implements View.OnClickListener {
    /**
     * Height of the title bar row.
     */
    public static final int ROW_HEIGHT = DisplayDimens.scaleIfNotMdpi(45);
    public LinearLayout aboutLayout;
    public Button upgradeButton;
    public TextView footerView;
    public TextView titleView;
    /**
     * Its child is aboutLayout, which the slide animations move.
     */
    public ModeFrameLayout container;
    public ProgressBar progressBar;

    public SupportOverlay(RTMSettingsSupportTools settings, RTMSettingsSupportTools p_settings) {
        super(settings, p_settings);
    }

    @Override
    public final boolean isDismissable() {
        return true;
    }

    @Override
    public final ViewGroup createContentView() {
        // Built only on the first call; later calls return the same container and views.
        if (this.container == null) {
            this.container = new ModeFrameLayout(this.context, 0);
            this.aboutLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.settings_about_activity, null, false);
            this.aboutLayout.setOnClickListener(this.getClickListener());
            this.applyBackground(this.aboutLayout);
            Context ctx = this.context;
            String title = this.getOverlayTitle();
            // Horizontal title bar: the title takes all width left over by the 44-wide cancel
            // button because of its weight 1. The title is 15.5 dip and vertically centered
            // (gravity 16).
            LinearLayout tb = new LinearLayout(ctx);
            tb.setOrientation(0);
            tb.setBackgroundColor(-16752449);
            TextView text = new TextView(ctx);
            text.setTextColor(-1);
            text.setTextSize(1, 15.5F);
            text.setText(title);
            text.setGravity(16);
            text.setPadding(DisplayDimens.scaleIfNotMdpi(17), 0, DisplayDimens.scaleIfNotMdpi(17), 0);
            tb.addView(text, new LinearLayout.LayoutParams(-1, -1, 1.0F));
            ImageButton cancelButton = new ImageButton(ctx);
            cancelButton.setOnClickListener(dismissClickListener);
            cancelButton.setImageResource(R.drawable.ico_overlay_cancel);
            cancelButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            cancelButton.setBackgroundResource(R.drawable.aa_topbar_button);
            cancelButton.setContentDescription(ctx.getString(R.string.GENERAL_CANCEL));
            tb.addView(cancelButton, AppUtils.createWeightedLinearParams(DisplayDimens.scaleIfNotMdpi(44), -1, 0.0F, null));
            // Index 0 places the title bar above the inflated content, at ROW_HEIGHT tall.
            this.aboutLayout.addView(tb, 0, AppUtils.createWeightedLinearParams(-1, ROW_HEIGHT, 0.0F, null));
            if (this.aboutLayout != null) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                int m1 = DisplayDimens.dp10;
                int m2 = DisplayDimens.scaleIfNotMdpi(25);
                int m3 = DisplayDimens.dp10;
                // Left and right margins are dp10, the top is scaleIfNotMdpi(25), and the bottom
                // is dp10.
                layoutParams.setMargins(m1, m2, m3, m3);
                this.titleView = new TextView(this.context);
                String message = this.getMessage();
                this.titleView.setText(message);
                this.titleView.setTextColor(-16777216);
                this.titleView.setGravity(17);
                this.aboutLayout.addView(this.titleView, layoutParams);
                this.upgradeButton = new Button(this.context);
                this.upgradeButton.setBackgroundResource(R.drawable.aa_upgrade_pro_button);
                this.upgradeButton.setTextColor(-1);
                // Clicks on the button reach this overlay's onClick.
                this.upgradeButton.setOnClickListener(this);
                String buttonText = this.getButtonText();
                this.upgradeButton.setText(buttonText);
                this.upgradeButton.setPadding(DisplayDimens.dp10, 0, DisplayDimens.dp10, 0);
                // Gravity 1 centers children horizontally, so the wrap-width button and the
                // 200-wide progress bar sit in the middle.
                this.aboutLayout.setGravity(1);
                this.aboutLayout.addView(this.upgradeButton, -2, DisplayDimens.scaleIfNotMdpi(50));
                // The inflated layout must contain progress_bar. The bar is moved to follow the
                // button and resized to 200 by 20 scaled units.
                this.progressBar = this.aboutLayout.findViewById(R.id.progress_bar);
                this.aboutLayout.removeView(this.progressBar);
                this.aboutLayout.addView(this.progressBar, DisplayDimens.scaleIfNotMdpi(200), DisplayDimens.scaleIfNotMdpi(20));
                this.footerView = new TextView(this.context);
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
                m1 = DisplayDimens.dp10;
                m2 = DisplayDimens.scaleIfNotMdpi(25);
                m3 = DisplayDimens.dp10;
                layoutParams3.setMargins(m1, m2, m3, m3);
                this.footerView.setTextColor(-16777216);
                this.footerView.setGravity(17);
                this.aboutLayout.addView(this.footerView, layoutParams3);
            }

            // child is assigned inside the call, so it is set before the view is added and before
            // mode 0 measuring reads it.
            this.container.addView(this.container.child = this.aboutLayout, -1, -1);
        }

        return this.container;
    }

    public void finishCheck() {
        // flag the support tool as busy while the result is prepared
        RTMSettingsSupportTools.busy = true;
        // prepareResult runs on the thread running the posted action. Its first value must be a
        // non-null Boolean, or unboxing throws.
        Pair result = this.prepareResult();
        boolean success = (Boolean) result.first;
        String message = (String) result.second;
        RTMSettingsSupportTools.busy = false;
        // Both controls are hidden before showResult, so the result replaces them.
        this.progressBar.setVisibility(8);
        this.upgradeButton.setVisibility(8);
        this.showResult(message, success);
    }

    public Pair prepareResult() {
        // Default: success with a null message.
        return new Pair(true, null);
    }

    @Override
    public void onClick(View view) {
        // Only the upgrade button starts a check; other clicks are ignored.
        if (view == this.upgradeButton) {
            this.upgradeButton.setVisibility(8);
            this.progressBar.setVisibility(0);
            // Posting instead of calling finishCheck directly returns control to the UI loop
            // first, so the visibility changes can be drawn before the work starts.
            this.upgradeButton.postDelayed(new DeferredAction(0, this), 10L);
        }

    }

    public abstract String getOverlayTitle();

    public abstract String getMessage();

    public abstract String getButtonText();

    public abstract void showResult(String message, boolean success);

    @Override
    public final void animateTransition(boolean present) {
        Animation anim;
        if (present) {
            // Slides the content up from one of its own heights below into place (RELATIVE_TO_SELF
            // 1.0 to 0.0) over 250 ms; dismissing runs the reverse.
            anim = new TranslateAnimation(0, 0.0F, 0, 0.0F, 1, 1.0F, 1, 0.0F);
            anim.setDuration(250L);
            ((LinearLayout) this.container.child).startAnimation(anim);
        } else {
            anim = new TranslateAnimation(0, 0.0F, 0, 0.0F, 1, 0.0F, 1, 1.0F);
            anim.setDuration(250L);
            ((LinearLayout) this.container.child).startAnimation(anim);
        }
    }

    /**
     * Removes the animation set by animateTransition; the container must already be built.
     */
    @Override
    public final void clearAnimation() {
        ((LinearLayout) this.container.child).setAnimation(null);
    }
}
