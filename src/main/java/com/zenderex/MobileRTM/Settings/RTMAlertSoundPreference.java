package com.zenderex.MobileRTM.Settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * Alert sound picker. The values are the ones the alert code reads from "*.alertsound": "default"
 * is the system notification sound, "cow" and "moo" the bundled sounds, "none" silence.
 */
public class RTMAlertSoundPreference extends ListPreference
{
	private static final String[] SOUND_TITLES = { "Default", "Cow Bell", "Moo", "None" };
	private static final String[] SOUND_VALUES = { "default", "cow", "moo", "none" };

	public RTMAlertSoundPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void initEntries()
	{ setEntries(SOUND_TITLES); }

	public void initValues()
	{ setEntryValues(SOUND_VALUES); }

	public void setSelectedSound(String sound)
	{ setValue(sound); }

	public CharSequence getSelectedSoundTitle()
	{ return getEntry(); }
}
