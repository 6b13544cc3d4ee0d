/*
 * Drives the advanced sync screen. onCreate loads its preferences directly and shows the stored
 * alternate-path value, defaulting to "off". Value changes go through
 * RTMSettingsSync.handlePreferenceChange, which for this key only refreshes the summary, since it
 * acts only on mode and schedule. Tree clicks go through handleAlternatePathClick, which sets the
 * "sExtraSettingsChangedSinceSync" flag only for a CheckBoxPreference carrying the alternate-path
 * key.
 */
package com.zenderex.MobileRTM.Settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;

import app.qualedex.DisplayDimens;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

public class RTMSettingsSyncAdvanced extends RTMPreferenceActivity implements PreferenceHost {
    public static void initPreferences(PreferenceHost preferenceHost, SharedPreferences sharedPreferences) {
        ListPreference listPreference = (ListPreference) preferenceHost.findPreference("set.sync.use_alternate_path");
        if (listPreference != null) {
            listPreference.setValue(sharedPreferences.getString("set.sync.use_alternate_path", "off"));
            listPreference.setSummary(listPreference.getEntry());
            listPreference.setOnPreferenceChangeListener(preferenceHost);
            return;
        }
        preferenceHost.finish();
    }

    /**
     * Updates the summary and returns true for every key; the key test below has an empty body.
     */
    public static boolean handleAlternatePathChange(Preference preference, Object object) {
        String string = preference.getKey();
        RTMApplication.getInstance();
        RTMPreferenceActivity.updateSummary(preference, object);
        if (string.equals("set.sync.use_alternate_path")) {
        }
        return true;
    }

    public static boolean handleAlternatePathClick(Preference preference) {
        if (preference instanceof CheckBoxPreference && ((CheckBoxPreference) preference).getKey().equals("set.sync.use_alternate_path")) {
            RTMApplication.getInstance().putPreference(Boolean.TRUE, "sExtraSettingsChangedSinceSync");
        }
        // Returning false reports the click as unhandled, so PreferenceActivity's default handling
        // still runs, such as opening a list dialog.
        return false;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The resource is added here in onCreate, before initPreferences looks up the
        // alternate-path preference.
        this.addPreferencesFromResource(R.xml.settings_sync_advanced);
        RTMSettingsSyncAdvanced.initPreferences(this, this.getSharedPreferences("RTMPREFS", 0));
        View view = this.findViewById(android.R.id.title);
        if (view != null) {
            // Sets only a left padding of 7, scaled by DisplayDimens unless the screen is mdpi.
            view.setPadding(DisplayDimens.scaleIfNotMdpi(7), 0, 0, 0);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object object) {
        return RTMSettingsSync.handlePreferenceChange(this, preference, object);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        this.getSharedPreferences("RTMPREFS", 0);
        return RTMSettingsSyncAdvanced.handleAlternatePathClick(preference);
    }
}
