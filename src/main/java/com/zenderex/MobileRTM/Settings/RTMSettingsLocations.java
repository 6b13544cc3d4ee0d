/*
 * Drives the location-alert settings screen. initPreferences copies stored values from the shared
 * preferences into the alert-type list, the sound picker, the vibrate box and the nearby-radius
 * list. The last three are enabled only when the alert type is "show", and a missing preference
 * ends the screen with finish. handlePreferenceChange blocks alert-type changes for non-pro users,
 * writes new values through RTMApplication.putPreference, and adds or removes geofences through
 * GeofenceManager to match. The activity wires these static helpers to its preference resource and
 * pro-required dialog. They take a PreferenceHost rather than this class, so any host can run
 * them.
 */
package com.zenderex.MobileRTM.Settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.sync.GeofenceManager;

public class RTMSettingsLocations extends RTMPreferenceActivity {
    /**
     * Shows the effective alert type rather than the raw stored one; the stored value is read but
     * never rewritten here.
     */
    public static void initPreferences(PreferenceHost preferenceHost, SharedPreferences sharedPreferences) {
        ListPreference listPreference = (ListPreference) preferenceHost.findPreference("set.locations.alerttype");
        String string = sharedPreferences.getString("set.locations.alerttype", "off");
        // Example: stored "show" with no location permission displays "off" and leaves sound,
        // vibrate and radius disabled; a pro user with permission sees the stored value,
        // defaulting to "off".
        if (!RTMApplication.isPro || !RTMApplication.getInstance().hasLocationPermission()) {
            string = "off";
        }
        // Each found preference leads to the next lookup, and the first missing key calls finish,
        // so a resource lacking any of the four keys closes the screen instead of leaving it half
        // set up.
        if (listPreference != null) {
            listPreference.setValue(string);
            listPreference.setSummary(listPreference.getEntry());
            listPreference.setOnPreferenceChangeListener(preferenceHost);
            boolean equals = string.equals("show");
            RTMAlertSoundPreference rTMAlertSoundPreference = (RTMAlertSoundPreference) preferenceHost.findPreference("set.locations.alertsound");
            if (rTMAlertSoundPreference != null) {
                rTMAlertSoundPreference.initEntries();
                rTMAlertSoundPreference.initValues();
                rTMAlertSoundPreference.setSelectedSound(sharedPreferences.getString("set.locations.alertsound", "default"));
                rTMAlertSoundPreference.setSummary(rTMAlertSoundPreference.getSelectedSoundTitle());
                rTMAlertSoundPreference.setOnPreferenceChangeListener(preferenceHost);
                rTMAlertSoundPreference.setEnabled(equals);
                CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preferenceHost.findPreference("set.locations.alertvibrate");
                if (checkBoxPreference != null) {
                    checkBoxPreference.setChecked(sharedPreferences.getBoolean("set.locations.alertvibrate", true));
                    checkBoxPreference.setEnabled(equals);
                    // The radius list is set up last and receives the same enabled flag as sound
                    // and vibrate.
                    RTMSettingsLocations.initNearbyRadius(preferenceHost, sharedPreferences, equals);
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
     * Returns false only when a non-pro user touches the alert type, which rejects the new value
     * and shows the pro dialog; every other path returns true.
     */
    public static boolean handlePreferenceChange(PreferenceHost preferenceHost, Preference preference, Object object) {
        String string = preference.getKey();
        RTMApplication rTMApplication = RTMApplication.getInstance();
        boolean hasPermission = false;
        if (!RTMApplication.isPro && string.equals("set.locations.alerttype")) {
            preferenceHost.showDialog(RTMPreferenceActivity.DIALOG_PRO_REQUIRED);
            return false;
        }
        // The summary is updated before the early returns below, so it reflects the chosen value
        // even when nothing else changes.
        RTMPreferenceActivity.updateSummary(preference, object);
        if (string.equals("set.locations.alerttype")) {
            // Choosing the alert type already stored (default "off") stops here, so geofences are
            // not re-added or removed again.
            if (object.equals(rTMApplication.getPreference((Object) "off", string))) {
                return true;
            }
            boolean equals = ((String) object).equals("show");
            if (equals) {
                // hasPermission is set only when permission is already held; otherwise a request
                // is started with code 1 and geofences are not added on this pass, although "show"
                // is still stored below.
                if (RTMApplication.getInstance().hasLocationPermission()) {
                    hasPermission = true;
                } else {
                    RTMApplication.getInstance();
                    RTMApplication.requestLocationPermissions(1, null);
                }
            }
            // Each dependent preference is looked up separately and skipped if absent, unlike
            // initPreferences, which finishes the screen.
            Preference preference2 = preferenceHost.findPreference("set.locations.alertvibrate");
            if (preference2 != null) {
                preference2.setEnabled(equals);
            }
            if ((preference2 = preferenceHost.findPreference("set.locations.alertsound")) != null) {
                preference2.setEnabled(equals);
            }
            if ((preference2 = preferenceHost.findPreference("set.locations.nearbyradius")) != null) {
                preference2.setEnabled(equals);
            }
            // The new alert type is stored before the geofence calls.
            rTMApplication.putPreference(object, string);
            if (equals) {
                // Alerts only start once location permission is available
                if (hasPermission) {
                    GeofenceManager.addGeofencesWithListener(RTMApplication.getInstance().getLocations(), null);
                }
            } else {
                // Any value other than "show" removes geofences through GeofenceManager.
                GeofenceManager.removeGeofences();
            }
        } else if (string.equals("set.locations.nearbyradius") && RTMApplication.isPro && !object.equals(rTMApplication.getPreference((Object) "1", string)) && !rTMApplication.getPreference((Object) "off", "set.locations.alerttype").equals("off")) {
            // Reached only for a pro user whose new radius differs from the stored one (default
            // "1") while the alert type is anything but "off"; otherwise the radius change is
            // neither stored here nor applied to geofences.
            rTMApplication.putPreference(object, string);
            if (RTMApplication.getInstance().hasLocationPermission()) {
                GeofenceManager.addGeofencesWithListener(RTMApplication.getInstance().getLocations(), null);
            }
        }
        return true;
    }

    /**
     * Labels depend on isNonUsLocale, but both branches use the same eleven entry values, matched
     * by position. Example: value "0.25" is labelled from "1/4" with FORMAT_DISTANCE_MILES in the
     * first branch and from "250" with FORMAT_DISTANCE_METRES in the second.
     */
    private static void initNearbyRadius(PreferenceHost preferenceHost, SharedPreferences sharedPreferences, boolean bl) {
        ListPreference listPreference = (ListPreference) preferenceHost.findPreference("set.locations.nearbyradius");
        if (listPreference == null) {
            preferenceHost.finish();
            return;
        }
        Resources resources = RTMApplication.getInstance().getResources();
        if (!RTMApplication.isNonUsLocale) {
            CharSequence[] arrcharSequence = new CharSequence[]{String.format(resources.getString(R.string.FORMAT_DISTANCE_FEET), "100"), String.format(resources.getString(R.string.FORMAT_DISTANCE_FEET), "250"), String.format(resources.getString(R.string.FORMAT_DISTANCE_FEET), "500"), String.format(resources.getString(R.string.FORMAT_DISTANCE_MILES), "1/4"), String.format(resources.getString(R.string.FORMAT_DISTANCE_MILES), "1/2"), String.format(resources.getString(R.string.FORMAT_DISTANCE_MILES), "1"), String.format(resources.getString(R.string.FORMAT_DISTANCE_MILES), "2"), String.format(resources.getString(R.string.FORMAT_DISTANCE_MILES), "5"), String.format(resources.getString(R.string.FORMAT_DISTANCE_MILES), "10"), String.format(resources.getString(R.string.FORMAT_DISTANCE_MILES), "25"), String.format(resources.getString(R.string.FORMAT_DISTANCE_MILES), "50")};
            CharSequence[] arrcharSequence2 = new CharSequence[]{"0.025", "0.05", "0.10", "0.25", "0.5", "1", "2", "5", "10", "25", "50"};
            listPreference.setEntries(arrcharSequence);
            listPreference.setEntryValues(arrcharSequence2);
        } else {
            CharSequence[] arrcharSequence = new CharSequence[]{String.format(resources.getString(R.string.FORMAT_DISTANCE_METRES), "25"), String.format(resources.getString(R.string.FORMAT_DISTANCE_METRES), "50"), String.format(resources.getString(R.string.FORMAT_DISTANCE_METRES), "100"), String.format(resources.getString(R.string.FORMAT_DISTANCE_METRES), "250"), String.format(resources.getString(R.string.FORMAT_DISTANCE_METRES), "500"), String.format(resources.getString(R.string.FORMAT_DISTANCE_KILOMETRES), "1"), String.format(resources.getString(R.string.FORMAT_DISTANCE_KILOMETRES), "2"), String.format(resources.getString(R.string.FORMAT_DISTANCE_KILOMETRES), "5"), String.format(resources.getString(R.string.FORMAT_DISTANCE_KILOMETRES), "10"), String.format(resources.getString(R.string.FORMAT_DISTANCE_KILOMETRES), "25"), String.format(resources.getString(R.string.FORMAT_DISTANCE_KILOMETRES), "50")};
            CharSequence[] arrcharSequence2 = new CharSequence[]{"0.025", "0.05", "0.10", "0.25", "0.5", "1", "2", "5", "10", "25", "50"};
            listPreference.setEntries(arrcharSequence);
            listPreference.setEntryValues(arrcharSequence2);
        }
        // The default "1" is at index 5, labelled from "1" in miles or kilometres, and the
        // matching label becomes the summary.
        listPreference.setValue(sharedPreferences.getString("set.locations.nearbyradius", "1"));
        listPreference.setSummary(listPreference.getEntry());
        listPreference.setOnPreferenceChangeListener(preferenceHost);
        // bl comes from initPreferences and is true only when the displayed alert type is "show".
        listPreference.setEnabled(bl);
    }

    @Override
    protected final int getPreferencesResId() {
        return R.xml.settings_locations;
    }

    @Override
    protected final void applyPreferences() {
        // Mode 0 is Context.MODE_PRIVATE, the same "RTMPREFS" file the other settings screens
        // read.
        RTMSettingsLocations.initPreferences(this, this.getSharedPreferences("RTMPREFS", 0));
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
        builder.setMessage(R.string.WIDGET_PRO_NEEDED);
        builder.setNeutralButton(R.string.GENERAL_CANCEL, null);
        builder.setPositiveButton(R.string.SETTINGS_NEED_PRO_LEARN_MORE, this);
        return builder.create();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object object) {
        return RTMSettingsLocations.handlePreferenceChange(this, preference, object);
    }
}
