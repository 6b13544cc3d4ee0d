/*
 * Dialog preference whose two XML-inflation constructors both clear the dialog icon after the base
 * constructor runs, but only when the device SDK level is 11 or higher.
 */
package com.zenderex.MobileRTM.Settings;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import app.qualedex.DisplayDimens;

public class RTMDialogPreference extends DialogPreference
{
	public RTMDialogPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		hideDialogIcon();
	}
	
	public RTMDialogPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		hideDialogIcon();
	}
	
	private void hideDialogIcon()
	{
		// Remove the dialog icon on API 11 and later
		if (DisplayDimens.sdkVersion>=11) 
			this.setDialogIcon(null);
	}
}
