package com.zenderex.MobileRTM.Settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.Activities.RTMGoProActivity;
import com.zenderex.MobileRTM.RTMApplication;

import app.qualedex.SharedExecutors;
import app.qualedex.StateSaver;

/**
 * Base of the settings screens. A screen names its layout and preference XML, fills the
 * preferences in applyPreferences and handles changes in onPreferenceChange; the values live in
 * "RTMPREFS". Started as itself, with an "initClass" extra, it is the settings root: the form host
 * shows the form that extra names.
 */
@SuppressWarnings("deprecation")
public class RTMPreferenceActivity extends PreferenceActivity implements PreferenceHost, DialogInterface.OnClickListener, StateSaver
{
	public static final int DIALOG_PRO_REQUIRED = 1;
	public static final int DIALOG_SIGN_OUT = 2;

	protected RTMApplication application = null;

	// Set by subclasses before super.onCreate.
	protected boolean usesCustomLayout = false;
	protected boolean usesHeaders = false;

	protected boolean animateOnFinish = false;

	private boolean listenersRegistered = false;

	/**
	 * Shows the entry of the chosen value as a list preference's summary. Other preferences keep
	 * theirs.
	 */
	public static void updateSummary(Preference preference, Object value)
	{
		if (preference instanceof ListPreference)
		{
			ListPreference list = (ListPreference)preference;
			int index = list.findIndexOfValue((String)value);
			if (index >= 0) list.setSummary(list.getEntries()[index]);
		}
	}

	/**
	 * Stores the new value under the preference's key at once, so code run during the change
	 * already reads it.
	 */
	public static void savePreferenceValue(Preference preference, Object value)
	{
		updateSummary(preference, value);
		RTMApplication.getInstance().putPreference(value, preference.getKey());
	}

	protected int getLayoutId()
	{ return 0; }

	// 0 adds no preferences; such screens add their own after super.onCreate.
	protected int getPreferencesResId()
	{ return 0; }

	protected void applyPreferences()
	{ }

	protected void registerListeners(SharedExecutors b)
	{ }

	protected void unregisterListeners(SharedExecutors b)
	{ }

	public void onAppEvent(String message, Bundle data)
	{ }

	// The event hub delivers through saveState.
	@Override
	public void saveState(Bundle data, String message)
	{ onAppEvent(message, data); }

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{ return true; }

	// Screens that show dialogs handle their buttons.
	@Override
	public void onClick(DialogInterface dialog, int which)
	{ }

	protected void openProUpgrade()
	{ startActivity(new Intent(this, RTMGoProActivity.class)); }

	// "Learn more" in the Pro-required dialog: the Go Pro screen explains Pro.
	protected void showProLearnMore()
	{ openProUpgrade(); }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		application = RTMApplication.getInstance();
		// Opened modally (sliding up), a screen slides down when it finishes.
		animateOnFinish = getIntent().getBooleanExtra("ismodal", false);

		super.onCreate(savedInstanceState);

		if (getClass() == RTMPreferenceActivity.class)
		{
			Intent form = new Intent(this, RTMEditControllerActivity.class);
			form.putExtras(getIntent());
			startActivity(form);
			finish();
			return;
		}

		// With headers the platform builds the list from onBuildHeaders.
		if (!usesHeaders)
		{
			PreferenceManager manager = getPreferenceManager();
			manager.setSharedPreferencesName("RTMPREFS");
			manager.setSharedPreferencesMode(MODE_PRIVATE);

			// The layout must hold android.R.id.list before preferences are added.
			if (usesCustomLayout) setContentView(getLayoutId());
			if (getPreferencesResId()!=0) addPreferencesFromResource(getPreferencesResId());
			applyPreferences();
		}

		registerListeners(SharedExecutors.pool);
		listenersRegistered = true;
	}

	@Override
	protected void onDestroy()
	{
		if (listenersRegistered)
		{
			unregisterListeners(SharedExecutors.pool);
			listenersRegistered = false;
		}
		super.onDestroy();
	}
}
