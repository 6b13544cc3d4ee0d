package com.zenderex.MobileRTM.Settings;

import android.content.Intent;
import android.os.Bundle;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;

import app.settings2.AttachmentsSettings;

/**
 * Attachment services screen: the form host showing AttachmentsSettings. The intent's extras, such
 * as "internalUpdate", become the form's arguments.
 */
public class RTMSettingsAttachments extends RTMEditControllerActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Intent intent = getIntent();
		Bundle args = intent.getExtras();
		intent.putExtra("initBundle", args!=null ? args : new Bundle());
		intent.putExtra("initClass", AttachmentsSettings.class);
		super.onCreate(savedInstanceState);
	}
}
