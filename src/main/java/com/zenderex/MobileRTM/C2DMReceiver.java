/*
 * Ties push messaging into the app: register and unregister call C2DMRegistrar only when
 * C2DMFlags.enabled is set. The receiver hooks clear the shared static RTMApplication.authToken on
 * registration and unregistration, and registration also starts an AppAction with code 4. Incoming
 * messages save their anchor extra as a preference.
 */
package com.zenderex.MobileRTM;

import android.content.Context;
import android.content.Intent;

import com.zenderex.MobileRTM.C2DM.C2DMBaseReceiver;
import com.zenderex.MobileRTM.C2DM.C2DMRegistrar;

import app.qualedex.AppAction;

import java.util.concurrent.Executors;

public class C2DMReceiver extends C2DMBaseReceiver
{
  public C2DMReceiver()
  {
    // The sender ID given to the base must match the one passed in register().
    super("YOUR_SENDER_ID");
  }
  
  public static void register()
  {
    if (!C2DMFlags.enabled) {
      return;
    }
    C2DMRegistrar.register(RTMApplication.getInstance(), "YOUR_SENDER_ID");
  }
  
  public static void unregister()
  {
    if (!C2DMFlags.enabled) {
      return;
    }
    C2DMRegistrar.unregister(RTMApplication.getInstance());
  }
  
  @Override
  public final void onRegistered(Context context)
  {
    C2DMRegistrar.handleRegistration(context);
    RTMApplication application = RTMApplication.getInstance();
    RTMApplication.authToken = null;
    // Runs on a new thread so this callback returns without waiting; authToken is cleared first.
    // A sync tells the server about the push state.
    Executors.defaultThreadFactory().newThread(new AppAction(application, 4)).start();
  }
  
  @Override
  public final void onMessage(Intent intent)
  {
    // Messages without extras are ignored; anchor is null if that extra is absent.
    if (intent.getExtras() != null)
    {
      intent.getStringExtra("ts");
      String anchor = intent.getStringExtra("anchor");
      intent.getStringExtra("push_sync");
      RTMApplication.getInstance().putPreference(anchor, "c2dm.anchor");
    }
  }
  
  @Override
  public final void onError(String error)
  {
    if (!"SERVICE_NOT_AVAILABLE".equals(error)) {
      RTMApplication.getInstance();
    }
  }
  
  @Override
  public final void onUnregistered(String value)
  {
    RTMApplication.authToken = null;
  }
}
