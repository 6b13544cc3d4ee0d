/*
 * Adds no members of its own; all behavior comes from RTMAppWidgetListProvider.
 */
package com.zenderex.MobileRTM.AppWidget;

public class RTMWidget2by2 extends RTMAppWidgetListProvider {
}
