/*
 * Sets up the general settings: the view the app opens with, a second picker for a specific list,
 * smart list, contact, tag or location when that view needs one, a sounds switch and a text size
 * choice. Launch types are stored as numeric strings: "2" to "7" for built-in views and "10" to
 * "14" for views tied to an item kept under "set.launch.list". initPreferences fills the pickers,
 * and handlePreferenceChange saves edits and rebuilds the second picker when the type changes;
 * both use populateListPreference for that rebuild. getLaunchViewValue and saveLaunchView
 * translate between the stored codes and view names such as "allTasks" or "tag".
 */
package com.zenderex.MobileRTM.Settings;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.datasource.SortedSources;
import app.model.ItemBase;
import app.qualedex.FontManager;

import java.util.ArrayList;

public class RTMSettingsGeneral extends RTMPreferenceActivity {
    /**
     * Holds what initPreferences returned: true if setup ended before the launch pickers were
     * filled or if the specific-item picker was left disabled.
     */
    private boolean launchListSet;

    public RTMSettingsGeneral() {
        launchListSet = true;
    }

    @Override
    protected final int getPreferencesResId() {
        return R.xml.settings_general;
    }

    @Override
    protected final void applyPreferences() {
        SharedPreferences prefs;
        boolean flag;

        prefs = getSharedPreferences("RTMPREFS", MODE_PRIVATE);
        flag = initPreferences(this, prefs, getResources());
        launchListSet = flag;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj) {
        return handlePreferenceChange(this, preference, obj,
                getSharedPreferences("RTMPREFS", MODE_PRIVATE), getResources());
    }

    // misc routines shared across platform handlers

    public static String getLaunchType(SharedPreferences prefs,
            boolean setDefault) {
        // With setDefault, a missing value reads as "3", the all tasks view; without it, a missing
        // value reads as null.
        return prefs.getString("set.launch.type_v2", setDefault ? "3"
                : null);
    }

    /**
     * Rebuilds the specific-item picker for launch type key and returns true when the picker had
     * to be disabled. Item names become the entries and item ids the values, except for tags,
     * where each name serves as both.
     */
    private static boolean populateListPreference(SharedPreferences prefs,
            ListPreference list, String key, Resources res) {
        ArrayList<String> listNames = null;
        ArrayList<String> listValues = null;
        String label = null;

        boolean isTag = false;
        if (isListViewType(key)) {
            if (key.equals("10")) {
                label = res.getString(R.string.GENERAL_LIST);
                listNames = new ArrayList<String>();
                listValues = new ArrayList<String>();
                ArrayList<ItemBase> listItems = SortedSources.getSortedLists();
                for (ItemBase listItem : listItems) {
                    listNames.add(listItem.getName());
                    listValues.add(listItem.getId());
                }

            } else if (key.equals("11")) {
                label = res.getString(R.string.GENERAL_SMART_LIST);
                listNames = new ArrayList<String>();
                listValues = new ArrayList<String>();
                ArrayList<ItemBase> listItems = SortedSources.getSortedSmartLists();
                for (ItemBase listItem : listItems) {
                    listNames.add(listItem.getName());
                    listValues.add(listItem.getId());
                }

            } else if (key.equals("12")) {
                label = res.getString(R.string.TASKS_CONTACT);
                listNames = new ArrayList<String>();
                listValues = new ArrayList<String>();
                ArrayList<ItemBase> listItems = SortedSources.getSortedContacts();
                for (ItemBase listItem : listItems) {
                    listNames.add(listItem.getName());
                    listValues.add(listItem.getId());
                }

            } else if (key.equals("13")) {
                label = res.getString(R.string.GENERAL_TAG);
                // Tags have no separate ids, so only names are collected here and reused as the
                // values below.
                listNames = RTMApplication.getInstance().getSortedKeys();
                isTag = true;

            } else if (key.equals("14")) {
                label = res.getString(R.string.TASKS_LOCATION);
                listNames = new ArrayList<String>();
                listValues = new ArrayList<String>();
                ArrayList<ItemBase> listItems = SortedSources.getSortedLocations();
                for (ItemBase listItem : listItems) {
                    listNames.add(listItem.getName());
                    listValues.add(listItem.getId());
                }
            }
        }

        // The picker is disabled when the type needs no item, such as "3", or when the source has
        // nothing to pick from.
        boolean miss = !isListViewType(key) || listNames == null
                || listNames.size() <= 0;

        list.setEnabled(!miss);

        if (miss) {
            list.setTitle(res
                    .getString(R.string.INTERFACE_SETTINGS_GENERAL_START_VIEW_SPECIFIC_VIEW));
        } else {
            list.setTitle(label);
            list.setDialogTitle(label);

            // Used when nothing is saved, so the first item is preselected.
            String defName = null;
            if (isTag) {
                defName = listNames.get(0);
            } else {
                defName = listValues.get(0);
            }

            String savedName = prefs.getString(
                    "set.launch.list", defName);

            // The saved value goes through this type's resolver first so it can be matched against
            // the ids collected above.
            savedName = resolveListName(key, savedName);

            int curr = -1;

            int count = listNames.size();
            String[] arrayNames = new String[count];
            String[] arrayValues = new String[count];
            listNames.toArray(arrayNames);

            if (isTag) {
                listValues = listNames;
            }

            listValues.toArray(arrayValues);

            // Example: with values {"a","b"} and saved "b", curr becomes 1.
            for (int i = 0; i < count; i++) {
                if (savedName.equals(arrayValues[i])) {
                    curr = i;
                    break;
                }
            }

            if (count == 0) {
                return true;
            }
            
            list.setEntries(arrayNames);
            list.setEntryValues(arrayValues);

            if (curr != -1) {
                list.setValue(savedName);
            } else {
                // If the saved value is no longer present, the picker falls back to the first
                // item, and that choice is stored at once so prefs match the picker.
                list.setValueIndex(0);
                prefs.edit().putString("set.launch.list", arrayValues[0]).commit();
            }

            list.setSummary(list.getEntry());
        }
        return miss;
    }

