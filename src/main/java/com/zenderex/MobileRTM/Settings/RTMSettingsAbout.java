package com.zenderex.MobileRTM.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.qualedex.DisplayDimens;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import time.Timestamp;

public class RTMSettingsAbout extends RTMPreferenceActivity implements View.OnClickListener
{
	/**
	 * Taps since the last launch of the support tools. It resets to zero on each launch, so every
	 * third tap opens them.
	 */
	private int tapCount = 0;
	@Override
	public void onClick(View v)
	{
		tapCount++;
		if (tapCount>=3)
		{
			tapCount = 0;
			Intent i = new Intent(this, RTMSettingsSupportTools.class);
			startActivity(i);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate so the base setup already sees it.
		usesCustomLayout = true;
		
		super.onCreate(savedInstanceState);
		
		LinearLayout root = (LinearLayout)findViewById(R.id.rtmlist_layout);
		if (root==null)
		{
			finish();
			return;
		}
		
		{
			View divider = new View(this);
			divider.setBackgroundResource(android.R.drawable.divider_horizontal_dim_dark);
			LinearLayout.LayoutParams divlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
			root.addView(divider, divlp);
		}
		
		{
			TextView supportBtn = new TextView(this);
			supportBtn.setOnClickListener(this);
			// The strip has no text and is 40 tall, scaled by scaleIfNotMdpi.
			root.addView(supportBtn, LayoutParams.MATCH_PARENT, DisplayDimens.scaleIfNotMdpi(40));
		}

	}

	
	public static void populateAboutScreen(PreferenceHost preferenceHost, RTMApplication application)
	{
		Preference p;
		
		p = preferenceHost.findPreference("set.about.version");
		// A missing row closes the host and skips the remaining rows.
		if (p==null) { preferenceHost.finish(); return; }
		p.setSummary("4.4.17");
		
		p = preferenceHost.findPreference("set.about.tasks");
		if (p==null) { preferenceHost.finish(); return; }
		p.setSummary(String.valueOf(application.getTasks().size()));
		
		p = preferenceHost.findPreference("set.about.lastsync");
		if (p==null) { preferenceHost.finish(); return; }
		{
			String sub = (String) application.getSetting("sync.last_ts");
			long ts = Long.MIN_VALUE;
			// A missing setting or non-numeric text makes parseLong throw. ts then stays
			// Long.MIN_VALUE and the summary is left empty.
			try { ts = Long.parseLong(sub); } catch (Exception e) {}
			String tss = "";
			if (ts!=Long.MIN_VALUE)
			{
				Timestamp d = new Timestamp(ts);
				tss = RTMApplication.englishRepeatText ? application.formatDate(d, true, true) : application.formatMonthDay(d);
			}
			p.setSummary(tss);
		}
		
		p = preferenceHost.findPreference("set.about.copyright");
		if (p!=null)
		{
			Timestamp nd = new Timestamp();
			String cprt = RTMApplication.instance.getString(R.string.SETTINGS_COPYRIGHT_MESSAGE);
			p.setSummary(String.format(cprt, String.valueOf(nd.getYear())));
		}			
	}
	
	@Override
	protected final int getLayoutId()
	{ return R.layout.settings_about_activity; }
	
	@Override
	protected final int getPreferencesResId() 
	{ return R.xml.settings_about; }
	
	@Override
	protected final void applyPreferences()
	{ populateAboutScreen(this, application); }
}
