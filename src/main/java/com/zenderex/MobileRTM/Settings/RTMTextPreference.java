package com.zenderex.MobileRTM.Settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Display-only row: a title with a text value in its summary, not stored and not tappable.
 */
public class RTMTextPreference extends Preference
{
	public RTMTextPreference(Context context)
	{
		super(context);
		setSelectable(false);
	}

	public RTMTextPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setSelectable(false);
	}
}
