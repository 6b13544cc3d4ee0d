package com.zenderex.MobileRTM;

import android.os.Bundle;
import android.support.v4.media.l;

import androidx.collection.ArrayMap;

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
        String origPrioCode;
        StringBuilder sb = new StringBuilder("onMessageReceived: ");
        sb.append(remoteMessage);
        sb.append(" prio: ");
        String priority = remoteMessage.l.getString("google.delivered_priority");
        String normal = "normal";
        String high = "high";
        int prioCode = 0;
        // Without a delivered priority, a reduced flag of "1" gives code 2 and leaves priority
        // null, so the checks below keep it at 2.
        if (priority == null) {
            if ("1".equals(remoteMessage.l.getString("google.priority_reduced"))) {
                prioCode = 2;
            } else {
                priority = remoteMessage.l.getString("google.priority");
            }
        }
        if (high.equals(priority)) {
            prioCode = 1;
        } else if (normal.equals(priority)) {
            prioCode = 2;
        }
        sb.append(prioCode);
        sb.append(" origPrio: ");
        Bundle bundle = remoteMessage.l;
        String origPriority = bundle.getString("google.original_priority");
        // Falls back to the requested priority when no original one is recorded.
        if (origPriority == null) {
            origPriority = bundle.getString("google.priority");
        }
        if (high.equals(origPriority)) {
            origPrioCode = "1";
        } else if (normal.equals(origPriority)) {
            origPrioCode = "2";
        } else {
            origPrioCode = "0";
        }
        sb.append(origPrioCode);
        AppUtils.log("RTMFirebaseMessagingService", sb.toString());
        if ("PUSH_SYNC".equals(remoteMessage.l.getString("collapse_key"))) {
            Map map = remoteMessage.m;
            // Builds the data map once from the string extras, leaving out keys starting with
            // "google." or "gcm." and the from, message_type and collapse_key entries, then caches
            // it on the message.
            if (map == null) {
                ArrayMap arrayMap = new ArrayMap();
                Bundle extras = remoteMessage.l;
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (value instanceof String) {
                        String text = (String) value;
                        if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                            arrayMap.put(key, text);
                        }
                    }
                }
                remoteMessage.m = arrayMap;
                map = arrayMap;
            }
            if (map != null) {
                String timestamp = (String) map.get("ts");
                String anchor = (String) map.get("anchor");
                String pushSync = (String) map.get("push_sync");
                RTMApplication application = RTMApplication.instance;
                String syncMode = (String) application.getPreference("auto", "set.sync.mode");
                String syncSchedule = (String) application.getPreference(AppUtils.pushType, "set.sync.schedule");
                // Runs only in the background: not in manual mode, only with the push schedule,
                // and only with no active or referenced activity and no live list reference.
                if (!syncMode.equals("manual") && syncSchedule.equals("push") && !application.hasActiveActivity() && !application.hasActivityRef()) {
                    Reference reference = application.listRef;
                    if (reference == null || reference.get() == null) {
                        // Only act on an anchor that differs from the last one stored.
                        String lastAnchor = (String) application.getPreference(null, "c2dm.anchor");
                        if (lastAnchor == null || !lastAnchor.equals(anchor)) {
                            // The anchor is stored before the sync is posted, so a repeat message
                            // with the same anchor starts no second sync.
                            application.putPreference(anchor, "c2dm.anchor");
                            AppAction appAction = new AppAction(application, 4);
                            application.handler.post(appAction);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onNewToken(String token) {
        AppUtils.log("RTMFirebaseMessagingService", "onNewToken: " + token);
        RTMApplication application = RTMApplication.instance;
        RTMSyncService.tokenRefreshed = true;
        // Both static fields are set before the thread starts, so the thread sees the new token.
        RTMApplication.pushToken = token;
        Executors.defaultThreadFactory().newThread(new l(2, application, token)).start();
    }
}
