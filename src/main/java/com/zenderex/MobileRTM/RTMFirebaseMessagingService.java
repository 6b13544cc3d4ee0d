/*
 * Handles Firebase Cloud Messaging callbacks for the app. An incoming PUSH_SYNC message can
 * trigger a background sync, but only under the stored sync preferences, when no UI is alive, and
 * when its anchor is new. A token refresh records the token and always starts a sync. Both paths
 * build the same AppAction(application, 4). The message path posts it to the application's main
 * handler, and the token path runs it on a fresh thread.
 */
package com.zenderex.MobileRTM;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenderex.MobileRTM.Services.RTMSyncService;

import app.qualedex.AppAction;
import app.qualedex.AppUtils;

import java.lang.ref.Reference;
import java.util.Map;
import java.util.concurrent.Executors;

public class RTMFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        StringBuilder sb = new StringBuilder("onMessageReceived: ");
        sb.append(remoteMessage);
        sb.append(" prio: ");
        // 1 is high, 2 normal and 0 unknown.
        sb.append(remoteMessage.getPriority());
        sb.append(" origPrio: ");
        sb.append(remoteMessage.getOriginalPriority());
        AppUtils.logVerbose("RTMFirebaseMessagingService", sb.toString());
        // Messages with any other collapse key, or with no data map, are only logged.
        if ("PUSH_SYNC".equals(remoteMessage.getCollapseKey())) {
            Map map = remoteMessage.getData();
            if (map != null) {
                String timestamp = (String) map.get("ts");
                String anchor = (String) map.get("anchor");
                String pushSync = (String) map.get("push_sync");
                RTMApplication application = RTMApplication.instance;
                String syncMode = (String) application.getPreference("auto", "set.sync.mode");
                String syncSchedule = (String) application.getPreference(AppUtils.pushType, "set.sync.schedule");
                // A push sync needs three things: the mode is not manual, the schedule is push,
                // and no activity is active or referenced. A missing schedule or mode value would
                // throw here, because equals is called on it directly.
                if (!syncMode.equals("manual") && syncSchedule.equals("push") && !application.hasActiveActivity() && !application.hasActivityRef()) {
                    Reference reference = application.listRef;
                    // The list reference must be absent or already cleared, so a live list screen
                    // also blocks the sync.
                    if (reference == null || reference.get() == null) {
                        // Only act on an anchor that differs from the last one stored.
                        String lastAnchor = (String) application.getPreference(null, "c2dm.anchor");
                        // For example, if "A" is stored, another "A" does nothing, while "B" is
                        // stored and a sync is posted. A null stored anchor always counts as
                        // different.
                        if (lastAnchor == null || !lastAnchor.equals(anchor)) {
                            // The anchor is saved before the action is posted, so a repeat of the
                            // same message is dropped even while the first sync is pending.
                            application.putPreference(anchor, "c2dm.anchor");
                            AppAction appAction = new AppAction(application, 4);
                            application.mainHandler.post(appAction);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onNewToken(String token) {
        AppUtils.logVerbose("RTMFirebaseMessagingService", "onNewToken: " + token);
        RTMApplication application = RTMApplication.instance;
        // Both static fields are written before Thread.start, so the new thread is guaranteed to
        // see them.
        RTMSyncService.pushActive = true;
        RTMApplication.authToken = token;
        // A sync sends the new token to the server.
        Executors.defaultThreadFactory().newThread(new AppAction(application, 4)).start();
    }
}
