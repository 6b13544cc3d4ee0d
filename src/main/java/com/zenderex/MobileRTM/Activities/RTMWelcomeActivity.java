/*
 * Runs the welcome carousel shown before sign-in. setupContentView builds a full-screen frame
 * holding a ViewPager of WelcomeView pages, a logo, an optional skip link, login and signup
 * buttons and a page indicator, and it makes this activity the click and page-change listener for
 * all of them. Page changes drive most of the behaviour: onPageSelected syncs the indicator, fades
 * the two buttons in on the last page and out elsewhere, refreshes the pager's accessibility text
 * and plays each page's entrance animation once. Clicks open the login or signup form for a
 * result, or jump ahead to page index 4. The application holds a weak reference to the live
 * instance from onContentCreate until onDestroy, and an "AppKillWelcomeActivity" notification
 * closes it.
 */
package com.zenderex.MobileRTM.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import app.qualedex.SharedExecutors;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import app.settings.DeferredAction;
import app.settings.ModeFrameLayout;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMFrameLayout;

import app.qualedex.DisplayDimens;
import app.qualedex.AppUtils;
import app.qualedex.FontManager;
import app.qualedex.ThemeColors;

import app.ui.StyledButton;

import java.lang.ref.WeakReference;

import layout.AnchoredLayoutParams;

import app.welcome.PageIndicator;
import app.welcome.WelcomePagerAdapter;
import app.welcome.WelcomeScrollView;
import app.welcome.WelcomeView;

