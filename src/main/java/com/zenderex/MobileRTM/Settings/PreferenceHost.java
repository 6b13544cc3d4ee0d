package com.zenderex.MobileRTM.Settings;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceScreen;

/**
 * What the shared settings code needs from a settings screen, whether it is an activity or a
 * fragment.
 */
public interface PreferenceHost extends Preference.OnPreferenceChangeListener {
	Preference findPreference(CharSequence key);

	PreferenceScreen getPreferenceScreen();

	Context getBaseContext();

	void showDialog(int id);

	void finish();
}
