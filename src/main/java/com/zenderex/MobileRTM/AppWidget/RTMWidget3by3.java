/*
 * Adds no members of its own; all behavior comes from RTMAppWidgetListProvider.
 */
package com.zenderex.MobileRTM.AppWidget;

public class RTMWidget3by3 extends RTMAppWidgetListProvider {
}
