/*
 * Extends the list widget configuration, swapping in ListWidgetSetup as init class and query mode
 * 6.
 */
package com.zenderex.MobileRTM.AppWidget;

import app.ui.ListWidgetSetup;

public class RTMWidgetConfigListCompact extends RTMWidgetConfigList{
    @Override
    public final Class getInitClass() {
        return ListWidgetSetup.class;
    }

    @Override
    public final int getQueryMode() {
        return 6;
    }
}
