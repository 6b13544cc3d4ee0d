package com.zenderex.MobileRTM.Settings;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceScreen;

/**
 * What the shared init and change handlers of the settings screens need from whatever shows the
 * preferences: a settings activity or its fragment variant.
 */
public interface PreferenceHost extends Preference.OnPreferenceChangeListener
{
	Preference findPreference(CharSequence key);

	PreferenceScreen getPreferenceScreen();

	Context getBaseContext();

	void showDialog(int id);

	void finish();
}
