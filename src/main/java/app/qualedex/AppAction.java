/*
 * Runs one of several application tasks chosen by the integer kind, so an instance can be posted
 * as a Runnable and executed later. The kinds start syncs, show UI prompts, start a session or
 * post an auth message, and start or stop location updates. The location kinds share the
 * application's client listener and its backgroundListener timer: kind 6 starts updates and arms a
 * ten-second AppCountdownTimer that later stops them, and kind 7 stops them at once.
 */
package app.qualedex;

import android.os.CountDownTimer;

import app.sync.error.JsonSyncEngine;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Receivers.RTMSyncReceiver;

import java.util.HashMap;

public final class AppAction implements Runnable {

    public final int kind;
    public final RTMApplication application;

    public AppAction(RTMApplication application, int kind) {
        this.  kind      = kind; 
        this.  application  = application;
    }

    @Override

    public final void run() {

        RTMApplication application = this.application;

        switch (kind) {

        // A kind not listed, such as 8, only starts a sync thread, and only when sync parameters
        // are already stored; otherwise it does nothing.
        default: {

            HashMap params = application.syncParams;
            if(params != null) {

                application.startSyncThread(params);
                return;
            }

        } break;
        // Kind 1 marks a full sync as requested and shows the overlay if the column screen exists,
        // then starts an engine that is forced to sync fully.
        case 1: {

            RTMApplication.fullSyncRequested = true;
            RTMColumnActivity uWeakRef0 = RTMColumnActivity.getInstance();
            if(uWeakRef0 != null) {
                
                uWeakRef0.showSyncOverlay(0);
            }

            JsonSyncEngine bSyncEngineFactory0 = new JsonSyncEngine();
            bSyncEngineFactory0.forceFullSync = true;
            bSyncEngineFactory0.start();
        } break;
        case 2: {

            RTMColumnActivity o = RTMColumnActivity.getInstance();
            if(o != null) {
                
                o.requestNotificationPermissionsIfNeeded();
            }

        } break;
        // Kinds 4 and 0 behave the same way. In debug mode they only mark the network as available
        // and request no sync; otherwise they mark the app as in the foreground and request a
        // sync.
        case 4: {

            boolean debugEnabled = RTMApplication.debugEnabled;
            if(debugEnabled) {
                RTMApplication.isNetworkAvailable = true;
                break;

            } else {

                RTMApplication.isInForeground = true;
                if(!debugEnabled) RTMSyncReceiver.requestSync();
            }

        } break;
        case 5: {

            // A failing session start is logged and swallowed, so the exception does not propagate
            // out of run.
            try {
                application.startSession(false);

            } catch(Exception exception) {
                
                AppUtils.logException("RTMApplication", "waitForData: init() threw exception", exception);
            }

        } break;
        case 3: {

            RTMApplication.postAuthMessage(application, null);

        } break;

        case 6: {

            RTMApplication selfAlias = RTMApplication.instance;

            // An existing client is reused; a new one is built with listener mode 0.
            if(application.client == null)
            application.client  = new LocationUpdateListener(application, 0);

            // If updates cannot start, the client is dropped so that a later kind 6 builds a fresh
            // one. On success, any running timer is cancelled before a new one replaces it, so
            // only one stop timer is active.
            if(!selfAlias.startLocationUpdates(application.client)) {

                application.client = null;

            } else {
                CountDownTimer countDownTimer = application.backgroundListener;
                if(countDownTimer != null) {
                    countDownTimer.cancel();
                    application.backgroundListener = null;
                }
                application.backgroundListener = new AppCountdownTimer(application, 2);
                application.backgroundListener.start();
            }

        } break;

        case 0: {

            RTMApplication selfAlias = RTMApplication.instance;

            boolean debugEnabled = RTMApplication.debugEnabled;
            if(debugEnabled) {
                RTMApplication.isNetworkAvailable = true;
                break;

            } else {

                RTMApplication.isInForeground = true;
                if(!debugEnabled) RTMSyncReceiver.requestSync();
            }

        } break;

        // Exceptions from removeUpdates are ignored, and the client is cleared either way.
        case 7: {

            LocationUpdateListener client0 = application.client;
            if(client0 != null) {
                
                try {
                    application.locationManager.removeUpdates(client0);
                } catch(Exception exception) {}

                application.client = null;
            }

        } break;

        }
    }
}
