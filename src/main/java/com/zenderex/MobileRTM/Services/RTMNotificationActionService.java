/*
 * Forwards notification-action starts to a ServiceHandler on the service's own HandlerThread,
 * which is created in onCreate and quit in onDestroy. Each start posts the intent's extras with
 * the start id, and a null intent goes to the receiver's handleNullIntent.
 */
package com.zenderex.MobileRTM.Services;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import app.alerts.ServiceHandler;

import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Receivers.RTMNotificationActionReceiver;

public class
RTMNotificationActionService extends Service
{
    static final public int defaultFlags = 0;

    public volatile Looper looper;
    public volatile ServiceHandler handler;
    public RTMApplication application = null;

    @Override
    public final void onCreate()
    {
        application = RTMApplication.instance;
        HandlerThread thread = new HandlerThread("RTMNotificationActionService", 1);
        thread.start();
        looper = thread.getLooper();
        handler = new ServiceHandler(this, looper, 1);
    }

    @Override
    public final void onDestroy()
    {
        looper.quit();
    }

    @Override
    public final IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent == null) {
            if (!RTMNotificationActionReceiver.handleNullIntent(this,startId)) {
                stopSelfResult(startId);
            }
        } else {
            Message msg = handler.obtainMessage();
            msg.arg1 = startId;
            msg.obj = intent.getExtras();

            // what is 12 when the intent has an action string, and otherwise stays 0. Missing
            // extras are not replaced by an empty Bundle, so obj can be null.
            if (intent.getStringExtra("action") != null)
                msg.what = 12;

            handler.sendMessage(msg);
        }

        return START_REDELIVER_INTENT;
    }
}