    /**
     * Fills the launch type, specific-item, sounds and text size preferences and makes the host
     * their listener. Each missing preference finishes the host, but only a missing launch type
     * picker also stops setup. Returns populateListPreference's result, or true when setup stopped
     * early.
     */
    public static boolean initPreferences(PreferenceHost host,
            SharedPreferences prefs, Resources res) {
        boolean launchListSet = true;

        ListPreference launchList = (ListPreference) host
                .findPreference("set.launch.type_v2");

        if (launchList == null) {
            host.finish();
            return launchListSet;
        }

        // The options and the values they map to...
        String[] entries = new String[] {
                res.getString(R.string.GENERAL_INBOX),
                res.getString(R.string.GENERAL_ALL_TASKS),
                res.getString(R.string.GENERAL_TODAY),
                res.getString(R.string.GENERAL_TOMORROW),
                res.getString(R.string.GENERAL_THIS_WEEK),
                res.getString(R.string.GENERAL_GIVEN_TO_OTHERS),
                res.getString(R.string.INTERFACE_SETTINGS_GENERAL_START_VIEW_SPECIFIC_LIST),
                res.getString(R.string.INTERFACE_SETTINGS_GENERAL_START_VIEW_SPECIFIC_SMART_LIST),
                res.getString(R.string.INTERFACE_SETTINGS_GENERAL_START_VIEW_SPECIFIC_CONTACT),
                res.getString(R.string.INTERFACE_SETTINGS_GENERAL_START_VIEW_SPECIFIC_TAG),
                res.getString(R.string.INTERFACE_SETTINGS_GENERAL_START_VIEW_SPECIFIC_LOCATION) };

        // Parallel to entries: entries[i] is the label for values[i], so both arrays must keep the
        // same order and the same length of 11.
        String[] values = new String[] { "2", "3", "4", "5", "6", "7", "10",
                "11", "12", "13",
                "14", };

        launchList.setEntries(entries);
        launchList.setEntryValues(values);

        // Defaults to the all tasks view
        String launchTypeString = getLaunchType(prefs, true);

        // The value is set before getEntry is read, so the summary shows the stored type's label.
        launchList.setValue(launchTypeString);
        launchList.setSummary(launchList.getEntry());
        launchList.setOnPreferenceChangeListener(host);

        launchList = (ListPreference) host
                .findPreference("set.launch.list");
        if (launchList == null)
            host.finish();
        else
            launchList.setOnPreferenceChangeListener(host);

        // Uses the stored launch type so the second picker matches the first.
        launchListSet = populateListPreference(prefs, launchList,
                launchTypeString, res);

        CheckBoxPreference soundPref = (CheckBoxPreference) host
                .findPreference("set.general.sounds");

        if (soundPref != null) {
            soundPref.setChecked(prefs.getBoolean("set.general.sounds", true));
            soundPref.setOnPreferenceChangeListener(host);
        } else
            host.finish();

        ListPreference textPref = (ListPreference) host
                .findPreference("set.text.size");
        if (textPref == null)
            host.finish();
        else {
            String[] textSizeNames = new String[] {
                    res.getString(R.string.FONT_SIZE_SMALL),
                    res.getString(R.string.FONT_SIZE_NORMAL),
                    res.getString(R.string.FONT_SIZE_LARGE),
                    res.getString(R.string.FONT_SIZE_HUGE), };

            String[] textSizeValues = new String[] { "Small", "Normal",
                    "Large", "Huge", };

            textPref.setEntries(textSizeNames);
            textPref.setEntryValues(textSizeValues);

            RTMApplication rtmApp = RTMApplication.getInstance();
            // Read through RTMApplication with "Normal" as the fallback, not from prefs.
            String mypref = (String) rtmApp.getPreference("Normal",
                    "set.text.size");
            textPref.setValue(mypref);
            textPref.setSummary(textPref.getEntry());
            textPref.setOnPreferenceChangeListener(host);
        }

        return launchListSet;
    }

