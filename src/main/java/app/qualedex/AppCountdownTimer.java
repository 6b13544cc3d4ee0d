/*
 * A CountDownTimer whose mode picks both its timing and its work. Mode 0 runs a five-second
 * auto-sync countdown, mode 1 is a one-second delay before refreshing widgets, and mode 2 or any
 * other mode waits ten seconds and then stops location updates. onTick does work only in mode 0.
 * Each onFinish branch clears one application field.
 */
package app.qualedex;

import android.os.CountDownTimer;

import com.zenderex.MobileRTM.AppWidget.RTMAppWidgetListProvider;
import com.zenderex.MobileRTM.AppWidget.RTMWidget1by1;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Receivers.RTMSyncReceiver;

public final class AppCountdownTimer extends CountDownTimer {

    public final int mode;
    public final RTMApplication application;

    public AppCountdownTimer(RTMApplication application, int mode) {

        // Total and interval in ms: mode 1 gives 1000 and 1000, mode 2 gives 10000 and 10000, and
        // any other mode gives 5000 and 1000, about one tick per second.
        super(mode == 1? 1000L : mode == 2? 10000L : 5000L,
              mode == 2? 10000L :                   1000L);

        this.mode = mode;
        this.application = application;
    }

    @Override

    public final void onFinish() {

        RTMApplication application = this.application;

        switch(mode) {


        case 0: {

            application.autoSyncThread = null;

        } break;

        case 1: {

            AppUtils.logVerboseMessage("RTMApplication", "startWidgetLocationTimer: onFinish");
            RTMApplication selfAlias = RTMApplication.instance;
            RTMWidget1by1.updateAllWidgets(selfAlias,         AppUtils.makeBundle("locationFilterOnly", Boolean.TRUE));
            RTMAppWidgetListProvider.updateAllWidgets(RTMApplication.instance, AppUtils.makeBundle("locationFilterOnly", Boolean.TRUE));
            application.locationTimer   = null;

        } break;

        default: {

            AppUtils.logVerboseMessage("RTMApplication", "startLocationTimer: onFinish");
            // Stops the updates that AppAction kind 6 started and clears both the client and this
            // timer's slot in backgroundListener.
            LocationUpdateListener client0 = application.client;
            if(client0 != null) {
                
                try {
                    application.locationManager.removeUpdates(client0);
                } catch(Exception exception) {}

                application.client = null;
            }

            application.backgroundListener = null;

        } break;
        }
    }

    @Override

    public final void onTick(long millisRemaining) {

        RTMApplication application = this.application;

        switch (mode) {

        case 0: {

            // Only remaining times from 1000 up to 4999 ms are handled. The whole-second band
            // picks the dot count; for example, 3420 ms gives 2.
            if(millisRemaining < 1000 || millisRemaining >= 5000) {

                return;
            }

            boolean canAutoSync = true;

            if(millisRemaining >= 4000 && millisRemaining < 5000) {

                RTMApplication.cachedIndex = 3;

            } else if(millisRemaining >= 3000 && millisRemaining < 4000) {

                RTMApplication.cachedIndex = 2;

            } else if(millisRemaining >= 2000 && millisRemaining < 3000) {

                RTMApplication.cachedIndex = 1;

            } else if(millisRemaining >= 1000 && millisRemaining < 2000) {

                // In the last band the application's countdown is cancelled. A sync is then
                // requested only when canAutoSync(true) allows it and debug mode is off.
                application.cancelCountdown();
                RTMApplication.cachedIndex = 1;
                if(!application.canAutoSync(true)) {
                    canAutoSync = false;

                } else {

                    RTMApplication.isInForeground = true;
                    if(!RTMApplication.debugEnabled) RTMSyncReceiver.requestSync();
                }
            }

            // Every handled tick logs whether sync may run and the current dot count.
            RTMApplication.logEvent(AppUtils.makeBundle("canSync", canAutoSync, "autoSyncDotCount", RTMApplication.cachedIndex), "AppAutoSyncOnChange");

        } break;

        default: {

        } break;
        }
    }
}
