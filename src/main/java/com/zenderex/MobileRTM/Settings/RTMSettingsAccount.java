/*
 * Account screen showing the signed-in username, an expiry row for pro users, and a blue upgrade
 * or extend button with a learn-more link below the list. The static update methods take a
 * PreferenceHost so other hosts can reuse them. updateProSection adds or removes the expiry row to
 * match RTMApplication.isPro and then calls updateAccountScreen, which relabels the button and
 * fills the rows. The activity observes two app events, so status and expiry changes redraw the
 * screen while it is open. Both the button and the link open the pro upgrade.
 */
package com.zenderex.MobileRTM.Settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceScreen;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.qualedex.DisplayDimens;
import app.qualedex.SharedExecutors;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import links.LinkClickListener;
import com.zenderex.MobileRTM.Linkify.Linkifier;
import time.Timestamp;

public class RTMSettingsAccount extends RTMPreferenceActivity implements View.OnClickListener, LinkClickListener
{
	
	TextView proButton = null;
	TextView learnMoreView = null;
	
	@Override
	public void onClick(View v)
	{ openProUpgrade(); }
	
	/**
	 * Reads account.pro_until as a decimal count of seconds, drops the fraction and converts it to
	 * milliseconds, so "12.9" becomes 12000 ms before it is formatted without a time. A missing
	 * setting yields an empty string. Any parse or format exception is swallowed and also gives an
	 * empty string.
	 */
	private static String getProUntilText(RTMApplication app)
	{
		String s = "";
		try
		{
			String pt = (String) app.getSetting("account.pro_until");
			if (pt!=null)
			{
				Double ts = Double.parseDouble(pt);
				Timestamp d = new Timestamp(ts.longValue() * 1000L);
				pt = app.formatDate(d, false, true);
				s = pt;
			}
		}
		catch (Exception e) {}

		return s;
	}
	
	/**
	 * Title and summary are both set on each call, so a row created with only a key still ends up
	 * labelled.
	 */
	private static void updateProUntilPreference(RTMApplication app, RTMTextPreference p)
	{
		String t = app.getString(R.string.ACCOUNT_PRO_UNTIL);
		String pt = getProUntilText(app);
		p.setTitle(t);
		p.setSummary(pt);
	}
	
	/**
	 * Only the expiry summary is touched; non-pro users and screens without the row are left as
	 * they are.
	 */
	public static void refreshProUntil(PreferenceHost preferenceHost, RTMApplication app)
	{
		RTMTextPreference p = (RTMTextPreference) preferenceHost.findPreference("setscreen.account.pro_until");
		if (p!=null && RTMApplication.isPro)
			updateProUntilPreference(app, p);
	}
	
