/*
 * Binds the task settings screen to values stored in the private "RTMPREFS" preferences and sends
 * edits back to them. setupPreferences looks up each preference by key in a fixed order, stops and
 * calls host.finish() at the first one it can't find, and finally fills the default-list choice
 * through populateTaskListPref. The helpers take a PreferenceHost, so any host can reuse them,
 * while this activity passes itself along with intents for the fields and date-detection screens.
 * handlePreferenceChange is the single change path: it records side effects for some keys, then
 * saves the value.
 */
package com.zenderex.MobileRTM.Settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.zenderex.MobileRTM.AppWidget.RTMAppWidgetListProvider;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import app.model.TaskList;

import java.util.ArrayList;

public class RTMSettingsTasks extends RTMPreferenceActivity {

    /**
     * Fills the default-list ListPreference from getSortedLists and keeps the stored choice in
     * line with what is offered; the preference is disabled first and re-enabled only once at
     * least one list qualifies, so with no lists, or none passing the filters, it stays disabled
     * with no entries set.
     */
    private static void populateTaskListPref(PreferenceHost host, SharedPreferences prefs) {

        final RTMApplication rtmApp = RTMApplication.getInstance();

        ListPreference taskList = (ListPreference) host.findPreference("set.tasks.list");
        if (taskList == null) {
            host.finish();
            return;
        }

        taskList.setOnPreferenceChangeListener(host);

        ArrayList<TaskList> allTaskListInfos = rtmApp.getSortedLists();

        taskList.setEnabled(false);
        if (!allTaskListInfos.isEmpty()) {

            // When nothing is stored, the default is the first sorted list's id, even if that list
            // is skipped below; the value goes through resolveAlias before it is compared with
            // list ids.
            String currentValue = rtmApp.resolveAlias(prefs.getString("set.tasks.list", allTaskListInfos.get(0).getId()));
            boolean currentFound = false;

            ArrayList<String> nameList = new ArrayList<String>();
            ArrayList<String> valueList = new ArrayList<String>();

            for (TaskList tli : allTaskListInfos) {

                // Lists with position 1 or with a non-null filter are never offered as choices.
                if (tli.position == 1)
                    continue;

                if (tli.filter != null)
                    continue;
                nameList.add(tli.getName());
                String tliValue = tli.getId();
                valueList.add(tliValue);
                // For example, if the resolved id equals the id of the third kept list,
                // currentFound becomes true and that entry is selected below.
                if (currentValue.equals(tliValue))
                    currentFound = true;
            }

            int num = nameList.size();
            if (num == 0)
                return;

            taskList.setEnabled(true);

            String[] names = new String[num];
            String[] values = new String[num];

            nameList.toArray(names);
            valueList.toArray(values);

            taskList.setEntries(names);
            taskList.setEntryValues(values);

            if (currentFound)
                taskList.setValue(currentValue);
            else {
                // the stored list is no longer offered, fall back to the first one
                taskList.setValueIndex(0);
                // commit writes synchronously, so the stored value matches the shown fallback
                // right away.
                prefs.edit().putString("set.tasks.list", values[0]).commit();
            }

            // Must follow setValue or setValueIndex, because getEntry returns the label of the
            // currently selected value.
            taskList.setSummary(taskList.getEntry());
        }
    }

    /**
     * Each lookup must succeed before the next runs; a null intent leaves that screen's existing
     * intent in place.
     */
    public static void setupPreferences(PreferenceHost host, SharedPreferences prefs,
                                        Intent fieldsIntent, Intent dateIntent) {

        CheckBoxPreference cb;
        ListPreference lp;
        PreferenceScreen pscr;

        cb = (CheckBoxPreference) host.findPreference("set.tasks.deleting");
        if (cb == null) {
            host.finish();
            return;
        }
        // The deleting checkbox defaults to checked when nothing is stored, and it gets no change
        // listener here.
        cb.setChecked(prefs.getBoolean("set.tasks.deleting", true));

        lp = (ListPreference) host.findPreference("set.tasks.duedate");
        if (lp == null) {
            host.finish();
            return;
        }

        // Value is set before the summary so getEntry reflects the stored choice; the default is
        // "today".
        lp.setValue(prefs.getString("set.tasks.duedate", "today"));
        lp.setSummary(lp.getEntry());
        lp.setOnPreferenceChangeListener(host);

        lp = (ListPreference) host.findPreference("set.tasks.sortorder");
        if (lp == null) {
            host.finish();
            return;
        }

        // Sort order defaults to "0" when unset, with the summary and listener wired the same way
        // as due date.
        lp.setValue(prefs.getString("set.tasks.sortorder", "0"));
        lp.setSummary(lp.getEntry());
        lp.setOnPreferenceChangeListener(host);

        pscr = (PreferenceScreen) host.findPreference("fields_screen");
        if (pscr == null) {
            host.finish();
            return;
        }
        if (fieldsIntent != null) pscr.setIntent(fieldsIntent);

        pscr = (PreferenceScreen) host.findPreference("date_detection_screen");
        if (pscr == null) {
            host.finish();
            return;
        }
        if (dateIntent != null) pscr.setIntent(dateIntent);

        populateTaskListPref(host, prefs);
    }

    /**
     * Returning true for every key lets the preference always accept the new value.
     */
    public static boolean handlePreferenceChange(Preference preference, Object newValue) {
        String k = preference.getKey();
        if (k.equals("set.tasks.sortorder")) {
            // A sort order change is logged and every list widget is refreshed.
            RTMApplication.logEvent(null, "AppDefaultSortOrderChanged");
            RTMAppWidgetListProvider.updateAllWidgets(RTMApplication.getInstance(), null);
        }

        if (k.equals("set.tasks.sortorder") || k.equals("set.tasks.list") || k.equals("set.tasks.duedate")) {
            // These three keys set sExtraSettingsChangedSinceSync to true.
            RTMApplication.getInstance().putPreference(Boolean.TRUE, "sExtraSettingsChangedSinceSync");
        }

        // Runs for every key, including keys not named above.
        RTMPreferenceActivity.savePreferenceValue(preference, newValue);

        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return handlePreferenceChange(preference, newValue);
    }

    @Override
    protected final int getPreferencesResId() {
        return R.xml.settings_tasks;
    }

    @Override
    protected final void applyPreferences() {

        // Reads the same private "RTMPREFS" file that the fragment hosts use.
        SharedPreferences prefs = getSharedPreferences("RTMPREFS", MODE_PRIVATE);

        getResources();

        setupPreferences(this, prefs,
                new Intent(this, RTMSettingsFields.class),
                new Intent(this, RTMSettingsDateDetection.class)
        );
    }

}
