/*
 * Top-level settings hub: a pro button and an expiry line sit above the preference list, and each
 * sub-screen row opens its own settings activity. onCreate builds the views, fills them through
 * updateProStatus, then attaches an Intent to each of the ten sub-screen rows.
 * onPreferenceTreeClick leaves clicks to the framework so those Intents launch. Pro status and
 * expiry events re-run updateProStatus, and the expiry line counts whole calendar days with the
 * day-number scheme defined here.
 */
package com.zenderex.MobileRTM.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.qualedex.DisplayDimens;
import app.qualedex.SharedExecutors;
import numbers.NumberParser;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import time.Timestamp;

public class RTMSettingsActivity extends RTMPreferenceActivity implements android.view.View.OnClickListener
{
	/**
	 * Days in a non-leap year before each month, indexed by 1-based month; index 0 is padding.
	 */
	static int[] daysBeforeMonth = {0,0,31,59,90,120,151,181,212,243,273,304,334};
    /**
     * Counts days from a fixed origin: 365 for each full year before this one, plus those years'
     * leap days by the Gregorian rule, plus earlier months, plus one when the month is after
     * February in a leap year, plus the day. For year 4, month 3, day 1: 3*365 = 1095 with 0 leap
     * days, plus 59 gives 1154; year 4 is a leap year, so 1155; plus 1 gives 1156. Every year
     * below 1 starts from -366.
     */
    private static int toDayNumber(int year, int month, int day)
    {
    	int number;
    	int absyear = year - 1;
    	if (absyear>=0)
    		number = absyear*365 + (int)(Math.floor(absyear*1.f/4) - Math.floor(absyear*1.f/100) + Math.floor(absyear*1.f/400));
    	else
    		number = -366;
    	number += daysBeforeMonth[month];
    	if (month>2 && (year%4==0 && (year%100!=0 || year%400==0)))
    		number++;
    	return number + day;
    }
    /**
     * Only the date fields are used, so subtracting two results counts calendar days and ignores
     * the time of day.
     */
    private static int dayNumberOf(Timestamp date) { return toDayNumber(date.getYear(), date.getMonth(), date.getDay()); }
	
	/**
	 * Set in onCreate from RTMApplication.getInstance and read by getProExpiryMessage.
	 */
	RTMApplication app;
	
	LinearLayout listLayout = null;
	Button proButton = null;
	TextView proExpiryText = null;
	
