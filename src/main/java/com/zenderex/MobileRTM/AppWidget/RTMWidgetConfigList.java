/*
 * Returns WidgetConfigActivity as the init class for the RTMAppWidgetConfig base.
 */
package com.zenderex.MobileRTM.AppWidget;

import app.ui.WidgetConfigActivity;

public class RTMWidgetConfigList extends RTMAppWidgetConfig {
    @Override
    public Class getInitClass() {
        return WidgetConfigActivity.class;
    }
}
