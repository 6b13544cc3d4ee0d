package app.views;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenderex.MobileRTM.Activities.RTMTermsActivity;

import app.qualedex.AppUtils;

/**
 * Web view client of the terms screen (kind 0) and the help page (kind 1). Web pages load in the
 * view; other links (mailto:, market:) go to the app that handles them.
 */
public final class TermsWebViewClient extends WebViewClient {
	public final Object target;
	public final int kind;

	public TermsWebViewClient(Object target, int kind) {
		this.target = target;
		this.kind = kind;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http:") || url.startsWith("https:")) {
			return false;
		}
		// A missing handler is logged, and the page stays as it is.
		try {
			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			AppUtils.logException("TermsWebViewClient", "Link clicked failed", e);
		}
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// On the terms screen a page that fails to load gives way to the error text and its link.
		if (kind == 0) {
			RTMTermsActivity activity = (RTMTermsActivity) target;
			activity.webView.setVisibility(View.GONE);
			activity.errorView.setVisibility(View.VISIBLE);
		}
	}
}
