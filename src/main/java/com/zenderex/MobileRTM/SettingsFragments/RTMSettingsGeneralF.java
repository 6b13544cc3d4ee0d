package com.zenderex.MobileRTM.SettingsFragments;

import com.zenderex.MobileRTM.Settings.RTMSettingsGeneral;

/**
 * Launch-view helpers in the form the launcher, the main screen and sync call them. Launch types
 * 2-7 are built-in views, 10-14 a list, smart list, contact, tag or location stored in
 * "set.launch.list"; RTMSettingsGeneral does the work.
 */
public final class RTMSettingsGeneralF {

  public static boolean isSmartListOption(String launchType) {
    return RTMSettingsGeneral.isBuiltInView(launchType);
  }

  public static boolean isListOption(String launchType) {
    return RTMSettingsGeneral.isListViewType(launchType);
  }

  public static boolean isItemLaunchType(String launchType) {
    return RTMSettingsGeneral.isListViewType(launchType);
  }

  public static boolean usesListId(String launchType) {
    return RTMSettingsGeneral.isListViewType(launchType);
  }

  // The stored "set.launch.type_v2" value of a launch type.
  public static String launchTypeValue(int launchType) {
    return String.valueOf(launchType);
  }

  // view is a name such as "today" or "list", list the item id for list types.
  public static void setStartView(String view, String list) {
    RTMSettingsGeneral.saveLaunchView(view, list);
  }
}
