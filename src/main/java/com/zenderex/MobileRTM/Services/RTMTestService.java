/*
 * Does no work: binding returns a plain Binder, and each start logs its flags, start id and
 * intent, then stops the service.
 */
package com.zenderex.MobileRTM.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import android.os.Binder;

import app.qualedex.AppUtils;

import java.lang.ref.WeakReference;

public class RTMTestService extends Service
{
    public final Binder binder;
    
    public RTMTestService() {
        super();
        this.binder = new Binder();
    }
    
    @Override
    public final IBinder onBind(final Intent intent) {
        new WeakReference<>(this);
        return this.binder;
    }
    
    @Override
    public final void onCreate() {
    }
    
    @Override
    public final int onStartCommand(final Intent intent, final int i, final int j) {
        // The log line is the only trace of a start, because the service stops itself right after
        // it.
        AppUtils.logVerboseMessage("RTMTestService", String.format("onStartCommand flags %d, startId %d, intent %s", i, j, intent));
        this.stopSelf();
        this.stopForeground(true);
        return 3;
    }
}
