/*
 * Header-based settings screen that lists the fragments declared in one header resource and opens
 * only those, with an up button in the action bar. It also builds the Pro-required and sign-out
 * dialogs and records the id of the last one built or shown, so the shared onClick knows which
 * dialog's button was pressed. Confirming sign-out resets the app and closes the screen.
 */
package com.zenderex.MobileRTM.Settings;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import app.qualedex.DisplayDimens;
import com.zenderex.MobileRTM.R;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RTMSettingsHoneyActivity extends RTMPreferenceActivity
{
	@Override
	protected boolean isValidFragment(String fragmentName)
	{
		// Reloads the header resource on each check, so the accepted fragments are exactly the
		// ones onBuildHeaders shows; null and any other name are refused.
		if (fragmentName == null)
			return false;
		
		List<Header> headers = new ArrayList<Header>();
		loadHeadersFromResource(R.xml.settings_header_fragments, headers);
		for (Header header : headers)
		{
			if (fragmentName.equals(header.fragment))
				return true;
		}
		return false;
	}
	
	@Override
	public void onBuildHeaders(List<Header> target)
	{
		loadHeadersFromResource(R.xml.settings_header_fragments, target);
	}
	
	/**
	 * Id of the last dialog built or shown; onClick uses it to tell the dialogs apart.
	 */
	private int dialogId = 0;
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		// onPrepareDialog runs on every showDialog, even when a dialog is reused, so dialogId
		// stays current after the first creation.
		dialogId = id;
	}

	// DIALOG INTERFACE
	@Override
	public void onClick(DialogInterface dialog, int button)
	{
		if (dialogId == DIALOG_PRO_REQUIRED && button == DialogInterface.BUTTON_POSITIVE)
		{
			showProLearnMore();
			return;
		}
		
		if (dialogId == DIALOG_SIGN_OUT && button == DialogInterface.BUTTON_POSITIVE)
		{
			application.resetApp();
			
			finish();
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		// Assigned before super.onCreate is called, so it already holds true during that call.
		usesHeaders = true;
		super.onCreate(savedInstanceState);
		
		ActionBar bar = getActionBar();
		if (bar != null)
			bar.setDisplayHomeAsUpEnabled(true);
    }
	
	
	// DIALOG INTERFACE
	@Override
	public Dialog onCreateDialog(int id)
	{
		AlertDialog.Builder dialog;
		
		dialogId = id;
		
		if (id == DIALOG_PRO_REQUIRED)
		{
			dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.SETTINGS_PRO_REQUIRED_TITLE);
			// The info icon is set only before Honeycomb.
			if (DisplayDimens.sdkVersion < Build.VERSION_CODES.HONEYCOMB)
				dialog.setIcon(android.R.drawable.ic_dialog_info);
			dialog.setMessage(R.string.WIDGET_PRO_NEEDED);
			dialog.setNeutralButton(R.string.GENERAL_CANCEL, null);
			dialog.setPositiveButton(R.string.SETTINGS_NEED_PRO_LEARN_MORE, this);
			return dialog.create();
		}
		
		if (id == DIALOG_SIGN_OUT)
		{
			dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.SETTINGS_SIGN_OUT_LONG);
			if (DisplayDimens.sdkVersion < Build.VERSION_CODES.HONEYCOMB)
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
			String warning = getString(R.string.SETTINGS_SIGN_OUT_WARNING);
			// The device model is formatted into the warning text.
			String msg = String.format(warning, Build.MODEL);
			dialog.setMessage(msg);
			dialog.setPositiveButton(R.string.SETTINGS_SIGN_OUT_SHORT, this);
			dialog.setNegativeButton(R.string.GENERAL_CANCEL, this);
			
			return dialog.create();
		}
		
		// Any other id gets a dialog with only a cancel button, which onClick ignores.
		dialog = new AlertDialog.Builder(this);
		dialog.setNegativeButton(R.string.GENERAL_CANCEL, this);
		
		return dialog.create();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// From Android O the base class handles every item; on earlier versions the home button
		// closes the screen here.
		if (DisplayDimens.sdkVersion >= Build.VERSION_CODES.O)
		{
			return super.onOptionsItemSelected(item);
		}
		else
		{
			switch (item.getItemId())
			{
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
		}
		
	}
}
