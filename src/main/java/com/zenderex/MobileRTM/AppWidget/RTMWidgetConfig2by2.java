/*
 * Widget configuration screen that differs from its base only by reporting query mode 1.
 */
package com.zenderex.MobileRTM.AppWidget;

public class RTMWidgetConfig2by2
  extends RTMAppWidgetConfig
{
  @Override
  public final int getQueryMode()
  {
    return 1;
  }
}
