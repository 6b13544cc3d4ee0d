/*
 * Drives the sync settings screen. initPreferences fills the sync-mode list, builds the schedule
 * list through initSchedule, fills the completed-task list, and points the advanced sub-screen at
 * the intent it is given, finishing the activity if any of these is missing.
 * handlePreferenceChange stores mode or schedule changes through RTMApplication, then calls
 * RTMSyncReceiver.reschedule and either updates push registration or registers the Firebase token.
 * RTMSettingsSyncAdvanced reuses this same handler.
 */
package com.zenderex.MobileRTM.Settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Receivers.RTMSyncReceiver;

import app.qualedex.AppUtils;

public class RTMSettingsSync extends RTMPreferenceActivity {
    /**
     * The stored mode (default "auto") is passed to initSchedule, which disables the schedule when
     * the mode is "manual".
     */
    public static void initPreferences(PreferenceHost preferenceHost, SharedPreferences sharedPreferences, Intent intent) {
        ListPreference listPreference = (ListPreference) preferenceHost.findPreference("set.sync.mode");
        if (listPreference != null) {
            String object = sharedPreferences.getString("set.sync.mode", "auto");
            listPreference.setValue(object);
            listPreference.setSummary(listPreference.getEntry());
            listPreference.setOnPreferenceChangeListener(preferenceHost);
            RTMSettingsSync.initSchedule(preferenceHost, sharedPreferences, object);
            listPreference = (ListPreference) preferenceHost.findPreference("set.sync.completed");
            if (listPreference != null) {
                // The completed-tasks value defaults to "1m" when nothing is stored.
                listPreference.setValue(sharedPreferences.getString("set.sync.completed", "1m"));
                listPreference.setSummary(listPreference.getEntry());
                listPreference.setOnPreferenceChangeListener(preferenceHost);
                PreferenceScreen preferenceScreen = (PreferenceScreen) preferenceHost.findPreference("sync_advanced_screen");
                if (preferenceScreen != null) {
                    // A null intent leaves the sub-screen's existing intent in place but does not
                    // finish the screen.
                    if (intent != null) {
                        preferenceScreen.setIntent(intent);
                    }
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

    public static boolean handlePreferenceChange(PreferenceHost preferenceHost, Preference preference, Object object) {
        String string = preference.getKey();
        RTMApplication rTMApplication = RTMApplication.getInstance();
        // The summary is updated for every key, including ones neither branch below handles.
        RTMPreferenceActivity.updateSummary(preference, object);
        if (string.equals("set.sync.mode")) {
            // Choosing the mode already stored (default "auto") returns early, without
            // rescheduling or touching push registration.
            if (object.equals(rTMApplication.getPreference((Object) "auto", string))) {
                return true;
            }
            // Every mode except "manual" enables the schedule list.
            boolean bl = !((String) object).equals("manual");
            preferenceHost.findPreference("set.sync.schedule").setEnabled(bl);
            rTMApplication.putPreference(object, string);
            // reschedule takes no arguments and runs after the new mode has been stored.
            RTMSyncReceiver.reschedule();
            // Any non-manual mode updates push registration; "manual" registers the Firebase token
            // instead.
            if (object != null && !object.equals("manual")) {
                rTMApplication.updatePushRegistration(true);
            } else {
                rTMApplication.registerFirebaseToken();
            }
        } else if (string.equals("set.sync.schedule")) {
            // Re-selecting the stored schedule (default AppUtils.pushType) does
            // nothing further.
            if (object.equals(rTMApplication.getPreference((Object) AppUtils.pushType, string))) {
                return true;
            }
            rTMApplication.putPreference(object, string);
            RTMSyncReceiver.reschedule();
            // Only "push" updates push registration; every minute interval, for example "60",
            // registers the Firebase token.
            if (object != null && object.equals("push")) {
                rTMApplication.updatePushRegistration(true);
            } else {
                rTMApplication.registerFirebaseToken();
            }
        }
        return true;
    }

    /**
     * Builds the schedule list, with "push" first only when AppUtils.hasSyncFeature. Each other
     * value is the minute count its label is formatted from. Example: "60" is labelled
     * FORMAT_REPEAT_EVERY_X applied to formatMinutes(60).
     */
    private static void initSchedule(PreferenceHost preferenceHost, SharedPreferences sharedPreferences, String string) {
        RTMApplication rTMApplication = RTMApplication.getInstance();
        Resources resources = rTMApplication.getResources();
        ListPreference listPreference = (ListPreference) preferenceHost.findPreference("set.sync.schedule");
        if (listPreference == null) {
            preferenceHost.finish();
            return;
        }
        String string2 = sharedPreferences.getString("set.sync.schedule", AppUtils.pushType);
        // The format's first character is upper-cased, so a string starting "every" becomes
        // "Every"; substring(0, 1) requires the resource to be non-empty.
        String string3 = resources.getString(R.string.FORMAT_REPEAT_EVERY_X);
        String string4 = string3.substring(0, 1).toUpperCase() + string3.substring(1);
        if (AppUtils.hasSyncFeature) {
            // Entries and values line up by index: index 0 is "push", followed by the minute
            // counts from 5 to 1440.
            CharSequence[] arrcharSequence = new CharSequence[]{resources.getString(R.string.SETTINGS_SYNC_PUSH), String.format(string4, rTMApplication.formatInterval(5)), String.format(string4, rTMApplication.formatInterval(10)), String.format(string4, rTMApplication.formatInterval(15)), String.format(string4, rTMApplication.formatInterval(30)), String.format(string4, rTMApplication.formatInterval(60)), String.format(string4, rTMApplication.formatInterval(120)), String.format(string4, rTMApplication.formatInterval(240)), String.format(string4, rTMApplication.formatInterval(1440))};
            CharSequence[] arrcharSequence2 = new CharSequence[]{"push", "5", "10", "15", "30", "60", "120", "240", "1440"};
            listPreference.setEntries(arrcharSequence);
            listPreference.setEntryValues(arrcharSequence2);
        } else {
            CharSequence[] arrcharSequence = new CharSequence[]{String.format(string4, rTMApplication.formatInterval(5)), String.format(string4, rTMApplication.formatInterval(10)), String.format(string4, rTMApplication.formatInterval(15)), String.format(string4, rTMApplication.formatInterval(30)), String.format(string4, rTMApplication.formatInterval(60)), String.format(string4, rTMApplication.formatInterval(120)), String.format(string4, rTMApplication.formatInterval(240)), String.format(string4, rTMApplication.formatInterval(1440))};
            CharSequence[] arrcharSequence2 = new CharSequence[]{"5", "10", "15", "30", "60", "120", "240", "1440"};
            listPreference.setEntries(arrcharSequence);
            listPreference.setEntryValues(arrcharSequence2);
        }
        listPreference.setValue(string2);
        listPreference.setSummary(listPreference.getEntry());
        listPreference.setOnPreferenceChangeListener(preferenceHost);
        // A null mode leaves the enabled state as the XML set it; otherwise only "manual" disables
        // the list.
        if (string != null) {
            listPreference.setEnabled(!string.equals("manual"));
        }
    }

    @Override
    protected final int getPreferencesResId() {
        return R.xml.settings_sync;
    }

    @Override
    protected final void applyPreferences() {
        // This intent becomes the advanced sub-screen's target in initPreferences.
        Intent intent = new Intent(this, RTMSettingsSyncAdvanced.class);
        RTMSettingsSync.initPreferences(this, this.getSharedPreferences("RTMPREFS", Context.MODE_PRIVATE), intent);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        this.showProLearnMore();
    }

    @Override
    public Dialog onCreateDialog(int n) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.SETTINGS_PRO_REQUIRED_TITLE);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        // Uses the sync-specific pro message, unlike the other settings screens'
        // WIDGET_PRO_NEEDED.
        builder.setMessage(R.string.SETTINGS_PRO_REQUIRED_SYNC);
        builder.setNeutralButton(R.string.GENERAL_CANCEL, null);
        builder.setPositiveButton(R.string.SETTINGS_NEED_PRO_LEARN_MORE, this);
        return builder.create();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object object) {
        return RTMSettingsSync.handlePreferenceChange(this, preference, object);
    }
}