    public static boolean handlePreferenceChange(PreferenceHost host,
            Preference preference, Object value, SharedPreferences prefs,
            Resources res) {

        // Every key is stored first; the branches below only add per-key side effects.
        RTMPreferenceActivity.savePreferenceValue(preference, value);

        String key = preference.getKey();

        if (key.equals("set.launch.type_v2")
                || key.equals("set.launch.list")) {
            // Marks launch choices as changed since sync, as the default fields screen does for
            // its flags.
            RTMApplication.getInstance().putPreference(Boolean.TRUE, "sExtraSettingsChangedSinceSync");
        }

        if (preference.getKey().equals("set.launch.type_v2")) {
            String launchType = (String) value;

            ListPreference launchListPref = (ListPreference) host
                    .findPreference("set.launch.list");

            // Uses the event's new value, because the type picker still holds the old value while
            // this listener runs.
            populateListPreference(prefs, launchListPref, launchType, res);

        } else if (key.equals("set.general.sounds")) {
            // Updates the app-wide flag at once, so sounds follow the switch without reloading
            // settings.
            RTMApplication.soundsEnabled = (Boolean) value;
        } else if (key.equals("set.text.size")) {
            String szStr = (String) value;
            FontManager.setFontSize(szStr, true);
        }
        // Always true, so every change is accepted.
        return true;
    }

    /**
     * Input that cannot be parsed, including null, leaves t at 0 and so counts as neither kind of
     * view; "3" is built in, "13" is not.
     */
    public static boolean isBuiltInView(String launchType) {
        int t = 0;
        try {
            t = Integer.valueOf(launchType);
        } catch (Exception e) {
        }
        return t == 2 || t == 3 || t == 4 || t == 5 || t == 6 || t == 7;
    }

    /**
     * Parses the same way as isBuiltInView; true only for "10" to "14".
     */
    public static boolean isListViewType(String launchType) {
        int t = 0;
        try {
            t = Integer.valueOf(launchType);
        } catch (Exception e) {
        }
        return t == 10 || t == 11 || t == 12 || t == 13 || t == 14;
    }

