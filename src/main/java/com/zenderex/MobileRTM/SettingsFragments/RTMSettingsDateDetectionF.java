/*
 * Date-detection settings as a fragment, handing both setup and clicks to static helpers on
 * RTMSettingsDateDetection. The base fragment's onCreate inflates settings_date_detection and then
 * calls applyPreferences, so the helper sees preferences already bound to "RTMPREFS".
 */
package com.zenderex.MobileRTM.SettingsFragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.Settings.RTMSettingsDateDetection;

public class RTMSettingsDateDetectionF extends RTMSettingsFragment {

  @Override
  protected final void applyPreferences() {
    RTMSettingsDateDetection.updateDateDetectionPref(this, getPreferenceManager().getSharedPreferences());
  }

  @Override
  protected final int getPreferencesResId() {
    return R.xml.settings_date_detection;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View v = super.onCreateView(inflater, container, savedInstanceState);

    v.findViewById(android.R.id.list);

    return v;
  }

  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

    getPreferenceManager().getSharedPreferences();
    // The helper's return value tells the framework whether this click was handled.
    return RTMSettingsDateDetection.onDateDetectionClicked(preference);
  }
}
