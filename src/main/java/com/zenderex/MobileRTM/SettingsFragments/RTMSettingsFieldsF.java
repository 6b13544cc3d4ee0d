/*
 * Field settings as a fragment: applyPreferences seeds a default flag value when none is stored,
 * then passes the flags to RTMSettingsFields, and each preference click is saved through
 * saveFieldFlag.
 */
package com.zenderex.MobileRTM.SettingsFragments;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.Settings.RTMSettingsFields;

public class RTMSettingsFieldsF extends RTMSettingsFragment {

  @Override
  protected final void applyPreferences() {

    SharedPreferences prefs = getPreferenceManager().getSharedPreferences();

    int fieldFlags = prefs.getInt("set.tasks.default_fields", -1);

    // -1 marks an unset value; the default 6 is committed so later reads find a stored number.
    if (fieldFlags == -1) {
      fieldFlags = 6;
      prefs.edit().putInt("set.tasks.default_fields", fieldFlags).commit();
    }

    RTMSettingsFields.applyFieldFlags(this, fieldFlags);
  }

  @Override
  protected final int getPreferencesResId() {
    return R.xml.settings_fields;
  }

  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

    // The save helper's result decides whether the click counts as handled.
    return RTMSettingsFields.saveFieldFlag(getPreferenceManager().getSharedPreferences(), preference);
  }
}