    /**
     * Converts a saved item reference for matching according to the launch code: aliases for lists
     * and smart lists, contact ids for contacts and locations for locations. Tags and unknown
     * codes pass through unchanged.
     */
    private static String resolveListName(String key, String listPref) {
        RTMApplication app = RTMApplication.getInstance();
        if (key.equals("10")) {
            listPref = app.resolveAlias(listPref);
        } else if (key.equals("11")) {
            listPref = app.resolveAlias(listPref);
        } else if (key.equals("12")) {
            listPref = app.resolveContactId(listPref);
        } else if (key.equals("13")) {
            // leave it, it's a tag not a list
        } else if (key.equals("14")) {
            listPref = app.resolveLocation(listPref);
        }
        return listPref;
    }
    
    /**
     * Encodes the stored launch type as a view name and, for item-based types, adds "-" and the
     * stored item. For example, type "13" with item "home" gives "tag-home", and "3" gives
     * "allTasks". Returns null when no type is stored; an unknown code is returned unchanged.
     */
    public static String getLaunchViewValue() {
        RTMApplication app = RTMApplication.getInstance();
        String launchType = (String) app.getPreference(
                null, "set.launch.type_v2");
        if (launchType == null)
            return null;

        String launchView = launchType;
        if (launchType.equals("2")) {
            launchView = "inbox";
        } else if (launchType.equals("3")) {
            launchView = "allTasks";
        } else if (launchType.equals("4")) {
            launchView = "today";
        } else if (launchType.equals("5")) {
            launchView = "tomorrow";
        } else if (launchType.equals("6")) {
            launchView = "thisWeek";
        } else if (launchType.equals("7")) {
            launchView = "given";
        } else if (launchType.equals("10")) {
            launchView = "list";
        } else if (launchType.equals("11")) {
            launchView = "smartList";
        } else if (launchType.equals("12")) {
            launchView = "contact";
        } else if (launchType.equals("13")) {
            launchView = "tag";
        } else if (launchType.equals("14")) {
            launchView = "location";
        }

        String launchListName = "";
        if (isListViewType(launchType)) {
            launchListName = (String) app.getPreference(
                    null, "set.launch.list");
            // With no item stored, the bare view name such as "list" is returned.
            if (launchListName != null)
                launchListName = "-" + launchListName;
            else
                launchListName = "";
        }
        
        return launchView + launchListName;

    }

    /**
     * Inverse of getLaunchViewValue: stores the code for view and, for item-based views, the
     * resolved item. An unknown view name, or an item-based view with a null list, stores "3"
     * instead, so saveLaunchView("tag", null) selects all tasks.
     */
    public static void saveLaunchView(String view, String list) {
        String launchType = null;
        boolean isList = false;

        if (view.equals("inbox")) {
            launchType = "2";
        } else if (view.equals("allTasks")) {
            launchType = "3";
        } else if (view.equals("today")) {
            launchType = "4";
        } else if (view.equals("tomorrow")) {
            launchType = "5";
        } else if (view.equals("thisWeek")) {
            launchType = "6";
        } else if (view.equals("given")) {
            launchType = "7";
        } else if (view.equals("list")) {
            launchType = "10";
            isList = true;
        } else if (view.equals("smartList")) {
            launchType = "11";
            isList = true;
        } else if (view.equals("contact")) {
            launchType = "12";
            isList = true;
        } else if (view.equals("tag")) {
            launchType = "13";
            isList = true;
        } else if (view.equals("location")) {
            launchType = "14";
            isList = true;
        }

        // a list view type without a list is ignored
        if (isList && list == null) {
            launchType = null;
        }
        
        if (launchType != null) {
            RTMApplication.getInstance().setPreference(launchType,
                    "set.launch.type_v2");

            if (isList) {
                // Resolved with the numeric code, because resolveListName switches on codes, not
                // view names.
                list = resolveListName(launchType, list);
                RTMApplication.getInstance().setPreference(list,
                        "set.launch.list");

            }
        } else {
            // default is all tasks
            RTMApplication.getInstance().setPreference("3",
                    "set.launch.type_v2");
        }
    }
}
