/*
 * Terms-of-use screen built in code: a vertical layout holds a title bar, a frame where a WebView
 * sits over a hidden error text, and an OK action bar. Each onResume checks the active network. It
 * then either loads the terms page into the WebView or swaps in the error text, whose link opens
 * the same page in another app. The back key walks the WebView history first, with backPending
 * pairing a key-down with its key-up. The OK item ends the activity with RESULT_OK.
 */
package com.zenderex.MobileRTM.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.zenderex.MobileRTM.Linkify.Linkifier;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.Views.Bars.RTMMultiActionBar;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;

import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;

import app.views.TermsWebViewClient;

import app.vellera.ActionBarView;
import app.vellera.ActionButtonType;
import app.vellera.ItemSelectListener;

import app.rtm.ThemeColor;

import layout.InsetsAwareChild;

import app.theme2.ThemeManager;

import links.LinkClickListener;

public class RTMTermsActivity extends RTMActivity implements LinkClickListener, ItemSelectListener {
    public WebView webView;
    public TextView errorView;
    public RTMMultiActionBar actionBar = null;
    /**
     * Set by a consumed back key-down and cleared by the next key-up.
     */
    public boolean backPending = false;

    @Override
    public final void onContentCreate(Bundle bundle, LayoutInflater layoutInflater) {
    }

    @Override
    public final void setupContentView() {
        RTMLinearLayout container = new RTMLinearLayout(this);
        // The container serves as its own insets listener.
        ViewCompat.setOnApplyWindowInsetsListener(container, container);
        container.setOrientation(1);
        container.setBackgroundColor(ThemeManager.colorFor(ThemeColor.editFormBackground));
        setContentView(container);

        ActionBarView titleBar = new ActionBarView(this, 0, 0, 2);
        titleBar.setTitle(getString(R.string.SIGNUP_TERMS_OF_USE));
        titleBar.setIsCardEmbed(false);
        titleBar.hideTitleArrow();

        InsetsAwareChild titleView = new InsetsAwareChild(this, titleBar, AppUtils.createFrameLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.itemPadding, null), Gravity.BOTTOM);
        // Index 0 keeps the title first in the vertical order.
        container.addView(titleView, 0, titleView.getEZLayoutParams());


        FrameLayout webViewContainer = new FrameLayout(this);
        // Weight 1 lets this frame take the height left between the title and the action bar.
        container.addView(webViewContainer, AppUtils.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f, null, false));

        errorView = new TextView(this);
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        // Fixed black, regardless of theme.
        errorView.setTextColor(Color.BLACK);
        errorView.setText(R.string.SIGNUP_COULD_NOT_LOAD_TERMS_2);
        errorView.setVisibility(View.GONE);
        // Links in the error text call back into this activity through onLinkClicked.
        Linkifier.addLinks(errorView, this);
        // The error text is added before the WebView, so the WebView draws over it; onResume makes
        // only one of the two visible.
        webViewContainer.addView(errorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        webView = new WebView(this);
        webView.setWebViewClient(new TermsWebViewClient(this, 0));
        webViewContainer.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        actionBar = new RTMMultiActionBar(this, null);
        actionBar.setMode(ActionButtonType.OK);
        actionBar.setDelegate(this);

        InsetsAwareChild actionBarView = new InsetsAwareChild(this, actionBar, AppUtils.createFrameLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.itemPadding, null), Gravity.TOP);
        container.addView(actionBarView, actionBarView.getEZLayoutParams());
    }

    @Override
    public final void onItemSelected(int i) {
        // Only item 5 closes the screen, with RESULT_OK; other items do nothing.
        if (i == 5) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public final void onLinkClicked() {
        Uri parse = Uri.parse("https://www.tasks.example/help/terms?ip=1");
        Intent onekeyIntent = new Intent();
        onekeyIntent.setAction("android.intent.action.VIEW");
        onekeyIntent.setData(parse);
        try {
            startActivity(onekeyIntent);
        } catch (Exception e) {
            // A failure to start a viewer, e.g. no app handles the link, is logged and the screen
            // stays open.
            AppUtils.logException("RTMTermsActivity", "Link clicked failed", e);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        initEnabled = false;

        getWindow().getDecorView().setSystemUiVisibility(4);
        // On P and later the second call replaces the first flag set, because
        // setSystemUiVisibility sets all flags at once.
        if (DisplayDimens.sdkVersion >= Build.VERSION_CODES.P)
            getWindow().getDecorView().setSystemUiVisibility(1792);

        super.onCreate(bundle);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key-down is consumed, and only when the page has history; repeats
        // and other keys go to super.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backPending = true;
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // E.g. back pressed on a second page: key-down set backPending and key-up goes back one
        // page. With no history, key-down went to super, so key-up just clears the flag and also
        // goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && backPending) {
            webView.goBack();
            backPending = false;
            return true;
        }

        backPending = false;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onResume() {
        super.onResume();

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo nfo = cm != null ? cm.getActiveNetworkInfo() : null;

        // A null ConnectivityManager, no active network, any state other than CONNECTED, or a null
        // WebView shows the error text instead.
        if (cm == null || nfo == null || nfo.getState() != NetworkInfo.State.CONNECTED || webView == null) {
            if (webView != null) {
                webView.setVisibility(View.GONE);
            }

            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
        } else {
            webView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            // The page is reloaded on every resume, not only the first.
            webView.loadUrl("https://www.tasks.example/help/terms?ip=1");
        }
    }
}
