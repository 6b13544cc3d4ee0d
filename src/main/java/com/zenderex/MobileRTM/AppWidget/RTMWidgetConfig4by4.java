/*
 * Widget configuration screen that differs from its base only by reporting query mode 5.
 */
package com.zenderex.MobileRTM.AppWidget;

public class RTMWidgetConfig4by4
  extends RTMAppWidgetConfig
{
  @Override
  public final int getQueryMode()
  {
    return 5;
  }
}
