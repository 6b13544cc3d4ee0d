/*
 * Advanced sync settings as a fragment, sending setup, clicks and value changes to static helpers
 * on RTMSettingsSyncAdvanced. The base onCreate inflates settings_sync_advanced before
 * applyPreferences calls initPreferences, so the helper works on preferences already bound to
 * "RTMPREFS".
 */
package com.zenderex.MobileRTM.SettingsFragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.Settings.RTMSettingsSyncAdvanced;

public class RTMSettingsSyncAdvancedF extends RTMSettingsFragment {

  @Override
  protected final void applyPreferences() {
    RTMSettingsSyncAdvanced.initPreferences(this, getPreferenceManager().getSharedPreferences());
  }

  @Override
  protected final int getPreferencesResId() {
    return R.xml.settings_sync_advanced;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

    getPreferenceManager().getSharedPreferences();
    // The helper's result tells the framework whether it consumed the click.
    return RTMSettingsSyncAdvanced.handleAlternatePathClick(preference);
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {

    // Overrides the base class's accept-all behaviour: returning false here makes the preference
    // reject the new value.
    return RTMSettingsSyncAdvanced.handleAlternatePathChange(preference, newValue);
  }
}
