/*
 * Forwards every geofence broadcast unchanged to RTMGeofenceService as queued background work.
 */
package com.zenderex.MobileRTM.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.zenderex.MobileRTM.Services.RTMGeofenceService;

/**
 * Hands each geofence transition, intent and all, to RTMGeofenceService.
 */
public class RTMGeofenceReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // JobIntentService needs the same job id, here 1, for all work enqueued for one service
        // class.
        JobIntentService.enqueueWork(context, RTMGeofenceService.class, 1, intent);
    }
}
