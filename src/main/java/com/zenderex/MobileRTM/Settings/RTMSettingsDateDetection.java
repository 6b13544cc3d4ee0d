/*
 * Screen with a single date detection checkbox backed by the RTMPREFS shared preferences. onCreate
 * loads the XML, then updateDateDetectionPref sets the check state and a summary that depends on
 * RTMApplication.englishRepeatText. Toggling the checkbox flags the extra settings as changed
 * since the last sync.
 */
package com.zenderex.MobileRTM.Settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;

import app.qualedex.DisplayDimens;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

@SuppressWarnings("deprecation")
public class RTMSettingsDateDetection extends RTMPreferenceActivity implements PreferenceHost
{
	@Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
		getSharedPreferences("RTMPREFS", MODE_PRIVATE);
    	return onDateDetectionClicked(preference);
	}
	
	/**
	 * Accepts every change, so no new value is refused here.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		return true;
	}

    /**
     * Only the date detection checkbox sets sExtraSettingsChangedSinceSync to true. Returning
     * false in every case leaves the click to the framework, so the checkbox still toggles and
     * saves itself.
     */
    public static boolean onDateDetectionClicked(Preference preference)
    {
        if (!(preference instanceof CheckBoxPreference)) return false;
        CheckBoxPreference cbp = (CheckBoxPreference)preference;
        if (cbp.getKey().equals("set.tasks.date_detection"))
        {
        	RTMApplication app = RTMApplication.getInstance();
            app.putPreference(Boolean.TRUE, "sExtraSettingsChangedSinceSync");
        }
    	return false;
    }
    
    public static void updateDateDetectionPref(
    										PreferenceHost preferenceHost,
                                            SharedPreferences sharedPrefs)
    {
        CheckBoxPreference p = (CheckBoxPreference)preferenceHost.findPreference("set.tasks.date_detection");
        if (p==null) { preferenceHost.finish(); return; }
        // A value that was never stored reads as checked, so the feature defaults to on.
        p.setChecked(sharedPrefs.getBoolean("set.tasks.date_detection", true));
        p.setSummary( RTMApplication.englishRepeatText ?
        			(R.string.INTERFACE_SETTINGS_GENERAL_DATE_DETECTION_TOOLTIP)
        			:
        			(R.string.INTERFACE_SETTINGS_GENERAL_LIMITED_DATE_DETECTION_TOOLTIP));
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // The XML must be added before updateDateDetectionPref looks up the checkbox; otherwise
        // the lookup fails and the screen finishes.
        addPreferencesFromResource(R.xml.settings_date_detection);
        SharedPreferences sharedPrefs = getSharedPreferences("RTMPREFS", MODE_PRIVATE);
        updateDateDetectionPref(this, sharedPrefs);
        View viewById = findViewById(android.R.id.title);
        if (viewById!=null)
        	viewById.setPadding(DisplayDimens.scaleIfNotMdpi(7), 0, 0, 0);
	}
}
