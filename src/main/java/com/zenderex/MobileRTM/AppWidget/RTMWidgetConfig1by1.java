/*
 * Makes WidgetConfigForm the init class for RTMAppWidgetConfig and selects query mode 3.
 */
package com.zenderex.MobileRTM.AppWidget;

import app.ui.WidgetConfigForm;

public class RTMWidgetConfig1by1 extends RTMAppWidgetConfig {

    @Override
    public final Class getInitClass() {
        return WidgetConfigForm.class;
    }

    @Override
    public final int getQueryMode() {
        return 3;
    }

}