	@Override
	protected final void registerListeners(SharedExecutors b)
	{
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
	
	@Override
	public final void onAppEvent(String message, Bundle data)
	{
		// Both events redraw the same button and expiry line; any other message goes to the base
		// handler.
		if (message.equals("AppProStatusChanged") || message.equals("AppProTimeStampChanged"))
			updateProStatus();
		else
			super.onAppEvent(message, data);
	}

	@Override
	public void onClick(View v)
	{ openProUpgrade(); }

	/**
	 * A missing screen closes the activity and returns false, so onCreate stops wiring the rest.
	 */
	private boolean setScreenIntent(PreferenceScreen screen, Intent intent)
	{
		if (screen==null) 
		{ finish(); return false; }
		screen.setIntent(intent);
		return true;
	}
	
	/**
	 * account.pro_until holds seconds and is converted to milliseconds. Negative counts, for an
	 * expiry already past, show as zero days, and exactly one day uses its own singular string.
	 */
	private String getProExpiryMessage()
	{
		String s = (String) app.getSetting("account.pro_until");
		Timestamp proUntil = new Timestamp(NumberParser.parseLong(s).longValue()*1000);
		Timestamp now = new Timestamp();
		int daysUntil = dayNumberOf(proUntil) - dayNumberOf(now);
		daysUntil = Math.max(0, daysUntil);
		if (daysUntil==1) return getString(R.string.SETTINGS_PRO_EXPIRE_1_DAY);
		else
		{
			if (daysUntil<0) daysUntil = 0;
			return String.format(getString(R.string.SETTINGS_PRO_EXPIRE), daysUntil);
		}
	}

	@SuppressWarnings("deprecation")
	private void updateProStatus()
	{
		final boolean isPro = RTMApplication.isPro;
		String btnLabel = null;
		if (isPro)
			btnLabel = getString(R.string.SETTINGS_EXTEND_PRO);
		else
			btnLabel = getString(R.string.SETTINGS_UPGRADE_TO_PRO);
		SpannableString styledText = SpannableString.valueOf(btnLabel);
		int markerStart = btnLabel.indexOf('{');
		int markerEnd = btnLabel.indexOf('}');
		markerEnd++;
		if (markerEnd>btnLabel.length()) markerEnd = btnLabel.length();
		ImageSpan imgSpan = new ImageSpan(this, R.drawable.ic_settings_pro, ImageSpan.ALIGN_BOTTOM);
		styledText.setSpan(imgSpan, markerStart, markerEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		proButton.setText(styledText);
		// For non-pro users the expiry line is set to GONE, so it takes no space.
		if (isPro)
		{
			proExpiryText.setText(getProExpiryMessage());
			proExpiryText.setVisibility(View.VISIBLE);
		}
		else
		{
			proExpiryText.setText("");
			proExpiryText.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
		// Returning false leaves the click unhandled here, so the framework starts the Intent that
		// setScreenIntent attached to the clicked screen.
		return false;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		usesCustomLayout = true;	
		
		super.onCreate(savedInstanceState);
		
		listLayout = (LinearLayout)findViewById(R.id.rtmlist_layout);
		
		app = RTMApplication.getInstance();
		
		if (listLayout==null) { finish(); return; }
		
		if (listLayout!=null)
		{
			proButton = new Button(this);
			proButton.setBackgroundResource(R.drawable.btn_box_blue);
			proButton.setTextColor(0xffffffff);
			proButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			proButton.setOnClickListener(this);
			proButton.setText("");
			int proBtnMargin = DisplayDimens.scaleIfNotMdpi(5);
			LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(DisplayDimens.scaleIfNotMdpi(284), DisplayDimens.itemPadding);
			btnLp.setMargins(proBtnMargin, proBtnMargin, proBtnMargin, DisplayDimens.scaleIfNotMdpi(3));
			btnLp.gravity = Gravity.CENTER_HORIZONTAL;
			listLayout.addView(proButton, btnLp);

			proExpiryText = new TextView(this);
			proExpiryText.setTextColor(0xffffffff);
			proExpiryText.setTextSize(14);
			proExpiryText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams lmlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lmlp.setMargins(10, 0, 10, 10);
			listLayout.addView(proExpiryText, lmlp);

			{
				View divider = new View(this);
				divider.setBackgroundResource(android.R.drawable.divider_horizontal_dim_dark);
				LinearLayout.LayoutParams divlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
				listLayout.addView(divider, divlp);
			}
		}
		
		updateProStatus();
		
		{
			Intent i = new Intent(this, RTMSettingsAbout.class);
			// Rows are wired in order. The first missing key finishes the activity and leaves the
			// later rows without an Intent.
			if (!setScreenIntent((PreferenceScreen)findPreference("about_screen"), i)) return;			
		}

		{
			Intent i = new Intent(this, RTMSettingsAccount.class);
			if (!setScreenIntent((PreferenceScreen)findPreference("account_info_screen"), i)) return;			
		}
		
		{
			Intent i = new Intent(this, RTMSettingsGeneral.class);
			if (!setScreenIntent((PreferenceScreen)findPreference("general_screen"), i)) return;			
		}

		{
			Intent i = new Intent(this, RTMSettingsTasks.class);
			if (!setScreenIntent((PreferenceScreen)findPreference("tasks_screen"), i)) return;			
		}

		{
			Intent i = new Intent(this, RTMSettingsAttachments.class);
			if (!setScreenIntent((PreferenceScreen)findPreference("attachments_screen"), i)) return;			
		}

		{
			Intent i = new Intent(this, RTMSettingsLocations.class);
			if (!setScreenIntent((PreferenceScreen)findPreference("locations_screen"), i)) return;			
		}

		{
			Intent i = new Intent(this, RTMSettingsDigest.class);
			if (!setScreenIntent((PreferenceScreen)findPreference("digest_screen"), i)) return;			
		}

		{
			Intent i = new Intent(this, RTMSettingsReminders.class);
			if (!setScreenIntent((PreferenceScreen)findPreference("reminders_screen"), i)) return;			
		}

		{
			Intent i = new Intent(this, RTMSettingsSync.class);
			if (!setScreenIntent((PreferenceScreen)findPreference("sync_screen"), i)) return;			
		}

		{
			Intent i = new Intent(this, RTMSettingsReset.class);
			if (!setScreenIntent((PreferenceScreen)findPreference("reset_screen"), i)) return;			
		}

	}
	
	
	@Override
	public void finish() {
		super.finish();
		// overridePendingTransition is called right after finish, as the Android API requires, so
		// the exit animation applies.
		if (animateOnFinish) {
			overridePendingTransition(R.anim.activity_stationary, R.anim.activity_top_bottom);
		}
	}
	
	@Override
	protected final int getLayoutId()
	{ return R.layout.settings_activity; }
	
	@Override
	protected final int getPreferencesResId() 
	{ return R.xml.settings; }
	
}
