/*
 * Widget configuration screen that differs from its base only by reporting query mode 2.
 */
package com.zenderex.MobileRTM.AppWidget;

public class RTMWidgetConfig3by3
  extends RTMAppWidgetConfig
{
  @Override
  public final int getQueryMode()
  {
    return 2;
  }
}