public class RTMWelcomeActivity extends RTMActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Bound to the main looper so that the action posted after a skip click runs on the UI thread.
     */
    public final Handler handler3;
    public ViewPager pager;
    public WelcomePagerAdapter pagerAdapter;
    public static final int defaultPage = 0;
    /**
     * Created only when the first-launch preference is true, so this field may be null, and
     * onPageSelected checks for that.
     */
    public TextView skipButton;
    public ModeFrameLayout loginButton;
    public ModeFrameLayout signupButton;
    public PageIndicator pageIndicator;

    /**
     * Gives the buttons the page's background colour only on the last page when its scroll content
     * overflows, which puts them on an opaque strip. On any other page they are made transparent
     * (colour 0). Nothing changes if the adapter has no page at n.
     */
    public final void updateButtonsBackground(final int n) {
        final WelcomeView welcomeScreen = this.pagerAdapter.getPage(n);
        if (welcomeScreen != null) {
            final boolean b = n == this.pagerAdapter.getCount() - 1;
            if (welcomeScreen.scroll.contentOverflows && b) {
                this.loginButton.setBackgroundColor(welcomeScreen.backgroundColor);
                this.signupButton.setBackgroundColor(welcomeScreen.backgroundColor);
            }
            else {
                this.loginButton.setBackgroundColor(0);
                this.signupButton.setBackgroundColor(0);
            }
        }
    }
    
    /**
     * Uses the page's own description and prefixes its position only when there is more than one
     * page. For page index 2 of 5, the text starts with "Page 3 of 5. ".
     */
    public final void updatePageDescription(final int n) {
        final WelcomeView welcomeScreen = this.pagerAdapter.getPage(n);
        if (welcomeScreen != null) {
            if (this.pagerAdapter.getCount() > 1) {
                this.pager.setContentDescription("Page " + (n + 1) + " of " + this.pagerAdapter.getCount() + ". " + welcomeScreen.buildDescription());
            }
            else {
                this.pager.setContentDescription(welcomeScreen.buildDescription());
            }
        }
    }
	
    public RTMWelcomeActivity() {
        this.handler3 = new Handler(Looper.getMainLooper());
    }
    
    @Override
    public void onClick(final View view) {
        final RTMApplication app = RTMApplication.instance;
        // These ids match the ones set in setupContentView. The login and signup ids are set on
        // their StyledButton children, which are the views that receive the click.
        switch (view.getId()) {
            case R.id.login_button: {
                final Intent intent = new Intent(this, RTMLoginFormActivity.class);
                intent.putExtra("TITLE_TYPE", 13);
                intent.putExtra("TITLE_EXTRA", R.string.GENERAL_LOGIN);
                // Both forms start with the same request code and title type and differ only in
                // the target class and the title string.
                this.startActivityForResult(intent, 123);
                break;
            }
            case R.id.sign_button: {
                final Intent intent2 = new Intent(this, RTMSignUpActivity.class);
                intent2.putExtra("TITLE_TYPE", 13);
                intent2.putExtra("TITLE_EXTRA", R.string.GENERAL_SIGNUP);
                this.startActivityForResult(intent2, 123);
                break;
            }
            // This is the skip link. It moves the pager, with smooth scrolling, and the indicator
            // to page index 4, then posts a DeferredAction to run 250 ms later on the main thread.
            case R.id.alert_generic_notice: {
                this.pager.setCurrentItem(4, true);
                this.pageIndicator.setCurrentPage(4);
                this.handler3.postDelayed(new DeferredAction(8, this), 250L);
                break;
            }
            case R.id.address_text: {
                this.updatePageDescription(0);
                break;
            }
        }
    }
    
    @Override
    public final void onContentCreate(final Bundle bundle, final LayoutInflater layoutInflater) {
        // Replaces the application's weak reference with one to this instance and clears the old
        // reference first; onDestroy sets it back to null.
        final RTMApplication app = this.app;
        if (app.activityRef != null) {
            app.activityRef.clear();
        }
        app.activityRef = new WeakReference<>(this);
        final Intent intent = this.getIntent();
        // Resets the flag on the intent this activity holds, so later reads of getIntent() in this
        // instance see false.
        if (intent != null && intent.getBooleanExtra("fromLauncher", false)) {
            intent.putExtra("fromLauncher", false);
        }
    }
    
    @Override
    public final void onCreate(Bundle bundle) {
        // Flag 4 hides the status bar. On API 28 and up the call is repeated with 1792, the
        // layout-stable, hide-navigation and fullscreen layout flags, and this replaces the first
        // value rather than adding to it. Both calls run before super.onCreate.
        this.getWindow().getDecorView().setSystemUiVisibility(4);
        if (DisplayDimens.sdkVersion >= 28) {
            this.getWindow().getDecorView().setSystemUiVisibility(1792);
        }
        super.onCreate(bundle);
    }
    
    @Override
    public final void onDestroy() {
        final RTMApplication app = this.app;
        if (app.activityRef != null) {
            app.activityRef.clear();
        }
        app.activityRef = null;
        super.onDestroy();
    }
    
    @Override
    public final void onPageScrollStateChanged(final int n) {
    }
    
    @Override
    public final void onPageScrolled(final int currentPage, final float n, final int n2) {
        // Moves the indicator to the next page once the swipe passes halfway. On page 1, an offset
        // of 0.6 shows page 2, while 0.4 stays on page 1.
        if (n > 0.5f) {
            this.pageIndicator.setCurrentPage(currentPage + 1);
        }
        else {
            this.pageIndicator.setCurrentPage(currentPage);
        }
    }
    
    @Override
    public final void onPageSelected(final int currentPage) {
        this.pageIndicator.setCurrentPage(currentPage);
        // The login button's visibility stands for both buttons, because every change here sets
        // the two together.
        final int visibility = this.loginButton.getVisibility();
        final boolean b = currentPage == this.pagerAdapter.getCount() - 1;
        if (this.skipButton != null) {
            this.skipButton.setVisibility(b ? 4 : 0);
        }
        AlphaAnimation alphaAnimation;
        // Only a change of state animates: a fade-in when reaching the last page while the buttons
        // are hidden, and a fade-out when leaving it while they are visible. For example, with 5
        // pages, selecting index 4 from index 3 while hidden fades them in.
        if (b && visibility == 4) {
            alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        }
        else if (!b && visibility == 0) {
            alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        }
        else {
            alphaAnimation = null;
        }
        if (alphaAnimation != null) {
            this.updateButtonsBackground(currentPage);
            // The buttons are made visible before either animation so that the fade is drawn. On
            // fade-out they are marked invisible right after the animation starts, and it still
            // plays because a parent keeps drawing a child whose animation is running.
            this.loginButton.setVisibility(0);
            this.signupButton.setVisibility(0);
            ((Animation)alphaAnimation).setDuration(350L);
            this.loginButton.startAnimation((Animation)alphaAnimation);
            this.signupButton.startAnimation((Animation)alphaAnimation);
            if (!b) {
                this.loginButton.setVisibility(4);
                this.signupButton.setVisibility(4);
            }
        }
        this.updatePageDescription(currentPage);
        final WelcomeView welcomeScreen = this.pagerAdapter.getPage(currentPage);
        // The animationPlayed flag makes each page's entrance run only on its first selection.
        // Types 2 to 5 stagger their pieces by increasing second arguments, and any other type
        // plays nothing.
        if (welcomeScreen != null && !welcomeScreen.animationPlayed) {
            welcomeScreen.animationPlayed = true;
            final WelcomeScrollView scroll = welcomeScreen.scroll;
            final int welcomeType = welcomeScreen.welcomeType;
            if (welcomeType == 2) {
                WelcomeView.fadeIn(scroll.leftArrowTop, 250);
                WelcomeView.fadeIn(scroll.leftArrowBottom, 450);
                WelcomeView.fadeIn(scroll.rightArrowTop, 350);
                WelcomeView.fadeIn(scroll.rightArrowBottom, 550);
                WelcomeView.fadeIn(scroll.titleText, 650);
                WelcomeView.fadeIn(scroll.subtitleText, 750);
            }
            else if (welcomeType == 3) {
                WelcomeView.fadeIn(scroll.leftFrame, 250);
                WelcomeView.fadeIn(scroll.rightFrame, 350);
                WelcomeView.scaleIn(scroll.leftStar, 350);
                WelcomeView.scaleIn(scroll.rightCloud, 450);
                WelcomeView.scaleIn(scroll.leftCloud, 550);
                WelcomeView.scaleIn(scroll.rightStar, 650);
            }
            else if (welcomeType == 4) {
                WelcomeView.fadeIn(scroll.leftFrame, 250);
                WelcomeView.fadeIn(scroll.rightFrame, 350);
                WelcomeView.slideDownIn(scroll.bottomCenterIcon, 450);
            }
            else if (welcomeType == 5) {
                WelcomeView.growFromBottom(scroll.lowerRightIcon, 250);
                WelcomeView.growFromBottom(scroll.lowerLeftIcon, 400);
                WelcomeView.slideDownIn(scroll.lowestLeftIcon, 500);
                WelcomeView.slideDownIn(scroll.lowestRightIcon, 650);
            }
        }
    }
    
    @Override
    public final void onNotification(final Bundle bundle, final String s) {
        // Only this event is handled here; every other event goes to the base class.
        if (s.equals("AppKillWelcomeActivity")) {
            finish();
        } else {
            super.onNotification(bundle, s);
        }
    }
    
    @Override
    public final void registerEvents(final SharedExecutors eventRegistry) {
        super.registerEvents(eventRegistry);
        // This observer is removed in unregisterEvents, so the two calls must stay paired.
        eventRegistry.addObserver(this, "AppKillWelcomeActivity");
    }
    
    @Override
    public final void setupContentView() {
        final RTMFrameLayout rtmFrameLayout = new RTMFrameLayout(this);
        // The root frame acts as its own window-insets listener.
        ViewCompat.setOnApplyWindowInsetsListener(rtmFrameLayout, rtmFrameLayout);
        this.setContentView(rtmFrameLayout);
        (this.pager = new ViewPager(this)).setId(R.id.rtm_activity_root);
        this.pager.setOnPageChangeListener((ViewPager.OnPageChangeListener)this);
        this.loginButton = new ModeFrameLayout(this);
        this.signupButton = new ModeFrameLayout(this);
        // sFirstLaunch defaults to true when it is unset. The value is passed to the adapter and
        // also decides whether the skip link is created.
        final boolean booleanValue = (Boolean)this.app.getPreference(Boolean.TRUE, "sFirstLaunch");
        this.pagerAdapter = new WelcomePagerAdapter(this, this, booleanValue);
        this.pager.setAdapter(this.pagerAdapter);
        rtmFrameLayout.addView(this.pager);
        AnchoredLayoutParams anchoredLayoutParams = AppUtils.createLayoutParams(-2, -2, 0.0f, new int[] { DisplayDimens.scaleIfNotMdpi(14), DisplayDimens.scaleIfNotMdpi(15), 0, 0 }, true);
        // 51 is TOP|LEFT in Gravity terms, and compactTop keeps the logo up in the top inset.
        anchoredLayoutParams.gravity = 51;
        anchoredLayoutParams.compactTop = true;
        final ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.welcome_logo);
        rtmFrameLayout.addView(imageView, anchoredLayoutParams);
        (anchoredLayoutParams = AppUtils.createLayoutParams(-2, -2, 0.0f, new int[] { DisplayDimens.scaleIfNotMdpi(24), DisplayDimens.scaleIfNotMdpi(15), 0, 0 }, true)).gravity = 53;
        if (booleanValue) {
            (this.skipButton = new TextView(this)).setText(this.app.getString(R.string.WELCOME_SKIP).toUpperCase());
            this.skipButton.setTextSize(1, 16.0f);
            this.skipButton.setTypeface(FontManager.getLightTypeface());
            this.skipButton.setTextColor(ThemeColors.withAlpha(Color.WHITE, 0.85f));
            this.skipButton.setOnClickListener(this);
            this.skipButton.setGravity(17);
            final TextView skipButton = this.skipButton;
            final int dp10 = DisplayDimens.dp10;
            skipButton.setPadding(dp10, dp10, dp10, dp10);
            this.skipButton.setId(R.id.alert_generic_notice);
            rtmFrameLayout.addView(this.skipButton, anchoredLayoutParams);
        }
        ((StyledButton)this.loginButton.child).setText(this.app.getString(R.string.WELCOME_LOG_IN).toUpperCase());
        ((StyledButton)this.loginButton.child).setId(R.id.login_button);
        ((StyledButton)this.loginButton.child).setOnClickListener(this);
        // Gravity 83 anchors the login button at the bottom left; the signup parameters below use
        // 85 for the bottom right.
        anchoredLayoutParams = AppUtils.createLayoutParams(DisplayDimens.scaleIfNotMdpi(100), DisplayDimens.scaleIfNotMdpi(40), 0.0f, new int[] { DisplayDimens.scaleIfNotMdpi(12), 0, 0, DisplayDimens.scaleIfNotMdpi(12) }, true);
        anchoredLayoutParams.gravity = 83;
        rtmFrameLayout.addView(this.loginButton, anchoredLayoutParams);
        ((StyledButton)this.signupButton.child).setText(this.app.getString(R.string.GENERAL_SIGNUP).toUpperCase());
        ((StyledButton)this.signupButton.child).setId(R.id.sign_button);
        ((StyledButton)this.signupButton.child).setOnClickListener(this);
        anchoredLayoutParams = AppUtils.createLayoutParams(DisplayDimens.scaleIfNotMdpi(100), DisplayDimens.scaleIfNotMdpi(40), 0.0f, new int[] { 0, 0, DisplayDimens.scaleIfNotMdpi(12), DisplayDimens.scaleIfNotMdpi(12) }, true);
        anchoredLayoutParams.gravity = 85;
        rtmFrameLayout.addView(this.signupButton, anchoredLayoutParams);
        // With a single page, that page is already the last, so the buttons start visible (0).
        // Otherwise they start invisible (4) until onPageSelected reaches the last page.
        final boolean b = this.pagerAdapter.getCount() == 1;
        final int n = 0;
        int visibility;
        if (b) {
            visibility = n;
        }
        else {
            visibility = 4;
        }
        this.loginButton.setVisibility(visibility);
        this.signupButton.setVisibility(visibility);
        this.pageIndicator = new PageIndicator(this, this.pagerAdapter.getCount());
        // Gravity 81 centres the indicator along the bottom, and the indicator gets its own
        // parameters only when there is more than one page.
        if (this.pagerAdapter.getCount() > 1) {
            anchoredLayoutParams = AppUtils.createLayoutParams(-2, -2, 0.0f, new int[] { 0, 0, 0, DisplayDimens.scaleIfNotMdpi(17) }, true);
            anchoredLayoutParams.gravity = 81;
        }
        rtmFrameLayout.addView(this.pageIndicator, anchoredLayoutParams);
    }
    
    @Override
    public final void unregisterEvents(final SharedExecutors eventRegistry) {
        super.unregisterEvents(eventRegistry);
        eventRegistry.removeObserver(this, "AppKillWelcomeActivity");
    }
}
