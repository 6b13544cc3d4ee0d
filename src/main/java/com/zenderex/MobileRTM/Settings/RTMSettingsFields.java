/*
 * Shows checkboxes for the task fields that are on by default and stores the choices as bits of
 * one int under "set.tasks.default_fields", with one bit per checkbox key. On create, the stored
 * bits (6 if never set) are copied onto the checkboxes. Each later checkbox click flips that key's
 * bit with XOR, commits the int and marks extra settings as changed since sync. flagIndexMap links
 * the same bits to index numbers, and the static helpers take a PreferenceHost so they can be
 * shared.
 */
package com.zenderex.MobileRTM.Settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;

import app.qualedex.DisplayDimens;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RTMSettingsFields extends PreferenceActivity implements
        PreferenceHost
{
    /**
     * Filled once in the static block; its keys are the same bit values that applyFieldFlags and
     * saveFieldFlag use. The indices have gaps, so no flag maps to 1 or 6.
     */
    public static HashMap<Integer, Integer> flagIndexMap = new HashMap<Integer, Integer>();
    static
    {
        // Maps each field flag to its index.
        flagIndexMap.put(2, 0);
        flagIndexMap.put(256, 2);
        flagIndexMap.put(4, 3);
        flagIndexMap.put(8, 4);
        flagIndexMap.put(16, 5);
        flagIndexMap.put(32, 7);
        flagIndexMap.put(64, 8);
        flagIndexMap.put(128, 9);
        flagIndexMap.put(512, 12);
    }

    public static Integer getIndexForFlag(Integer flag)
    {
        // Returns null for any value that is not one of the mapped flags.
        return flagIndexMap.get(flag);
    }

    public static Set<Integer> getFlagKeys()
    {
        return flagIndexMap.keySet();
    }

    /**
     * Example: defaultFields 6 is 2 | 4, so only set.fields.prio and set.fields.due end up
     * checked.
     */
    public static void applyFieldFlags(PreferenceHost host, int defaultFields)
    {
        setFlagChecked((CheckBoxPreference) host
                .findPreference("set.fields.prio"), defaultFields,
                2);
        setFlagChecked((CheckBoxPreference) host
                .findPreference("set.fields.start"), defaultFields,
                256);
        setFlagChecked((CheckBoxPreference) host
                .findPreference("set.fields.due"), defaultFields,
                4);
        setFlagChecked((CheckBoxPreference) host
                .findPreference("set.fields.repeat"), defaultFields,
                8);
        setFlagChecked((CheckBoxPreference) host
                .findPreference("set.fields.time"), defaultFields,
                16);
        setFlagChecked((CheckBoxPreference) host
                .findPreference("set.fields.tags"), defaultFields,
                32);
        setFlagChecked((CheckBoxPreference) host
                .findPreference("set.fields.loc"), defaultFields,
                64);
        setFlagChecked((CheckBoxPreference) host
                .findPreference("set.fields.url"), defaultFields,
                128);
        setFlagChecked((CheckBoxPreference) host
                .findPreference("set.fields.giveto"), defaultFields,
                512);
    }

    /**
     * A preference missing from the screen is skipped; applyFieldFlags ignores the returned
     * result.
     */
    private static boolean setFlagChecked(CheckBoxPreference f, int flags,
            int flag)
    {
        if (f != null)
        {
            // Tests one bit: with flags 262 and flag 256, 262 & 256 is 256, so the box is checked.
            f.setChecked((flags & flag) == flag);
            return true;
        }
        return false;
    }

    public static boolean saveFieldFlag(SharedPreferences prefs, Preference p)
    {
        int flagVal = -1;

        if (p instanceof CheckBoxPreference)
        {
            CheckBoxPreference f = (CheckBoxPreference) p;

            // Get the key out, and run it through the map.
            String key = f.getKey();

            // Matches the default that onCreate writes, so toggling before anything is stored
            // starts from the same bits.
            int defaultValue = 6;
            int flags = prefs.getInt("set.tasks.default_fields", defaultValue);

            // Get the appropriate value and modify it.
            if (key.equals("set.fields.prio"))
            {
                flagVal = 2;
            }
            else if (key.equals("set.fields.start"))
            {
                flagVal = 256;
            }
            else if (key.equals("set.fields.due"))
            {
                flagVal = 4;
            }
            else if (key.equals("set.fields.repeat"))
            {
                flagVal = 8;
            }
            else if (key.equals("set.fields.time"))
            {
                flagVal = 16;
            }
            else if (key.equals("set.fields.tags"))
            {
                flagVal = 32;
            }
            else if (key.equals("set.fields.loc"))
            {
                flagVal = 64;
            }
            else if (key.equals("set.fields.url"))
            {
                flagVal = 128;
            }
            else if (key.equals("set.fields.giveto"))
            {
                flagVal = 512;
            }

            if (flagVal >= 0)
            {
                // Toggle the flag in the original.
                flags ^= flagVal;

                // Save the flags back.
                prefs.edit().putInt("set.tasks.default_fields", flags)
                        .commit();

                RTMApplication.getInstance().putPreference(Boolean.TRUE, "sExtraSettingsChangedSinceSync");
            }
        }

        // Always false, so the click is reported as not consumed.
        return false;
    }

    public static Integer getFlagForIndex(Integer index)
    {
        // Reverse lookup by linear scan: index 3 yields 4, and an index that no flag maps to, such
        // as 1, yields null.
        for (Map.Entry<Integer, Integer> entry : flagIndexMap.entrySet())
        {
            if (entry.getValue().equals(index))
                return entry.getKey();
        }

        return null;
    }

    // OVERRIDEN METHODS

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Add preferences
        addPreferencesFromResource(R.xml.settings_fields);

        // Pre-determine the appropriate state of the checkboxes.
        SharedPreferences prefs = getSharedPreferences("RTMPREFS", MODE_PRIVATE);
        int defaultValue = 6;
        // -1 marks a value that was never stored; the default is then written back so later reads
        // find it.
        int defaultFields = prefs.getInt("set.tasks.default_fields", -1);
        if (defaultFields == -1)
        {
            defaultFields = defaultValue;
            prefs.edit().putInt("set.tasks.default_fields", defaultFields)
                    .commit();
        }
        applyFieldFlags(this, defaultFields);

        View title = findViewById(android.R.id.title);

        if (title != null)
            title.setPadding(DisplayDimens.scaleIfNotMdpi(7), 0, 0, 0);
    }

    // PREFERENCE CHANGE LISTENER INTERFACE
    @Override
    public boolean onPreferenceChange(Preference preference, Object value)
    {
        // Accepts every change without storing anything; the bits are updated in
        // onPreferenceTreeClick instead.
        return true;
    }

    // PREFERENCE TREE CLICK LISTENER INTERFACE
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference)
    {
        SharedPreferences prefs = getSharedPreferences("RTMPREFS", MODE_PRIVATE);

        // Clicks on anything other than a mapped checkbox leave the stored flags unchanged.
        return saveFieldFlag(prefs, preference);
    }
}
