/*
 * Builds the digest alert settings: an alert-type list, plus a sound picker and a vibrate checkbox
 * that are enabled only while the type is "show", and a linked note under the list. The static
 * initPreferences and handlePreferenceChange work on any PreferenceHost, and this activity routes
 * its own change events to them. Non-Pro users are held at "off": the displayed type is
 * overridden, and any attempt to change it brings up a dialog that leads to showProLearnMore.
 */
package com.zenderex.MobileRTM.Settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import app.qualedex.DisplayDimens;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Linkify.Linkifier;
import links.LinkClickListener;

public class RTMSettingsDigest extends RTMPreferenceActivity
implements LinkClickListener
{
	@Override
	protected final int getLayoutId()
	{
		return R.layout.settings_reminder_activity;
	}
	
	@Override
	protected final int getPreferencesResId()
	{
		return R.xml.settings_digest;
	}
	

	@Override
	protected final void applyPreferences()
	{
		SharedPreferences prefs = getSharedPreferences("RTMPREFS", MODE_PRIVATE);
		initPreferences(this, prefs);
	}

	
	/**
	 * Sets up the three digest preferences in a fixed order and makes the host their change
	 * listener. If any of them is missing, the host is finished and setup stops there, leaving the
	 * later ones untouched.
	 */
	public static void initPreferences(PreferenceHost host, SharedPreferences prefs)
	{
		ListPreference alertPref = (ListPreference) host.findPreference("set.digest.alerttype");
		
		// The non-Pro override below changes only what is displayed and is never written back to
		// prefs.
		String oldType = prefs.getString("set.digest.alerttype", "show");

		// All non-pro users default to "off" on this setting.
		if (!RTMApplication.isPro)
			oldType = "off";

		if (alertPref != null)
		{
			alertPref.setValue(oldType);
			// Copies the selected entry's label into the summary so the current choice shows
			// without opening the list.
			alertPref.setSummary(alertPref.getEntry());
			alertPref.setOnPreferenceChangeListener(host);
		}
		else
		{
			host.finish();
			return;
		}
		
		// Sound and vibrate matter only when alerts are shown, so any type other than "show" greys
		// both out.
		boolean enabled = oldType.equals("show");
		
		RTMAlertSoundPreference soundPref = (RTMAlertSoundPreference) host.findPreference("set.digest.alertsound");
		if (soundPref != null)
		{
			soundPref.initEntries();
			soundPref.initValues();
			soundPref.setSelectedSound(prefs.getString("set.digest.alertsound", "default"));
			soundPref.setSummary(soundPref.getSelectedSoundTitle());
			soundPref.setOnPreferenceChangeListener(host);
			soundPref.setEnabled(enabled);
		}
		else
		{
			host.finish();
			return;
		}

		CheckBoxPreference vibratePref = (CheckBoxPreference) host.findPreference("set.digest.alertvibrate");
		if (vibratePref != null)
		{
			vibratePref.setChecked(prefs.getBoolean("set.digest.alertvibrate", true));
			vibratePref.setEnabled(enabled);
		}
		else
		{
			host.finish();
			return;
		}
	}
	
	
	/**
	 * Rejects alert-type changes from non-Pro users; otherwise stores the value and, for the alert
	 * type, enables or disables the dependent rows. Returning false makes the preference framework
	 * keep the old value.
	 */
	public static boolean handlePreferenceChange(PreferenceHost host, Preference preference, Object value)
	{
		if (!RTMApplication.isPro && preference.getKey().equals("set.digest.alerttype"))
		{
			host.showDialog(DIALOG_PRO_REQUIRED);
			
			return false;
		}
		
		// Runs before the key check, so every accepted change is stored, not just alert-type ones.
		RTMPreferenceActivity.savePreferenceValue(preference, value);
		
		if (preference.getKey().equals("set.digest.alerttype"))
		{
			String val = (String) value;
			boolean enabled = val.equals("show");
			
			host
				.findPreference("set.digest.alertvibrate")
				.setEnabled(enabled);
			
			host
				.findPreference("set.digest.alertsound")
				.setEnabled(enabled);
		}
		
		return true;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Assigned before super.onCreate is called, so it already holds true during that call.
		usesCustomLayout = true;
		super.onCreate(savedInstanceState);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.rtmlist_layout);
		if (layout != null)
		{
			// A full-width divider one pixel high separates the preference list from the note
			// added below it.
			View separator = new View(this);
			
			separator.setBackgroundResource(android.R.drawable.divider_horizontal_dim_dark);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 1);
			
			layout.addView(separator, lp);
			
			TextView text = new TextView(this);
			
			lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			lp.setMargins(DisplayDimens.marginSmall, DisplayDimens.marginSmall, DisplayDimens.marginSmall, DisplayDimens.marginSmall);
			
			text.setText(R.string.SETTINGS_DIGEST_CHANGE_LINK);
			text.setTextColor(Color.WHITE);
			text.setLinkTextColor(Color.WHITE);
			text.setGravity(Gravity.CENTER);
			
			// Passing this activity as the listener sends clicks on the note's link to
			// onLinkClicked.
			Linkifier.addLinks(text, this);
			
			layout.addView(text, lp);
		}
		else
		{
			// Without the expected container the note cannot be added, so the screen closes.
			finish();
		}
		
	}
	

	// DIALOG INTERFACE
	@Override
	public Dialog onCreateDialog(int id)
	{
		// The id is not checked: every dialog built here is the Pro-required notice that
		// handlePreferenceChange asks for.
		AlertDialog.Builder dialog;
		
		// Shown when a non-Pro user tries to change the alert type.
		dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.SETTINGS_PRO_REQUIRED_TITLE);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setMessage(R.string.WIDGET_PRO_NEEDED);
		dialog.setNeutralButton(R.string.GENERAL_CANCEL, null);
		dialog.setPositiveButton(R.string.SETTINGS_NEED_PRO_LEARN_MORE, this);
		return dialog.create();
	}
	
	
	// DIALOG BUTTON INTERFACE
	@Override
	public void onClick(DialogInterface dialog, int button)
	{
		// Only the Pro dialog's positive button has this listener, since the neutral button passes
		// null.
		showProLearnMore();
	}
	
	
	// PREFERENCE CHANGE LISTENER INTERFACE
	@Override
	public boolean onPreferenceChange(Preference preference, Object value)
	{
		return handlePreferenceChange(this, preference, value);
	}

	
	// HELP LINK HANDLER INTERFACE
	@Override
	public final void onLinkClicked()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.tasks.example/reminders/"));
		
		// Starts the view intent through the column activity's current instance rather than from
		// this screen.
		RTMColumnActivity.startViewIntent(RTMColumnActivity.getInstance(), intent);
	}


}
