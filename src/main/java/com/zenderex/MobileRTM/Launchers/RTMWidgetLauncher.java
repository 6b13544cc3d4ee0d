package com.zenderex.MobileRTM.Launchers;

import com.zenderex.MobileRTM.Activities.RTMLauncher;

/**
 * Started by the widgets' RTMWidgetLaunch intents; routes them with RTMLauncher's rules and extras.
 */
public class RTMWidgetLauncher extends RTMLauncher
{
}
