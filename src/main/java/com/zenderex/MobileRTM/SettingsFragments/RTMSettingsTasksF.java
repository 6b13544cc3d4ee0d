package com.zenderex.MobileRTM.SettingsFragments;

import com.zenderex.MobileRTM.Settings.RTMSettingsFields;

import java.util.HashMap;

/**
 * The default task fields as sync sends them: each flag bit of "set.tasks.default_fields" maps to
 * its field id.
 */
public final class RTMSettingsTasksF {

  public static final HashMap<Integer, Integer> DEFAULT_FIELDS = RTMSettingsFields.flagIndexMap;

  public static final HashMap<Integer, Integer> defaultFieldIds = DEFAULT_FIELDS;
}
