package com.zenderex.MobileRTM.AppWidget;

/**
 * Inherits all behaviour from RTMAppWidgetListProvider, giving the compact list widget its own
 * provider class.
 */
public class RTMAppWidgetListCompactProvider extends RTMAppWidgetListProvider {}
