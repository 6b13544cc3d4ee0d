/*
 * Receives push broadcasts and hands each intent to C2DMBaseReceiver.handleIntent, then answers
 * ordered broadcasts with result code -1, Android's RESULT_OK.
 */
package com.zenderex.MobileRTM.C2DM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2DMBroadcastReceiver extends BroadcastReceiver
{
  @Override
  public final void onReceive(Context context, Intent intent)
  {
    C2DMBaseReceiver.handleIntent(context, intent);
    try
    {
      if (isOrderedBroadcast()) {
        setResultCode(-1);
      }
      return;
    }
    catch (Exception e) {}
  }
}
