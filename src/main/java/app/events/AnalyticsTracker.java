package app.events;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.qualedex.AppUtils;

import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Services.RTMTaskAlertsJobService;

/**
 * Queues alert upkeep (UPDATE_INTENTS, CANCEL_INTENTS, boot, update, APP_INIT) on
 * RTMTaskAlertsJobService. The key/value pairs become its "extras" bundle.
 */
public final class AnalyticsTracker
{
    public static void broadcast(String action, Object[] keyValues)
    {
        RTMApplication app = RTMApplication.instance;
        Intent intent = new Intent(app, RTMTaskAlertsJobService.class);
        intent.putExtra("action", action);
        intent.putExtra("extras", AppUtils.makeBundle(keyValues));
        JobIntentService.enqueueWork(app, RTMTaskAlertsJobService.class, RTMTaskAlertsJobService.jobId, intent);
    }
}
