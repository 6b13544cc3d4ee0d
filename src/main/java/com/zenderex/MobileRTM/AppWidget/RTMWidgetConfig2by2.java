package com.zenderex.MobileRTM.AppWidget;

public class RTMWidgetConfig2by2
  extends RTMAppWidgetConfig
{
  @Override
  protected final int getWidgetType()
  {
    // Type code read by RTMAppWidgetConfig; each size subclass returns its own value.
    return 1;
  }
}
