/*
 * Help screen with two stacked nav bars above a list of two entries and a hidden WebView.
 * createView is replaced so the content sits in a plain vertical layout rather than a scroll view,
 * and onContentReady fills it. Tapping the basics entry while online loads the help page, slides
 * the list out and the web view in, and swaps the main bar for the sub bar; any sub bar action
 * reverses this. Tapping the email entry queues an email overlay whose answer returns through
 * onResult, which composes a support mail with account and device details, closes the form and
 * dismisses the overlay.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.overlay.OverlayResultCallback;
import app.rtm.ThemeColor;
import app.qualedex.AppUtils2;
import app.qualedex.DisplayDimens;
import app.vellera.ActionBarView;
import app.vellera.ToolbarActionListener;
import app.theme2.ThemeManager;
import app.views.TermsWebViewClient;
import app.widgets.Formattable;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.Controllers.DialogOverlays.RTMEmailOverlay;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMFrameLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;

import java.util.HashMap;

public final class HelpFormController extends FormController implements ToolbarActionListener, OverlayResultCallback {

	/**
	 * Horizontal inset of 15, scaled, used for section headers and for NavigationCell titles.
	 */
	public static final int padding = DisplayDimens.scaleIfNotMdpi(15);

	public WebView webView;
	/**
	 * Last URL sent to the web view, so opening the basics page again does not reload it.
	 */
	public String currentUrl;

	public RTMFrameLayout navContainer;
	public ActionBarView mainNavBar;
	public ActionBarView subNavBar;

	public LinearLayout helpList;
	public RTMLinearLayout contentLayout;
	
	public HelpFormController(RTMEditControllerActivity activity, Bundle bundle) {
		super(activity, bundle);
		webView = null;
		currentUrl = null;
	}

	@Override
	public final String getTitle() {
		return RTMApplication.instance.getString(R.string.GENERAL_HELP);
	}

	@Override
	public final void createView() {
		RTMFrameLayout frameLayout = new RTMFrameLayout(context);
		viewAttached = true;
		this.rootView = frameLayout;
		frameLayout.setIsCardEmbed(false);

		contentLayout = new RTMLinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		frameLayout.addView(contentLayout, -1, -1);

		onContentReady(contentLayout);
	}
	
	@Override
	public final void applyTheme() {
		super.applyTheme();

		// Each view is null-checked so this can run, for example from refresh, before
		// onContentReady has built anything.
		if (navContainer != null) {
			navContainer.setBackgroundColor(ThemeManager.colorFor(ThemeColor.cardNavigationBarBackground));
		}
		if (mainNavBar != null) {
			mainNavBar.refreshColors();
		}
		if (subNavBar != null) {
			subNavBar.refreshColors();
		}

		if (helpList != null) {
			helpList.setBackgroundColor(ThemeManager.colorFor(ThemeColor.editFormBackground));

			final int numChildren = helpList.getChildCount();
			for (int i = 0; i < numChildren; i++) {
				final View child = helpList.getChildAt(i);
				if (child instanceof Formattable)
					((Formattable) child).updateColors();
			}
		}
	}

	public final NavigationCell createNavigationCell(int stringResId) {
		NavigationCell cell = new NavigationCell(context);
		// The string resource id is stored as the tag, and onClick reads it back to choose the
		// action.
		cell.setTag(Integer.valueOf(stringResId));
		cell.setOnClickListener(this);
		cell.titleView.setText(stringResId);
		// Overrides the scaled 16 px size that NavigationCell sets on its own.
		cell.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayDimens.taskNameHeight);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
		cell.setLayoutParams(params);
		return cell;
	}

	public final EditFormSeparatorView createSeparator() {
		final EditFormSeparatorView separatorView = new EditFormSeparatorView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, DisplayDimens.gridColumnScale);
		separatorView.setLayoutParams(params);
		return separatorView;
	}
	
	public final TextView createSectionHeader(int stringResId) {
		final TextView headerTextView = new TextView(context);
		final Context context = this.context;
		headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayDimens.taskNameHeight);
		headerTextView.setText(context.getString(stringResId).toUpperCase());
		// A fixed grey; headers are plain TextViews, not Formattable, so applyTheme never
		// recolours them.
		headerTextView.setTextColor(0xff6c6c72);
		final int paddingBottom = DisplayDimens.dp5;
		headerTextView.setPadding(padding, DisplayDimens.scaleIfNotMdpi(28), 0, paddingBottom);
		headerTextView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		return headerTextView;
	}

	@Override
	public final void onResult(final RTMOverlayController controller, final HashMap map, final boolean flag) {
		if (map != null) {
			// All three keys must hold Booleans; a missing key unboxes null and throws
			// NullPointerException.
			final boolean question = (Boolean) map.get("question");
			final boolean suggestion = (Boolean) map.get("suggestion");
			final boolean bug = (Boolean) map.get("bug");

			String prefix = null;
			String type = "";
			// Question wins over suggestion, which wins over bug, and only bug adds a prefix text.
			// Example: question false, suggestion true, bug true gives type "suggestion" with no
			// prefix; all three false leave type empty.
			if (!question) {
				if (suggestion) {
					type = "suggestion";
				} else if (bug) {
					type = "bug";
					prefix = RTMApplication.instance.getString(R.string.CONTACT_US_DIALOG_REPORT_BUG_TEXT);
				}
			} else {
				type = "question";
			}

			String body = null;
			// The body opens with the prefix and a blank line, or with just two newlines, followed
			// by a separator line.
			if (prefix != null) body = prefix + "\n\n"; else body = "\n\n";
			body += "-----\n";

			final RTMApplication application = this.application;
			body += "Username: " + application.getPreference(null, "auth.username") + "\n";
			body += "Taskpad Version: 4.9.0\n";
			body += "Android OS Version: " + Build.VERSION.RELEASE + "\n";
			body += "Device Model: " + Build.MODEL + "\n";
			body += "Sync ID: " + AppUtils2.getDeviceId2(application) + "\n";
			body += "Language: " + application.locale2.getDisplayName() + "\n";
			body += "Type: " + type + "\n";

			// The Pro line is added only when logged in; otherwise it is left out entirely.
			if (RTMApplication.isLoggedIn) body += "Pro: true\n";

			final Intent emailIntent = new Intent("android.intent.action.SENDTO");
			emailIntent.setData(Uri.parse("mailto:help+android@taskpad.example"));
			emailIntent.putExtra("android.intent.extra.TEXT", body);

			PackageManager packageManager = this.context.getPackageManager();
			// resolveActivity is null when no installed app handles mailto, and then a toast is
			// shown instead.
			if (emailIntent.resolveActivity(packageManager) != null) {
				this.context.startActivity(emailIntent);
			} else {
				Toast.makeText(this.context, "Email application not found", Toast.LENGTH_LONG).show();
			}

			closeForm();
			closeForm();
		}

		// Runs whether or not the map is null; the overlay controller reference must be set here,
		// or this throws.
		getOverlayController().dismissOverlay(controller, flag);
	}

	@Override
	public final void onAction(final ActionBarView navBar, final int actionId) {
		// The action id is not used: any main bar action closes the form, and any sub bar action
		// returns to the list.
		if (navBar == mainNavBar) {
			closeForm();
		}
		else if (navBar == subNavBar) {
			// The web view slides from its place to one width right while the list slides in from
			// one width left, both over 300 ms; each animation starts before the view's visibility
			// changes.
			final Animation slideInRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
			slideInRight.setDuration(300L);

			final Animation slideFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
			slideFromLeft.setDuration(300L);

			webView.startAnimation(slideInRight);
			webView.setVisibility(View.GONE);
			helpList.setVisibility(View.VISIBLE);
			helpList.startAnimation(slideFromLeft);

			final Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
			fadeOut.setDuration(300L);

			final Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
			fadeIn.setDuration(300L);

			mainNavBar.setVisibility(View.VISIBLE);
			mainNavBar.startAnimation(fadeIn);
			subNavBar.startAnimation(fadeOut);
			subNavBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public final void onContentReady(RTMViewGroup view) {
		final Context context = this.context;

		navContainer = new RTMFrameLayout(context);

		mainNavBar = new ActionBarView(context, 4, 0, 2);
		mainNavBar.setTitle(getTitle());
		mainNavBar.setActionListener(this);
		mainNavBar.hideTitleArrow();

		subNavBar = new ActionBarView(context, 2, 0, 2);
		subNavBar.setActionListener(this);
		subNavBar.hideTitleArrow();
		// Both bars share one frame and only one is visible at a time; the sub bar shows only
		// while the web view is open.
		subNavBar.setVisibility(View.GONE);

		navContainer.addView(mainNavBar, -1, -1);
		navContainer.addView(subNavBar, -1, -1);
		// The nav container's height is DisplayDimens.itemPadding.
		view.addView(navContainer, -1, DisplayDimens.itemPadding);

		helpList = new LinearLayout(context);
		helpList.setOrientation(LinearLayout.VERTICAL);
		// Layout order: a section header, separator, one cell and separator, repeated for the two
		// sections.
		helpList.addView(createSectionHeader(R.string.HELP_HOW_TO));
		helpList.addView(createSeparator());
		helpList.addView(createNavigationCell(R.string.HELP_RTM_BASICS));
		helpList.addView(createSeparator());
		helpList.addView(createSectionHeader(R.string.HELP_TALK_TO_A_HUMAN));
		helpList.addView(createSeparator());
		helpList.addView(createNavigationCell(R.string.HELP_EMAIL_US));
		helpList.addView(createSeparator());
		view.addView(helpList, -1, -1);

		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVisibility(View.GONE);
		webView.setWebChromeClient(new ProgressChromeClient());
		webView.setWebViewClient(new TermsWebViewClient(this, 1));
		view.addView(webView, -1, -1);

		applyTheme();
	}

	@Override
	public final void onClick(View view) {
		// The tag must be the Integer set by createNavigationCell; in the code shown only those
		// cells register this listener.
		Integer stringResId = (Integer) view.getTag();
		final Context context = this.context;
		if (stringResId.intValue() == R.string.HELP_RTM_BASICS) {
			ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService("connectivity"));
			final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// With no active network, or one not connected, an alert with just an OK button is
			// shown and the web view stays hidden.
			if (networkInfo != null && networkInfo.isConnected()) {
				// The query carries the tablet flag, for example ?tablet=true; the sub bar title
				// is set only when the URL differs from the one last loaded.
				String url = "https://www.taskpad.example/services/android/help/?tablet=" + DisplayDimens.isTablet;
				String currentUrl = this.currentUrl;
				if (currentUrl == null || !currentUrl.equals(url)) {
					this.webView.loadUrl(url);
					this.currentUrl = url;
					subNavBar.setTitle(context.getString(R.string.HELP_BASICS));
				}
				
				Animation slideToLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
				slideToLeft.setDuration(300L);
				
				Animation slideFromRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
				slideFromRight.setDuration(300L);

				helpList.startAnimation(slideToLeft);
				helpList.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				webView.startAnimation(slideFromRight);

				Animation fadeOutTitle = new AlphaAnimation(1.0f, 0.0f);
				fadeOutTitle.setDuration(300L);
				
				Animation fadeInTitle = new AlphaAnimation(0.0f, 1.0f);
				fadeInTitle.setDuration(300L);

				mainNavBar.startAnimation(fadeOutTitle);
				mainNavBar.setVisibility(View.GONE);
				subNavBar.setVisibility(View.VISIBLE);
				subNavBar.startAnimation(fadeInTitle);

				return;
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.SYNC_ERROR_NETWORK_ERROR_TITLE);
				builder.setMessage(context.getString(R.string.SYNC_ERROR_NETWORK_ERROR));
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setNeutralButton(R.string.GENERAL_OK, null);
				builder.show();

				return;
			}
		}

		if (stringResId.intValue() == R.string.HELP_EMAIL_US) {
			// This controller is passed as the overlay's callback, so the user's choice comes back
			// through onResult.
			final RTMEmailOverlay emailOverlay = new RTMEmailOverlay(context, this);
			getOverlayController().enqueueOverlay(emailOverlay);
		}
	}
}
