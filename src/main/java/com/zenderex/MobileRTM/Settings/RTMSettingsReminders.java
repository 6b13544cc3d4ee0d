/*
 * Drives the reminder-alert settings screen using the same pattern as the location screen, but
 * with fewer parts. Only pro status gates the alert type, the stored default is "show", and there
 * is no radius list or geofence work. onCreate uses a custom layout and appends a divider and a
 * centred, linked help text below the preference list. Tapping the link calls onLinkClicked, which
 * opens a web page through RTMColumnActivity.
 */
package com.zenderex.MobileRTM.Settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import app.qualedex.DisplayDimens;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Linkify.Linkifier;
import links.LinkClickListener;

public class RTMSettingsReminders extends RTMPreferenceActivity implements LinkClickListener {
    /**
     * Non-pro users always see "off" whatever is stored; for pro users an empty store shows
     * "show", so sound and vibrate start enabled.
     */
    public static void initPreferences(PreferenceHost preferenceHost, SharedPreferences sharedPreferences) {
        ListPreference listPreference = (ListPreference) preferenceHost.findPreference("set.reminders.alerttype");
        String string = sharedPreferences.getString("set.reminders.alerttype", "show");
        if (!RTMApplication.isPro) {
            string = "off";
        }
        // Each preference found leads to the next lookup, and the first missing key finishes the
        // activity.
        if (listPreference != null) {
            listPreference.setValue(string);
            listPreference.setSummary(listPreference.getEntry());
            listPreference.setOnPreferenceChangeListener(preferenceHost);
            boolean bl = string.equals("show");
            RTMAlertSoundPreference rTMAlertSoundPreference = (RTMAlertSoundPreference) preferenceHost.findPreference("set.reminders.alertsound");
            if (rTMAlertSoundPreference != null) {
                rTMAlertSoundPreference.initEntries();
                rTMAlertSoundPreference.initValues();
                rTMAlertSoundPreference.setSelectedSound(sharedPreferences.getString("set.reminders.alertsound", "default"));
                rTMAlertSoundPreference.setSummary(rTMAlertSoundPreference.getSelectedSoundTitle());
                rTMAlertSoundPreference.setOnPreferenceChangeListener(preferenceHost);
                rTMAlertSoundPreference.setEnabled(bl);
                CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preferenceHost.findPreference("set.reminders.alertvibrate");
                if (checkBoxPreference != null) {
                    checkBoxPreference.setChecked(sharedPreferences.getBoolean("set.reminders.alertvibrate", true));
                    checkBoxPreference.setEnabled(bl);
                    return;
                }
                preferenceHost.finish();
                return;
            }
            preferenceHost.finish();
            return;
        }
        preferenceHost.finish();
    }

    /**
     * Unlike the location handler, this writes nothing through RTMApplication; it only rejects
     * non-pro alert-type changes and toggles the two dependent preferences, returning true
     * otherwise.
     */
    public static boolean handlePreferenceChange(PreferenceHost preferenceHost, Preference preference, Object object) {
        if (!RTMApplication.isPro && preference.getKey().equals("set.reminders.alerttype")) {
            preferenceHost.showDialog(RTMPreferenceActivity.DIALOG_PRO_REQUIRED);
            return false;
        }
        RTMPreferenceActivity.updateSummary(preference, object);
        if (preference.getKey().equals("set.reminders.alerttype")) {
            // Only "show" enables vibrate and sound; any other alert type disables both.
            boolean bl = ((String) object).equals("show");
            preferenceHost.findPreference("set.reminders.alertvibrate").setEnabled(bl);
            preferenceHost.findPreference("set.reminders.alertsound").setEnabled(bl);
        }
        return true;
    }

    @Override
    protected final int getLayoutId() {
        // Used because onCreate sets usesCustomLayout; the layout must contain rtmlist_layout or
        // the screen finishes.
        return R.layout.settings_reminder_activity;
    }

    @Override
    protected final int getPreferencesResId() {
        return R.xml.settings_reminders;
    }

    @Override
    protected final void applyPreferences() {
        RTMSettingsReminders.initPreferences(this, this.getSharedPreferences("RTMPREFS", 0));
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        this.showProLearnMore();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        usesCustomLayout = true;
        super.onCreate(bundle);
        // The extra views are appended after the list; without the container the activity
        // finishes.
        LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.rtmlist_layout);
        if (linearLayout != null) {
            View view = new View(this);
            view.setBackgroundResource(android.R.drawable.divider_horizontal_dim_dark);
            // -1 is MATCH_PARENT, so the divider spans the width at a height of one pixel.
            linearLayout.addView(view, new LinearLayout.LayoutParams(-1, 1));
            TextView textView = new TextView(this);
            // Full width and wrap-content height, with marginSmall on all four sides.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            // n and n2 hold the same value, so all four margins are equal.
            int n = DisplayDimens.marginSmall;
            int n2 = DisplayDimens.marginSmall;
            layoutParams.setMargins(n, n, n2, n2);
            textView.setText(R.string.SETTINGS_REMINDER_CHANGE_LINK);
            // -1 is the colour int 0xFFFFFFFF, opaque white, for both plain and link text; gravity
            // 17 is Gravity.CENTER.
            textView.setTextColor(-1);
            textView.setLinkTextColor(-1);
            textView.setGravity(17);
            // Passing this registers the activity as the LinkClickListener, so a tap on the link
            // reaches onLinkClicked.
            Linkifier.addLinks(textView, this);
            linearLayout.addView(textView, layoutParams);
            return;
        }
        this.finish();
    }

    @Override
    public Dialog onCreateDialog(int n) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.SETTINGS_PRO_REQUIRED_TITLE);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setMessage(R.string.WIDGET_PRO_NEEDED);
        builder.setNeutralButton(R.string.GENERAL_CANCEL, null);
        builder.setPositiveButton(R.string.SETTINGS_NEED_PRO_LEARN_MORE, this);
        return builder.create();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object object) {
        return RTMSettingsReminders.handlePreferenceChange(this, preference, object);
    }

    @Override
    public final void onLinkClicked() {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.tasks.example/reminders/"));
        // The intent is started through RTMColumnActivity's static instance rather than through
        // this activity.
        RTMColumnActivity.startViewIntent(RTMColumnActivity.getInstance(), intent);
    }
}
