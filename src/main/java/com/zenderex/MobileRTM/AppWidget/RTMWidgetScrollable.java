/*
 * Widget provider that adds nothing and inherits all behaviour from RTMAppWidgetProvider.
 */
package com.zenderex.MobileRTM.AppWidget;

public class RTMWidgetScrollable extends RTMAppWidgetProvider
{
}
