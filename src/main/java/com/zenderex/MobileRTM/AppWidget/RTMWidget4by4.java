/*
 * Adds nothing to RTMAppWidgetListProvider; every behavior is inherited.
 */
package com.zenderex.MobileRTM.AppWidget;

public class RTMWidget4by4 extends RTMAppWidgetListProvider {

}