	/**
	 * The button label may hold an {IMG} marker. An image span covers its five characters and
	 * shows the pro icon aligned to the text bottom; a label without the marker is shown as plain
	 * text. The username row is required: when it is absent, the host finishes before the expiry
	 * row is filled.
	 */
	@SuppressWarnings("deprecation")
	public static void updateAccountScreen(PreferenceHost preferenceHost, RTMApplication app, TextView proButton)
	{
		boolean isPro = RTMApplication.isPro;

		if (proButton!=null)
		{
			String btnLabel;
			if (isPro)
				btnLabel = app.getString(R.string.SETTINGS_EXTEND_PRO);
			else
				btnLabel = app.getString(R.string.SETTINGS_UPGRADE_TO_PRO);
			SpannableString styledText = SpannableString.valueOf(btnLabel);
			proButton.setGravity(Gravity.CENTER);
			String marker = "{IMG}";
			int markerStart = btnLabel.indexOf(marker);
			int markerEnd = markerStart + marker.length();
			if (markerStart != -1)
			{
				Drawable img = app.getResources().getDrawable(R.drawable.ic_settings_pro);
				img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
				ImageSpan imgSpan = new ImageSpan(img, ImageSpan.ALIGN_BOTTOM);
				styledText.setSpan(imgSpan, markerStart, markerEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			proButton.setText(styledText);
			// Only the top padding uses the smaller dp5 value; left, right and bottom all use
			// dp10.
			int hp = DisplayDimens.dp10, vp = DisplayDimens.dp5;
			proButton.setPadding(hp, vp, DisplayDimens.dp10, DisplayDimens.dp10);
		}
		
		RTMTextPreference p = (RTMTextPreference) preferenceHost.findPreference("setscreen.account.username");
		if (p==null) { preferenceHost.finish(); return; }
		
		p.setSummary((String) app.getSetting("auth.username"));
		
		p = (RTMTextPreference) preferenceHost.findPreference("setscreen.account.pro_until");
		if (p!=null && isPro)
		{
			updateProUntilPreference(app, p);
		}
	}
	
	/**
	 * Keeps the expiry row in step with the status. A non-pro user loses the row, and a pro user
	 * gets a fresh row with an empty summary that updateAccountScreen fills right after.
	 */
	public static void updateProSection(PreferenceHost preferenceHost, RTMApplication app, TextView proButton)
	{
		boolean isPro = RTMApplication.isPro;
		
		RTMTextPreference p = (RTMTextPreference) preferenceHost.findPreference("setscreen.account.pro_until");
		if (!isPro && p!=null)
		{
			PreferenceScreen ps = preferenceHost.getPreferenceScreen();
			if (ps!=null) ps.removePreference(p);
		}
		else if (isPro && p==null)
		{
			PreferenceScreen ps = preferenceHost.getPreferenceScreen();
			if (ps!=null)
			{
				p = new RTMTextPreference(preferenceHost.getBaseContext());
				p.setTitle(R.string.ACCOUNT_PRO_UNTIL);
				p.setKey("setscreen.account.pro_until");
				p.setSummary("");
				ps.addPreference(p);
			}
		}
		
		updateAccountScreen(preferenceHost, app, proButton);
	}
	
	@Override
	public final void onLinkClicked()
	{ openProUpgrade(); }
	
	@Override
	public final void onAppEvent(String message, Bundle data)
	{
		// Status changes rebuild the row set and the button, while expiry changes only rewrite the
		// date. Other messages go to the base handler.
		if (message.equals("AppProStatusChanged"))
		{ updateProSection(this, application, proButton); return; }
		else if (message.equals("AppProTimeStampChanged"))
		{ refreshProUntil(this, application); return; }
		
		super.onAppEvent(message, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		usesCustomLayout = true;
		
		super.onCreate(savedInstanceState);
		
		// Let list items take focus
		ListView lv = (ListView)findViewById(android.R.id.list);
		if (lv!=null) lv.setItemsCanFocus(true);
		
		LinearLayout root = (LinearLayout)findViewById(R.id.rtmlist_layout);
		if (root!=null)
		{
			{
				View divider = new View(this);
				divider.setBackgroundResource(android.R.drawable.divider_horizontal_dim_dark);
				LinearLayout.LayoutParams divlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
				root.addView(divider, divlp);
			}
			
			proButton = new TextView(this);
			proButton.setBackgroundResource(R.drawable.btn_box_blue);
			proButton.setTextColor(0xffffffff);
			proButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			proButton.setOnClickListener(this);
			proButton.setMinimumHeight(DisplayDimens.itemPadding);
			LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(DisplayDimens.scaleIfNotMdpi(284), LayoutParams.WRAP_CONTENT);
			btnLp.setMargins(0, DisplayDimens.scaleToPx(23.5F), 0, DisplayDimens.scaleIfNotMdpi(11));
			btnLp.gravity = Gravity.CENTER_HORIZONTAL;
			root.addView(proButton, btnLp);
			
			learnMoreView = new TextView(this);
			learnMoreView.setText(R.string.ACCOUNT_LEARN_MORE_ABOUT_PRO);
			learnMoreView.setLinkTextColor(0xffffffff);
			learnMoreView.setTextSize(14);
			learnMoreView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			// Link clicks in this text arrive through onLinkClicked, because this activity is
			// passed as the listener.
			Linkifier.addLinks(learnMoreView, this);
			LinearLayout.LayoutParams lmlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lmlp.setMargins(10, 0, 10, 0);
			root.addView(learnMoreView, lmlp);
		}
		
		// The views above are already added when only the list is missing, yet the activity still
		// closes before any rows are filled.
		if (lv==null || root==null) { finish(); return; }

		updateAccountScreen(this, application, proButton);
	}
	
	@Override
	protected final int getLayoutId()
	{ return R.layout.settings_account_activity; }
	
	@Override
	protected final int getPreferencesResId() 
	{ return RTMApplication.isPro ? R.xml.settings_account : R.xml.settings_account_nonpro; }
	
	@Override
	protected final void registerListeners(SharedExecutors b)
	{
		// These event names must match those tested in onAppEvent, and unregisterListeners removes
		// the same pair.
		super.registerListeners(b);
		b.addObserver(this, "AppProStatusChanged");
		b.addObserver(this, "AppProTimeStampChanged");
	}
	
	@Override
	protected final void unregisterListeners(SharedExecutors b)
	{
		super.unregisterListeners(b);
		b.removeObserver(this, "AppProStatusChanged");
		b.removeObserver(this, "AppProTimeStampChanged");
	}
	
}
