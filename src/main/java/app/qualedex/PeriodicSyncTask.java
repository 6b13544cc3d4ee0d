/*
 * A timer task that, while the app is started with no activity in use, starts a sync if needed,
 * refreshes task intents, and reschedules the daily alarm when its stored date differs.
 */
package app.qualedex;

import android.content.SharedPreferences;

import com.zenderex.MobileRTM.RTMApplication;

import app.alerts.ReminderAlerts;
import app.events.AnalyticsTracker;

import java.util.TimerTask;

/**
 * Returns early unless isStarted() is true and there is neither an active activity nor an activity
 * reference.
 */
public final class PeriodicSyncTask extends TimerTask {

    public final RTMApplication application;

    public PeriodicSyncTask(RTMApplication application) {
        this.application = application;
    }

    @Override
    public final void run() {

        RTMApplication selfAlias = RTMApplication.instance;
        RTMApplication application = this.application;

        if(!application.isStarted() || application.hasActiveActivity() || application.hasActivityRef()) {
            return;
        }

        application.startSyncThreadIfNeeded();

        // The filter query's millis, as a string, is the preference key. A missing value reads as
        // false and triggers the tasks update broadcast.
        String   stringFilter = String.valueOf(application.getFilterQuery().millis);
        boolean useFilters = (Boolean) application.getPreference(Boolean.FALSE, stringFilter);
        if(!useFilters) {

            AnalyticsTracker.broadcast("com.zenderex.MobileRTM.UPDATE_INTENTS", new Object[]{"tasks", Boolean.TRUE});
        }

        SharedPreferences sharedPreferences = application.getSharedPreferences("RTMPREFS", 0);
        // A missing date_alarm reads as Long.MIN_VALUE, so the alarm is rescheduled unless
        // baseMillis holds that value.
        long longValue = sharedPreferences.getLong("date_alarm", Long.MIN_VALUE);
        if(longValue != application.baseMillis) {

            ReminderAlerts.scheduleDailyAlarm(application, true);
        }
    }
}
